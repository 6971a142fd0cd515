/*
 * Exercises the shared-case screens while logged in as ME against a StandInServer. share uploads
 * my cases through MadashiApi the way the app does, and othersCase stores cases under OTHER
 * straight into the server's samples. Tests open the list activities, tap rows found by their text
 * with tapRow, and follow into SampleShow with openCase, which waits until the birth data has
 * loaded. They check which cases each list includes, what a case shows, how collecting one writes
 * to the local UserDatabase, and the errors shown when a case cannot be loaded.
 */
package com.example.mls.mdspaipan.Us;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.example.mls.mdspaipan.Host;
import com.example.mls.mdspaipan.R;
import com.example.mls.mdspaipan.Util.MadashiApi;
import com.example.mls.mdspaipan.Util.StoragePaths;
import com.example.mls.mdspaipan.Util.UserDatabase;
import com.example.mls.mdspaipan.Util.UserSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import standin.Samples;
import standin.StandInServer;

/** 分享的案例：我的分享、同日案例、收藏，连替身服务器；已登录。 */
@RunWith(RobolectricTestRunner.class)
public class SharedCasesTest {
    static final String ME = "13800138000", OTHER = "13900139000";
    /**
     * NOTES is the JSON of the case notes: its values appear under 家境 through 分析 on the case
     * screen, and u_analysize becomes the collected record's analysis.
     */
    static final String NOTES = "{\"u_family\":\"小康\",\"u_education\":\"本科\",\"u_profession\":\"教师\",\"u_marriage\":\"已婚\","
            + "\"u_rich\":\"中\",\"u_luck\":\"平\",\"u_liuyear\":\"吉\",\"u_other\":\"无\",\"u_analysize\":\"身旺\"}";
    StandInServer server;

    @Before
    public void setUp() throws Exception {
        Host.phone();
        new StoragePaths().createAllDirs();
        server = StandInServer.start(0);
        server.pointApp();
        server.addUser(ME, "abc123");
        AppConfig.isLoggedIn = false;
        Host.login(Robolectric.buildActivity(ULogin.class).setup().get(), ME, "abc123");
        // The login has finished only when its success toast appears, so tests start after that.
        Host.until(() -> "登录成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** 上传我的一个案例，就是 EditableUserNote 分享时发的那个请求。 */
    static void share(String name, int sex, int y, int m, int d, int h, int mi, String lunar) {
        MadashiApi api = new MadashiApi();
        // The lunar date goes as year#month#day and is displayed as 1990-4-9; sex 1 shows as 男 and
        // 0 as 女.
        assertTrue(api.postWithRetry(api.upSampleInfoUrl(), api.profileParams(UserSession.getMobile(), name, sex,
                y, m, d, h, mi, lunar, 1, 0, "北京", 0, 0, 0, NOTES)).contains("\"r_code\":0"));
    }

    /** 别人分享的案例，直接存进替身服务器。 */
    void othersCase(String name, int y, int m, int d) {
        Map<String, String> p = new HashMap<>();
        p.put("u_name", name);
        // Sex 0 shows as 女, and the birth hour is fixed at 10, which appears in both the solar and
        // the lunar string of a collected record.
        p.put("u_sex", "0");
        p.put("u_yal_both_year", "" + y);
        p.put("u_yal_both_month", "" + m);
        p.put("u_yal_both_day", "" + d);
        p.put("u_yal_both_hour", "10");
        // The lunar date is always the first day of the first month of the same year, so a
        // collected record's lunar string is 1990#1#1 for a 1990 case.
        p.put("u_nl_bothday", y + "#1#1");
        p.put("u_yangli", "1");
        p.put("u_bz", NOTES);
        Samples.of(server).add(OTHER, p);
    }

    static String screen(Activity a) {
        return Host.texts(a.getWindow().getDecorView(), new StringBuilder()).toString();
    }

    static <T extends Activity> T open(Class<T> cls) {
        return Robolectric.buildActivity(cls).setup().get();
    }

    /** 等列表里出现 text，点它那一行。 */
    static void tapRow(final Activity a, final String text) throws Exception {
        Host.until(() -> screen(a).contains(text));
        ListView lv = (ListView) a.findViewById(R.id.share_sample_list_view_slist_lv);
        // Rows are rebuilt from the adapter and scanned in order; the first row whose text
        // contains text is clicked, and a miss fails with that text as the message.
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            View row = lv.getAdapter().getView(i, null, lv);
            if (Host.texts(row, new StringBuilder()).toString().contains(text)) {
                lv.performItemClick(row, i, i);
                return;
            }
        }
        throw new AssertionError(text);
    }

    static AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    static SampleShow openCase(Activity list) throws Exception {
        final SampleShow s = Host.follow(list);
        // The case loads after the activity starts, so the screen is returned only once the
        // birth-time view exists and the solar date line has been drawn.
        Host.until(() -> s.findViewById(R.id.sample_show_u_bothtime_tv) != null
                && screen(s).contains("阳历"));
        return s;
    }

    @Test
    public void mySharedCasesOpenWithBirthAndNotes() throws Exception {
        share("张三", 1, 1990, 5, 3, 8, 30, "1990#4#9");
        share("李四", 0, 1985, 12, 1, 23, 5, "1985#10#20");
        othersCase("王五", 1990, 5, 3);
        SampleShareListView list = open(SampleShareListView.class);
        Host.until(() -> screen(list).contains("李四(女)"));
        String s = screen(list);
        assertTrue(s.contains("我的分享"));
        assertTrue(s.contains("张三(男)\n出生时间 1990-05-03 08:30\n农历 1990-4-9\n分享时间 "));
        assertTrue(s.contains("出生时间 1985-12-01 23:05\n农历 1985-10-20"));
        // My share list holds only cases shared by ME; 王五 was stored under OTHER.
        assertFalse(s.contains("王五"));

        tapRow(list, "张三");
        // Item 0 of the row's menu opens the case; sameDayCasesAreKeptInTheCollection uses item 1
        // for the same-day list.
        shadowOf(dialog()).clickOnItem(0);
        SampleShow show = openCase(list);
        s = screen(show);
        assertTrue(s.contains("张三\n阳历1990年5月3日8时30分\n农历1990年4月9日\n性别 \n男\n"));
        assertTrue(s.contains("家境\n小康\n学历\n本科\n职业\n教师\n婚姻\n已婚\n富贵\n中\n大运\n平\n流年\n吉\n其他\n无\n分析\n身旺"));
        // Opened from my own share list, the case hides its collect button.
        assertEquals(View.GONE, show.findViewById(R.id.sample_show_title_save_tv).getVisibility());
    }

    @Test
    public void sameDayCasesAreKeptInTheCollection() throws Exception {
        share("张三", 1, 1990, 5, 3, 8, 30, "1990#4#9");
        othersCase("王五", 1990, 5, 3);
        othersCase("赵六", 1991, 5, 3);
        SampleShareListView list = open(SampleShareListView.class);
        tapRow(list, "张三");
        shadowOf(dialog()).clickOnItem(1);
        SameSampleListView same = Host.follow(list);
        Host.until(() -> screen(same).contains("王五(女)"));
        assertTrue(screen(same).contains("1990-05-03"));
        assertTrue(screen(same).contains("张三(男)"));
        // 赵六 shares the month and day but not the year, so same-day matching includes the year,
        // while my own 张三 is still listed.
        assertFalse(screen(same).contains("赵六"));

        tapRow(same, "王五");
        SampleShow other = openCase(same);
        other.findViewById(R.id.sample_show_title_save_tv).performClick();
        assertEquals("收藏此案例？", shadowOf(dialog()).getMessage().toString());
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.until(other::isFinishing);
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
        // Collecting writes to the local database, where the first record here gets id 1; the hour
        // 10 from othersCase appears in both date strings, and share is stored as 1.
        FavoriteRecord kept = new UserDatabase().loadUserById(1);
        assertEquals("王五", kept.userName);
        assertEquals("1990#5#3#10#0", kept.solarBirthday);
        assertEquals("1990#1#1#10#0", kept.lunarBirthday);
        assertEquals("身旺", kept.analysis);
        assertEquals(1, kept.share);

        tapRow(same, "张三");
        SampleShow mine = openCase(same);
        mine.findViewById(R.id.sample_show_title_save_tv).performClick();
        // My own case gets a different prompt; the negative button dismisses it without finishing
        // the screen or saving, so id 2 stays empty.
        assertEquals("这是你自己分享的案例，还需要收藏吗？", shadowOf(dialog()).getMessage().toString());
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Host.until(() -> !dialog().isShowing());
        assertFalse(mine.isFinishing());
        assertNull(new UserDatabase().loadUserById(2));
    }

    @Test
    public void sharingNoticeIsAcceptedOnce() {
        Context ctx = RuntimeEnvironment.getApplication();
        assertEquals("", ctx.getSharedPreferences("ppUULogin", Context.MODE_PRIVATE).getString("bzShareNotShow", ""));
        BzShareNote note = open(BzShareNote.class);
        assertTrue(screen(note).contains("分享须知"));
        ((CheckBox) note.findViewById(R.id.bz_share_note_cb)).setChecked(true);
        assertTrue(note.isFinishing());
        assertTrue(UserSession.checkNoteShown(ctx));
    }

    @Test
    public void caseThatCannotBeShown() throws Exception {
        SampleShow none = open(SampleShow.class);
        // Without an s_id extra, the case screen reports a data error at once.
        assertEquals("数据错误", ShadowToast.getTextOfLatestToast());
        Intent i = new Intent(RuntimeEnvironment.getApplication(), SampleShow.class).putExtra("s_id", 9);
        // s_id 9 matches no case on the server, so the load reports a network fault.
        Robolectric.buildActivity(SampleShow.class, i).setup();
        Host.until(() -> "网络故障".equals(ShadowToast.getTextOfLatestToast()));

        // Once ME is disabled on the server, loading the case finishes the screen and starts
        // ULogin.
        server.disable(ME);
        SampleShow s = Robolectric.buildActivity(SampleShow.class, i).setup().get();
        Host.until(s::isFinishing);
        assertEquals(ULogin.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
    }
}
