/*
 * Robolectric tests that drive the study screens against a local StandInServer that is started
 * fresh for each test. The screens covered are category lists with their new-article badges,
 * featured authors, writing, one's own articles, and article display with its cache. setUp points
 * the app at the server and seeds two named authors, and tearDown stops the server and resets the
 * base URL property. The helpers find the list view that all list screens share, collect the
 * visible text, wait for a row count, tap a row and follow the activity it starts, and wait for an
 * article body to appear. Tests that act as the user call login first.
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
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.example.mls.mdspaipan.Host;
import com.example.mls.mdspaipan.MainActivity;
import com.example.mls.mdspaipan.R;
import com.example.mls.mdspaipan.Util.StoragePaths;
import com.example.mls.mdspaipan.Util.UserSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.Articles;
import standin.StandInServer;

/** 学习：分类文章、推荐作者、写文章、我的文章，对着替身服务器。 */
@RunWith(RobolectricTestRunner.class)
public class StudyTest {
    /**
     * ME is the account that login() creates. T1 and T2 are authors seeded in setUp, and the
     * assertions look for their names in rows and pages.
     */
    static final String ME = "13800000001", T1 = "13900000002", T2 = "13900000003";
    /**
     * Replaced in every setUp and stopped in tearDown, so no server or article state carries over
     * from one test to the next.
     */
    StandInServer s;
    /**
     * Bound to s through Articles.of. Tests seed articles, notices and featured authors through
     * it, and use find to read back what the app sent.
     */
    Articles a;
    Context ctx = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        Host.phone();
        new StoragePaths().createAllDirs();
        s = StandInServer.start(0);
        // Must run before any activity is built so the app's requests reach this server. tearDown
        // undoes it by resetting the mdspaipan.baseUrl property.
        s.pointApp();
        a = Articles.of(s);
        // The names set here are what list rows and article pages must show.
        s.addUser(T1, "abc123").name = "张老师";
        s.addUser(T2, "abc123").name = "王老师";
    }

    @After
    public void tearDown() {
        s.stop();
        // Runs after stop so the property no longer names this test's server.
        System.setProperty("mdspaipan.baseUrl", "http://localhost:1");   // the pom's value
    }

    /** 如 ULogin 登录成功时那样设好会话。 */
    void login() {
        // Builds the same state a successful login leaves. The server issues a dc base, which
        // becomes the session user id. saveLogin then persists the session through ctx, so
        // activities built afterwards see the user as logged in and can show the name set here.
        StandInServer.User u = s.addUser(ME, "abc123");
        u.name = "李四";
        u.dcBase = s.issueDc();
        UserSession.setMobile(ME);
        UserSession.setPassword("abc123");
        UserSession.setUserId(u.dcBase);
        UserSession.updateDcode();
        UserSession.saveLogin(ctx);
    }

    /**
     * Every list screen tested here (category, experts, expert articles, mine) uses this one
     * ListView id, so one lookup serves them all.
     */
    static ListView list(Activity l) {
        return (ListView) l.findViewById(R.id.share_sample_list_view_slist_lv);
    }

    /**
     * Concatenates the text of every view under the window, which lets assertions check a whole
     * page at once.
     */
    static String text(Activity a) {
        return Host.texts(a.getWindow().getDecorView(), new StringBuilder()).toString();
    }

    /** 列表的行（含"更多"），等到有 n 行。 */
    static String rows(Activity l, int n) throws Exception {
        // The adapter fills only after the server replies, so the helper waits for the exact
        // count. The count includes a trailing 更多 row when another page exists: ten articles plus
        // 更多 give 11.
        final ListView lv = list(l);
        Host.until(() -> lv.getAdapter().getCount() == n);
        StringBuilder sb = new StringBuilder();
        // Each row is built fresh from the adapter with no convertView, so its text reflects the
        // adapter's current data.
        for (int i = 0; i < n; i++) Host.texts(lv.getAdapter().getView(i, null, lv), sb);
        return sb.toString();
    }

    /**
     * Clicks through performItemClick with a real row view so the list's item listener runs. It
     * returns whatever activity that listener started, and the generic type lets callers assign it
     * to the expected screen class.
     */
    static <T extends Activity> T tap(Activity l, int pos) throws Exception {
        ListView lv = list(l);
        lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, 0);
        return Host.follow(l);
    }

    /** 等文章显示出来（网络或缓存）。 */
    static <T extends Activity> T shown(final T show) throws Exception {
        // A non-empty body is the signal whether the text came from the network or from the cache.
        Host.until(() -> ((TextView) show.findViewById(R.id.artic_show_content_tv)).length() > 0);
        return show;
    }

    static void popupRow(int id) {
        // Clicks a row in the most recent popup, which is the title-bar menu opened just before.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id).performClick();
    }

    static int badge(Activity study, int id) {
        // Returns visibility so tests compare it against View.VISIBLE and View.GONE.
        return study.findViewById(id).getVisibility();
    }

    @Test
    public void readCategoryWithBadgeAndNoticeOnce() throws Exception {
        // One article in category 1 and one notice. MainActivity must fetch both, showing the
        // notice and recording the update.
        a.add(T1, 1, "五行生克", "木生火，火生土，土生金。", 1000L);
        a.notice(1, "新版上线");
        Robolectric.buildActivity(MainActivity.class).setup();
        // The notice arrives only after a server round trip, so the test waits for the dialog.
        Host.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("新版上线", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        StudyMain study = Robolectric.buildActivity(StudyMain.class).setup().get();
        // Only category 1 has an article, so its badge shows and the empty skill category's badge
        // stays gone.
        assertEquals(View.VISIBLE, badge(study, R.id.activity_study_main_base_new_tv));
        assertEquals(View.GONE, badge(study, R.id.activity_study_main_skill_new_tv));
        study.findViewById(R.id.activity_study_main_base_ll).performClick();
        // Opening the category clears its badge at once, before the list loads.
        assertEquals(View.GONE, badge(study, R.id.activity_study_main_base_new_tv));
        ArticListView l = Host.follow(study);
        String row = rows(l, 1);
        assertTrue(row, row.contains("五行生克") && row.contains("张老师") && row.contains("修改时间:"));
        String page = text(shown(tap(l, 0)));
        // Type 1 is shown under 基础理论, and the author appears with a bracketed id.
        assertTrue(page, page.contains("五行生克") && page.contains("木生火") && page.contains("基础理论")
                && page.contains("张老师(100001)"));

        study = Robolectric.buildActivity(StudyMain.class).setup().get();
        // A fresh StudyMain keeps the badge off, so the cleared state was persisted rather than
        // kept only in the view.
        assertEquals(View.GONE, badge(study, R.id.activity_study_main_base_new_tv));
        // 有了更新的文章：主页面再取时间后亮起；通知不再显示
        ShadowAlertDialog.reset();
        // The new time of 2000 is later than the 1000 the badge was cleared at, so the category
        // counts as updated again.
        a.add(T1, 1, "十神", "比劫食伤财官印，十神之名。", 2000L);
        Robolectric.buildActivity(MainActivity.class).setup();
        // The flags are saved asynchronously by MainActivity, so the test polls by reloading them
        // from ctx.
        Host.until(() -> {
            UserSession.loadArticUpdateFlags(ctx);
            return UserSession.baseArticUpdated;
        });
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        study = Robolectric.buildActivity(StudyMain.class).setup().get();
        assertEquals(View.VISIBLE, badge(study, R.id.activity_study_main_base_new_tv));
    }

    @Test
    public void authorsTheirArticlesAndOne() throws Exception {
        // Both authors are featured, but only T2 has an article, in category 2.
        a.feature(T1);
        a.feature(T2);
        a.add(T2, 2, "看格局", "先看月令，再看透干与通根。", 1000L);
        ExpertList experts = Robolectric.buildActivity(ExpertList.class).setup().get();
        String row = rows(experts, 2);
        assertTrue(row, row.contains("张老师") && row.contains("王老师"));
        // Row 1 is the second featured author, whose list holds the single article.
        ExpertArticList l = tap(experts, 1);
        row = rows(l, 1);
        assertTrue(row, row.contains("看格局") && row.contains("发表时间:") && text(l).contains("王老师"));
        String page = text(shown(tap(l, 0)));
        // Category 2 is labelled 方法技巧, and the author block reads 作者: followed by the name on its
        // own line.
        assertTrue(page, page.contains("先看月令") && page.contains("方法技巧") && page.contains("作者:\n王老师\n"));
    }

    @Test
    public void writeIsSentOrRefused() throws Exception {
        login();
        StudyMain study = Robolectric.buildActivity(StudyMain.class).setup().get();
        study.findViewById(R.id.activity_study_main_title_more_iv).performClick();
        // The write row of the more menu opens ArticInput.
        popupRow(R.id.arctic_main_bottom_inputartic_ll);
        final ArticInput in = Host.follow(study);
        ((Spinner) in.findViewById(R.id.artic_input_style_sp)).setSelection(3);
        EditText title = (EditText) in.findViewById(R.id.artic_input_title_et);
        EditText body = (EditText) in.findViewById(R.id.artic_input_content_et);
        View ok = in.findViewById(R.id.activity_artic_input_title_ok_iv);
        body.setText("甲子年生人，日主甲木，身旺。");
        // The missing title is reported first, even though the body is long enough.
        ok.performClick();
        assertEquals("请输入标题", ShadowToast.getTextOfLatestToast());
        title.setText("测局");
        // 太短了 is 3 characters, below the 10-character minimum.
        body.setText("太短了");
        ok.performClick();
        assertEquals("文章内容不能少于10个字符", ShadowToast.getTextOfLatestToast());
        // Neither refused attempt reached the server: no article was stored under id "1".
        assertNull(a.find("1"));

        // Adding & and = checks that the title and body reach the server unchanged. The body is
        // compared exactly below.
        title.setText("测局&断");
        body.setText("甲子年生人，日主甲木，身旺=强。");
        ok.performClick();
        // The screen finishes only after the server accepts the article, and only then is the
        // toast checked.
        Host.until(() -> in.isFinishing());
        assertEquals("发表成功", ShadowToast.getTextOfLatestToast());
        // The first article the server stores gets id "1".
        assertEquals("甲子年生人，日主甲木，身旺=强。", a.find("1").content);
        ArticListView l = Robolectric.buildActivity(ArticListView.class,
                new Intent(ctx, ArticListView.class).putExtra("a_type", 3)).setup().get();
        String row = rows(l, 1);
        assertTrue(row, row.contains("测局&断") && row.contains("李四"));
    }

    @Test
    public void mineOpenEditDelete() throws Exception {
        login();
        // These two articles get ids "1" and "2". Article 1 is newer, at 2000, so it is row 0.
        a.add(ME, 1, "旧标题", "旧的内容，十个字以上的。", 2000L);
        a.add(ME, 2, "第二篇", "第二篇的内容，也够十个字。", 1000L);
        StudyMain study = Robolectric.buildActivity(StudyMain.class).setup().get();
        study.findViewById(R.id.activity_study_main_title_more_iv).performClick();
        popupRow(R.id.arctic_main_bottom_myartic_ll);
        // Built from the intent StudyMain started. The controller is kept so the list can be
        // paused and resumed later, which makes it reload.
        ActivityController<MyArticListView> c = Robolectric.buildActivity(MyArticListView.class,
                shadowOf(study).getNextStartedActivity()).setup();
        String row = rows(c.get(), 2);
        assertTrue(row, row.contains("旧标题") && row.contains("第二篇"));

        final ArticShow show = shown(tap(c.get(), 0));
        // The own-article view also shows the type 1 category name.
        assertTrue(text(show).contains("基础理论"));
        show.findViewById(R.id.activity_artic_show_title_more_iv).performClick();
        popupRow(R.id.arctic_show_bottom_edit_ll);
        final EditArtic edit = Host.follow(show);
        // The edit screen opens with the article's category already shown.
        assertTrue(text(edit).contains("基础理论"));
        ((EditText) edit.findViewById(R.id.artic_input_title_et)).setText("新标题");
        ((EditText) edit.findViewById(R.id.artic_input_content_et)).setText("新的内容，改过了，100%十个字以上&。");
        edit.findViewById(R.id.activity_artic_input_title_ok_iv).performClick();
        Host.until(() -> edit.isFinishing());
        assertEquals("新的内容，改过了，100%十个字以上&。", a.find("1").content);
        // Without pause and resume the list would still show the old title, because it reloads
        // only on resume.
        c.pause().resume();
        row = rows(c.get(), 2);
        assertTrue(row, row.contains("新标题") && !row.contains("旧标题"));

        final ArticShow again = shown(tap(c.get(), 0));
        again.findViewById(R.id.activity_artic_show_title_more_iv).performClick();
        popupRow(R.id.arctic_show_bottom_delete_ll);
        // Deleting asks for confirmation, and the positive button sends the request.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.until(() -> again.isFinishing());
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertNull(a.find("1"));
        c.pause().resume();
        // Only one article is left, so there is no 更多 row.
        row = rows(c.get(), 1);
        assertTrue(row, row.contains("第二篇") && !row.contains("新标题"));
    }

    @Test
    public void moreLoadsTheNextPage() throws Exception {
        // Twelve articles in category 2, titled 技巧01 to 技巧12, with times 1000 to 12000. Later
        // numbers are newer.
        for (int i = 1; i <= 12; i++) a.add(T1, 2, String.format("技巧%02d", i), "第" + i + "篇的内容，十个字以上。", i * 1000L);
        ArticListView l = Robolectric.buildActivity(ArticListView.class,
                new Intent(ctx, ArticListView.class).putExtra("a_type", 2)).setup().get();
        // The first page holds the ten newest (技巧12 down to 技巧03) plus 更多, which makes 11 rows, so
        // 技巧02 is absent.
        String row = rows(l, 11);
        assertTrue(row, row.contains("技巧12") && row.endsWith("更多\n") && !row.contains("技巧02"));
        ListView lv = list(l);
        // Tapping the 更多 row at position 10 loads the next page. All 12 articles then show, and no
        // 更多 row remains because nothing is left.
        lv.performItemClick(lv.getAdapter().getView(10, null, lv), 10, 0);
        row = rows(l, 12);
        assertTrue(row, row.contains("技巧12") && row.contains("技巧01") && !row.contains("更多"));
    }

    @Test
    public void cachedCopyOnlyWhenNotOlderThanTheList() throws Exception {
        // up_t passed to ArticShowNoEdit is the update time the list knows for this article.
        Articles.Artic t = a.add(T1, 3, "名例", "第一版的内容，十个字以上。", 1000L);
        Intent i = new Intent(ctx, ArticShowNoEdit.class).putExtra("a_id", t.id).putExtra("u_name", "张老师")
                .putExtra("u_id", T1).putExtra("u_p_id", "100001");
        // The first open, with up_t 1000, fetches from the server and stores a copy.
        assertTrue(text(shown(Robolectric.buildActivity(ArticShowNoEdit.class, i.putExtra("up_t", 1000L))
                .setup().get())).contains("第一版"));
        // Only the server's content changes, not its time, so a cached copy must show the old
        // text.
        t.content = "第二版的内容，十个字以上。";
        int asked = s.requests();
        // i still carries up_t 1000 because putExtra changed it in place. The cached copy is not
        // older than that, so it shows at once with no new request.
        String page = text(Robolectric.buildActivity(ArticShowNoEdit.class, i).setup().get());
        assertTrue(page, page.contains("第一版") && page.contains("时局名例"));
        assertEquals(asked, s.requests());
        // up_t 1500 is newer than the cached copy at 1000, so the page is fetched again and shows
        // the second version.
        page = text(shown(Robolectric.buildActivity(ArticShowNoEdit.class, i.putExtra("up_t", 1500L)).setup().get()));
        assertFalse(page, page.contains("第一版"));
        assertTrue(page, page.contains("第二版"));
    }
}
