/*
 * Runs the second registration step. A six-digit SMS code is typed by the user or filled in
 * automatically by a ContentObserver watching the SMS provider. A background thread verifies the
 * code against the mobile stored by the previous step; on success the server's d_code and p_num
 * are kept, and the handler hides the progress dialog. It then saves the SMS code as the password
 * and d_code as the user id, and shows a dialog that either opens UpdatePwd or closes the screen.
 * The observer is registered at the end of onCreate and unregistered in onDestroy.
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

public class RegOpPwd extends Activity {

    EditText codeInput;
    Button submitButton;
    ImageView backImage;
    RegOpPwdHandler handler;
    String smsCode;
    /**
     * Boxed value written by the worker thread in requestVerify and read on the main thread by
     * saveCredentials after message 222.
     */
    Long deviceCode;
    int userNumber;
    private SmsObserver observer;
    /**
     * The observer is registered with descendants included, so a change to any message under this
     * URI triggers readSmsCode.
     */
    private Uri smsUri = Uri.parse("content://sms/");
    /**
     * Created during construction on the main thread, so observer callbacks run there and
     * readSmsCode may update codeInput.
     */
    public Handler observerHandler = new Handler() {
    };
    /**
     * Set true when readSmsCode fills in a code from an incoming SMS.
     */
    boolean smsReceived;
    /**
     * Text that an SMS body must contain before a code is taken from it.
     */
    String smsKeyword;
    Dialog progressDialog;
    boolean submitting;

    /**
     * 是否都是数字
     */
    private boolean isDigits(String str) {
        int i = 0;
        char c;
        for (; i < str.length(); i++) {
            c = str.charAt(i);
            if (c < '0' || c > '9') {
                return false;
            }
        }
        return true;
    }

    private void close() {
        finish();
    }

    class RegOpPwdHandler extends Handler {
        WeakReference<RegOpPwd> activityRef;

        RegOpPwdHandler(RegOpPwd activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            RegOpPwd activity = activityRef.get();
            if (activity == null) {
                Log.v("mds", "Activity WeakReference fail");
                return;
            }
            // 222 means the code was verified, 444 that the server rejected it, and 333 a network
            // or parse failure; any other code is ignored.
            switch (msg.what) {
                case 222:
                    activity.hideLoading();
                    activity.onRegisterSuccess();
                    break;
                case 444:
                    activity.hideLoading();
                    Toast.makeText(activity, "验证码错误", Toast.LENGTH_LONG).show();
                    break;
                case 333:
                    activity.hideLoading();
                    Toast.makeText(activity, "网络操作失败", Toast.LENGTH_LONG).show();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    }

    private void onRegisterSuccess() {
        saveCredentials();
        showSuccessDialog();
    }

    /**
     * The verified SMS code becomes the login password and d_code becomes the user id before
     * UserSession persists the login.
     */
    private void saveCredentials() {
        UserSession.setPassword(smsCode);
        UserSession.setUserId(deviceCode.longValue());
        UserSession.saveLogin(this);
    }

    class SmsObserver extends ContentObserver {

        /**
         * Creates a content observer.
         *
         * @param handler The handler to run {@link #onChange} on, or null if none.
         */
        public SmsObserver(Context context, Handler handler) {
            super(handler);
        }

        /**
         * Each change under the SMS URI triggers a fresh query for a recent matching message.
         */
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            readSmsCode();
        }
    }

    private void registerSmsObserver() {
        observer = new SmsObserver(this, observerHandler);
        getContentResolver().registerContentObserver(smsUri, true, observer);
    }

    /**
     * The message shows the SMS code because it is now the login password. Choosing the change
     * button opens UpdatePwd, and cancel just closes this screen.
     */
    private void showSuccessDialog() {
        saveCredentials();
        String message = "恭喜你注册成功！\n刚收到的短信验证码：" + smsCode + " 即为您的登录密码，为安全起见，建议您尽快修改密码。";
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message);
        builder.setNegativeButton("取消",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        close();
                    }
                });
        builder.setPositiveButton("修改",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        goToUpdatePwd();
                    }
                });
        builder.show();
    }

    private void goToUpdatePwd() {
        startActivity(new Intent(this, UpdatePwd.class));
        finish();
    }

    /**
     * There is no enabled flag here, so validation runs first, then the pending-request guard.
     */
    private void submit() {
        if (!validateCode()) {
            return;
        }
        if (submitting) {
            return;
        }
        showLoading();
        new Thread() {
            @Override
            public void run() {
                requestVerify();
            }
        }.start();
    }

    /**
     * Empty input gets the first toast, and 1 to 5 characters get the second. Six or more
     * characters must all be digits, so "12a456" fails and "1234567" passes.
     */
    private boolean validateCode() {
        smsCode = codeInput.getEditableText().toString();
        if (smsCode.length() < 1) {
            Toast.makeText(this, "请输入短信验证码", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (smsCode.length() < 6) {
            Toast.makeText(this, "请输入完整的短信验证码", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (!isDigits(smsCode)) {
            Toast.makeText(this, "验证码只能由数字构成", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    private void hideLoading() {
        submitting = false;
        dismissProgressDialog();
    }

    private void showLoading() {
        submitting = true;
        showProgressDialog();
    }

    private void showProgressDialog() {
        progressDialog = LoadingDialogs.create(this, "正在提交...");
        progressDialog.show();
    }

    private void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Runs on the worker thread with a fresh client. r_code 5 posts 444, any other non-zero posts
     * 333, and 0 reads d_code and p_num. If either field is missing, the exception path posts 333.
     */
    private void requestVerify() {
        MadashiApi client = new MadashiApi();
        String path = client.validateMobileUrl(smsCode, UserSession.getMobile(), UserSession.regAction, 0);
        String result = (client.getStringWithRetry(path));
        if (result == null) {
            Log.v("test", "reg1,result==null");
            handler.sendEmptyMessage(333);
        } else {
            try {
                JSONObject jo = new JSONObject(result);
                int rcode = jo.getInt("r_code");
                if (rcode != 0) {
                    if (rcode == 5) {
                        handler.sendEmptyMessage(444);
                    } else {
                        handler.sendEmptyMessage(333);
                    }
                    return;
                }
                deviceCode = jo.getLong("d_code");
                userNumber = jo.getInt("p_num");
                // p_num is stored as a string.
                UserSession.setUserNumber("" + userNumber);
                handler.sendEmptyMessage(222);
            } catch (Exception e) {
                e.printStackTrace();
                handler.sendEmptyMessage(333);
            }
        }
    }

    /**
     * Looks only at the newest unread message from the last 60 seconds. If its body contains the
     * keyword, the first six-digit number found by UserSession.extractNumber is put into the code
     * field.
     */
    public void readSmsCode() {
        ContentResolver cr = getContentResolver();
        String[] projection = new String[]{"body"};
        // For example, at 1,000,000 ms the cutoff is 940,000, so older messages are skipped.
        String where = "read=0 and date >  " + (System.currentTimeMillis() - 60 * 1000);
        Cursor cur = cr.query(smsUri, projection, where, null, "date desc");
        if (cur != null && cur.moveToNext()) {
            String body = cur.getString(cur.getColumnIndex("body"));
            if (body == null || body.length() <= 0) {
                return;
            }
            int index = body.indexOf(smsKeyword);
            if (index < 0) {
                return;
            }
            String code = UserSession.extractNumber(body, 6);
            if (code != null) {
                codeInput.setText(code);
                smsReceived = true;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reg_op_pwd);

        handler = new RegOpPwdHandler(this);
        smsReceived = false;
        smsKeyword = "八字排盘宝";  // 用户注册验证码短信关键字
        progressDialog = null;
        submitting = false;

        codeInput = (EditText) findViewById(R.id.reg_pwd_wiew_sm_code_et);
        submitButton = (Button) findViewById(R.id.reg_pwd_view_submit_btn);
        backImage = (ImageView) findViewById(R.id.reg_pwd_wiew_back_iv);

        // 确定
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submit();
            }
        });
        // 返回
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                close();
            }
        });

        // Registered after the views are bound, because readSmsCode writes into codeInput.
        registerSmsObserver();
    }

    @Override
    protected void onDestroy() {
        // Removes the registration made in onCreate so the provider stops calling back into a
        // destroyed activity.
        getContentResolver().unregisterContentObserver(observer);
        Log.v("test", "unregisterContentObserver");
        super.onDestroy();
    }
}
