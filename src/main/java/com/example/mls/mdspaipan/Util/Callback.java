package com.example.mls.mdspaipan.Util;

/**
 * Callback for an image load: onLoadStart before the download, onLoaded once an image has come.
 */
public interface Callback {
    void onLoadStart();
    void onLoaded();
}
