/*
 * Decodes a drawable resource into a Bitmap through BitmapFactory, which returns null when the
 * data cannot be decoded.
 */
package com.example.mls.mdspaipan.Util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 从资源中解码图片。
 */
public class BitmapLoader {
    public Bitmap loadBitmap(Context context, int resId) {
        return BitmapFactory.decodeResource(context.getResources(), resId);
    }
}
