/*
 * Tests the local chart collection without a server. Charts from MainActivity, or rows seeded into
 * UserDatabase, are saved, listed in UserCollectionListForm, reopened in BzShowForm, edited and
 * deleted. chartFrom turns the last started intent into a chart and waits for its loading to end.
 * menu opens the chart's popup and clicks one row, and confirm accepts the latest dialog. Results
 * are checked on screen, in the database through queryUsersSorted and loadUserById, and in
 * UserCollectionListForm.collections, which row() searches by name.
 */
package com.example.mls.mdspaipan.Us;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.example.mls.mdspaipan.Host;
import com.example.mls.mdspaipan.MainActivity;
import com.example.mls.mdspaipan.R;
import com.example.mls.mdspaipan.Util.StoragePaths;
import com.example.mls.mdspaipan.Util.UserDatabase;
import com.example.mls.mdspaipan.bazi.BzShowForm;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The local collection through the real screens: chart menu → notes editor, the list, reopen, edit, delete. */
@RunWith(RobolectricTestRunner.class)
public class CollectionTest {
    @Before
    public void setUp() {
        // The storage folders are created only after phone() has mounted storage.
        Host.phone();
        new StoragePaths().createAllDirs();
    }

    private static ActivityController<BzShowForm> chartFrom(Activity from) throws Exception {
        // Takes the intent off the queue and returns the controller, so tests can pause and resume
        // the chart.
        ActivityController<BzShowForm> c = Robolectric.buildActivity(BzShowForm.class,
                shadowOf(from).getNextStartedActivity()).setup();
        final View loading = c.get().findViewById(R.id.bz_show_form_load_buffing_rl);
        Host.until(() -> loading.getVisibility() == View.GONE);
        return c;
    }
    // 排盘右上角菜单的一项
    private static void menu(BzShowForm b, int item) throws Exception {
        b.findViewById(R.id.bz_show_form_title_collection_iv).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(item).performClick();
        // Idling runs whatever the click posted, such as a toast or a started activity, before the
        // test looks.
        shadowOf(Looper.getMainLooper()).idle();
    }
    private static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles so that the save, edit or delete and its toast are done before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }
    private static void type(Activity a, int id, String s) { ((EditText) a.findViewById(id)).setText(s); }
    private static String texts(Activity a) { return Host.texts(a.getWindow().getDecorView(), new StringBuilder()).toString(); }
    private static void seed(String name, boolean solar, String analysis) {
        FavoriteRecord r = new FavoriteRecord();
        // Sex, leap month and city follow the solar flag. A solar row is male with no city, while
        // a lunar row is female, leap month, with city 北京北京, which the list shows as (女,北京北京) and
        // 润11月.
        r.userName = name; r.sex = solar ? 1 : 0; r.isSolar = solar; r.leapMonth = !solar;
        r.realCity = solar ? "" : "北京北京";
        r.solarYear = 2000; r.solarMonth = 1; r.solarDay = 2; r.hour = 3; r.minute = 4;
        r.lunarYear = 1999; r.lunarMonth = 11; r.lunarDay = 26;
        r.family = "书香门第"; r.analysis = analysis;
        new UserDatabase().saveUser(r);
    }
    private static int row(String name) {
        // collections holds the list's rows in display order, so the index found here is the row's
        // position.
        for (int i = 0; i < UserCollectionListForm.collections.size(); i++)
            if (UserCollectionListForm.collections.get(i).userName.equals(name)) return i;
        throw new AssertionError(name);
    }
    private static int stored() {
        UserDatabase d = new UserDatabase();
        // Counts every stored row, then closes both the cursor and the database.
        Cursor c = d.queryUsersSorted();
        int n = c.getCount();
        c.close();
        d.close();
        return n;
    }

    private static String hourPillar(BzShowForm b) {
        // The hour pillar is the stem text followed by the branch text.
        return ((TextView) b.findViewById(R.id.bz_show_form_bz_timegan_tv)).getText() + ""
                + ((TextView) b.findViewById(R.id.bz_show_form_bz_timezhi_tv)).getText();
    }

    /** A daylight-saving birth is kept as entered and reopens with the hour pillar it was saved with. */
    @Test
    public void collectChartWithNotesThenAgainSaysCollected() throws Exception {
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.form(m, true, 1988, 6, 1, 12, 30);
        ((CheckBox) m.findViewById(R.id.main_summer_cb)).setChecked(true);
        m.findViewById(R.id.main_paipan_btn).performClick();
        BzShowForm b = chartFrom(m).get();
        assertEquals("丙午", hourPillar(b));
        menu(b, R.id.pp_collect_btn_ll);
        EditableUserNote e = Host.follow(b);
        // The editor shows the birth time as entered, 12时30分.
        assertTrue(texts(e).contains("阳历1988年6月1日12时30分"));
        type(e, R.id.edit_collection_u_name_et, "张三");
        type(e, R.id.edit_collection_u_familly_et, "书香门第");
        e.findViewById(R.id.note_view_title_collection_tv).performClick();
        confirm();
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
        assertTrue(e.isFinishing());
        // Collecting the same chart a second time is refused with a toast.
        menu(b, R.id.pp_collect_btn_ll);
        assertEquals("此命例已经收藏", ShadowToast.getTextOfLatestToast());
        UserDatabase d = new UserDatabase();
        Cursor c = d.queryUsersSorted();
        assertEquals(1, c.getCount());
        c.moveToNext();
        // Columns 1, 3 and 11 hold the name, the birth time joined by #, and the family. Hour 12
        // and minute 30 are kept as entered.
        assertEquals("张三|1988#6#1#12#30|书香门第", c.getString(1) + "|" + c.getString(3) + "|" + c.getString(11));
        c.close();
        d.close();

        UserCollectionListForm l = Robolectric.buildActivity(UserCollectionListForm.class).setup().get();
        ListView lv = (ListView) l.findViewById(R.id.userlist_userlist_lv);
        lv.performItemClick(lv.getChildAt(0), 0, 0);
        assertEquals("丙午", hourPillar(chartFrom(l).get()));
    }

    @Test
    public void listShowsEachChartAndReopenShowsItsNotes() throws Exception {
        seed("张三", false, "");
        seed("李四", true, "一二三四五六七八九十一二三四五六七八九十一");
        UserCollectionListForm l = Robolectric.buildActivity(UserCollectionListForm.class).setup().get();
        String s = texts(l);
        assertTrue(s, s.contains("张三(女,北京北京)\n农历:1999年润11月26日 3:4"));
        assertTrue(s, s.contains("李四(男)\n阳历:2000年1月2日 3:4"));
        // The analysis has 21 characters and the list cuts it to the first 18 followed by three
        // dots.
        assertTrue(s, s.contains("一二三四五六七八九十一二三四五六七八..."));
        ListView lv = (ListView) l.findViewById(R.id.userlist_userlist_lv);
        int i = row("张三");
        // getChildAt(i) stands for the row at position i, which holds while the list's first row
        // is its first child.
        lv.performItemClick(lv.getChildAt(i), i, 0);
        BzShowForm b = chartFrom(l).get();
        assertEquals("张三", ((TextView) b.findViewById(R.id.bz_show_form_mzname_tv)).getText().toString());
        b.findViewById(R.id.bz_show_form_mz_shownote_tv).performClick();
        // The note shows in a popup. Only the family line appears, because the seeded analysis is
        // empty.
        TextView note = (TextView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.pp_bottom_note_tv);
        assertEquals("家境：书香门第\n", note.getText().toString());
    }

    @Test
    public void editNotesOfReopenedChart() throws Exception {
        seed("张三", false, "");
        ActivityController<UserCollectionListForm> lc = Robolectric.buildActivity(UserCollectionListForm.class).setup();
        ListView lv = (ListView) lc.get().findViewById(R.id.userlist_userlist_lv);
        lv.performItemClick(lv.getChildAt(0), 0, 0);
        ActivityController<BzShowForm> bc = chartFrom(lc.get());
        // The edit item reopens the notes editor, filled with the stored family.
        menu(bc.get(), R.id.pp_edit_note_btn_ll);
        EditableUserNote e = Host.follow(bc.get());
        assertEquals("书香门第", ((EditText) e.findViewById(R.id.edit_collection_u_familly_et)).getText().toString());
        type(e, R.id.edit_collection_u_name_et, "张三丰");
        e.findViewById(R.id.note_view_title_collection_tv).performClick();
        confirm();
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        // The chart and the list each go through pause and resume before the new name is expected.
        // The list's refresh is awaited.
        bc.pause().resume();
        assertEquals("张三丰", ((TextView) bc.get().findViewById(R.id.bz_show_form_mzname_tv)).getText().toString());
        lc.pause().resume();
        Host.until(() -> texts(lc.get()).contains("张三丰(女,北京北京)"));
        // The row found by the first list item's id now carries the new name in the database.
        assertEquals("张三丰", new UserDatabase().loadUserById(UserCollectionListForm.collections.get(0).id).userName);
    }

    /** On the first run an older collection file is moved into the new one, and the list shows its rows. */
    @Test
    public void firstRunListsTheOlderCollection() throws Exception {
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(new StoragePaths().userDbPath(), null);
        // The older file keeps the rows in a table named user. Name, city and analysis share one
        // field joined by #.
        old.execSQL("create table user(id integer primary key, user_name, user_sex, y, m, d, ny, nm, nd,"
                + " c9, c10, c11, h, mi, yangli, run, zaowan, user_save_time)");
        old.execSQL("insert into user values(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                new Object[]{1, "王五#上海#旧的分析", 1, 2000, 1, 2, 1999, 11, 26, "", "", "", 3, 4, 1, 0, 0, 0});
        old.close();
        // Opening the list moves the old rows. User_sex 1 shows as 男 and yangli 1 as 阳历, and the
        // city and analysis come from the joined field.
        String s = texts(Robolectric.buildActivity(UserCollectionListForm.class).setup().get());
        assertTrue(s, s.contains("王五(男,上海)\n阳历:2000年1月2日 3:4") && s.contains("旧的分析"));
    }

    @Test
    public void longPressDeletes() throws Exception {
        seed("张三", false, "");
        seed("李四", true, "");
        UserCollectionListForm l = Robolectric.buildActivity(UserCollectionListForm.class).setup().get();
        ListView lv = (ListView) l.findViewById(R.id.userlist_userlist_lv);
        int i = row("李四");
        // The long-click listener is called directly. Its first item leads to a confirmation that
        // names the row.
        lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getChildAt(i), i, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("确定删除：李四"));
        confirm();
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        String s = texts(l);
        assertFalse(s, s.contains("李四"));
        assertTrue(s, s.contains("张三"));
        // Only one row remains in the database.
        assertEquals(1, stored());
    }
}
