/*
 * Decides whether a newer build of the app exists, offers it to the user and, if the user accepts,
 * downloads and installs it. isUpdateAvailable fetches version JSON from one URL; when that fetch
 * or the parse fails, it fetches from a second URL through isUpdateAvailableOnline. Either path
 * stores the remote code, name and features in fields and compares the code with the installed
 * versionCode. checkForUpdate then shows a dialog built from those fields, so it needs a prior
 * isUpdateAvailable call to show anything but the initial empty name and features. Accepting
 * starts a worker-thread download whose success is posted to mainHandler to launch the installer,
 * while a skip or a failed download is reported to the optional UpdateListener.
 */
package com.example.mls.mdspaipan;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import com.example.mls.mdspaipan.Util.FileHelper;
import com.example.mls.mdspaipan.Util.MadashiApi;
import com.example.mls.mdspaipan.Util.StoragePaths;

import java.io.File;

import org.json.JSONObject;

public class UpdateChecker {
    private Activity activity;
    public ProgressDialog downloadDialog;

    //初始化Handler
    private Handler mainHandler = new Handler();

    //查询结果暂保存在下面几个变量之中
    private int remoteVersionCode = -1;
    private String remoteVersionName = "";
    private String remoteFeatures = "";

    /**
     * Optional; while it is null, a skipped or failed update only dismisses the dialog.
     */
    UpdateListener listener = null;
    public static interface UpdateListener {
        //更新被跳过时的处理函数
        void onUpdateSkipped();
        //更新下载失败时的处理函数
        void onUpdateFailed();
    }
    public void setListener(UpdateListener listener) {
        this.listener = listener;
    }

    UpdateChecker(Activity activity) {
        this.activity = activity;
    }

    //展示更新新版本提示窗口
    private void showUpdateDialog() {
        // May be null when the package lookup fails, in which case StringBuffer.append writes the
        // text null into the message.
        String curVersion = getVersionName(activity);
        StringBuffer sb = new StringBuffer();
        sb.append("当前版本:");
        sb.append(curVersion);
        sb.append("\n发现新版本:");
        sb.append(remoteVersionName);
        sb.append("\n新增:\n");
        sb.append(remoteFeatures);
        sb.append("\n是否更新?\n");

        Dialog dialog = new AlertDialog.Builder(activity)
                .setTitle("发现新版本")
                .setMessage(sb.toString())
                .setPositiveButton("下载更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog is created here and shown in downloadApk, so it stays null if
                        // the user declines, which is why the dismiss paths check it for null.
                        downloadDialog = new ProgressDialog(activity);
                        downloadDialog.setTitle("下载新版本");
                        downloadDialog.setMessage("正在下载，请稍后...");
                        downloadDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

                        MadashiApi api = new MadashiApi();
                        downloadApk(api.paipanApkUrl());
                    }
                })
            .setNegativeButton("暂不更新", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    onUpdateDeferred();
                }
            }).create();
        // Display the dialog.
        dialog.show();
    }

    private void downloadApk(final String url) {
        Log.v("downFile", url);
        downloadDialog.show();
        Thread thread = new Thread() {
            @Override
            public void run() {
                StoragePaths ph = new StoragePaths();
                FileHelper helper = new FileHelper();
                // The boolean from downloadFile alone picks the branch. installApk later rebuilds
                // apkPath from a new StoragePaths, so both calls must resolve to the file written
                // here.
                if (helper.downloadFile(url, ph.apkPath())) {
                    onDownloadSucceeded();
                } else {
                    onDownloadFailed();
                }
            }
        };
        thread.start();
    }

    /**
     * Runs from the negative button. downloadDialog is usually null at this point because only the
     * positive button creates it.
     */
    private void onUpdateDeferred() {
        if (downloadDialog != null){
            downloadDialog.dismiss();
        }
        if (listener != null) {
            listener.onUpdateSkipped();
        }
    }

    private void onDownloadFailed() {
        if (downloadDialog != null){
            downloadDialog.dismiss();
        }
        if (listener != null) {
            listener.onUpdateFailed();
        }
    }

    //下载安装包成功的处理函数
    private void onDownloadSucceeded() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                downloadDialog.cancel();
                installApk();
            }
        });
    }

    //安装更新
    private void installApk() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        StoragePaths ph = new StoragePaths();
        // Must name the same file that downloadApk wrote through a separate StoragePaths instance.
        final File apkFile = new File(ph.apkPath());
        intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");

        activity.startActivity(intent);
    }

    //获取当前activity版本号
    public int getVersionCode(Activity activity){
        // The method returns -1 if the package lookup throws, which makes any non-negative remote
        // code count as newer in the comparisons.
        int version = -1;
        try {
            PackageInfo pkg = activity.getPackageManager().getPackageInfo(
                    activity.getPackageName(), 0);
            version = pkg.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return version;
    }

    //获取当前activity版本名
    public String getVersionName(Activity activity){
        String version = null;
        try {
            PackageInfo pkg = activity.getPackageManager().getPackageInfo(
                    activity.getPackageName(), 0);
            version = pkg.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return version;
    }

    //对外接口，提示用户更新
    public void checkForUpdate() {
        showUpdateDialog();
    }

    //获取远程服务器版本号，如果有更新返回true
    public boolean isUpdateAvailable() {
        MadashiApi api = new MadashiApi();

        String jsonString = api.getStringByUrl(api.versionUrl());
        if (jsonString == null) {
            // A null body from the primary URL hands the whole check to the backup URL.
            return isUpdateAvailableOnline();
        }

        try {
            JSONObject jb = new JSONObject(jsonString);

            // getInt and getString throw on a missing or mistyped key, which sends control to the
            // catch and so to the backup URL. Fields read before the failing key keep their new
            // values.
            this.remoteVersionCode = jb.getInt("version_code");
            this.remoteVersionName = jb.getString("version_name");
            this.remoteFeatures = jb.getString("version_features");
            Log.v("test", "update " + remoteVersionCode +
                    " " + remoteVersionName + " " + remoteFeatures);

        } catch (Exception e) {
            e.printStackTrace();
            return isUpdateAvailableOnline();
        }

        int version = getVersionCode(this.activity);
        // Only a strictly greater remote code counts: remote 12 against installed 11 returns true,
        // while 11 against 11 returns false.
        if (remoteVersionCode > version) {
            return true;
        }
        return false;
    }

    //备选更新策略，从备用地址获取版本信息
    public boolean isUpdateAvailableOnline() {
        Log.v("test", "update agin1 ");
        MadashiApi api = new MadashiApi();

        boolean isUpdate = false;
        String jsonString = api.getStringByUrl(api.queryVersionBzUrl());
        // Unlike the primary check, this one has no further fallback, so a null body or a parse
        // failure here means no update is offered.
        if (jsonString == null) {
            return false;
        }

        try {
            JSONObject jb = new JSONObject(jsonString);
            this.remoteVersionCode = jb.getInt("version_code");
            this.remoteVersionName = jb.getString("version_name");
            this.remoteFeatures = jb.getString("version_features");
            Log.v("test", "update agin " + remoteVersionCode +
                    " " + remoteVersionName + " " + remoteFeatures);
        } catch (Exception e) {
            e.printStackTrace();
            return isUpdate;
        }

        int version = getVersionCode(this.activity);
        if (remoteVersionCode > version) {
            return true;
        }
        return false;
    }

}
