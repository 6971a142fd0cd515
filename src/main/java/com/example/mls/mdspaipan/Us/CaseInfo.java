/*
 * Plain data holder for one shared case, with public fields and no logic.
 */
package com.example.mls.mdspaipan.Us;

/**
 * 服务器上一个分享案例的数据（SampleShow 显示和收藏用）。
 */
public class CaseInfo {
    public String userId = "";
    public String name = "";
    public String lunarDate = "";
    public String realCity = "";
    public String family = "";
    public String education = "";
    public String profession = "";
    public String marriage = "";
    public String rich = "";
    public String luck = "";
    public String liuYear = "";
    public String other = "";
    public String analysis = "";
    public int sex;
    public int solarYear;
    public int solarMonth;
    public int solarDay;
    public int solarHour;
    public int solarMinute;
    /**
     * The options from yangli through summerTime are stored as int here, while FavoriteRecord
     * keeps the matching options as booleans.
     */
    public int yangli;
    public int realTime;
    public int leapMonth;
    public int zaowanTime;
    public int summerTime;
    public long sTime;
}
