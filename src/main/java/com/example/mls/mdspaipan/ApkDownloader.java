/*
 * Downloads a file from a URL to a local path on a background thread while a spinner dialog is
 * shown, then opens the system package installer on the downloaded file. The worker thread reports
 * back through onDownloadComplete, which posts to mainHandler so that the dialog is cancelled and
 * the installer activity is started on the thread that built this object. On a failed download
 * only the dialog is dismissed.
 */
package com.example.mls.mdspaipan;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import com.example.mls.mdspaipan.Util.FileHelper;

import java.io.File;

public class ApkDownloader {
    private Activity activity;
    public ProgressDialog progressDialog;

    //初始化Handler
    private Handler mainHandler = new Handler();
    private int pendingVersionCode = -1;
    private String pendingVersionName = "";
    private String pendingFeatures = "";

    ApkDownloader(Activity activity) {
        this.activity = activity;
    }

    private void dismissProgress() {
        if (progressDialog != null){
            progressDialog.dismiss();
        }
    }

    private void onDownloadComplete(final String filePath) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                progressDialog.cancel();
                launchInstaller(filePath);
            }
        });
    }

    private void launchInstaller(String filePath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        final File apkFile = new File(filePath);
        // The APK archive MIME type is what makes this ACTION_VIEW intent resolve to the package
        // installer rather than a generic file viewer.
        intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
        activity.startActivity(intent);
    }

    /**
     * Each call replaces progressDialog with a new dialog, so dismissProgress and
     * onDownloadComplete act on the dialog of the latest call.
     */
    public void download(final String url, final String filePath) {
        Log.v("downFile", url);

        progressDialog = new ProgressDialog(activity);
        progressDialog.setTitle("下载八字排盘宝");
        progressDialog.setMessage("正在下载，请稍后...");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        progressDialog.show();

        Thread thread = new Thread() {
            @Override
            public void run() {
                FileHelper helper = new FileHelper();
                if (helper.downloadFile(url, filePath)) {
                    onDownloadComplete(filePath);
                } else {
                    dismissProgress();
                }
            }
        };
        thread.start();
    }

}
