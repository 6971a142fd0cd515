/*
 * Changes the signed-in user's password. Input is trimmed and checked in order: length 6 to 16,
 * ASCII letters and digits only, and both fields equal. The password is then encrypted with
 * RsaCrypto on the main thread and posted from a worker thread, with the stored mobile sent as
 * username. The worker reports through PwdHandler with codes 222, 333 or 444; the submitting flag
 * and its dialog block repeat submissions until one arrives. On success the plain new password
 * replaces the one in UserSession and the login is saved.
 */
package com.example.mls.mdspaipan.Us;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.example.mls.mdspaipan.R;
import com.example.mls.mdspaipan.Util.LoadingDialogs;
import com.example.mls.mdspaipan.Util.MadashiApi;
import com.example.mls.mdspaipan.Util.RsaCrypto;
import com.example.mls.mdspaipan.Util.UserSession;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class UpdatePwd extends Activity {
    PwdHandler handler = new PwdHandler(this);
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_pwd);

        pwdInput = (EditText) findViewById(R.id.update_pwd_wiew_pwd_et);
        rePwdInput = (EditText) findViewById(R.id.update_pwd_wiew_re_pwd_et);
        submitButton = (Button) findViewById(R.id.update_pwd_view_submit_btn);

        ImageView backView = (ImageView) findViewById(R.id.update_pwd_wiew_back_iv);
        backView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                closePage();
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                submitPassword();
            }
        });
    }

    private void closePage(){
        this.finish();
    }

    /**
     * Returns false at the first character outside 0-9, a-z or A-Z, e.g. "abc12" passes but
     * "abc_1" stops at '_'; full-width or non-Latin letters fail too, and an empty string passes.
     */
    private boolean isAlphanumeric(String input){
        boolean isValid=false;
        final int len = input.length();
        for (int i = 0; i < len; i++){
            char c = input.charAt(i);
            if( (c>='0') && (c<='9') )
                continue;
            else if( (c>='a') && (c<='z')  )
                continue;
            else if((c>='A') && (c<='Z'))
                continue;
            else return isValid;
        }
        isValid=true;
        return isValid;
    }

    private boolean validateInput(){
        boolean isValid = false;
        password = pwdInput.getEditableText().toString();
        password = password.trim();
        rePassword = rePwdInput.getEditableText().toString();
        rePassword = rePassword.trim();

        // Checks run on trimmed text, so " abc123 " counts as 6 characters and passes, while
        // "abc12" fails here before the character check.
        if( (password.length() < 6) || (password.length() > 16) )
            Toast.makeText(this,"密码长度应该是6-16位",Toast.LENGTH_SHORT).show();
        else if( !isAlphanumeric(password) )
            Toast.makeText(this,"密码格式为数字、字母或混合",Toast.LENGTH_SHORT).show();
        else if( !password.equals(rePassword) )
            Toast.makeText(this,"两次输入密码不一致",Toast.LENGTH_SHORT).show();
        else
            isValid = true;

        return isValid;
    }

    private void stopSubmitting(){
        submitting = false;
        dismissDialog();
    }

    private void startSubmitting(){
        submitting = true;
        showSubmitDialog();
    }

    private void showSubmitDialog(){
        progressDialog = LoadingDialogs.create(this,"正在提交...");
        progressDialog.show();
    }

    private void dismissDialog(){
        if(progressDialog!=null)
            progressDialog.dismiss();
    }

    private void submitPassword(){
        if(!validateInput())
            return;

        // Validation runs before this check, so toasts still appear while a submission is running.
        if(submitting)
            return;

        startSubmitting();

        RsaCrypto rsa=new RsaCrypto();
        // Encryption happens on the main thread; the worker only reads the result from the field.
        encodedPwd = rsa.encrypt(password);
        // A null result ends the submission, so the user can try again.
        if(encodedPwd==null) {
            stopSubmitting();
            Toast.makeText(this, "密码格式不合法", Toast.LENGTH_SHORT).show();
            return;
        }
        Thread updateT=new Thread(){
            @Override
            public void run() {
                sendPasswordUpdate();
            }
        };
        updateT.start();
    }

    private void sendPasswordUpdate(){
        MadashiApi api = new MadashiApi();
        // Recomputes the dcode before the request; the username sent is the stored mobile.
        UserSession.updateDcode();
        String result=api.postWithRetry(api.updatePwtUrl(),api.pwdUpdateParams(UserSession.getMobile(),encodedPwd));
        if(result==null) {
            handler.sendEmptyMessage(333);
            return;
        }

        try {
            JSONObject json = new JSONObject(result);
            int rCode = json.getInt("r_code");
            // Any nonzero r_code is reported as a failed update (444).
            if (rCode != 0) {
                handler.sendEmptyMessage(444);
                return;
            }
            handler.sendEmptyMessage(222);
        } catch (Exception e) {
            e.printStackTrace();
            handler.sendEmptyMessage(333);
        }
    }

    private void onUpdateSuccess(){
        // Stores the plain new password, not the encrypted form that was sent.
        UserSession.setPassword(password);
        UserSession.saveLogin(this);
        Toast.makeText(this,"密码修改成功",Toast.LENGTH_SHORT).show();
        this.finish();
    }

    EditText pwdInput;
    EditText rePwdInput;
    Button submitButton;
    String password;
    String rePassword;
    String encodedPwd;
    Dialog progressDialog = null;
    boolean submitting = false;

    class PwdHandler extends Handler {
        WeakReference<UpdatePwd> activityRef;

        PwdHandler(UpdatePwd activity){
            activityRef=new WeakReference<UpdatePwd>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            UpdatePwd activity = activityRef.get();
            if (activity == null){
                Log.v("mds","Activity WeakReference fail");
                return;
            }

            switch(msg.what){
                case 222:
                    // The dialog is dismissed before onUpdateSuccess finishes the activity.
                    activity.stopSubmitting();
                    activity.onUpdateSuccess();
                    break;

                case 333:
                    activity.stopSubmitting();
                    Toast.makeText(activity,"网络操作失败",Toast.LENGTH_LONG).show();
                    break;

                case 444:
                    activity.stopSubmitting();
                    Toast.makeText(activity,"更新失败",Toast.LENGTH_LONG).show();
                    break;
            }
            super.handleMessage(msg);
        }
    }
}
