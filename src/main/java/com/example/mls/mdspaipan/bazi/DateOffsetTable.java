/*
 * Converts a civil clock time given as text into true solar time for one of a fixed set of Chinese
 * cities, and supplies the province and city lists used to pick that city. Construction fills two
 * static tables: one row per city with its longitude-based offset, and one row per calendar day
 * with a daily correction. getTrueSolarTime parses the time, finds the city row, shifts the time
 * by that offset through applyOffset, then finds the row for the input date and shifts again. Both
 * lookups go through parseRecord, which writes into the static fields array that the caller reads
 * right afterwards, so each read must directly follow its parse.
 */
package com.example.mls.mdspaipan.bazi;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * All three arrays are static, so every instance shares them and each constructor call rebuilds
 * them with the same contents.
 */
public class DateOffsetTable {

    // 城市时差表数据
    public static String[] cityRecords = new String[0];
    // 当前解析出的记录字段
    public static String[] fields = new String[5];

    //每日校正表数据
    public static String[] dailyCorrections = new String[366];

    /**
     * Both tables must be filled before getTrueSolarTime runs: until populate has run, every slot
     * of the daily array is null, and parseRecord would throw on a null row.
     */
    public DateOffsetTable() {
        loadRecords();
        populate();
    }

    /**
     * 城市时差表：每行“省份+城市 经度 时差 纬度”，时差为当地平太阳时与东经120度的差(±分:秒，每度4分钟)，
     * 按省份排列，黑龙江、内蒙古用三个字的前缀，其余用两个字。
     */
    private void loadRecords() {
        // Replaces the whole array. The first token of each row is the province and city joined
        // with no separator, and getTrueSolarTime compares its cityName argument against that
        // whole token. listProvinces relies on rows of one province being adjacent.
        cityRecords = new String[]{
                "北京北京 116.40 -14:24 39.90",
                "天津天津 117.20 -11:12 39.13",
                "上海上海 121.47 +5:53 31.23",
                "重庆重庆 106.55 -53:48 29.56",
                "河北石家庄 114.51 -21:58 38.04",
                "河北唐山 118.18 -7:17 39.63",
                "河北保定 115.46 -18:10 38.87",
                "河北邯郸 114.54 -21:50 36.63",
                "山西太原 112.55 -29:48 37.87",
                "山西大同 113.30 -26:48 40.08",
                "内蒙古呼和浩特 111.75 -33:0 40.84",
                "内蒙古包头 109.84 -40:38 40.66",
                "辽宁沈阳 123.43 +13:43 41.80",
                "辽宁大连 121.61 +6:26 38.91",
                "吉林长春 125.32 +21:17 43.82",
                "吉林吉林 126.55 +26:12 43.84",
                "黑龙江哈尔滨 126.53 +26:7 45.80",
                "黑龙江齐齐哈尔 123.92 +15:41 47.35",
                "江苏南京 118.80 -4:48 32.06",
                "江苏苏州 120.62 +2:29 31.30",
                "江苏徐州 117.28 -10:53 34.20",
                "浙江杭州 120.16 +0:38 30.27",
                "浙江宁波 121.55 +6:12 29.87",
                "浙江温州 120.70 +2:48 28.00",
                "安徽合肥 117.23 -11:5 31.82",
                "福建福州 119.30 -2:48 26.08",
                "福建厦门 118.09 -7:38 24.48",
                "江西南昌 115.86 -16:34 28.68",
                "山东济南 117.12 -11:31 36.65",
                "山东青岛 120.38 +1:31 36.07",
                "河南郑州 113.63 -25:29 34.75",
                "河南洛阳 112.45 -30:12 34.62",
                "湖北武汉 114.31 -22:46 30.59",
                "湖南长沙 112.94 -28:14 28.23",
                "广东广州 113.26 -26:58 23.13",
                "广东深圳 114.06 -23:46 22.54",
                "广东汕头 116.68 -13:17 23.35",
                "广西南宁 108.37 -46:31 22.82",
                "广西桂林 110.29 -38:50 25.27",
                "海南海口 110.35 -38:36 20.02",
                "海南三亚 109.51 -41:58 18.25",
                "四川成都 104.07 -63:43 30.57",
                "贵州贵阳 106.63 -53:29 26.65",
                "云南昆明 102.83 -68:41 24.88",
                "西藏拉萨 91.11 -115:34 29.65",
                "陕西西安 108.94 -44:14 34.34",
                "甘肃兰州 103.83 -64:41 36.06",
                "青海西宁 101.78 -72:53 36.62",
                "宁夏银川 106.23 -55:5 38.49",
                "新疆乌鲁木齐 87.62 -129:31 43.83",
                "新疆喀什 75.99 -176:2 39.47",
                "台湾台北 121.56 +6:14 25.04",
                "香港香港 114.17 -23:19 22.32",
                "澳门澳门 113.54 -25:50 22.20"
        };
    }

    /**
     * Splits a row on single spaces and stores the pieces in the static fields array instead of
     * returning them. A four-token row is treated as a city row. Any other count is treated as a
     * daily row, which writes only slots 0 and 2 and leaves slots 1 and 3 holding values from an
     * earlier call.
     */
    private void parseRecord(String record) {

        String DelimeterString = " ";
        String[] splitStringArray = record.split(DelimeterString);
        // A daily row such as "1月01日 -3:9" yields two tokens and takes the else branch. Its date
        // lands in slot 0 and its correction in slot 2, the same slots that getTrueSolarTime reads
        // for a city's name and offset, so one read path serves both tables.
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
     * @param record
     * @return
     */
    private String extractCityName(String record) {
        // Returns the name token only for four-token rows and null otherwise. listProvinces and
        // listCities call substring on the result, so a row without four tokens would make them
        // throw NullPointerException.
        String DelimeterString = " ";
        String[] splitStringArray = record.split(DelimeterString);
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
        // SimpleDateFormat is lenient by default, so out-of-range fields roll over instead of
        // failing: "2023-02-29 10:00:00" parses as 1 March 2023. Parsing and the returned Calendar
        // both use the default time zone and locale.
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
        // Works on a copy so the caller's calendar keeps its value. getTrueSolarTime depends on
        // this, because it later reads the date from the unshifted input.
        Calendar result = (Calendar) calendar.clone();
        // The first character is the sign and the rest is the magnitude, so "-14:24" splits into
        // "-" and "14:24". An empty string makes substring throw.
        String prefix = timedifferences.substring(0, 1);
        String offset = timedifferences.substring(1);
        String[] hms = offset.split(":");
        int seconds;
        // Three parts are read as h:m:s and two as m:s. "-14:24" gives 14*60+24 = 864 seconds, and
        // "1:2:3" gives 3723. Parts are not range-checked; they are only summed. A non-numeric
        // part throws NumberFormatException, and text with no colon throws at hms[1].
        if (hms.length == 3) {
            seconds = Integer.parseInt(hms[0]) * 3600 + Integer.parseInt(hms[1]) * 60 + Integer.parseInt(hms[2]);
        } else {
            seconds = Integer.parseInt(hms[0]) * 60 + Integer.parseInt(hms[1]);
        }
        // Only a leading "+" adds. Any other first character, including "-", subtracts the same
        // magnitude.
        if (prefix.equals("+")) {
            // Calendar.add carries into minutes, hours and the date. 00:05:00 minus 864 seconds
            // becomes 23:50:36 on the previous day.
            result.add(Calendar.SECOND, seconds);
        } else {
            result.add(Calendar.SECOND, seconds * -1);
        }
        return result;
    }

    //获得省份列表
    public List<String> listProvinces(){
        // Builds the list of distinct province prefixes in table order. It compares each prefix
        // only with the one just before it, so removing repeats depends on each province's rows
        // being adjacent. A province whose rows were split apart would be listed twice.
        List<String> provincesList = new ArrayList<String>();
        // Starting from an empty string guarantees the first prefix is added, since no row's
        // prefix is empty.
        String previous="";
        for (int i = 0; i < cityRecords.length; i++) {
            String city = extractCityName(cityRecords[i]);
            // A two-character prefix is the default. "河北石家庄" gives "河北", and "新疆乌鲁木齐" gives "新疆".
            String current = city.substring(0,2);           //记录现在的省/区/自治区
            // Only these two prefixes are widened to three characters, giving "黑龙江" and "内蒙古". Any
            // other three-character province added to the table would be cut to two characters
            // unless it is also listed here.
            if (current.equals("黑龙")||current.equals("内蒙")){      //这两个省区需取前三个字
                current=city.substring(0,3);
            }
            // Four 河北 rows in a row give one "河北" entry. The list for the current table starts 北京,
            // 天津, 上海, 重庆, 河北.
            if (!(current.equals(previous))) {              //如果上一次读出来地方与本次记录地方不同
                provincesList.add(current);        //就将该记录加入列表
            }
            previous=current;                               //再将该记录标记为最近一次读取记录
        }
        return provincesList;
    }

    //获取下辖城市列表
    public List<String> listCities(String province){
        // Returns the part of each record name that follows the given province prefix, in table
        // order. "河北" gives 石家庄, 唐山, 保定, 邯郸, and "北京" gives a single "北京". A province with no rows
        // gives an empty list.
        List<String> citiesList = new ArrayList<String>();
        int provinceLength=province.length();
        for (int i = 0; i < cityRecords.length; i++) {
            String city = extractCityName(cityRecords[i]);
            // The prefix is cut to the length of the argument, so an argument longer than a record
            // name throws StringIndexOutOfBoundsException. The shortest current names have four
            // characters.
            String current = city.substring(0,provinceLength);
            String citylist=city.substring(provinceLength,city.length());
            // This is a plain prefix test, so the argument should be exactly as listProvinces
            // returns it. "黑龙" would also match and yield "江哈尔滨", and an empty argument returns
            // every name whole.
            if(current.equals(province)){
                citiesList.add(citylist);
            }
        }
        return citiesList;
    }

    /**
     * Builds text in the form "2024年4月13日11点45分36秒" and logs it. A null calendar makes the first
     * get call throw NullPointerException.
     */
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
        // Logs at verbose level under the tag "test".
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
        // Example: "2024-04-13 12:00:00" with "北京北京" is shifted by -14:24 (864 seconds) to
        // 11:45:36, then by the 4月13日 row of -0:1 to 11:45:35. Null is returned when the text does
        // not parse, the city is unknown or an offset is malformed.
        Calendar timeCalender = null;
        try {
            // A null return here skips all the work and falls through to the final null.
            timeCalender = parseDate(timeString, "yyyy-MM-dd HH:mm:ss");
            Calendar result=null;
            if (timeCalender != null) {
                logDate(timeCalender);
                // The labeled block ends the scan at the first matching row, so if names were
                // duplicated the earliest row would win. If nothing matches, result stays null.
                TimeDifference:
                {
                    for (int i = 0; i < cityRecords.length; i++) {
                        parseRecord(cityRecords[i]);
                        // cityName must be the full joined name, such as "北京北京". Passing only "北京"
                        // matches no row.
                        if (cityName.equals(fields[0])) {
                            result = applyOffset(fields[2], timeCalender);
                            break TimeDifference;
                        }
                    }
                }
                // When no city matched, result is null and logDate throws NullPointerException.
                // The catch below turns that into a null return, so an unknown city never yields a
                // time with only the daily correction applied.
                logDate(result);
                /*以下为每日校正所需要的代码*/
                String month;
                // The key is built from the unshifted input date, not from the shifted result. For
                // "2024-01-01 00:05:00" in 北京北京, the city offset gives 23:50:36 on 31 December,
                // yet the "1月01日" row (-3:9) still applies, giving 23:47:27. The day is
                // zero-padded and the month is not, matching keys like "4月05日" and "10月10日".
                if(timeCalender.get(Calendar.DATE)>=10){
                    month=(timeCalender.get(Calendar.MONTH)+1)+"月"+timeCalender.get(Calendar.DATE)+"日";
                }else {
                    month=(timeCalender.get(Calendar.MONTH)+1)+"月0"+timeCalender.get(Calendar.DATE)+"日";
                }
                correction:{
                    // If no row matched, result would keep only the city offset. The table has a
                    // row for every date, 29 February included, so each parsed date finds one.
                    for (int i=0;i<dailyCorrections.length;i++){
                        parseRecord(dailyCorrections[i]);
                        if (fields[0].equals(month)){
                            // The correction is applied to the already shifted result, so the two
                            // offsets add up.
                            result=applyOffset(fields[2],result);
                            break correction;
                        }
                    }
                }
                logDate(result);
                return result;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    // Daily correction strings, one entry per day of the year including 29 February, as "M月DD日 ±m:s".
    public void populate() {
        // The index is the day of a leap year minus one. Lookups match the date text, not the
        // index, so what matters is the exact "M月DD日" key with a space before the offset. Seconds
        // are written without padding: "-3:9" means minus 189 seconds.
        dailyCorrections[0] = "1月01日 -3:9";
        dailyCorrections[1] = "1月02日 -3:38";
        dailyCorrections[2] = "1月03日 -4:6";
        dailyCorrections[3] = "1月04日 -4:33";
        dailyCorrections[4] = "1月05日 -5:1";
        dailyCorrections[5] = "1月06日 -5:27";
        dailyCorrections[6] = "1月07日 -5:54";
        dailyCorrections[7] = "1月08日 -6:20";
        dailyCorrections[8] = "1月09日 -6:45";
        dailyCorrections[9] = "1月10日 -7:10";
        dailyCorrections[10] = "1月11日 -7:35";
        dailyCorrections[11] = "1月12日 -7:59";
        dailyCorrections[12] = "1月13日 -8:22";
        dailyCorrections[13] = "1月14日 -8:45";
        dailyCorrections[14] = "1月15日 -9:7";
        dailyCorrections[15] = "1月16日 -9:28";
        dailyCorrections[16] = "1月17日 -9:49";
        dailyCorrections[17] = "1月18日 -10:9";
        dailyCorrections[18] = "1月19日 -10:28";
        dailyCorrections[19] = "1月20日 -10:47";
        dailyCorrections[20] = "1月21日 -11:5";
        dailyCorrections[21] = "1月22日 -11:22";
        dailyCorrections[22] = "1月23日 -11:38";
        dailyCorrections[23] = "1月24日 -11:54";
        dailyCorrections[24] = "1月25日 -12:8";
        dailyCorrections[25] = "1月26日 -12:22";
        dailyCorrections[26] = "1月27日 -12:35";
        dailyCorrections[27] = "1月28日 -12:59";
        dailyCorrections[28] = "1月29日 -13:10";
        dailyCorrections[29] = "1月30日 -13:19";
        dailyCorrections[30] = "1月31日 -13:37";
        dailyCorrections[31] = "2月01日 -13:44";
        dailyCorrections[32] = "2月02日 -13:50";
        dailyCorrections[33] = "2月03日 -13:56";
        dailyCorrections[34] = "2月04日 -14:1";
        dailyCorrections[35] = "2月05日 -14:5";
        dailyCorrections[36] = "2月06日 -14:9";
        dailyCorrections[37] = "2月07日 -14:11";
        dailyCorrections[38] = "2月08日 -14:13";
        dailyCorrections[39] = "2月09日 -14:14";
        dailyCorrections[40] = "2月10日 -14:15";
        dailyCorrections[41] = "2月11日 -14:14";
        dailyCorrections[42] = "2月12日 -14:13";
        dailyCorrections[43] = "2月13日 -14:11";
        dailyCorrections[44] = "2月14日 -14:8";
        dailyCorrections[45] = "2月15日 -14:5";
        dailyCorrections[46] = "2月16日 -14:1";
        dailyCorrections[47] = "2月17日 -13:56";
        dailyCorrections[48] = "2月18日 -13:51";
        dailyCorrections[49] = "2月19日 -13:44";
        dailyCorrections[50] = "2月20日 -13:38";
        dailyCorrections[51] = "2月21日 -13:30";
        dailyCorrections[52] = "2月22日 -13:22";
        dailyCorrections[53] = "2月23日 -13:13";
        dailyCorrections[54] = "2月24日 -13:4";
        dailyCorrections[55] = "2月25日 -12:54";
        dailyCorrections[56] = "2月26日 -12:43";
        dailyCorrections[57] = "2月27日 -12:32";
        dailyCorrections[58] = "2月28日 -12:21";
        // Reached only when the parsed date really is 29 February. In other years, lenient parsing
        // rolls "02-29" to 1 March, so the key becomes "3月01日".
        dailyCorrections[59] = "2月29日 -12:8";
        dailyCorrections[60] = "3月01日 -11:56";
        dailyCorrections[61] = "3月02日 -11:43";
        dailyCorrections[62] = "3月03日 -11:29";
        dailyCorrections[63] = "3月04日 -11:15";
        dailyCorrections[64] = "3月05日 -11:1";
        dailyCorrections[65] = "3月06日 -10:47";
        dailyCorrections[66] = "3月07日 -10:32";
        dailyCorrections[67] = "3月08日 -10:16";
        dailyCorrections[68] = "3月09日 -10:1";
        dailyCorrections[69] = "3月10日 -9:45";
        dailyCorrections[70] = "3月11日 -9:28";
        dailyCorrections[71] = "3月12日 -9:12";
        dailyCorrections[72] = "3月13日 -8:55";
        dailyCorrections[73] = "3月14日 -8:38";
        dailyCorrections[74] = "3月15日 -8:21";
        dailyCorrections[75] = "3月16日 -8:4";
        dailyCorrections[76] = "3月17日 -7:46";
        dailyCorrections[77] = "3月18日 -7:29";
        dailyCorrections[78] = "3月19日 -7:11";
        dailyCorrections[79] = "3月20日 -6:53";
        dailyCorrections[80] = "3月21日 -6:35";
        dailyCorrections[81] = "3月22日 -6:17";
        dailyCorrections[82] = "3月23日 -5:58";
        dailyCorrections[83] = "3月24日 -5:40";
        dailyCorrections[84] = "3月25日 -5:22";
        dailyCorrections[85] = "3月26日 -5:4";
        dailyCorrections[86] = "3月27日 -4:45";
        dailyCorrections[87] = "3月28日 -4:27";
        dailyCorrections[88] = "3月29日 -4:9";
        dailyCorrections[89] = "3月30日 -3:51";
        dailyCorrections[90] = "3月31日 -3:33";
        dailyCorrections[91] = "4月01日 -3:16";
        dailyCorrections[92] = "4月02日 -2:58";
        dailyCorrections[93] = "4月03日 -2:41";
        dailyCorrections[94] = "4月04日 -2:24";
        dailyCorrections[95] = "4月05日 -2:7";
        dailyCorrections[96] = "4月06日 -1:50";
        dailyCorrections[97] = "4月07日 -1:33";
        dailyCorrections[98] = "4月08日 -1:17";
        dailyCorrections[99] = "4月09日 -1:1";
        // The sign belongs to the whole value, not only to the minutes. "-0:46" is minus 46 seconds
        // and "-1:1" is minus 61 seconds. A parser that takes the sign from the minutes number alone
        // would read "-0:x" and "+0:x" the same way, since the minutes are zero in both cases.
        // That is why a zero minute still carries an explicit sign.
        dailyCorrections[100] = "4月10日 -0:46";
        dailyCorrections[101] = "4月11日 -0:30";
        dailyCorrections[102] = "4月12日 -0:16";
        // A zero-minute entry uses the same "±m:s" shape as every other entry. "-0:1" is minus one
        // second.
        dailyCorrections[103] = "4月13日 -0:1";
        // The first positive row. The "+" prefix makes applyOffset add 13 seconds here instead of
        // subtracting.
        dailyCorrections[104] = "4月14日 +0:13";
        dailyCorrections[105] = "4月15日 +0:27";
        dailyCorrections[106] = "4月16日 +0:41";
        dailyCorrections[107] = "4月17日 +0:54";
        dailyCorrections[108] = "4月18日 +1:6";
        dailyCorrections[109] = "4月19日 +1:19";
        dailyCorrections[110] = "4月20日 +1:31";
        dailyCorrections[111] = "4月21日 +1:42";
        dailyCorrections[112] = "4月22日 +1:53";
        dailyCorrections[113] = "4月23日 +2:4";
        dailyCorrections[114] = "4月24日 +2:14";
        dailyCorrections[115] = "4月25日 +2:23";
        dailyCorrections[116] = "4月26日 +2:33";
        dailyCorrections[117] = "4月27日 +2:41";
        dailyCorrections[118] = "4月28日 +2:49";
        dailyCorrections[119] = "4月29日 +2:57";
        dailyCorrections[120] = "4月30日 +3:4";
        dailyCorrections[121] = "5月01日 +3:10";
        dailyCorrections[122] = "5月02日 +3:16";
        dailyCorrections[123] = "5月03日 +3:21";
        dailyCorrections[124] = "5月04日 +3:26";
        dailyCorrections[125] = "5月05日 +3:30";
        dailyCorrections[126] = "5月06日 +3:33";
        dailyCorrections[127] = "5月07日 +3:36";
        dailyCorrections[128] = "5月08日 +3:39";
        dailyCorrections[129] = "5月09日 +3:40";
        dailyCorrections[130] = "5月10日 +3:42";
        dailyCorrections[131] = "5月11日 +3:42";
        dailyCorrections[132] = "5月12日 +3:42";
        dailyCorrections[133] = "5月13日 +3:42";
        dailyCorrections[134] = "5月14日 +3:41";
        dailyCorrections[135] = "5月15日 +3:39";
        dailyCorrections[136] = "5月16日 +3:37";
        dailyCorrections[137] = "5月17日 +3:34";
        dailyCorrections[138] = "5月18日 +3:31";
        dailyCorrections[139] = "5月19日 +3:27";
        dailyCorrections[140] = "5月20日 +3:23";
        dailyCorrections[141] = "5月21日 +3:18";
        dailyCorrections[142] = "5月22日 +3:13";
        dailyCorrections[143] = "5月23日 +3:7";
        dailyCorrections[144] = "5月24日 +3:1";
        dailyCorrections[145] = "5月25日 +2:54";
        dailyCorrections[146] = "5月26日 +2:47";
        dailyCorrections[147] = "5月27日 +2:39";
        dailyCorrections[148] = "5月28日 +2:31";
        dailyCorrections[149] = "5月29日 +2:22";
        dailyCorrections[150] = "5月30日 +2:13";
        dailyCorrections[151] = "5月31日 +2:4";
        dailyCorrections[152] = "6月01日 +1:54";
        dailyCorrections[153] = "6月02日 +1:44";
        dailyCorrections[154] = "6月03日 +1:34";
        dailyCorrections[155] = "6月04日 +1:23";
        dailyCorrections[156] = "6月05日 +1:12";
        dailyCorrections[157] = "6月06日 +1:0";
        dailyCorrections[158] = "6月07日 +0:48";
        dailyCorrections[159] = "6月08日 +0:36";
        dailyCorrections[160] = "6月09日 +0:24";
        dailyCorrections[161] = "6月10日 +0:12";
        dailyCorrections[162] = "6月11日 +0:1";
        dailyCorrections[163] = "6月12日 -0:14";
        dailyCorrections[164] = "6月13日 -0:39";
        dailyCorrections[165] = "6月14日 -0:52";
        dailyCorrections[166] = "6月15日 -1:5";
        dailyCorrections[167] = "6月16日 -1:18";
        dailyCorrections[168] = "6月17日 -1:31";
        dailyCorrections[169] = "6月18日 -1:45";
        dailyCorrections[170] = "6月19日 -1:57";
        dailyCorrections[171] = "6月20日 -2:10";
        dailyCorrections[172] = "6月21日 -2:23";
        dailyCorrections[173] = "6月22日 -2:36";
        dailyCorrections[174] = "6月23日 -2:48";
        dailyCorrections[175] = "6月24日 -3:1";
        dailyCorrections[176] = "6月25日 -3:13";
        dailyCorrections[177] = "6月26日 -3:25";
        dailyCorrections[178] = "6月27日 -3:37";
        dailyCorrections[179] = "6月28日 -3:49";
        dailyCorrections[180] = "6月29日 -4:0";
        dailyCorrections[181] = "6月30日 -4:11";
        dailyCorrections[182] = "7月01日 -4:22";
        dailyCorrections[183] = "7月02日 -4:33";
        dailyCorrections[184] = "7月03日 -4:43";
        dailyCorrections[185] = "7月04日 -4:53";
        dailyCorrections[186] = "7月05日 -5:2";
        dailyCorrections[187] = "7月06日 -5:11";
        dailyCorrections[188] = "7月07日 -5:20";
        dailyCorrections[189] = "7月08日 -5:28";
        dailyCorrections[190] = "7月09日 -5:36";
        dailyCorrections[191] = "7月10日 -5:43";
        dailyCorrections[192] = "7月11日 -5:50";
        dailyCorrections[193] = "7月12日 -5:56";
        dailyCorrections[194] = "7月13日 -6:2";
        dailyCorrections[195] = "7月14日 -6:8";
        dailyCorrections[196] = "7月15日 -6:12";
        dailyCorrections[197] = "7月16日 -6:16";
        dailyCorrections[198] = "7月17日 -6:20";
        dailyCorrections[199] = "7月18日 -6:23";
        dailyCorrections[200] = "7月19日 -6:25";
        dailyCorrections[201] = "7月20日 -6:27";
        dailyCorrections[202] = "7月21日 -6:29";
        dailyCorrections[203] = "7月22日 -6:29";
        dailyCorrections[204] = "7月23日 -6:29";
        dailyCorrections[205] = "7月24日 -6:29";
        dailyCorrections[206] = "7月25日 -6:28";
        dailyCorrections[207] = "7月26日 -6:26";
        dailyCorrections[208] = "7月27日 -6:24";
        dailyCorrections[209] = "7月28日 -6:21";
        dailyCorrections[210] = "7月29日 -6:17";
        dailyCorrections[211] = "7月30日 -6:13";
        dailyCorrections[212] = "7月31日 -6:8";
        dailyCorrections[213] = "8月01日 -6:3";
        dailyCorrections[214] = "8月02日 -5:57";
        dailyCorrections[215] = "8月03日 -5:51";
        dailyCorrections[216] = "8月04日 -5:44";
        dailyCorrections[217] = "8月05日 -5:36";
        dailyCorrections[218] = "8月06日 -5:28";
        dailyCorrections[219] = "8月07日 -5:19";
        dailyCorrections[220] = "8月08日 -5:10";
        dailyCorrections[221] = "8月09日 -5:0";
        dailyCorrections[222] = "8月10日 -4:50";
        dailyCorrections[223] = "8月11日 -4:39";
        dailyCorrections[224] = "8月12日 -4:27";
        dailyCorrections[225] = "8月13日 -4:15";
        dailyCorrections[226] = "8月14日 -4:2";
        dailyCorrections[227] = "8月15日 -3:49";
        dailyCorrections[228] = "8月16日 -3:36";
        dailyCorrections[229] = "8月17日 -3:21";
        dailyCorrections[230] = "8月18日 -3:7";
        dailyCorrections[231] = "8月19日 -2:51";
        dailyCorrections[232] = "8月20日 -2:36";
        dailyCorrections[233] = "8月21日 -2:20";
        dailyCorrections[234] = "8月22日 -2:3";
        dailyCorrections[235] = "8月23日 -1:47";
        dailyCorrections[236] = "8月24日 -1:29";
        dailyCorrections[237] = "8月25日 -1:12";
        dailyCorrections[238] = "8月26日 -0:54";
        dailyCorrections[239] = "8月27日 -0:35";
        dailyCorrections[240] = "8月28日 -0:17";
        dailyCorrections[241] = "8月29日 +0:2";
        dailyCorrections[242] = "8月30日 +0:21";
        dailyCorrections[243] = "8月31日 +0:41";
        dailyCorrections[244] = "9月01日 +1:0";
        dailyCorrections[245] = "9月02日 +1:20";
        dailyCorrections[246] = "9月03日 +1:40";
        dailyCorrections[247] = "9月04日 +2:1";
        dailyCorrections[248] = "9月05日 +2:21";
        dailyCorrections[249] = "9月06日 +2:42";
        dailyCorrections[250] = "9月07日 +3:3";
        dailyCorrections[251] = "9月08日 +3:3";
        dailyCorrections[252] = "9月09日 +3:24";
        dailyCorrections[253] = "9月10日 +3:45";
        dailyCorrections[254] = "9月11日 +4:6";
        dailyCorrections[255] = "9月12日 +4:27";
        dailyCorrections[256] = "9月13日 +4:48";
        dailyCorrections[257] = "9月14日 +5:10";
        dailyCorrections[258] = "9月15日 +5:31";
        dailyCorrections[259] = "9月16日 +5:53";
        dailyCorrections[260] = "9月17日 +6:14";
        dailyCorrections[261] = "9月18日 +6:35";
        dailyCorrections[262] = "9月19日 +6:57";
        dailyCorrections[263] = "9月20日 +7:18";
        dailyCorrections[264] = "9月21日 +7:39";
        dailyCorrections[265] = "9月22日 +8:0";
        dailyCorrections[266] = "9月23日 +8:21";
        dailyCorrections[267] = "9月24日 +8:42";
        dailyCorrections[268] = "9月25日 +9:2";
        dailyCorrections[269] = "9月26日 +9:22";
        dailyCorrections[270] = "9月27日 +9:42";
        dailyCorrections[271] = "9月28日 +10:2";
        dailyCorrections[272] = "9月29日 +10:21";
        dailyCorrections[273] = "9月30日 +10:40";
        // From October the month has two digits, and getTrueSolarTime builds "10月" without
        // padding, so these keys still match.
        dailyCorrections[274] = "10月01日 +10:59";
        dailyCorrections[275] = "10月02日 +11:18";
        dailyCorrections[276] = "10月03日 +11:36";
        dailyCorrections[277] = "10月04日 +11:36";
        dailyCorrections[278] = "10月05日 +11:53";
        dailyCorrections[279] = "10月06日 +12:11";
        dailyCorrections[280] = "10月07日 +12:28";
        dailyCorrections[281] = "10月08日 +12:44";
        dailyCorrections[282] = "10月09日 +12:60";
        dailyCorrections[283] = "10月10日 +13:16";
        dailyCorrections[284] = "10月11日 +13:16";
        dailyCorrections[285] = "10月12日 +13:31";
        dailyCorrections[286] = "10月13日 +13:45";
        dailyCorrections[287] = "10月14日 +13:59";
        dailyCorrections[288] = "10月15日 +14:13";
        dailyCorrections[289] = "10月16日 +14:26";
        dailyCorrections[290] = "10月17日 +14:38";
        dailyCorrections[291] = "10月18日 +14:50";
        dailyCorrections[292] = "10月19日 +15:1";
        dailyCorrections[293] = "10月20日 +15:12";
        dailyCorrections[294] = "10月21日 +15:21";
        dailyCorrections[295] = "10月22日 +15:31";
        dailyCorrections[296] = "10月23日 +15:40";
        dailyCorrections[297] = "10月24日 +15:48";
        dailyCorrections[298] = "10月25日 +15:55";
        dailyCorrections[299] = "10月26日 +16:1";
        dailyCorrections[300] = "10月27日 +16:7";
        dailyCorrections[301] = "10月28日 +16:12";
        dailyCorrections[302] = "10月29日 +16:16";
        dailyCorrections[303] = "10月30日 +16:20";
        dailyCorrections[304] = "10月31日 +16:22";
        dailyCorrections[305] = "11月01日 +16:24";
        dailyCorrections[306] = "11月02日 +16:25";
        dailyCorrections[307] = "11月03日 +16:25";
        dailyCorrections[308] = "11月04日 +16:24";
        dailyCorrections[309] = "11月05日 +16:23";
        dailyCorrections[310] = "11月06日 +16:21";
        dailyCorrections[311] = "11月07日 +16:17";
        dailyCorrections[312] = "11月08日 +16:13";
        dailyCorrections[313] = "11月09日 +16:9";
        dailyCorrections[314] = "11月10日 +16:3";
        dailyCorrections[315] = "11月11日 +15:56";
        dailyCorrections[316] = "11月12日 +15:49";
        dailyCorrections[317] = "11月13日 +15:41";
        dailyCorrections[318] = "11月14日 +15:32";
        dailyCorrections[319] = "11月15日 +15:22";
        dailyCorrections[320] = "11月16日 +15:11";
        dailyCorrections[321] = "11月17日 +14:60";
        dailyCorrections[322] = "11月18日 +14:47";
        dailyCorrections[323] = "11月19日 +14:34";
        dailyCorrections[324] = "11月20日 +14:20";
        dailyCorrections[325] = "11月21日 +14:6";
        dailyCorrections[326] = "11月22日 +13:50";
        dailyCorrections[327] = "11月23日 +13:34";
        dailyCorrections[328] = "11月24日 +13:17";
        dailyCorrections[329] = "11月25日 +12:59";
        dailyCorrections[330] = "11月26日 +12:40";
        dailyCorrections[331] = "11月27日 +12:21";
        dailyCorrections[332] = "11月28日 +12:1";
        dailyCorrections[333] = "11月29日 +11:40";
        dailyCorrections[334] = "11月30日 +11:18";
        dailyCorrections[335] = "12月01日 +10:56";
        dailyCorrections[336] = "12月02日 +10:33";
        dailyCorrections[337] = "12月03日 +10:9";
        dailyCorrections[338] = "12月04日 +9:45";
        dailyCorrections[339] = "12月05日 +9:21";
        dailyCorrections[340] = "12月06日 +8:55";
        dailyCorrections[341] = "12月07日 +8:29";
        dailyCorrections[342] = "12月08日 +8:3";
        dailyCorrections[343] = "12月09日 +7:36";
        dailyCorrections[344] = "12月10日 +7:9";
        dailyCorrections[345] = "12月11日 +6:42";
        dailyCorrections[346] = "12月12日 +6:14";
        dailyCorrections[347] = "12月13日 +5:46";
        dailyCorrections[348] = "12月14日 +5:17";
        dailyCorrections[349] = "12月15日 +4:48";
        dailyCorrections[350] = "12月16日 +4:19";
        dailyCorrections[351] = "12月17日 +3:50";
        dailyCorrections[352] = "12月18日 +3:21";
        dailyCorrections[353] = "12月19日 +2:51";
        dailyCorrections[354] = "12月20日 +2:22";
        dailyCorrections[355] = "12月21日 +1:52";
        dailyCorrections[356] = "12月22日 +1:22";
        dailyCorrections[357] = "12月23日 +0:52";
        dailyCorrections[358] = "12月24日 +0:23";
        dailyCorrections[359] = "12月25日 -0:7";
        dailyCorrections[360] = "12月26日 -0:37";
        dailyCorrections[361] = "12月27日 -1:6";
        dailyCorrections[362] = "12月28日 -1:36";
        dailyCorrections[363] = "12月29日 -2:5";
        dailyCorrections[364] = "12月30日 -2:34";
        // This row fills the last of the 366 slots. The array size is fixed where the field is
        // declared, so an extra row would throw ArrayIndexOutOfBoundsException.
        dailyCorrections[365] = "12月31日 -3:3";
    }
}
