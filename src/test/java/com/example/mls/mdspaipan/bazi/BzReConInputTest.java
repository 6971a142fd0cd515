/*
 * Tests BzReConInput, which lists solar dates matching four pillars. run picks a stem and a branch
 * in each of the eight spinners and presses run. The first test opens the screen from MainActivity
 * with leftover AppConfig values, chooses a date from the result dialog, and checks that
 * BzShowForm starts with the birth fields set from that date and every correction cleared. The
 * others check the refusal toasts for pillars that cannot occur together, and check
 * hourStemMatches for every day stem and hour.
 */
package com.example.mls.mdspaipan.bazi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.example.mls.mdspaipan.Host;
import com.example.mls.mdspaipan.MainActivity;
import com.example.mls.mdspaipan.R;
import com.example.mls.mdspaipan.Us.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BzReConInputTest {
    /**
     * Each pillar string is split into its first character, the stem, and the rest, the branch.
     */
    static void run(BzReConInput a, String y, String m, String d, String h) throws Exception {
        Host.select(a, R.id.bz_recon_input_yearzhu_yeargan_spn, y.substring(0, 1));
        Host.select(a, R.id.bz_recon_input_yearzhu_yearzhi_spn, y.substring(1));
        Host.select(a, R.id.bz_recon_input_monthzhu_monthgan_spn, m.substring(0, 1));
        Host.select(a, R.id.bz_recon_input_monthzhu_monthzhi_spn, m.substring(1));
        Host.select(a, R.id.bz_recon_input_dayzhu_daygan_spn, d.substring(0, 1));
        Host.select(a, R.id.bz_recon_input_dayzhu_dayzhi_spn, d.substring(1));
        Host.select(a, R.id.bz_recon_input_timezhu_timegan_spn, h.substring(0, 1));
        Host.select(a, R.id.bz_recon_input_timezhu_timezhi_spn, h.substring(1));
        Host.until(() -> true);
        ((Button) a.findViewById(R.id.bz_recon_input_run_btn)).performClick();
        Host.until(() -> true);
    }

    @Test
    public void pillarsGiveDatesAndTheChosenOneOpensFresh() throws Exception {
        Host.phone();
        // 先前从收藏打开的命例留下的值
        AppConfig.birthMinute = 45;
        AppConfig.daylightSaving = true;
        AppConfig.useTrueSolarTime = true;
        AppConfig.collected = true;
        AppConfig.inputIsSolar = false;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TextView) main.findViewById(R.id.main_recon_tv)).performClick();
        BzReConInput a = Host.follow(main);
        // These are the pillars of 2000-01-01 at noon, the same chart BzShowFormTest expects for
        // that date.
        run(a, "己卯", "丙子", "戊午", "戊午");

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListAdapter items = dialog.getListView().getAdapter();
        int found = -1;
        for (int i = 0; i < items.getCount(); i++) {
            // The dialog can list several dates with the same pillars, so the item is found by its
            // text, not its position.
            if (items.getItem(i).equals("阳历2000年1月1日午时")) found = i;
        }
        assertTrue(found >= 0);
        shadowOf(dialog).clickOnItem(found);

        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(BzShowForm.class.getName(), next.getComponent().getClassName());
        assertEquals(2000, AppConfig.birthYear);
        assertEquals(1, AppConfig.birthMonth);
        assertEquals(1, AppConfig.birthDay);
        // 午时 opens the chart at hour 11 with minute 0, not the leftover 45.
        assertEquals(11, AppConfig.birthHour);
        assertEquals(0, AppConfig.birthMinute);
        assertTrue(AppConfig.inputIsSolar);
        // Daylight saving, true solar time and the collected flag are all cleared, so the chart
        // opens without corrections.
        assertFalse(AppConfig.daylightSaving || AppConfig.useTrueSolarTime || AppConfig.collected);
    }

    @Test
    public void pillarsThatCannotGoTogetherAreRefused() throws Exception {
        BzReConInput a = Robolectric.buildActivity(BzReConInput.class).setup().get();
        // 己年的子月是丙子
        run(a, "己卯", "甲子", "戊午", "戊午");
        assertEquals("己卯年不存在甲子月", ShadowToast.getTextOfLatestToast());
        // 戊日午时是戊午；次日己日的子时是甲子，也不是丙午
        run(a, "己卯", "丙子", "戊午", "丙午");
        assertEquals("戊午日不存在丙午时", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void hourStemRowsFollowTheDayStem() {
        BzReConInput a = Robolectric.buildActivity(BzReConInput.class).setup().get();
        // 五鼠遁：甲己还加甲，乙庚丙作初，丙辛从戊起，丁壬庚子居，戊癸起壬子。
        // hourStemMatches查的是次日的时柱，所以拿前一日的日柱去问
        for (int s = 0; s < 10; s++) {
            // (s + 59) % 60 is the cycle index of the day before index s. For s = 0 it gives 59,
            // the last index, and for any s it stays within 0 to 59.
            String dayBefore = BaziCalculator.jiazi[(s + 59) % 60];
            for (int h = 0; h < 12; h++) {
                // The stem of hour h on a day with stem s is (2s + h) % 10. For s = 4 and h = 0
                // that is stem 8, which matches 戊癸起壬子.
                String hour = BaziCalculator.tiangan[(2 * s + h) % 10] + BaziCalculator.dizhi[h];
                assertTrue(hour, a.hourStemMatches(hour, dayBefore, h));
                // A shift of two keeps the stem's yin or yang but names the wrong stem, so a check
                // on parity alone would fail here.
                String wrong = BaziCalculator.tiangan[(2 * s + h + 2) % 10] + BaziCalculator.dizhi[h];
                assertFalse(wrong, a.hourStemMatches(wrong, dayBefore, h));
            }
        }
    }
}
