package com.example.mls.mdspaipan.bazi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.example.mls.mdspaipan.Us.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.TimeZone;

/** The rules the chart rests on: solar terms, luck direction, lunar dates. */
@RunWith(RobolectricTestRunner.class)
public class BaziChartTest {
    private static BaziChart chart(int y, int m, int d, int h, int min, int sex) {
        BaziChart chart = new BaziChart(y, m, d, h, min, sex);
        // init() returns false for impossible input; every chart built by this helper must be
        // valid.
        assertTrue(chart.init());
        return chart;
    }

    private static String pillars() {
        // Read from AppConfig statics, so these reflect only the chart initialised last.
        return AppConfig.yearPillar + " " + AppConfig.monthPillar + " " + AppConfig.dayPillar + " " + AppConfig.hourPillar;
    }

    @Test
    public void pillarsChangeOnSolarTerms() {
        // 立春 2000-02-04 20:40 turns the year and the month
        chart(2000, 2, 4, 20, 30, 1);
        // The first 5 characters are the year and month pillars with their space.
        assertEquals("己卯 丁丑", pillars().substring(0, 5));
        BaziChart after = chart(2000, 2, 4, 20, 50, 1);
        assertEquals("庚辰 戊寅", pillars().substring(0, 5));
        assertEquals("立春", after.birthTermName);
        // Born on the term's own day, so the offset is 0.
        assertEquals(0, after.getDayOffset());
        // 惊蛰 2000-03-05 14:42 turns only the month
        chart(2000, 3, 5, 14, 30, 1);
        assertEquals("庚辰 戊寅", pillars().substring(0, 5));
        chart(2000, 3, 5, 14, 50, 1);
        assertEquals("庚辰 己卯", pillars().substring(0, 5));
        // an impossible date is refused, and so is a leap month the year lacks
        assertTrue(!new BaziChart(2001, 2, 29, 12, 0, 1).init());
        assertNull(JieQiTable.lunarToSolar(2021, 4, 10, true));
    }

    @Test
    public void luckRunsBySexAndYearStem() {
        // 己 is a yin year: a woman runs forward
        BaziChart woman = chart(2000, 1, 1, 12, 0, 0);
        // Index 0 is the birth month pillar (丙子 here), so index 1 is the first step forward.
        assertEquals("丁丑", woman.getLuckAt(1).pillar);
        // 庚 is a yang year: a man runs forward
        BaziChart yangMan = chart(2000, 6, 10, 12, 0, 1);
        // Month pillar 壬午 at index 0, then 癸未 one step forward.
        assertEquals("壬午 癸未", yangMan.getLuckAt(0).pillar + " " + yangMan.getLuckAt(1).pillar);
        // The count is one past the last index; asking there gives null.
        assertNull(yangMan.getLuckAt(yangMan.getLuckCycleCount()));
    }

    @Test
    public void siFeiGoesByTheBirthMonth() {
        // a 庚申 day in the spring month 庚寅 of the summer year 辛巳
        BaziChart c = chart(2001, 2, 26, 12, 0, 1);
        assertEquals("辛巳 庚寅 庚申", pillars().substring(0, 8));
        assertTrue(c.dayShensa, c.dayShensa.contains("四废"));
    }

    @Test
    public void termListIsChinaTimeReadAsGmt() {
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        // The 1999 list reaches 立春 of 2000 because each year's list starts at 春分.
        c.setTime(new Calendar2().getJieQiList(1999).get(BaziChart.LICHUN).time);
        // Read in GMT, the Date shows China clock time, so no zone offset is applied to the stored
        // times.
        assertEquals("2000-2-4 20:40", c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-"
                + c.get(Calendar.DAY_OF_MONTH) + " " + c.get(Calendar.HOUR_OF_DAY) + ":" + c.get(Calendar.MINUTE));
        assertEquals("春分", new Calendar2().getJieQiList(2000).get(0).label);
        // the days of 子月 2000: 大雪 12-07 to 小寒 01-05, each with its day pillar
        YearInfo year = new YearInfo();
        year.year = 2000;
        year.yearName = "庚辰";
        assertTrue(year.loadMonths());
        // Months count from 寅 at index 0, so 子 is index 10.
        MonthEntry zi = year.months.get(10);
        assertTrue(zi.loadDays(year));
        ChartData first = zi.days.get(0);
        ChartData last = zi.days.get(zi.days.size() - 1);
        assertEquals("戊子 12/7 1/5", zi.pillar + " " + first.month + "/" + first.day + " " + last.month + "/" + last.day);
        assertEquals("己亥", first.text);
    }
}
