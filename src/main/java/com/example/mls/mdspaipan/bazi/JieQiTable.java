/*
 * Converts dates between the lunar and solar calendars through the lunar library and gives day
 * pillars by day number. Both converters return a ChartData whose numeric fields are reused for
 * other meanings, as their comments state. dayPillar counts days from a fixed base day, and
 * getRange uses it to list one entry per day between two stored times.
 */
package com.example.mls.mdspaipan.bazi;

import com.nlf.calendar.Lunar;
import com.nlf.calendar.Solar;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/**
 * 农历与阳历互换，以及两个节气之间逐日的日柱；农历交给 cn.6tail:lunar。
 */
public class JieQiTable {
    static final long DAY = 24L * 60 * 60 * 1000;
    //1900-01-31(甲辰日)按GMT计的日数，日柱为 jiazi[(日数差+40)%60]
    static final long BASE_DAY = -25537;

    /**
     * 农历转阳历，农历日期不存在时返回null。
     * year/month/day为阳历；hour为农历年，name为月名(正、二……冬、腊)，note为日名(初一……)
     */
    public static ChartData lunarToSolar(int lunarYear, int lunarMonth, int lunarDay, boolean leap) {
        Lunar lunar;
        try {
            // The library marks a leap month by a negative month number; a date it rejects throws
            // IllegalArgumentException, which becomes null.
            lunar = Lunar.fromYmd(lunarYear, leap ? -lunarMonth : lunarMonth, lunarDay);
        } catch (IllegalArgumentException e) {
            return null;
        }
        Solar solar = lunar.getSolar();
        ChartData data = new ChartData();
        data.year = solar.getYear();
        data.month = solar.getMonth();
        data.day = solar.getDay();
        data.hour = lunar.getYear();
        // The month name loses any leap prefix, and leapness is not returned.
        data.name = lunar.getMonthInChinese().replace("闰", "");
        data.note = lunar.getDayInChinese();
        return data;
    }

    /**
     * 阳历转农历：hour/minute/second为农历年/月/日，name月名，note日名，leap是否闰月
     */
    public static ChartData solarToLunar(int year, int month, int day) {
        Lunar lunar = Solar.fromYmd(year, month, day).getLunar();
        ChartData data = new ChartData();
        data.hour = lunar.getYear();
        // A negative month from the library means leap; abs keeps the plain number, e.g. -4 gives
        // minute 4 and leap true.
        data.minute = Math.abs(lunar.getMonth());
        data.second = lunar.getDay();
        data.leap = lunar.getMonth() < 0;
        data.name = lunar.getMonthInChinese().replace("闰", "");
        data.note = lunar.getDayInChinese();
        return data;
    }

    //按GMT存放的时刻所在的日，日柱
    static String dayPillar(long dayNumber) {
        // The double modulo keeps the index in 0..59 for days before the base day.
        return BaziCalculator.jiazi[(int) (((dayNumber - BASE_DAY + 40) % 60 + 60) % 60)];
    }

    /**
     * 从from所在日到to所在日（两端都含），每日一项：text为日柱，month/day为阳历日期，selected(选中)为false
     */
    public static List<ChartData> getRange(long from, long to) {
        List<ChartData> days = new ArrayList<ChartData>();
        // Both ends become day numbers with floorDiv, so partial days count; when to falls on an
        // earlier day than from, the list is empty.
        for (long d = Math.floorDiv(from, DAY); d <= Math.floorDiv(to, DAY); d++) {
            Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
            // Midnight of day d in GMT reads back as that calendar date.
            c.setTimeInMillis(d * DAY);
            ChartData data = new ChartData();
            data.text = dayPillar(d);
            data.month = c.get(Calendar.MONTH) + 1;
            data.day = c.get(Calendar.DAY_OF_MONTH);
            days.add(data);
        }
        return days;
    }
}
