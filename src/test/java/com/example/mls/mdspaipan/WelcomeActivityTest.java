package com.example.mls.mdspaipan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.example.mls.mdspaipan.Us.AppConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {
    @Before
    public void setUp() {
        Host.phone();
    }

    @Test
    public void launcherOpensMainScreen() throws Exception {
        final WelcomeActivity w = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        Host.until(() -> w.isFinishing());
        MainActivity main = Host.follow(w);
        assertTrue(Host.texts(main.getWindow().getDecorView(), new StringBuilder()).toString().contains("排盘"));
    }

    @Test
    public void launcherWithoutStorageCloses() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        final WelcomeActivity w = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        Host.until(() -> w.isFinishing());
        assertEquals("SDcard没有加载", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(w).getNextStartedActivity() == null);
    }

    private static void select(MainActivity m, int id, int value) {
        Spinner s = (Spinner) m.findViewById(id);
        for (int i = 0; i < s.getCount(); i++) {
            if (s.getItemAtPosition(i).equals("" + value)) s.setSelection(i);
        }
    }

    static void fill(MainActivity m, boolean solar, int y, int mo, int d, int h, int mi) {
        ((RadioButton) m.findViewById(solar ? R.id.main_solar_rb : R.id.main_lunar_rb)).setChecked(true);
        select(m, R.id.main_year_spn, y);
        select(m, R.id.main_month_spn, mo);
        select(m, R.id.main_day_spn, d);
        select(m, R.id.main_hour_spn, h);
        select(m, R.id.main_minute_spn, mi);
    }

    @Test
    public void formWritesSolarAndLunarBirth() {
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((EditText) m.findViewById(R.id.main_name_et)).setText("张三");
        ((RadioButton) m.findViewById(R.id.main_sex_woman_rb)).setChecked(true);
        fill(m, true, 2000, 1, 1, 12, 30);
        ((CheckBox) m.findViewById(R.id.main_summer_cb)).setChecked(true);
        m.writeForm();
        assertEquals("张三", AppConfig.mzName);
        assertEquals(0, AppConfig.gender);
        assertTrue(AppConfig.inputIsSolar);
        assertEquals(2000, AppConfig.birthYear);
        assertEquals(1, AppConfig.birthMonth);
        assertEquals(1, AppConfig.birthDay);
        assertEquals(12, AppConfig.birthHour);
        assertEquals(30, AppConfig.birthMinute);
        assertTrue(AppConfig.daylightSaving);

        fill(m, false, 2020, 4, 15, 23, 5);
        ((CheckBox) m.findViewById(R.id.main_leap_cb)).setChecked(true);
        ((CheckBox) m.findViewById(R.id.main_zaowan_cb)).setChecked(true);
        ((CheckBox) m.findViewById(R.id.main_summer_cb)).setChecked(false);
        m.writeForm();
        assertFalse(AppConfig.inputIsSolar);
        assertEquals(2020, AppConfig.lunarYear);
        assertEquals(4, AppConfig.lunarMonth);
        assertEquals(15, AppConfig.lunarDay);
        assertTrue(AppConfig.lunarLeapMonth);
        assertEquals(23, AppConfig.birthHour);
        assertTrue(AppConfig.lateZiShi);
        assertFalse(AppConfig.daylightSaving);
    }
}
