/*
 * Acts as a splash screen that checks the startup environment on a background thread and then
 * either opens MainActivity or closes with a toast. The checks run in order: network, then storage
 * mount, then directory creation. The first check to fail sends its code (1000, 1001 or 1004) to
 * StartupHandler, which shows the matching message and finishes the activity. When all checks
 * pass, the thread waits 300 ms, starts MainActivity and finishes this screen.
 */
package com.example.mls.mdspaipan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.example.mls.mdspaipan.Util.StoragePaths;

import java.lang.ref.WeakReference;

/*
    该页面为程序启动前的欢迎页面，将检测所需要环境，
    比如是否联网，本地存储是否有效
 */
public class WelcomeActivity extends Activity {
    StoragePaths dataStore;
    StartupHandler messageHandler;

    public WelcomeActivity() {
        dataStore = new StoragePaths();
        // The handler is built in the constructor, which Android runs on the main thread, so it
        // delivers its messages on the main thread, where the toasts and finish are called.
        messageHandler =  new StartupHandler(this);
    }

    //检查是否有网络连接
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivity =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo info = connectivity.getActiveNetworkInfo();
        return (info != null && info.isAvailable());
    }

    //检查SDcard是否可用
    public boolean isLocalDataReady()
    {
        return dataStore.isSdMounted();
    }

    //检查本地数据是否有效
    public boolean isLocalDataValid() {

        // Here, valid means that createAllDirs succeeded. Because it is only called after the
        // mount check passes, it never runs while storage is unmounted.
        return dataStore.createAllDirs();
    }

    //检查各项启动条件
    private boolean checkStartupConditions() {
        boolean isOkToGoIn = false;

        if (!this.isNetworkAvailable()) {
            // The else-if chain sends at most one message and stops at the first failing check.
            // For example, with the network up but storage unmounted, only 1001 is sent.
            messageHandler.sendEmptyMessage(1000);
        }
        else if (!this.isLocalDataReady()) {
            messageHandler.sendEmptyMessage(1001);
        }
        else if (!this.isLocalDataValid()) {
            messageHandler.sendEmptyMessage(1004);
        } else {
            isOkToGoIn = true;
        }

        return isOkToGoIn;
    }

    //进入主页面
    private void goToMain() {
        //init and start main activity
        Intent i = new Intent(this,MainActivity.class);
        startActivity(i);
        finish();
    }


    /*********************************
     Event functions
     **********************************/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);

        Thread welcome = new Thread(){
            public void run() {
                if (!checkStartupConditions()) {
                    return;
                }
                // An interrupted or failed sleep is only logged, so the move to MainActivity still
                // happens.
                try{Thread.sleep(300);}
                catch(Exception e){
                    e.printStackTrace();
                }
                goToMain();
            }
        };
        welcome.start();
    }

/*********************************
    Handler to show messages from threads
**********************************/
    static class StartupHandler extends Handler {
        /**
         * Held weakly so that a pending message does not keep a finished activity alive. If the
         * activity has been collected, the message is logged and dropped.
         */
        WeakReference<WelcomeActivity> activityRef;
        StartupHandler(WelcomeActivity activity) {
            activityRef = new WeakReference<WelcomeActivity>(activity);
        }

        @Override
        public void handleMessage(final Message msg) {
            WelcomeActivity activity = activityRef.get();
            if (activity == null) {
                Log.v("mds", "Activity WeakReference fail");
                return;
            }
            switch (msg.what) {
                case 1000:
                    Toast.makeText(activity, "无网络连接", Toast.LENGTH_LONG).show();
                    activity.finish();
                    break;
                case 1001:
                    Toast.makeText(activity, "SDcard没有加载", Toast.LENGTH_LONG).show();
                    activity.finish();
                    break;
                case 1004:
                    Toast.makeText(activity, "本地数据加载错误", Toast.LENGTH_LONG).show();
                    activity.finish();
                    break;
            }
            super.handleMessage(msg);
        }
    }
}
