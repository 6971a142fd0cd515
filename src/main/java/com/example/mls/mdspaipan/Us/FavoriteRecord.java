/*
 * Plain mutable record of one saved chart: birth data and options, note fields, share and sync
 * flags, and numbers taken from the birthday strings, all with non-null defaults.
 */
package com.example.mls.mdspaipan.Us;

/**
 * 收藏命例：UserDatabase 表 user 的一行。字段名即列名，字符串默认为空串。
 */
public class FavoriteRecord {
    public int id=0;
    public String userName="";
    //1为男
    public int sex=1;
    //"y#m#d#h#min"
    public String solarBirthday="";
    public String lunarBirthday="";
    public boolean isSolar=true;
    //真太阳时
    public boolean realTime=false;
    public String realCity="";
    public boolean leapMonth=false;
    public boolean zaowanTime=false;
    public boolean summerTime=false;

    //备注
    public String family="";
    public String educational="";
    public String profession="";
    public String marriage="";
    public String rich="";
    public String luck="";
    public String liuYear="";
    public String other="";
    public String analysis="";

    //1为已分享
    public int share=0;
    public String saveTimeText="";
    public long saveTime=0;
    public boolean fromDatabase=false;
    //为1时不从数据库重新读取备注
    public int syncStatus=0;

    //由生日字符串解析
    public int solarYear=0;
    public int solarMonth=0;
    public int solarDay=0;
    public int lunarYear=0;
    public int lunarMonth=0;
    public int lunarDay=0;
    public int hour=0;
    public int minute=0;

    public String inputTime="";
    public String dateSuffix="";

    //旧数据库
    public String location="";
    public String userNote="";
    public String legacyColumn9="";
    public String legacyColumn10="";
    public String legacyColumn11="";
}
