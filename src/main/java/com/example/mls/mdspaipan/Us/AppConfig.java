/*
 * Holds the app-wide chart state as public static fields shared by every screen:
 * MainActivity.writeForm fills the birth, option and collection fields, BaziChart.init writes the
 * four pillars, day stem and birth term, and chart screens read them. Being static, the values
 * last only as long as the process.
 */
package com.example.mls.mdspaipan.Us;

/**
 * 全局状态：输入界面写入出生数据，排盘界面读取；排盘引擎写入四柱。
 * 月份均为1-12，小时0-23。
 */
public class AppConfig {
    //出生时间（阳历）
    public static int birthYear = 0;
    public static int birthMonth = 0;
    public static int birthDay = 0;
    public static int birthHour = 0;
    public static int birthMinute = 0;

    //农历
    public static int lunarYear = 0;
    public static int lunarMonth = 0;
    public static int lunarDay = 0;
    public static boolean lunarLeapMonth = false;
    /**
     * Display texts for the lunar date; writeForm does not set them.
     */
    public static String lunarYearText = "";
    public static String lunarMonthName = "";
    public static String lunarDayName = "";

    //true为输入阳历，false为输入农历
    public static boolean inputIsSolar = true;
    //夏令时、真太阳时、晚子时
    public static boolean daylightSaving = false;
    public static boolean useTrueSolarTime = false;
    public static String trueSolarCity = "";
    public static boolean lateZiShi = false;

    //1为男（乾），0为女（坤）
    public static int gender = 1;
    //命例名称
    public static String mzName = "";

    //四柱，由排盘引擎写入
    public static String yearPillar = "";
    public static String monthPillar = "";
    public static String dayPillar = "";
    public static String hourPillar = "";
    public static String dayStem = "";
    public static String birthTermName = "";

    //收藏的命例
    public static boolean collected = false;
    public static int collectionIndex = 0;
    /**
     * writeForm resets it to 0 for every new chart.
     */
    public static int collectionChanged = 0;
    //user_share：1为已分享
    public static int recordType = 0;

    //0传统 1全屏 2精简 3分析
    public static int viewMode = 0;

    public static boolean isLoggedIn = false;

    public static String inputTime = "";
    public static int inputType = 0;
}
