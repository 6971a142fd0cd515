/*
 * Signs a user in through two network steps, each run on its own worker thread: the validated
 * username is used to fetch a code, which is stored in UserSession, and a second request then
 * sends the username, a seed computed by UserSession and that code. Worker threads never touch
 * views; they report only through LoginHandler with numeric message codes, so dialogs and toasts
 * change on the main thread. The loading flag and its dialog block a second attempt until a result
 * code arrives, and every failure code clears them. On success the session is saved and the screen
 * closes.
 */
package com.example.mls.mdspaipan.Us;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.mls.mdspaipan.R;
import com.example.mls.mdspaipan.Util.LoadingDialogs;
import com.example.mls.mdspaipan.Util.MadashiApi;
import com.example.mls.mdspaipan.Util.UserSession;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class ULogin extends Activity {
    /**
     * Built while the activity is constructed on the main thread, so it uses that thread's looper
     * and every message from the worker threads is handled there.
     */
    LoginHandler handler=new LoginHandler(ULogin.this);
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ulogin);

        registerView = (TextView) findViewById(R.id.login_view_pwd_reg_tv);
        forgotView = (TextView) findViewById(R.id.login_view_pwd_fogot_tv);
        usernameInput = (EditText) findViewById(R.id.et_login_u_id);
        passwordInput = (EditText) findViewById(R.id.et_login_u_pwd);
        backView = (ImageView) findViewById(R.id.login_view_back_iv);
        loginButton = (Button) findViewById(R.id.login_view_login_btn);

        loginButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                attemptLogin();
            }
        });

        // Prefills the username from the stored mobile; a null or empty value leaves the field as
        // the layout defines it.
        String username = UserSession.getMobile();
        if(username !=null ) {
            if(username.length()>0)
                usernameInput.setText(username);
        }


        registerView.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                openRegister();
            }

        });

        backView.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                finishPage();
            }

        });

        forgotView.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                openResetPwd();
            }

        });
    }

    private void finishPage(){
        finish();
    }

    private void openRegister(){
        Intent regIntent = new Intent(ULogin.this, RegOp.class);
        startActivity(regIntent);
    }

    private void openResetPwd(){
        Intent fogotIntent = new Intent(ULogin.this, ReSetPwd.class);
        startActivity(fogotIntent);
        // Unlike opening registration, going to password reset also closes this screen, so back
        // does not return here.
        this.finish();
    }

    private void onLoginSuccess(){
        // Session updates come first, and the dialog is dismissed before finish so it does not
        // outlive the window.
        UserSession.updateDcode();
        UserSession.saveLogin(this);
        Toast.makeText(this,"登录成功",Toast.LENGTH_SHORT).show();
        stopLoading();
        this.finish();
    }

    /**
     * Runs on the UI thread for message 111. The code has to be stored before the login request
     * starts, because requestLogin reads it back from UserSession rather than from userDc.
     */
    private void onDcReceived(){
        UserSession.setUserId(userDc);
        startLoginRequest();
    }

    private void stopLoading(){
        loading = false;
        dismissDialog();
    }

    private void startLoading(){
        loading = true;
        showLoadingDialog();
    }

    private void dismissDialog(){
        if(progressDialog!=null)
            progressDialog.dismiss();
    }

    private void showLoadingDialog(){
        progressDialog = LoadingDialogs.create(this,"正在登录...");
        progressDialog.show();
    }

    /**
     * Validation runs before the loading check, so the credentials stored in UserSession are
     * updated even while a request is still running.
     */
    private void attemptLogin() {
        if(!validateInput())
            return;

        if(loading)
            return;

        // The flag is set before the worker starts, so a tap that arrives while the request runs
        // stops at the loading check.
        startLoading();
        startDcRequest();
    }

    /**
     * Trims both fields. Requires at least 3 characters for the username and 6 for the password,
     * and copies both into UserSession only when both rules pass.
     */
    private boolean validateInput(){
        boolean isValid = false;
        username = usernameInput.getEditableText().toString();
        password = passwordInput.getEditableText().toString();
        username = username.trim();
        password = password.trim();

        if( username.length()<3 )
            Toast.makeText(this,"请输入有效的用户名",Toast.LENGTH_SHORT).show();
        else if( password.length()<6 )
            Toast.makeText(this,"请输入有效的密码",Toast.LENGTH_SHORT).show();
        else {
            UserSession.setMobile(username);
            UserSession.setPassword(password);
            isValid = true;
        }

        return isValid;
    }

    private void startDcRequest(){
        Thread dcT=new Thread(){
            @Override
            public void run() {
                requestDc();
            }
        };

        dcT.start();
    }

    private void requestDc(){
        MadashiApi api = new MadashiApi();
        // Uses the trimmed username that validateInput stored in the field on the main thread.
        String url=api.queryDaCodeUrl(username);
        // A null result is reported as a network failure (333), the same code used for unparsable
        // replies.
        String result=api.getStringWithRetry(url);
        if(result==null) {
            Log.v("test","getDCodeBg,result==null");
            handler.sendEmptyMessage(333);
            return;
        }

        try {
            JSONObject json = new JSONObject(result);
            // getInt throws if r_code is missing or not a number; the catch below turns that into
            // 333.
            int rCode = json.getInt("r_code");
            // Any nonzero r_code at this step is reported as wrong credentials (444).
            if ( rCode != 0 ) {
                handler.sendEmptyMessage(444);
                return;
            }

            // userDc is written before message 111 is sent, so onDcReceived reads the value
            // fetched here.
            userDc = json.getLong("u_dc");
            handler.sendEmptyMessage(111);
        }
        catch (Exception e) {
            e.printStackTrace();
            handler.sendEmptyMessage(333);
        }
    }

    private void startLoginRequest(){
        Thread loginT=new Thread(){
            @Override
            public void run() {
                requestLogin();
            }
        };
        loginT.start();
    }

    /**
     * Runs on a worker thread. With no login seed in UserSession it fails as a network error
     * (333) without sending any request.
     */
    private void requestLogin(){
        MadashiApi api = new MadashiApi();

        String seed = UserSession.computeDcode();
        if(seed==null || seed.length()<1) {
            handler.sendEmptyMessage(333);
            return;
        }

        long dc = UserSession.getUserId();
        // The code is appended as decimal text, e.g. 1234 becomes "1234".
        String url=api.loginUrl(username,seed,""+dc);

        String result=api.getStringWithRetry(url);
        if(result==null) {
            Log.v("test", "result==null");
            handler.sendEmptyMessage(333);
            return;
        }

        try {
            JSONObject json = new JSONObject(result);
            int rCode = json.getInt("r_code");
            // Maps server codes to messages: 4 to 444 (wrong credentials), 3 to 555 (no such
            // user), 7 to 666 (account disabled), and any other nonzero code to 333.
            if ( rCode != 0 ) {
                if(rCode == 4 )
                    handler.sendEmptyMessage(444);
                else if(rCode == 3)
                    handler.sendEmptyMessage(555);
                else if(rCode == 7)
                    handler.sendEmptyMessage(666);
                else
                    handler.sendEmptyMessage(333);
                return;
            }

            // getString throws if u_pid is absent, so even with r_code 0 the attempt then ends as
            // 333.
            String pid = json.getString("u_pid");
            UserSession.setUserNumber(pid);

            // The number is stored before 222 is sent, so onLoginSuccess saves a session that
            // includes it.
            handler.sendEmptyMessage(222);
        }
        catch (Exception e) {
            e.printStackTrace();
            handler.sendEmptyMessage(333);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Closes the login screen whenever the shared flag already marks the user as logged in on
        // return to it.
        if(AppConfig.isLoggedIn)
            this.finish();
    }

    /**
     * Holds the activity only weakly, so a pending message does not keep a closed screen alive.
     */
    class LoginHandler extends Handler {
        WeakReference<ULogin> activityRef;

        LoginHandler(ULogin activity){
            activityRef=new WeakReference<ULogin>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            ULogin activity = activityRef.get();
            // If the activity has been collected, the message is dropped and no state or dialog is
            // touched.
            if (activity == null){
                Log.v("mds","Activity WeakReference fail");
                return;
            }

            // Each failure code resets loading before its toast, so the next tap can retry; codes
            // not listed are ignored.
            switch(msg.what){
                case 111:
                    activity.onDcReceived();
                    break;

                case 222:
                    activity.onLoginSuccess();
                    break;

                case 333:
                    activity.stopLoading();
                    Toast.makeText(activity, "网络操作失败", Toast.LENGTH_LONG).show();
                    break;

                case 444:
                    activity.stopLoading();
                    Toast.makeText(activity, "用户名或密码有误", Toast.LENGTH_LONG).show();
                    break;

                case 555:
                    activity.stopLoading();
                    Toast.makeText(activity, "用户不存在", Toast.LENGTH_LONG).show();
                    break;

                case 666:
                    activity.stopLoading();
                    Toast.makeText(activity, "账户已禁用", Toast.LENGTH_LONG).show();
                    break;
            }
            super.handleMessage(msg);
        }
    }

    EditText usernameInput;
    EditText passwordInput;
    String username;
    String password;
    Button loginButton;

    TextView registerView;
    TextView forgotView;
    /**
     * Boxed so it is null until the first successful code request fills it.
     */
    Long userDc;
    ImageView backView;
    Dialog progressDialog = null;
    /**
     * True from startLoading until a result code reaches the handler.
     */
    boolean loading = false;
}
