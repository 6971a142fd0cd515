/*
 * Keeps two static flags for the chart on screen, whether it is saved and whether it is shared;
 * reset clears both for a new chart, and the mark methods only ever set them to true.
 */
package com.example.mls.mdspaipan.Util;

import com.example.mls.mdspaipan.Us.AppConfig;

/**
 * 当前排盘命例的收藏、分享状态。
 */
public class NoteStore {
    private static boolean collected=false;
    private static boolean shared=false;

    public static void reset(){
        collected=false;
        shared=false;
    }
    //从收藏打开的命例
    public static void openedFromCollection(){
        collected=true;
        // Reads AppConfig.recordType, so that field must already hold the opened record's value; 1
        // means shared.
        shared=(AppConfig.recordType==1);
    }
    public static boolean isCollected(){
        return collected;
    }
    public static boolean isShared(){
        return shared;
    }
    public static void markCollected(){
        collected=true;
    }
    public static void markShared(){
        shared=true;
    }
}
