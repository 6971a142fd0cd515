package com.example.mls.mdspaipan.Util;

/**
 * Callback for a two-way choice: onPositive or onNegative.
 */
public interface Callback {
    void onPositive();
    void onNegative();
}
