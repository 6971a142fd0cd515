/*
 * Shows the about screen, which has a back arrow that closes the activity, a text view whose links
 * respond to taps, and a row that asks before downloading 六爻排盘宝. Tapping that row opens a
 * confirmation dialog. Only its positive button passes the package URL and the local file path to
 * ApkDownloader.
 */
package com.example.mls.mdspaipan;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.mls.mdspaipan.Util.MadashiApi;
import com.example.mls.mdspaipan.Util.StoragePaths;

public class AboutMls extends Activity {

    // ===== 下载六爻排盘宝 =====
    void showDownloadConfirm() {
        // Cancel has a null listener, so the dialog just dismisses itself and nothing is
        // downloaded.
        new AlertDialog.Builder(this)
                .setTitle("下载提示")
                .setMessage("下载 '六爻排盘宝'吗？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        downloadLiuyao();
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    void downloadLiuyao() {
        final MadashiApi api = new MadashiApi();
        final StoragePaths paths = new StoragePaths();
        // New helper objects are built on each confirmation, and the URL and the destination path
        // both come from them.
        new ApkDownloader(this).download(api.liuyaoApkUrl(), paths.liuyaoApkPath());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_mls);

        ImageView backButton = (ImageView)findViewById(R.id.about_title_back_iv);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView aboutNet = (TextView)findViewById(R.id.mds_net);
        // Without this movement method, link spans in the text would show, but tapping them would
        // do nothing.
        aboutNet.setMovementMethod(LinkMovementMethod.getInstance());

        // =============== 下载六爻排盘宝 ===============
        TextView downloadPP = (TextView) findViewById(R.id.download_liuyaopp_tv);
        downloadPP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDownloadConfirm();
            }
        });
    };
};
