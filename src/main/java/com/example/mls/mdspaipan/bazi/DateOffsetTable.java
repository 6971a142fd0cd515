package com.example.mls.mdspaipan.bazi;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Lookup tables are static and shared across instances; parseRecord writes the shared fields
 * array, so lookups from two threads at once can read each other's fields.
 */
public class DateOffsetTable {

    // 城市时差表数据
    public static String[] cityRecords = new String[2277];
    // 当前解析出的记录字段
    public static String[] fields = new String[5];

    //每日校正表数据
    public static String[] dailyCorrections = new String[366];

    /**
     * Each construction reloads and repopulates the static tables through loadRecords and
     * populate.
     */
    public DateOffsetTable() {
        loadRecords();
        populate();
    }

    private void parseRecord(String cityRecords) {

        String DelimeterString = " ";
        String[] splitStringArray = cityRecords.split(DelimeterString);
        // City rows have four space-separated parts, name first and offset third; any other row is
        // read as a daily correction, date then amount. Correction rows leave fields[1] and
        // fields[3] holding values from the previous parse.
        if (splitStringArray.length == 4) {
            fields[0] = splitStringArray[0];         //城市名称
            fields[1] = splitStringArray[1];
            fields[2] = splitStringArray[2];         //时差
            fields[3] = splitStringArray[3];
        } else {
            fields[0] = splitStringArray[0];         //校正日期
            fields[2] = splitStringArray[1];        //校正量
        }
    }

    /**
     * 提取出城市名称
     *
     * @param cityRecords
     * @return
     */
    private String extractCityName(String cityRecords) {
        String DelimeterString = " ";
        String[] splitStringArray = cityRecords.split(DelimeterString);
        if (splitStringArray.length == 4)
            return splitStringArray[0];
        else
            return null;
    }

    /**
     * 解析日期字符串，转变成日历格式
     *
     * @param dString
     * @param pattern
     * @return
     */
    public Calendar parseDate(String dString, String pattern) {
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(sdf.parse(dString));
        } catch (Exception e) {
            e.printStackTrace();
            calendar = null;
        }
        return calendar;
    }

    /**
     * 在正常时间基础上增加时差
     *
     * @param timedifferences 时差（从数据表中获得）
     * @param calendar        已知中市民时间
     * @return 加入时差的时间
     */
    public Calendar applyOffset(String timedifferences, Calendar calendar) {
        // Works on a clone, so the caller's calendar is not changed.
        Calendar result = (Calendar) calendar.clone();
        // Any first character other than "+" subtracts. A three-part value is h:m:s, e.g.
        // "+01:02:03" adds 3723 seconds; a two-part value is m:s, e.g. "-05:30" subtracts 330
        // seconds.
        String prefix = timedifferences.substring(0, 1);
        String offset = timedifferences.substring(1);
        String[] hms = offset.split(":");
        int seconds;
        if (hms.length == 3) {
            seconds = Integer.parseInt(hms[0]) * 3600 + Integer.parseInt(hms[1]) * 60 + Integer.parseInt(hms[2]);
        } else {
            seconds = Integer.parseInt(hms[0]) * 60 + Integer.parseInt(hms[1]);
        }
        if (prefix.equals("+")) {
            result.add(Calendar.SECOND, seconds);
        } else {
            result.add(Calendar.SECOND, seconds * -1);
        }
        return result;
    }

    //获得省份列表
    public List<String> listProvinces(){
        List<String> provincesList = new ArrayList<String>();
        String previous="";
        // Assumes rows are grouped by province and every row is a four-part city row; a null from
        // extractCityName throws here. A province that reappears after another one is listed
        // twice.
        for (int i = 0; i < cityRecords.length; i++) {
            String city = extractCityName(cityRecords[i]);
            String current = city.substring(0,2);           //记录现在的省/区/自治区
            // These regions need three characters instead of two.
            if (current.equals("黑龙")||current.equals("内蒙")){      //这两个省区需取前三个字
                current=city.substring(0,3);
            }
            if (!(current.equals(previous))) {              //如果上一次读出来地方与本次记录地方不同
                provincesList.add(current);        //就将该记录加入列表
            }
            previous=current;                               //再将该记录标记为最近一次读取记录
        }
        return provincesList;
    }

    //获取下辖城市列表
    public List<String> listCities(String province){
        List<String> citiesList = new ArrayList<String>();
        int provinceLength=province.length();
        for (int i = 0; i < cityRecords.length; i++) {
            String city = extractCityName(cityRecords[i]);
            // Throws if a city name is shorter than the province prefix.
            String current = city.substring(0,provinceLength);
            String citylist=city.substring(provinceLength,city.length());
            if(current.equals(province)){
                citiesList.add(citylist);
            }
        }
        return citiesList;
    }

    public void logDate(Calendar calendar) {
        String str = "";
        // 显示年
        str += calendar.get(Calendar.YEAR) + "年";
        // 显示月，这里需要显式加1,因为Java中月的起始值是0
        str += (calendar.get(Calendar.MONTH) + 1) + "月";
        // 显示日
        str += calendar.get(Calendar.DATE) + "日";
        // 显示小时（24小时）
        str += calendar.get(Calendar.HOUR_OF_DAY) + "点";
        // 显示分钟
        str += calendar.get(Calendar.MINUTE) + "分";
        // 显示秒
        str += calendar.get(Calendar.SECOND) + "秒";
        Log.v("test", str);
    }

    /**
     * 加上时差和每日校正的时间
     *
     * @param timeString 输入时间字符串，“yyyy-MM-dd HH:mm:ss”
     * @param cityName   输入时间所处位置的城市名称
     * @return 对应的真太阳时的Calender
     */
    public Calendar getTrueSolarTime(String timeString, String cityName) {
        Calendar timeCalender = null;
        try {
            timeCalender = parseDate(timeString, "yyyy-MM-dd HH:mm:ss");
            Calendar result=null;
            if (timeCalender != null) {
                logDate(timeCalender);
                TimeDifference:
                {
                    for (int i = 0; i < cityRecords.length; i++) {
                        parseRecord(cityRecords[i]);
                        if (cityName.equals(fields[0])) {
                            result = applyOffset(fields[2], timeCalender);
                            break TimeDifference;
                        }
                    }
                }
                logDate(result);
                /*以下为每日校正所需要的代码*/
                String month;
                // Builds the key as month, day, zero-padded to two digits, e.g. March 5 becomes
                // "3月05日", matching the daily correction row format.
                if(timeCalender.get(Calendar.DATE)>=10){
                    month=(timeCalender.get(Calendar.MONTH)+1)+"月"+timeCalender.get(Calendar.DATE)+"日";
                }else {
                    month=(timeCalender.get(Calendar.MONTH)+1)+"月0"+timeCalender.get(Calendar.DATE)+"日";
                }
                // The correction uses the original date, not the offset-adjusted one, even when
                // the city offset crosses midnight.
                correction:{
                    for (int i=0;i<dailyCorrections.length;i++){
                        parseRecord(dailyCorrections[i]);
                        if (fields[0].equals(month)){
                            result=applyOffset(fields[2],result);
                            break correction;
                        }
                    }
                }
                logDate(result);
                return result;
            }
        } catch (Exception e) {
            // Parse, lookup and arithmetic failures all end in a null return.
            e.printStackTrace();
        }
        return null;
    }

}
