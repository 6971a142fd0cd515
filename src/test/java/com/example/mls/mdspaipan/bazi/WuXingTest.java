/*
 * Drives the five-element analysis end to end under Robolectric and also checks the chart
 * calculator's scoring directly. The first test enters four pillars on the input screen, runs the
 * analysis and reads the result screen's text views. The other two tests build ChartCalculator
 * from pillar strings and compare hidden-stem scores and stem weights after single adjustments.
 */
package com.example.mls.mdspaipan.bazi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Button;
import android.widget.TextView;

import com.example.mls.mdspaipan.Host;
import com.example.mls.mdspaipan.MainActivity;
import com.example.mls.mdspaipan.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class WuXingTest {
    @Test
    public void fourPillarsShowFiveElementShares() throws Exception {
        Host.phone();
        // setup() takes the activity through create, start and resume, so its views exist before
        // the click.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TextView) main.findViewById(R.id.main_wuxing_tv)).performClick();
        BzInputActivity input = Host.follow(main);
        Host.select(input, R.id.sz_input_yearzhu_yeargan_spn, "己");
        Host.select(input, R.id.sz_input_yearzhu_yearzhi_spn, "卯");
        Host.select(input, R.id.sz_input_monthzhu_monthgan_spn, "丙");
        Host.select(input, R.id.sz_input_dayzhu_daygan_spn, "戊");
        Host.select(input, R.id.sz_input_dayzhu_dayzhi_spn, "午");
        Host.select(input, R.id.sz_input_timezhu_timegan_spn, "戊");
        Host.select(input, R.id.sz_input_timezhu_timezhi_spn, "午");
        Host.until(() -> true);
        ((Button) input.findViewById(R.id.sz_input_run_btn)).performClick();
        ShowWuXingActivity show = Host.follow(input);

        String pillars = ((TextView) show.findViewById(R.id.show_bz_fx_bz_tv)).getText().toString();
        // No month branch is selected above, yet the expected text has 子 in that column.
        assertEquals("  己    丙    戊    戊\n  卯    子    午    午\n", pillars);
        String strength = ((TextView) show.findViewById(R.id.show_bz_fx_wx_strength_tv)).getText().toString();
        // 日主的五行排在第一；份额按分数折算，四舍五入后合计约100%
        assertTrue(strength, strength.startsWith("\n   土 : "));
        // The groups are element, score and percent, and only the percent is summed.
        Matcher m = Pattern.compile("   (.) : (\\d+)分,  约占(\\d+)%").matcher(strength);
        int total = 0, count = 0;
        while (m.find()) {
            total += Integer.parseInt(m.group(3));
            count++;
        }
        // This chart is expected to give exactly four share lines.
        assertEquals(strength, 4, count);
        // Each share is rounded on its own, so the sum can miss 100. For example, three equal
        // thirds give 33 + 33 + 33 = 99.
        assertTrue("" + total, total >= 99 && total <= 101);
    }

    @Test
    public void monthBranchGetsThirtyPercentAndBadPillarGivesNoShares() {
        // 月令加三成：寅的藏干60/30/10变78/39/13，日支不加；有一柱认不出时不计分
        ChartCalculator c = new ChartCalculator("X卯", "丙寅", "戊午", "戊午");
        // 60, 30 and 10, each times 1.3, give 78, 39 and 13.
        assertEquals(78, c.monthBranch.mainScore);
        assertEquals(39, c.monthBranch.middleScore);
        assertEquals(13, c.monthBranch.residualScore);
        // 70 is the day branch's plain main score, with no bonus.
        assertEquals(70, c.dayBranch.mainScore);
        assertTrue(c.monthBranch.isLocked);
        // The branch scores are still filled in even though the unreadable year stem leaves the
        // effects list empty.
        assertEquals(0, c.effects.size());
    }

    @Test
    public void relationsChangeWeights() {
        ChartCalculator c = new ChartCalculator("甲子", "甲子", "甲子", "甲子");
        Pillar zi = c.findPillar("子");
        // 干的生克是单向的：壬生甲，甲得二成；甲泄壬，壬减二成
        Pillar2 jia = new Pillar2(c.findStem("甲"));
        jia.adjustByBranch(zi, null, new Pillar2(c.findStem("壬")));
        // The expected weights fit a stem base of 36. 36 × 1.2 = 43.2 becomes 43, and 36 × 0.8 =
        // 28.8 becomes 29, so results are rounded, not truncated.
        assertEquals(43, jia.weight);
        Pillar2 ren = new Pillar2(c.findStem("壬"));
        ren.adjustByBranch(zi, null, new Pillar2(c.findStem("甲")));
        assertEquals(29, ren.weight);
        // 天乙贵人：甲见丑，干与支本气都打七折
        Pillar chou = new Pillar(c.findPillar("丑"));
        Pillar2 jiaOnChou = new Pillar2(c.findStem("甲"));
        jiaOnChou.adjustByBranch(chou, null, null);
        // 36 × 0.7 = 25.2 gives 25 for the stem, and the branch main score below is 60 × 0.7 = 42.
        assertEquals(25, jiaOnChou.weight);
        chou.adjustStrength(jiaOnChou, null, null);
        assertEquals(42, chou.mainScore);
        // 支的相生：寅得亥生又六合（同阳）加二成，得子生（阴阳不同）加一成半
        Pillar yin = new Pillar(c.findPillar("寅"));
        yin.adjustStrength(jia, new Pillar(c.findPillar("亥")), null);
        // With a main score of 60, 60 × 1.2 = 72.
        assertEquals(72, yin.mainScore);
        Pillar yin2 = new Pillar(c.findPillar("寅"));
        yin2.adjustStrength(jia, zi, null);
        // 60 × 1.15 = 69.
        assertEquals(69, yin2.mainScore);
    }
}
