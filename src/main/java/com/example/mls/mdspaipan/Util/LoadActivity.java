/*
 * Activity base that runs a server call off the UI thread and reports the outcome back through a
 * Handler. loadAsync and loadAsyncWithDialog start a thread that calls postWithRetry, stores the
 * text in resultText and posts a success or failure code to LoadHandler. The handler then calls
 * onLoadSuccess or onLoadFailure, first closing the progress dialog in the dialog variant.
 * Subclasses read the stored text with getResult inside those callbacks.
 */
package com.example.mls.mdspaipan.Util;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ListView;

import java.lang.ref.WeakReference;

public abstract class LoadActivity extends Activity{

    /**
     * Message codes sent to the handler; the Dismiss pair also closes the progress dialog before
     * running the callback.
     */
    final int msgSuccess = 111111;
    final int msgFailure = 222222;
    final int msgDismissSuccess = 881111;
    final int msgDismissFailure = 882222;
    Dialog progressDialog = null;

    public MadashiApi store = new MadashiApi();
    private String resultText = null;
    ListView listView = null;
    LoadHandler handler = new LoadHandler(this);
    class LoadHandler extends Handler {
        /**
         * Held weakly so a pending message does not keep a finished activity alive. If the
         * reference has been cleared, the message is dropped with a log line.
         */
        WeakReference<LoadActivity> activityRef;
        LoadHandler(LoadActivity activity) {
            activityRef = new WeakReference<LoadActivity>(activity);
        }
        @Override
        public void handleMessage(Message msg) {
            LoadActivity activity = activityRef.get();
            if( activity == null ) {
                Log.v("mds", "Activity WeakReference fail");
                return;
            }
            switch(msg.what ) {
                case msgSuccess:
                    activity.onLoadSuccess();
                    break;
                case msgFailure:
                    activity.onLoadFailure();
                    break;
                case msgDismissSuccess:
                    activity.dismissDialog();
                    activity.onLoadSuccess();
                    break;
                case msgDismissFailure:
                    activity.dismissDialog();
                    activity.onLoadFailure();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };
    private void dismissDialog() {
        if( progressDialog != null ) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
    private void showDialog(String msg) {
        progressDialog = LoadingDialogs.create(this,msg);
        progressDialog.show();
    }
    private void loadAndNotify(String method,String args) {
        // Runs on the worker thread. resultText is written before the message is sent, so the
        // callback sees this call's text, though another load started in the meantime can
        // overwrite it.
        resultText = store.postWithRetry(method,args);
        if( resultText == null) {
            handler.sendEmptyMessage(msgFailure);
        } else {
            handler.sendEmptyMessage(msgSuccess);
        }
    }
    private void loadAndNotifyDismiss(String method,String args) {
        resultText = store.postWithRetry(method,args);
        if( resultText == null ) {
            handler.sendEmptyMessage(msgDismissFailure);
        } else {
            handler.sendEmptyMessage(msgDismissSuccess);
        }
    }
    protected abstract void onLoadSuccess();
    protected abstract void onLoadFailure();

    protected void loadAsync(final String method, final String args) {
        Thread t1 = new Thread() {
            public void run() {
                loadAndNotify(method,args);
            }
        };

        t1.start();
    }
    protected void loadAsyncWithDialog(final String method, final String args,String msg) {
        showDialog(msg);
        Thread t1 = new Thread() {
            public void run() {
                loadAndNotifyDismiss(method,args);
            }
        };

        t1.start();
    }
    protected String getResult() {
        return resultText;
    }
}
