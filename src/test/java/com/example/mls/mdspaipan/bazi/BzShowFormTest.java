/*
 * Tests the chart screen BzShowForm, opened through MainActivity. form fills the birth inputs,
 * open presses 排盘 and waits until the chart is loaded or refused, and pillars reads the eight stem
 * and branch views. The cases cover a solar birth's full chart text, lunar births with and without
 * a leap month plus a refused date, and the time corrections (晚子时, daylight saving, true solar
 * time). They also cover the view modes with the flow year, month, day and hour grids, and the
 * title menus that copy the text and save a screenshot.
 */
package com.example.mls.mdspaipan.bazi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import com.example.mls.mdspaipan.Host;
import com.example.mls.mdspaipan.MainActivity;
import com.example.mls.mdspaipan.R;
import com.example.mls.mdspaipan.Us.AppConfig;
import com.example.mls.mdspaipan.WelcomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The chart screen, opened from the main screen's 排盘 as a user would. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BzShowFormTest {
    @Before
    public void setUp() {
        Host.phone();
        // viewMode is static and one test leaves it at 3, so each test starts from mode 0.
        AppConfig.viewMode = 0;
    }

    private static MainActivity form(MainActivity m, boolean solar, int y, int mo, int d, int h, int mi) {
        // With null a new MainActivity is built. Otherwise the same form is reused, so its
        // checkboxes and city choice carry over.
        if (m == null) m = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.form(m, solar, y, mo, d, h, mi);
        return m;
    }

    /** Clicks 排盘 and waits until the chart has been computed and shown, or refused. */
    private static BzShowForm open(MainActivity m) throws Exception {
        m.findViewById(R.id.main_paipan_btn).performClick();
        final BzShowForm f = Host.follow(m);
        // Refused input finishes the screen instead of loading a chart, so either flag ends the
        // wait.
        Host.until(() -> f.chartLoaded || f.isFinishing());
        return f;
    }

    private static String screen(BzShowForm f) {
        return Host.texts(f.getWindow().getDecorView(), new StringBuilder()).toString();
    }

    private static String text(BzShowForm f, int id) {
        return ((TextView) f.findViewById(id)).getText().toString();
    }

    private static String pillars(BzShowForm f) {
        return text(f, R.id.bz_show_form_bz_yeargan_tv) + text(f, R.id.bz_show_form_bz_yearzhi_tv) + " "
                + text(f, R.id.bz_show_form_bz_monthgan_tv) + text(f, R.id.bz_show_form_bz_monthzhi_tv) + " "
                + text(f, R.id.bz_show_form_bz_daygan_tv) + text(f, R.id.bz_show_form_bz_dayzhi_tv) + " "
                + text(f, R.id.bz_show_form_bz_timegan_tv) + text(f, R.id.bz_show_form_bz_timezhi_tv);
    }

    private static void chooseItem(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, which, which);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Opens the popup from the given title view, clicks its pp_cut_copy_btn_ll row, and then picks
     * an item in the dialog that follows. Both title menus are driven through that one row id.
     */
    private static void menu(BzShowForm f, int title, int item) {
        f.findViewById(title).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.pp_cut_copy_btn_ll).performClick();
        chooseItem(item);
    }

    @Test
    public void solarBirthShowsItsChart() throws Exception {
        // A man born 2000-01-01 at 12:00. The expected strings cover the ten gods, nayin, void
        // branches, both birth dates, the solar-term day and the luck cycles.
        BzShowForm f = open(form(null, true, 2000, 1, 1, 12, 0));
        assertEquals("己卯 丙子 戊午 戊午", pillars(f));
        String s = screen(f);
        for (String part : new String[]{"乾造:", "劫财", "偏印", "日干", "比肩", "乙 正官", "癸 正财", "城头土", "天上火", "帝",
                "[子丑空]", "出生时间: 阳历2000年1月1日12时0分", "出生时间: 农历1999年冬月廿五午时", "出生于大雪后第26日",
                "丁卯 (炉中火)", "乙亥 (山头火)", "辛未 (路旁土)", "约每逢戊癸之年小寒后第25日交脱大运", "大运:", "乙亥", "甲戌", "2008", "庚寅"}) {
            assertTrue(part + " in\n" + s, s.contains(part));
        }
        assertTrue(text(f, R.id.bz_show_form_bz_year_shensa_tv).contains("桃花"));
    }

    @Test
    public void lunarBirthShowsItsSolarDateOrIsRefused() throws Exception {
        MainActivity m = form(null, false, 2020, 4, 10, 8, 0);
        ((CheckBox) m.findViewById(R.id.main_leap_cb)).setChecked(true);
        BzShowForm f = open(m);
        assertTrue(screen(f).contains("阳历2020年6月1日8时0分"));
        assertTrue(screen(f).contains("农历2020年闰四月初十辰时"));
        ((CheckBox) m.findViewById(R.id.main_leap_cb)).setChecked(false);
        assertTrue(screen(open(m)).contains("阳历2020年5月2日8时0分"));

        f = open(form(m, false, 2021, 1, 30, 8, 0));
        // Invalid lunar input closes the screen with a toast instead of showing a chart.
        assertTrue(f.isFinishing());
        assertEquals("输入数据有误", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void timeCorrectionsChangeTheChart() throws Exception {
        MainActivity m = form(null, true, 2000, 1, 1, 23, 30);
        ((CheckBox) m.findViewById(R.id.main_zaowan_cb)).setChecked(true);
        BzShowForm f = open(m);
        assertEquals("己卯 丙子 戊午 甲子", pillars(f));
        assertTrue(screen(f).contains("[晚子时]"));
        ((CheckBox) m.findViewById(R.id.main_zaowan_cb)).setChecked(false);
        assertEquals("己卯 丙子 己未 甲子", pillars(open(m)));

        // daylight saving: the chart is cast for 11:30 and the entered time is shown
        form(m, true, 1988, 6, 1, 12, 30);
        ((CheckBox) m.findViewById(R.id.main_summer_cb)).setChecked(true);
        // Daylight saving casts the chart for 11:30, still the 午 hour, so the hour pillar is 丙午,
        // while the page shows the entered 12:30.
        f = open(m);
        assertTrue(screen(f).contains("阳历1988年6月1日12时30分(夏令时校正)"));
        assertEquals("丙午", pillars(f).substring(9));

        final MainActivity m3 = form(null, true, 2000, 1, 1, 12, 0);
        Host.select(m3, R.id.main_province_spn, "新疆");
        // Changing the province refills the city spinner asynchronously, so the test waits for
        // 新疆's two cities.
        Host.until(() -> ((Spinner) m3.findViewById(R.id.main_city_spn)).getCount() == 2);
        Host.select(m3, R.id.main_city_spn, "乌鲁木齐");
        ((CheckBox) m3.findViewById(R.id.main_real_cb)).setChecked(true);
        f = open(m3);
        // For 乌鲁木齐, 12:00 becomes 9:47 by the sun, which falls in the 巳 hour and gives 丁巳.
        assertTrue(screen(f).contains("真太阳时：2000年1月1日9时47分 (新疆乌鲁木齐)"));
        assertEquals("己卯 丙子 戊午 丁巳", pillars(f));
        // 上海 12:57 is 12:59:45 by the sun: rounded up, the minute carries into the hour
        Host.select(m3, R.id.main_province_spn, "上海");
        Host.until(() -> ((Spinner) m3.findViewById(R.id.main_city_spn)).getSelectedItem().equals("上海"));
        f = open(form(m3, true, 2000, 1, 1, 12, 57));
        assertTrue(screen(f).contains("真太阳时：2000年1月1日13时0分"));
        // 13:00 falls in the 未 hour, so the hour pillar becomes 己未.
        assertEquals("己未", pillars(f).substring(9));
    }

    @Test
    public void viewModesAndAnalysisOpenOnToday() throws Exception {
        BzShowForm f = open(form(null, true, 1990, 5, 20, 10, 0));
        f.findViewById(R.id.bz_show_form_switch_to_analysis_tv).performClick();
        chooseItem(1);
        assertEquals(View.GONE, f.findViewById(R.id.bz_show_form_title_rl).getVisibility());
        f.findViewById(R.id.bz_show_form_switch_to_analysis_tv).performClick();
        chooseItem(2);
        assertEquals(View.GONE, f.findViewById(R.id.bz_show_form_bz_year_nayin_tv).getVisibility());
        f.findViewById(R.id.bz_show_form_switch_to_analysis_tv).performClick();
        chooseItem(3);
        assertEquals(3, AppConfig.viewMode);
        // today: the current luck, year, month, day and hour are chosen
        BaziChart chart = f.baziChart;
        // 1984 is index 0, 甲子, in the 60-year cycle. Adding 60 keeps the index non-negative before
        // 1984: 1983 gives -1, which becomes 59.
        String year = BaziCalculator.jiazi[((chart.getCurrentYearNumber() - 1984) % 60 + 60) % 60];
        assertEquals(year, text(f, R.id.bz_show_form_bz_flowyear_gan_tv) + text(f, R.id.bz_show_form_bz_flowyear_zhi_tv));
        assertEquals(chart.getCurrentLuckName(), text(f, R.id.bz_show_form_bz_flowluck_gan_tv) + text(f, R.id.bz_show_form_bz_flowluck_zhi_tv));
        assertEquals(chart.dayMonthIndex, f.currentFlowDay.month);
        assertEquals(chart.dayDayIndex, f.currentFlowDay.day);
        // The hour cell for the chart's time branch is the selected one.
        assertTrue(f.flowTimes.get(chart.timeBranchIndex).selected);
        for (ChartData day : f.flowDays) assertFalse(day.selected);
        // choosing a year shows its months, a month its days, a day its hours
        GridView years = (GridView) f.findViewById(R.id.bz_show_form_flowyear_list_gv);
        // The year grid lists the ten years of one luck cycle.
        assertEquals(10, years.getAdapter().getCount());
        years.performItemClick(null, 0, 0);
        GridView months = (GridView) f.findViewById(R.id.bz_show_form_flowmonth_list_gv);
        assertEquals(View.VISIBLE, months.getVisibility());
        assertEquals(12, months.getAdapter().getCount());
        months.performItemClick(null, 0, 0);
        GridView days = (GridView) f.findViewById(R.id.bz_show_form_flowday_list_gv);
        assertEquals(View.VISIBLE, days.getVisibility());
        // A solar-term month spans at least 29 days, so the day grid cannot be shorter.
        assertTrue(days.getAdapter().getCount() >= 29);
        days.performItemClick(null, 0, 0);
        GridView hours = (GridView) f.findViewById(R.id.bz_show_form_flowtime_list_gv);
        assertEquals(12, hours.getAdapter().getCount());
        hours.performItemClick(null, 0, 0);
        assertEquals("子", text(f, R.id.bz_show_form_bz_flowtime_zhi_tv));
    }

    @Test
    public void menuSavesScreenshotAndCopiesText() throws Exception {
        final WelcomeActivity w = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        Host.until(() -> w.isFinishing());
        // Enters through WelcomeActivity, whose finish starts MainActivity as
        // launcherOpensMainScreen shows, and reaches the chart from there.
        BzShowForm f = open(form((MainActivity) Host.follow(w), true, 2000, 1, 1, 12, 0));
        menu(f, R.id.bz_show_form_title_cutimg_tv, 1);
        ClipboardManager cm = (ClipboardManager) f.getSystemService(Context.CLIPBOARD_SERVICE);
        String clip = cm.getPrimaryClip().getItemAt(0).getText().toString();
        // The copied text starts with the stem row, then the branch row with the 乾 marker, then
        // the luck pillars with their first year.
        assertTrue(clip, clip.startsWith("己  丙  戊  戊\n卯  子  午  午   乾\n\n(2008)乙亥   甲戌"));
        assertTrue(clip, clip.endsWith("约小寒后25日交脱大运"));

        menu(f, R.id.bz_show_form_title_collection_iv, 0);
        assertEquals("已经截屏保存在到/bz/文件夹下", ShadowToast.getTextOfLatestToast());
        // The screenshot must be the one .jpg file in the bz folder on external storage.
        String[] saved = new File(Environment.getExternalStorageDirectory(), "bz").list();
        assertEquals(1, saved.length);
        assertTrue(saved[0].endsWith(".jpg"));
    }
}
