/*
 * Lists the 24 solar terms for one year as JieQiEntry objects, taking each time from the lunar
 * library's term table and storing it as a Date whose GMT fields hold the Beijing clock time. The
 * list starts at 春分, so odd indexes are the jie that BaziChart reads.
 */
package com.example.mls.mdspaipan.bazi;

import com.nlf.calendar.Lunar;
import com.nlf.calendar.Solar;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * 一年的二十四节气时刻，天文计算交给 cn.6tail:lunar。
 * 第i项为太阳黄经15*i度的节气：0为当年春分，1清明……21为次年立春，22雨水，23惊蛰。
 * time为北京时间的钟面时刻，按GMT存放（BzReConInput用GMT读出年月日时）。
 */
public class Calendar2 {
    static final String[] names = {"春分", "清明", "谷雨", "立夏", "小满", "芒种", "夏至", "小暑", "大暑", "立秋", "处暑", "白露",
            "秋分", "寒露", "霜降", "立冬", "小雪", "大雪", "冬至", "小寒", "大寒", "立春", "雨水", "惊蛰"};
    //农历年节气表中次年的节气用拼音作键
    static final String[] nextYearKeys = {"DONG_ZHI", "XIAO_HAN", "DA_HAN", "LI_CHUN", "YU_SHUI", "JING_ZHE"};

    public List<JieQiEntry> getJieQiList(int year) {
        // 农历某年的节气表从上年大雪排到次年惊蛰，春分到大雪都在公历同一年
        Map<String, Solar> table = Lunar.fromYmd(year, 6, 1).getJieQiTable();
        List<JieQiEntry> list = new ArrayList<JieQiEntry>();
        for (int i = 0; i < names.length; i++) {
            // Entries 18 to 23 fall early in the next calendar year and are looked up by their
            // pinyin keys, not the Chinese names.
            String key = i < 18 ? names[i] : nextYearKeys[i - 18];
            Solar solar = table.get(key);
            Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
            // clear() zeroes the millisecond field, so each time is exact to the second.
            c.clear();
            c.set(solar.getYear(), solar.getMonth() - 1, solar.getDay(), solar.getHour(), solar.getMinute(), solar.getSecond());
            JieQiEntry entry = new JieQiEntry();
            entry.label = names[i];
            entry.time = c.getTime();
            list.add(entry);
        }
        return list;
    }
}
