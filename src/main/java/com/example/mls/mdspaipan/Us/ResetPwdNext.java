/*
 * Runs the second step of a password reset: the user enters the six-digit SMS code, and a worker
 * thread checks it with the server. submit validates the input and guards against a second tap. It
 * shows a progress dialog and starts submitReset off the UI thread. The worker reports back only
 * through resultHandler message codes, whose handling ends the submission and shows the outcome.
 * On success the session is saved and a dialog offers to change the password or leave. An SMS
 * content observer is registered in onCreate and removed in onDestroy; on each change to the SMS
 * provider it tries to fill in the code from a recent message.
 */
package com.example.mls.mdspaipan.Us;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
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
import com.example.mls.mdspaipan.Util.UserSession;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class ResetPwdNext extends Activity {



    /**
     * Created in registerSmsObserver and unregistered in onDestroy with the same instance.
     */
    private SmsObserver smsObserver;


    /**
     * Because it is built with the main-thread handler, onChange runs on the UI thread, so
     * readSmsCode may touch smsCodeEdit directly.
     */
    class SmsObserver extends ContentObserver{
        public SmsObserver(Context context, Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            // Fires for any change under the SMS URI, not only new messages, so the lookup may run
            // several times per message.
            readSmsCode();
        }
    }

    /**
     * Built during construction on the main thread, so Handler() binds to the main looper and
     * every message is handled on the UI thread.
     */
    ResultHandler resultHandler = new ResultHandler(this);

    class ResultHandler extends  Handler{

        /**
         * The activity is held weakly so that a message still queued after the screen is gone does
         * not keep it in memory; such a message is then dropped.
         */
        WeakReference<ResetPwdNext> activityRef;

        ResultHandler(ResetPwdNext act){
            activityRef = new WeakReference<ResetPwdNext>(act);
        }

        @Override
        public void handleMessage(Message msg) {

            ResetPwdNext act = activityRef.get();
            if (act == null) {
                Log.v("mds","Activity WeakReference fail");
                return;
            }

            switch(msg.what){

                // 222 is sent by submitReset only after serverCode and userNumber have been set,
                // so onResetSuccess can read them.
                case 222:
                    act.endSubmit();
                    act.onResetSuccess();
                    break;
                // 333 covers both a null network result and any exception while parsing the
                // response.
                case 333:
                    act.endSubmit();
                    Toast t = Toast.makeText(act,"网络操作失败",Toast.LENGTH_LONG);
                    t.show();
                    break;
                // 444 means the server returned a nonzero r_code; UserSession.handleLoginCode has
                // already been called with it on the worker thread.
                case 444:
                    act.endSubmit();
                    Toast t2 = Toast.makeText(act,"验证码错误",Toast.LENGTH_LONG);
                    t2.show();
                    break;
                // Ends the submission and opens the login screen without finishing this one.
                case  888:
                    act.endSubmit();
                    act.goLogin();
                    break;
            }

            super.handleMessage(msg);
        }
    }

    /**
     * Accepts only ASCII '0' to '9' and returns true for an empty string, so the empty case must
     * be rejected earlier, as validateInput does. For example, "123456" passes and "12a456" fails
     * at the third character.
     */
    private boolean isNumeric(String str){
        int len = str.length();
        for(int i = 0; i < len; ++i){
            char c = str.charAt(i);
            if(c < '0' || c > '9'){
                return false;
            }
        }

        return true;
    }



    private void goLogin(){
        Intent intent = new Intent(this,ULogin.class);
        startActivity(intent);
    }

    private void goBack(){
        finish();
    }

    private void onResetSuccess(){
        saveSession();
        showSuccessDialog();
    }

    /**
     * Stores the entered SMS code and the server's d_code, recomputes the dcode, then persists it.
     * It runs twice per success because showSuccessDialog also calls it.
     */
    private void saveSession()
    {
        // The verified SMS code is stored as the password, and the server's d_code is stored as
        // the user id.
        UserSession.setPassword(smsCode);
        UserSession.setUserId(serverCode);
        UserSession.updateDcode();
        UserSession.saveLoginState(this);
    }

    private void registerSmsObserver()
    {
        // handler is a field declared further down. It is already initialized here because this
        // runs from onCreate, after construction.
        smsObserver =  new SmsObserver(this,handler);
        this.getContentResolver().registerContentObserver(smsUri,true,smsObserver);
    }

    class  SuccessOnclickListener implements DialogInterface.OnClickListener{


        public  void onClick(DialogInterface dialog,int which){

            switch(which){
                // The positive button is the one labelled 修改. It opens UpdatePwd and closes this
                // screen. The negative button only closes this screen.
                case DialogInterface.BUTTON_POSITIVE:
                    goUpdatePwd();
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    goBack();
                    break;
                default:
                    break;
            }

        }
    }


    private void showSuccessDialog(){

        saveSession();
        SuccessOnclickListener clickListener = new SuccessOnclickListener();

        // The success message shows the SMS code itself, matching saveSession storing it as the
        // password.
        String msg = "恭喜你密码重置成功！\n刚收到的短信验证码："+smsCode+" 即为您的新密码，为安全起见，建议您尽快修改密码。";

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(msg);

        builder.setNegativeButton("取消",clickListener);
        builder.setPositiveButton("修改",clickListener);

        builder.show();
    }

    private void goUpdatePwd(){
        Intent intent = new Intent(this,UpdatePwd.class);
        startActivity(intent);
        // Finishing here means Back from UpdatePwd does not return to this screen.
        finish();
    }

    private void submit(){
        // Validation runs before the busy check, so the input toasts still appear while a request
        // is in flight.
        if(!validateInput()){
            return;
        }

        if(submitting){
            return;
        }
        // Set on the UI thread before the worker starts, so a second tap during the request
        // returns at the check above.
        beginSubmit();

        Thread t = new Thread(){
            public void run(){
                submitReset();
            }
        };

        t.start();

    }


    boolean smsFilled = false;
    String smsKeyword = "八字排盘宝";
    Dialog progressDialog = null;
    boolean submitting = false;

    /**
     * Reads the field into smsCode, which submitReset later uses. It rejects empty input, input
     * shorter than 6 characters, and anything with a non-digit; there is no upper limit, so
     * "1234567" passes.
     */
    private boolean validateInput(){
        smsCode = smsCodeEdit.getEditableText().toString();
        if(smsCode.length() < 1){
            Toast t = Toast.makeText(this,"请输入短信验证码",Toast.LENGTH_SHORT);
            t.show();
            return false;
        }

        if(smsCode.length() < 6){
            Toast t = Toast.makeText(this,"请输入完整的短信验证码",Toast.LENGTH_SHORT);
            t.show();
            return false;
        }

        if(!isNumeric(smsCode)){
            Toast t = Toast.makeText(this,"验证码只能由数字构成",Toast.LENGTH_SHORT);
            t.show();
            return  false;
        }

        return true;
    }

    private void  endSubmit(){
        submitting = false;
        dismissProgressDialog();
    }

    private void beginSubmit(){
        submitting = true;
        showProgressDialog();
    }

    private void  showProgressDialog(){
        progressDialog = LoadingDialogs.create(this,"正在提交...");
        progressDialog.show();
    }

    private  void dismissProgressDialog(){
        // The null check covers endSubmit being called before any dialog was created.
        if(progressDialog != null){
            progressDialog.dismiss();
        }
    }

    /**
     * Runs on the worker thread started in submit and must not touch views. All results go through
     * resultHandler.
     */
    private void submitReset(){

        MadashiApi api = new MadashiApi();
        // Builds the request from the validated code, the mobile number held in UserSession, and
        // UserSession.updAction.
        String url = api.validateMobileUrl(smsCode,UserSession.getMobile(),UserSession.updAction,0);
        String result = api.getStringWithRetry(url);

        if(result == null){
            Log.v("test","reg1,result==null");
            resultHandler.sendEmptyMessage(333);
            return;
        }
        Log.v("test",result);

        try{
            JSONObject data = new JSONObject(result);
            int r_code = data.getInt("r_code");
            if(r_code != 0){
                UserSession.handleLoginCode(r_code,this);
                resultHandler.sendEmptyMessage(444);
                return;
            }

            // getLong and getInt throw if d_code or p_num is missing, and the catch below turns
            // that into 333.
            serverCode = data.getLong("d_code");
            userNumber = data.getInt("p_num");

            resultHandler.sendEmptyMessage(222);



        }catch(Exception e){
            e.printStackTrace();
            resultHandler.sendEmptyMessage(333);
            return;
        }

    }


    // Fills in the code from an unread SMS of the last minute that carries the keyword.
    public void readSmsCode(){
        ContentResolver resolver = getContentResolver();
        String cols[] = new String[]{"body"};
        // Keeps only unread messages from the last 60 seconds. For example, with now = 1,000,000
        // ms the query asks for date > 940,000.
        String condition = "read=0"+" and date >  " + String.valueOf(System.currentTimeMillis()-1000*60);
        Cursor c =  resolver.query(smsUri,cols,condition,null,"date desc");
        if(c != null){

            // Only the newest matching row is examined. If it lacks the keyword, no older message
            // is tried.
            if(c.moveToNext())
            {
                String body = c.getString(c.getColumnIndex("body"));
                if(body != null&&body.length() > 0){
                    int pos = body.indexOf(smsKeyword);
                    if(pos >= 0){

                        // Only a non-null result overwrites the field; otherwise whatever the user
                        // typed stays.
                        String code = UserSession.extractNumber(body,6);
                        if(code != null){
                            smsCodeEdit.setText(code);
                            smsFilled = true;
                        }

                    }
                }
            }
            c.close();
        }
    }

    private Uri smsUri = Uri.parse("content://sms/");
    public Handler handler = new Handler(){};

    EditText smsCodeEdit;
    Button submitBtn;
    ImageView backImage;

    Long serverCode;
    int userNumber;
    String smsCode;





    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_pwd_next);

        smsCodeEdit = (EditText)findViewById(R.id.pwd_retnext_wiew_sm_code_et);
        submitBtn = (Button)findViewById(R.id.pwd_retnext_view_submit_btn);
        backImage = (ImageView)findViewById(R.id.pwd_retnext_wiew_back_iv);


        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });

        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });

        registerSmsObserver();
    }

    @Override
    protected  void onDestroy(){
        // Unregistering here stops further callbacks into a destroyed activity.
        this.getContentResolver().unregisterContentObserver(smsObserver);
        Log.v("test","unregisterContentObserver");
        super.onDestroy();
    }

}
