package com.example.mls.mdspaipan.bazi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;
import android.widget.Spinner;

import com.example.mls.mdspaipan.Host;
import com.example.mls.mdspaipan.MainActivity;
import com.example.mls.mdspaipan.R;
import com.example.mls.mdspaipan.Us.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.TimeZone;

/** The rules the chart rests on: solar terms, late 子 hour, luck direction, lunar dates. */
@RunWith(RobolectricTestRunner.class)
public class BaziChartTest {
    private static BaziChart chart(int y, int m, int d, int h, int min, int sex, boolean lateZi) {
        BaziChart chart = new BaziChart(y, m, d, h, min, sex);
        chart.setLateZiShi(lateZi);
        assertTrue(chart.init());
        return chart;
    }

    private static String pillars() {
        return AppConfig.yearPillar + " " + AppConfig.monthPillar + " " + AppConfig.dayPillar + " " + AppConfig.hourPillar;
    }

    @Test
    public void pillarsChangeOnSolarTerms() {
        chart(2000, 1, 1, 12, 0, 1, false);
        assertEquals("己卯 丙子 戊午 戊午", pillars());
        assertEquals("戊", AppConfig.dayStem);
        assertEquals("大雪", AppConfig.birthTermName);
        // 立春 2000-02-04 20:40 turns the year and the month
        chart(2000, 2, 4, 20, 30, 1, false);
        assertEquals("己卯 丁丑", pillars().substring(0, 5));
        BaziChart after = chart(2000, 2, 4, 20, 50, 1, false);
        assertEquals("庚辰 戊寅", pillars().substring(0, 5));
        assertEquals("立春", after.birthTermName);
        assertEquals(0, after.getDayOffset());
        // 惊蛰 2000-03-05 14:42 turns only the month
        chart(2000, 3, 5, 14, 30, 1, false);
        assertEquals("庚辰 戊寅", pillars().substring(0, 5));
        chart(2000, 3, 5, 14, 50, 1, false);
        assertEquals("庚辰 己卯", pillars().substring(0, 5));
        // an impossible date is refused
        assertTrue(!new BaziChart(2001, 2, 29, 12, 0, 1).init());
    }

    @Test
    public void lateZiHourKeepsTheDay() {
        chart(2000, 1, 1, 23, 30, 1, true);
        assertEquals("戊午 甲子", pillars().substring(6));
        chart(2000, 1, 1, 23, 30, 1, false);
        assertEquals("己未 甲子", pillars().substring(6));
    }

    @Test
    public void luckRunsBySexAndYearStem() {
        // 己 is a yin year: a man runs backward, a woman forward
        BaziChart man = chart(2000, 1, 1, 12, 0, 1, false);
        assertEquals("乙亥", man.getLuckAt(1).pillar);
        assertEquals("甲戌", man.getLuckAt(2).pillar);
        // 24.6 days back to 大雪, three days a year: the luck changes early in 2008, after 小寒
        assertEquals(2008, man.getLuckAt(1).startYear);
        assertEquals("小寒", man.getYunStartYear());
        assertEquals("戊", man.getNextTermName());
        assertEquals("丙子", man.getLuckAt(0).pillar);
        assertEquals(8, man.getLuckAt(0).years.size());
        assertEquals("庚寅", man.getLuckAt(1).years.get(2).yearName);
        BaziChart woman = chart(2000, 1, 1, 12, 0, 0, false);
        assertEquals("丁丑", woman.getLuckAt(1).pillar);
        // 庚 is a yang year: a man runs forward
        BaziChart yangMan = chart(2000, 6, 10, 12, 0, 1, false);
        assertEquals("壬午 癸未", yangMan.getLuckAt(0).pillar + " " + yangMan.getLuckAt(1).pillar);
        assertNull(yangMan.getLuckAt(yangMan.getLuckCycleCount()));
    }

    @Test
    public void lunarDatesWithLeapMonth() {
        ChartData leap = JieQiTable.lunarToSolar(2020, 4, 10, true);
        assertEquals("2020-6-1 四 初十", leap.year + "-" + leap.month + "-" + leap.day + " " + leap.name + " " + leap.note);
        ChartData plain = JieQiTable.lunarToSolar(2020, 4, 10, false);
        assertEquals("2020-5-2", plain.year + "-" + plain.month + "-" + plain.day);
        assertNull(JieQiTable.lunarToSolar(2021, 4, 10, true));
        assertNull(JieQiTable.lunarToSolar(2021, 1, 30, false));
        ChartData back = JieQiTable.solarToLunar(2020, 6, 1);
        assertEquals("2020 4 10 true", back.hour + " " + back.minute + " " + back.second + " " + back.leap);
        ChartData winter = JieQiTable.solarToLunar(2000, 1, 1);
        assertEquals("1999 冬 廿五", winter.hour + " " + winter.name + " " + winter.note);
    }

    @Test
    public void termListIsChinaTimeReadAsGmt() {
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        c.setTime(new Calendar2().getJieQiList(1999).get(BaziChart.LICHUN).time);
        assertEquals("2000-2-4 20:40", c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-"
                + c.get(Calendar.DAY_OF_MONTH) + " " + c.get(Calendar.HOUR_OF_DAY) + ":" + c.get(Calendar.MINUTE));
        assertEquals("春分", new Calendar2().getJieQiList(2000).get(0).label);
        // the days of 子月 2000: 大雪 12-07 to 小寒 01-05, each with its day pillar
        YearInfo year = new YearInfo();
        year.year = 2000;
        year.yearName = "庚辰";
        assertTrue(year.loadTerms());
        MonthEntry zi = year.terms.get(10);
        assertTrue(zi.loadTerms(year));
        ChartData first = zi.jieQiList.get(0);
        ChartData last = zi.jieQiList.get(zi.jieQiList.size() - 1);
        assertEquals("戊子 12/7 1/5", zi.pillar + " " + first.month + "/" + first.day + " " + last.month + "/" + last.day);
        assertEquals("己亥", first.text);
    }

    private static void choose(Spinner s, String item) {
        for (int i = 0; i < s.getCount(); i++) {
            if (s.getItemAtPosition(i).equals(item)) s.setSelection(i);
        }
    }

    @Test
    public void trueSolarTimeOfTheChosenCity() throws Exception {
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        final Spinner province = (Spinner) m.findViewById(R.id.main_province_spn);
        final Spinner city = (Spinner) m.findViewById(R.id.main_city_spn);
        assertEquals(34, province.getCount());
        choose(province, "新疆");
        Host.until(() -> city.getCount() == 2);
        choose(city, "乌鲁木齐");
        ((CheckBox) m.findViewById(R.id.main_real_cb)).setChecked(true);
        m.writeForm();
        assertTrue(AppConfig.useTrueSolarTime);
        assertEquals("新疆乌鲁木齐", AppConfig.trueSolarCity);
        // 87.62°E is 129 min 31 s behind 120°E, and the sun runs 3 min 9 s slow on 1 January
        Calendar c = new DateOffsetTable().getTrueSolarTime("2000-1-1 12:0:01", AppConfig.trueSolarCity);
        assertEquals("9:47:21", c.get(Calendar.HOUR_OF_DAY) + ":" + c.get(Calendar.MINUTE) + ":" + c.get(Calendar.SECOND));
        assertNull(new DateOffsetTable().getTrueSolarTime("2000-1-1 12:0:01", "乌鲁木齐"));
    }
}
