/*
 * Keeps process-wide static state: one stage number, checked and set through paired methods, plus
 * a selected index and text that any code can read or overwrite.
 */
package com.example.mls.mdspaipan.Util;

public class PaipanState {
    /**
     * Starts at 0 and returns there through resetStage.
     */
    private static int stage=0;
    /**
     * Starts at -1; nothing in this class changes it.
     */
    public static int selectedIndex=-1;
    public static String selectedText="" ;

    public static void resetStage(){
        stage=0;
    }
    public static boolean isStage8(){
        return stage==8;
    }
    public static void setStage8(){
        stage=8;
    }

    public static boolean isStage9(){
        return stage==9;
    }
    public static void setStage9(){
        stage=9;
    }

    public static boolean isStage1(){
        return stage==1;
    }
    public static void setStage1(){
        stage=1;
    }

    public static boolean isStage2(){
        return stage==2;
    }
    public static void setStage2(){
        stage=2;
    }

    /**
     * While stage is 6, every isStage check here returns false.
     */
    public static void setStage6(){
        stage=6;
    }

    public static boolean isStage4(){
        return stage==4;
    }
    public static void setStage4(){
        stage=4;
    }

    public static boolean isStage5(){
        return stage==5;
    }
    public static void setStage5(){
        stage=5;
    }
}
