/*
 * Activity base that runs one server call at a time on a worker thread and passes the outcome to a
 * callback along with a caller-chosen state number. startLoad sets busy, remembers the state,
 * shows a progress dialog and starts a thread. That thread stores postWithRetry's text and posts a
 * dismiss code. StateHandler then clears busy, closes the dialog, and calls onStateOne on success
 * or onStateTwo when the text is null. Callbacks read the text with getResult.
 */
package com.example.mls.mdspaipan.Util;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.lang.ref.WeakReference;

public abstract class StateActivity extends Activity{

    final int msgStateOne = 111111;
    final int msgStateTwo = 222222;
    final int msgStateThree = 333333;
    final int msgStateFour = 444444;

    final int msgDismissStateOne = 881111;
    final int msgDismissStateTwo = 882222;
    final int msgDismissStateThree = 883333;
    final int msgDismissStateFour = 884444;

    private Dialog progressDialog = null;
    protected MadashiApi store = new MadashiApi();
    private String loadResult = null;
    /**
     * Passed unchanged to whichever callback runs, so the callback can tell which request it
     * answers, e.g. startLoad(2, ...) leads to onStateOne(2) on success.
     */
    private int pendingState = 0;

    StateHandler handler = new StateHandler(this);
    /**
     * Guards startLoad: it is set when a load starts and cleared when the handler receives a
     * message, so startLoad calls in between are ignored and get no callback.
     */
    boolean busy;
    class StateHandler extends Handler {
        WeakReference<StateActivity> activityRef;
        StateHandler(StateActivity activity) {
            activityRef = new WeakReference<StateActivity>(activity);
        }
        @Override
        public void handleMessage(Message msg) {
            StateActivity activity = activityRef.get();
            // When the activity has been collected, the message is dropped and busy stays set.
            if( activity == null ) {
                Log.v("mds", "Activity WeakReference fail");
                return;
            }
            // Cleared before the callback runs, so the callback itself can call startLoad again.
            activity.clearBusy();
            switch(msg.what ) {
                case msgStateOne:
                    activity.onStateOne(pendingState);
                    break;
                case msgStateTwo:
                    activity.onStateTwo(pendingState);
                    break;
                case msgStateThree:
                    activity.onStateThree(pendingState);
                    break;
                case msgStateFour:
                    activity.onStateFour(pendingState);
                    break;
                case msgDismissStateOne:
                    activity.dismissDialog();
                    activity.onStateOne(pendingState);
                    break;
                case msgDismissStateTwo:
                    activity.dismissDialog();
                    activity.onStateTwo(pendingState);
                    break;
                case msgDismissStateThree:
                    activity.dismissDialog();
                    activity.onStateThree(pendingState);
                    break;
                case msgDismissStateFour:
                    activity.dismissDialog();
                    activity.onStateFour(pendingState);
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };
    public StateActivity() {
        busy = false;
    }
    private void clearBusy() {
        busy = false;
    }
    private void showDialog(String msg) {
        progressDialog = LoadingDialogs.create(this,msg);
        progressDialog.show();
    }
    private void loadAndNotify(String method,String args) {
        // Runs on the worker thread. loadResult is written before the message is sent, so
        // getResult in the callback returns this load's text; a null text takes the StateTwo path.
        loadResult = store.postWithRetry(method,args);
        if( loadResult == null ) {
            handler.sendEmptyMessage(msgDismissStateTwo);
        } else {
            handler.sendEmptyMessage(msgDismissStateOne);
        }
    }
    private void dismissDialog() {
        if( progressDialog != null ) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
    protected abstract void onStateOne(int state);
    protected abstract void onStateTwo(int state);
    protected abstract void onStateThree(int state);
    protected abstract void onStateFour(int state);
    protected void startLoad(final int state,final String method, final String args,String msg) {
        if( !busy ) {
            busy = true;
            pendingState = state;
            showDialog(msg);
            Thread asyncTask = new Thread() {
                public void run() {
                    loadAndNotify(method,args);
                }
            };
            asyncTask.start();
        }
    }
    protected String getResult() {
        return loadResult;
    }
}
