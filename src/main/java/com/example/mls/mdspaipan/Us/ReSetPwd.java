/*
 * Runs the first step of a password reset, where the user enters a phone number and the picture
 * captcha, and a background thread sends both to the server with the update action. The server's
 * r_code is turned into a message code and posted to ResetPwdHandler. The handler runs on the main
 * thread, dismisses the progress dialog, and either moves on to ResetPwdNext or reloads the
 * captcha and shows an error toast. Submitting is refused until captchaCallback reports a loaded
 * image. The submitting flag, set before the thread starts and cleared by hideLoading, keeps a
 * second request from starting while one is in flight.
 */
package com.example.mls.mdspaipan.Us;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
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
import com.example.mls.mdspaipan.Util.Callback;
import com.example.mls.mdspaipan.Util.LoadingDialogs;
import com.example.mls.mdspaipan.Util.MadashiApi;
import com.example.mls.mdspaipan.Util.UserSession;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class ReSetPwd extends Activity {

    EditText phoneInput;
    EditText codeInput;
    TextView retryText;
    ImageView captchaImage;
    Button submitButton;
    MadashiApi client;
    ResetPwdHandler handler;
    /**
     * Phone number and trimmed captcha text are written by validateInput on the main thread and
     * read by the worker thread in requestReset.
     */
    String phone;
    String imgCode;
    /**
     * Set only through setButtonEnabled and setButtonDisabled; submit checks this flag because the
     * button itself stays clickable.
     */
    boolean enabled;
    Dialog progressDialog;
    /**
     * True from showLoading until the handler calls hideLoading, so repeated taps during a request
     * are ignored.
     */
    boolean submitting;

    private void openLogin() {
        startActivity(new Intent(this, ULogin.class));
    }

    private void close() {
        finish();
    }

    /**
     * Holds the activity through a WeakReference so a queued message does not keep a finished
     * activity in memory; a message that arrives after the activity is collected is logged and
     * dropped.
     */
    class ResetPwdHandler extends Handler {
        WeakReference<ReSetPwd> activityRef;

        ResetPwdHandler(ReSetPwd activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            ReSetPwd activity = activityRef.get();
            if (activity == null) {
                Log.v("mds", "Activity WeakReference fail");
                return;
            }
            // Codes come from requestReset: 111 success, 444 captcha rejected, 555 unknown user,
            // 666 and 333 failure; any other code is ignored.
            switch (msg.what) {
                case 111:
                    activity.hideLoading();
                    activity.goToNext();
                    break;
                case 444:
                    // The server has rejected this captcha, so a fresh image is fetched and the
                    // typed text is cleared before the user retries.
                    activity.refreshCaptcha();
                    activity.hideLoading();
                    Toast.makeText(activity, "验证码错误", Toast.LENGTH_LONG).show();
                    break;
                case 555:
                    activity.refreshCaptcha();
                    activity.hideLoading();
                    Toast.makeText(activity, "用户不存在", Toast.LENGTH_LONG).show();
                    break;
                case 888:
                    activity.hideLoading();
                    // Opens the login screen without finishing this one, so back returns here.
                    activity.openLogin();
                    break;
                case 666:
                case 333:
                    activity.hideLoading();
                    activity.refreshCaptcha();
                    Toast.makeText(activity, "网络操作失败", Toast.LENGTH_LONG).show();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Only the look and the flag change; taps still reach submit, which returns early while the
     * flag is false.
     */
    private void setButtonDisabled() {
        enabled = false;
        submitButton.setBackgroundColor(Color.rgb(233, 235, 236));
        submitButton.setTextColor(Color.rgb(187, 187, 187));
    }

    private void setButtonEnabled() {
        enabled = true;
        submitButton.setBackgroundColor(Color.rgb(30, 185, 242));
        submitButton.setTextColor(Color.rgb(255, 255, 255));
    }

    /**
     * Disables submitting while a captcha image loads and enables it once loading reports done, so
     * a request is never built from an image the user has not seen.
     */
    Callback captchaCallback = new Callback() {
        @Override
        public void onLoadStart() {
            setButtonDisabled();
        }

        @Override
        public void onLoaded() {
            setButtonEnabled();
        }
    };

    /**
     * Stores the phone in UserSession for the next screen to read, and finishes so back does not
     * return to this step.
     */
    private void goToNext() {
        UserSession.setMobile(phone);
        startActivity(new Intent(this, ResetPwdNext.class));
        finish();
    }

    private void refreshCaptcha() {
        loadCaptcha();
    }

    /**
     * The typed code belongs to the old image, so it is cleared whenever a new one is requested.
     */
    private void loadCaptcha() {
        client.loadImage(captchaImage, client.validateCodeImgUrl(), captchaCallback);
        codeInput.setText("");
    }

    /**
     * Must run on the main thread because it dismisses a dialog; clearing submitting is what lets
     * the user submit again after an error.
     */
    private void hideLoading() {
        submitting = false;
        dismissProgressDialog();
    }

    private void showLoading() {
        submitting = true;
        showProgressDialog();
    }

    private void showProgressDialog() {
        // A new dialog is created on every submit and replaces the previous reference.
        progressDialog = LoadingDialogs.create(this, "正在提交...");
        progressDialog.show();
    }

    private void dismissProgressDialog() {
        // Guards the case where hideLoading runs before any dialog was shown.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Checks run in order: image loaded, then input valid (which shows its own toast and stores
     * phone and imgCode), then no request already pending.
     */
    private void submit() {
        if (!enabled) {
            return;
        }
        if (!validateInput()) {
            return;
        }
        if (submitting) {
            return;
        }
        showLoading();
        // The network call runs off the main thread; its only way back to the UI is the handler.
        new Thread() {
            @Override
            public void run() {
                requestReset();
            }
        }.start();
    }

    /**
     * Runs on the worker thread and touches no views. For example, r_code 0 posts 111, 4 posts
     * 444, 3 posts 555, 6 posts 666, and any other value posts 333. A null response, bad JSON or a
     * missing r_code also ends in 333.
     */
    private void requestReset() {
        String path = client.validateCodeUrl(imgCode, phone, UserSession.updAction);
        String result = (client.getStringWithRetry(path));
        if (result == null) {
            Log.v("test", "reg1,result==null");
            handler.sendEmptyMessage(333);
        } else {
            try {
                JSONObject jo = new JSONObject(result);
                int rcode = jo.getInt("r_code");
                if (rcode == 6) {
                    handler.sendEmptyMessage(666);
                    return;
                }
                if (rcode != 0) {
                    // 处理一些常用错误码
                    UserSession.handleLoginCode(rcode, this);
                    if (rcode == 4) {
                        // 验证码错误
                        handler.sendEmptyMessage(444);
                        return;
                    } else if (rcode == 3) {
                        // 用户不存在
                        handler.sendEmptyMessage(555);
                        return;
                    } else {
                        handler.sendEmptyMessage(333);
                        return;
                    }
                }
                // 验证码请求成功，开始获取短信验证码
                handler.sendEmptyMessage(111);
            } catch (Exception e) {
                e.printStackTrace();
                handler.sendEmptyMessage(333);
            }
        }
    }

    /**
     * The captcha must have at least 4 characters after trimming, so "ab3 " becomes "ab3" and is
     * rejected. The phone is not trimmed and must be exactly 11 characters, start with '1' and be
     * all digits: "12345678901" passes, "22345678901" fails on its first character and
     * "1234567890a" fails inside the loop.
     */
    private boolean validateInput() {
        // 验证码长度为4
        imgCode = codeInput.getEditableText().toString();
        imgCode = imgCode.trim();
        if (imgCode.length() < 4) {
            Toast.makeText(this, "请输入完整的图片验证码", Toast.LENGTH_SHORT).show();
            return false;
        }

        // 验证手机号
        phone = phoneInput.getEditableText().toString();
        if (phone.length() != 11) {
            Toast.makeText(this, "请输入有效的手机号码", Toast.LENGTH_SHORT).show();
            return false;
        }

        // 包含非法字符
        char c;
        // The loop starts at index 0, so the leading '1' is checked again, which is harmless.
        if (phone.charAt(0) == '1') {
            for (int i = 0; i < phone.length(); i++) {
                c = phone.charAt(i);
                if (c > '9' || c < '0') {
                    Toast.makeText(this, "请输入有效的手机号码", Toast.LENGTH_SHORT).show();
                    return false;
                }
            }
        } else {
            Toast.makeText(this, "请输入有效的手机号码", Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    /**
     * Views are looked up before the first captcha load because captchaCallback changes
     * submitButton.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_re_set_pwd);

        client = new MadashiApi();
        handler = new ResetPwdHandler(this);
        // Starts disabled until the first captcha image reports loaded.
        enabled = false;
        progressDialog = null;
        submitting = false;

        phoneInput = (EditText) findViewById(R.id.pwd_reset_view_uid_et);
        codeInput = (EditText) findViewById(R.id.pwd_reset_view_validate_img_code_et);
        retryText = (TextView) findViewById(R.id.pwd_reset_view_validate_img_try_tv);
        captchaImage = (ImageView) findViewById(R.id.pwd_reset_view_validate_img);
        submitButton = (Button) findViewById(R.id.pwd_reset_view_reg1_btn);
        ImageView backImage = (ImageView) findViewById(R.id.pwd_reset_view_back_iv);

        // 加载验证码
        client.loadImage(captchaImage, client.validateCodeImgUrl(), captchaCallback);
        // 验证码重试事件
        retryText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadCaptcha();
            }
        });
        // 提交验证码和手机号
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
    }
}
