/*
 * Takes a screenshot of the activity window without the status bar, writes it as a JPEG under
 * StoragePaths.bzDir, and asks the media scanner to index the file. saveScreenshot() is the only
 * public entry point. It names the file from the current time in milliseconds, captures, then
 * saves, and returns the directory on success or null on failure.
 */
package com.example.mls.mdspaipan.bazi;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.View;

import com.example.mls.mdspaipan.Util.StoragePaths;

import java.io.File;
import java.io.FileOutputStream;

//save the image with |name|, and add to the mediastore
public class ScreenshotSaver {
    Activity activity = null;

    public ScreenshotSaver(Activity activity) {
        this.activity = activity;
    }

    /**
     * Encodes at JPEG quality 90. Any exception during open, compress, flush or close returns
     * false before the scan broadcast is sent, so files that fail to write are never announced to
     * the media store.
     */
    private boolean saveBitmap(Bitmap bitmap, String path) {
        try {
            FileOutputStream fout = new FileOutputStream(path);
            if (null != fout) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fout);
                fout.flush();
                fout.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        Uri localUri = Uri.fromFile(new File(path));
        Intent localIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, localUri);
        this.activity.sendBroadcast(localIntent);
        return true;
    }

    /**
     * Reads the decor view's drawing cache and crops it with the status bar height taken from the
     * visible frame's top. For example, a 1080x1920 display with frame.top 72 gives a 1080x1848
     * bitmap starting at row 72.
     */
    private Bitmap captureScreen() {
        Bitmap bitmap = null;
        View cv = activity.getWindow().getDecorView();
        cv.setDrawingCacheEnabled(true);
        cv.buildDrawingCache();
        Bitmap bmp = cv.getDrawingCache();
        //获取状态栏高度
        Rect frame = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        int statusBarHeight = frame.top;
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        //去掉状态栏之后的bitmap
        bitmap = Bitmap.createBitmap(bmp, 0, statusBarHeight, dm.widthPixels, dm.heightPixels-statusBarHeight);
        // The crop is taken before the cache is destroyed; it uses the cached bitmap as its
        // source.
        cv.destroyDrawingCache();
        return bitmap;
    }

    public String saveScreenshot() {
        StoragePaths sp = new StoragePaths();
        String name = "mds_" + System.currentTimeMillis();
        String dir = sp.bzDir;
        String s = sp.bzImagePath(name);
        Bitmap bitmap = captureScreen();
        if (!saveBitmap(bitmap, s)) {
            dir = null;
        }
        // The return value is the directory, not the full file path, so a caller cannot learn the
        // exact file name from it.
        return dir;
    }
}
