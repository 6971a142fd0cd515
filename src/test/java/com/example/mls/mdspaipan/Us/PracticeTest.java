/*
 * Drives the practice-quiz screens end to end under Robolectric, against a StandInServer that each
 * test starts and stops, with the user already logged in by writing the session directly. Each
 * test builds its quiz through the UI or seeds one with seed, which adds it under PHONE and opens
 * it until a given end time. The tests then open screens and check both the rendered rows and the
 * records in the Practices store. The helpers share one pattern: click something, then wait with
 * Host.until or idle for the main looper before reading the outcome. Hops between activities go
 * through Host.follow, and results between activities are handed back by hand with receiveResult.
 */
package com.example.mls.mdspaipan.Us;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.example.mls.mdspaipan.Host;
import com.example.mls.mdspaipan.R;
import com.example.mls.mdspaipan.Util.UserSession;
import com.example.mls.mdspaipan.bazi.BzShowForm;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.List;

import standin.Practices;
import standin.StandInServer;

/** 休闲练习：出题、答题、改答、结束后的答案与统计、练习的排盘、答题和出题记录，连替身服务器。 */
@RunWith(RobolectricTestRunner.class)
public class PracticeTest {
    static final String PHONE = "13800138000";
    static final String BZ = "庚 辛 丁 甲\n午 巳 丑 辰 女";
    /**
     * PARAM is the birth-time JSON stored with a seeded quiz; quizChartOpensAsChart reads its
     * year, hour, minute and yal flag back out of AppConfig after the chart is opened.
     */
    static final String PARAM = "{\"name\":\"某女\",\"y_y\":1990,\"y_m\":5,\"y_d\":12,\"hour\":8,\"minite\":30,\"n_y\":1990,"
            + "\"n_m\":4,\"n_d\":18,\"yal\":true,\"run\":false,\"real\":false,\"zao\":false,\"summer\":false,\"city\":\"\"}";
    /**
     * Each question carries its right option number in "an": question 1 expects option 2 and
     * question 2 expects option 3, and every score and statistic below is traced against these.
     */
    static final String CONTENT = "[{\"n\":1,\"q\":\"日主旺衰？\",\"o1\":\"身旺\",\"o2\":\"身弱\",\"o3\":\"从强\",\"o4\":\"从弱\",\"an\":2},"
            + "{\"n\":2,\"q\":\"用神？\",\"o1\":\"木\",\"o2\":\"火\",\"o3\":\"土\",\"o4\":\"金\",\"an\":3}]";
    StandInServer server;
    Practices store;

    @Before
    public void setUp() throws Exception {
        Host.phone();
        server = StandInServer.start(0);
        server.pointApp();
        // store gives direct access to the server's practice records, so tests can seed quizzes
        // and read back what the app submitted without going through the UI.
        store = Practices.of(server);
        // 已登录：服务器有此用户，应用持有其口令摘要和签名计数基数
        StandInServer.User u = server.addUser(PHONE, "123456");
        u.dcBase = server.issueDc();
        UserSession.setMobile(PHONE);
        UserSession.setPassword("123456");
        UserSession.setUserId(u.dcBase);
        AppConfig.isLoggedIn = true;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Adds the quiz as authored by PHONE, so it also appears in that user's setter history, and
     * opens it for answering until endTime, a wall-clock millisecond value; a past value makes
     * submissions be refused, as answerSubmitChangeAndEnd shows.
     */
    Practices.Practice seed(long endTime) {
        Practices.Practice p = store.add(PHONE, "旺衰练习", BZ, PARAM, CONTENT);
        store.open(p.id, endTime);
        return p;
    }

    static void idle() {
        // Advancing the main looper by 100 ms lets queued main-thread work, such as a spinner's
        // selection callback, run before the next click reads the selection.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Clicks a row of the popup the title-bar "more" icon opens. */
    static void popup(Activity a, int row) {
        a.findViewById(R.id.activity_easyrt_title_more_iv).performClick();
        // The popup is added to the window manager as its own view, so the last view in the list
        // is the one just opened, and the row is looked up inside it.
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(a.getSystemService(WindowManager.class))).getViews();
        views.get(views.size() - 1).findViewById(row).performClick();
    }

    static void clickRow(ListView lv, int pos) {
        // A freshly built row view is passed with its position, which is what the list's item
        // click listener acts on.
        lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, 0);
    }

    static String rows(ListView lv) {
        StringBuilder sb = new StringBuilder();
        // Collects the text of every adapter row, each built off-screen, so one assertion can
        // match several consecutive rows in order.
        for (int i = 0; i < lv.getAdapter().getCount(); i++) Host.texts(lv.getAdapter().getView(i, null, lv), sb);
        return sb.toString();
    }

    static String toast(View v) throws Exception {
        // Counting toasts before the click and waiting for the count to grow keeps an older toast
        // from being read as this click's result.
        final int n = ShadowToast.shownToastCount();
        v.performClick();
        Host.until(() -> ShadowToast.shownToastCount() > n);
        return ShadowToast.getTextOfLatestToast();
    }

    static PracticeShow open(Practices.Practice p) throws Exception {
        Intent i = new Intent().putExtra("p_id", p.id);
        final PracticeShow s = Robolectric.buildActivity(PracticeShow.class, i).setup().get();
        // The questions arrive after setup, so the activity is returned only once the question
        // list has at least one row.
        Host.until(() -> ((ListView) s.findViewById(R.id.practice_show_question_lv)).getAdapter().getCount() > 0);
        return s;
    }

    /** Opens question q, picks an option and saves it. */
    static void answer(PracticeShow s, int q, int option) {
        clickRow((ListView) s.findViewById(R.id.practice_show_question_lv), q);
        Dialog d = ShadowDialog.getLatestDialog();
        ((Spinner) d.findViewById(R.id.question_show_dlg_answer_sp)).setSelection(option);
        idle();
        d.findViewById(R.id.question_show_dlg_save_ll).performClick();
    }

    /** Adds a question with two options, the first one right, through the list's add row. */
    static void addQuestion(ListView ql, Dialog q, String text) {
        // The list's last row is the add-question row, so clicking position count-1 opens the
        // input again, and the fields are filled in the dialog passed as q, the one first opened
        // in setQuizWaitsForReview.
        clickRow(ql, ql.getAdapter().getCount() - 1);
        ((EditText) q.findViewById(R.id.question_input_question_et)).setText(text);
        ((EditText) q.findViewById(R.id.question_input_op1_et)).setText("甲");
        ((EditText) q.findViewById(R.id.question_input_op2_et)).setText("乙");
        ((Spinner) q.findViewById(R.id.question_input_answer_sp)).setSelection(1);
        idle();
        q.findViewById(R.id.question_input_dlg_save_ll).performClick();
    }

    @Test
    public void setQuizWaitsForReview() throws Exception {
        PracticeListView list = Robolectric.buildActivity(PracticeListView.class).setup().get();
        // The popup's create row starts PracticeInput, whose note link opens the page with the
        // input rules.
        popup(list, R.id.practice_bottom_to_ct_ll);
        PracticeInput in = Host.follow(list);
        in.findViewById(R.id.practice_input_note_tv).performClick();
        PracticeInputNote note = Host.follow(in);
        assertTrue(Host.texts(note.getWindow().getDecorView(), new StringBuilder()).toString().contains("最多5个问题"));

        in.findViewById(R.id.practice_input_title_input_rl).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.practice_input_title_dlg_title_et)).setText("日主旺衰");
        d.findViewById(R.id.practice_input_title_dlg_ok_ll).performClick();

        // 八字：出生时间表单 → 排盘预览 → 确定
        in.findViewById(R.id.practice_input_bz_input_rl).performClick();
        BzTimeInput t = Host.follow(in);
        ((RadioButton) t.findViewById(R.id.main_sex_woman_rb)).setChecked(true);
        Host.form(t, true, 1990, 5, 12, 8, 30);
        t.findViewById(R.id.main_paipan_btn).performClick();
        BzPPShow pp = Host.follow(t);
        assertTrue(Host.texts(pp.getWindow().getDecorView(), new StringBuilder()).toString().contains("坤造:"));
        pp.findViewById(R.id.bz_pp_show_title_ok_iv).performClick();
        // Robolectric does not deliver activity results by itself, so the preview's result goes
        // back to the time form, which then finishes, and the form's result goes back to the input
        // screen, in the order a real back stack returns them.
        shadowOf(t).receiveResult(new Intent(t, BzPPShow.class), shadowOf(pp).getResultCode(), shadowOf(pp).getResultIntent());
        assertTrue(t.isFinishing());
        shadowOf(in).receiveResult(new Intent(in, BzTimeInput.class), shadowOf(t).getResultCode(), shadowOf(t).getResultIntent());
        assertEquals(BZ, ((TextView) in.findViewById(R.id.practice_input_bz_input_tv)).getText().toString());

        // 问题：没有答案、少于两个选项都被拒绝
        clickRow((ListView) in.findViewById(R.id.practice_input_question_lv), 0);
        Dialog q = ShadowDialog.getLatestDialog();
        ((EditText) q.findViewById(R.id.question_input_question_et)).setText("日主旺衰？");
        ((EditText) q.findViewById(R.id.question_input_op1_et)).setText("身旺");
        View save = q.findViewById(R.id.question_input_dlg_save_ll);
        // With the answer spinner still at position 0 no answer is set, so the first save is
        // refused before the option count is checked.
        assertEquals("请设置答案", toast(save));
        ((Spinner) q.findViewById(R.id.question_input_answer_sp)).setSelection(1);
        idle();
        // Once an answer is set, a single filled option is refused next; filling option 2 then
        // lets the save go through.
        assertEquals("至少输入两个选项", toast(save));
        ((EditText) q.findViewById(R.id.question_input_op2_et)).setText("身弱");
        save.performClick();
        assertEquals("问题添加成功，长按问题进行删除", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // 删去第二题后，再添的题接着编号
        ListView ql = (ListView) in.findViewById(R.id.practice_input_question_lv);
        addQuestion(ql, q, "用神？");
        addQuestion(ql, q, "格局？");
        // Long-clicking position 1 asks for confirmation, and the positive button removes 用神？,
        // leaving 格局？ to move up to number 2.
        ql.getOnItemLongClickListener().onItemLongClick(ql, null, 1, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(Dialog.BUTTON_POSITIVE).performClick();
        addQuestion(ql, q, "调候？");
        assertTrue(rows(ql), rows(ql).contains("1. 日主旺衰？\n2. 格局？\n3. 调候？"));

        in.findViewById(R.id.practice_input_submit_ll).performClick();
        Host.until(() -> in.isFinishing());
        // The store held nothing before this test, so the first practice is the one just
        // submitted; flag 0 matches the 未审核 shown in the setter history, and right[0] is 1 from
        // spinner position 1.
        Practices.Practice p = store.practices.get(0);
        assertEquals(0, p.flag);
        assertEquals("日主旺衰", p.title);
        assertEquals(BZ, p.bz);
        assertEquals(1, p.right[0]);
        assertTrue(p.bzParam, p.bzParam.contains("\"y_y\":1990,\"y_m\":5,\"y_d\":12,\"hour\":8,\"minite\":30"));

        popup(list, R.id.practice_bottom_ct_history_ll);
        PracticeCtHistory ct = Host.follow(list);
        final ListView lv = (ListView) ct.findViewById(R.id.share_sample_list_view_slist_lv);
        Host.until(() -> lv.getAdapter().getCount() > 0);
        assertTrue(rows(lv).contains("日主旺衰\n未审核\n庚 辛 丁 甲\n午 巳 丑 辰 女"));
    }

    @Test
    public void answerSubmitChangeAndEnd() throws Exception {
        // An end time one hour ahead keeps the quiz open for answering and changing throughout
        // this test.
        Practices.Practice p = seed(System.currentTimeMillis() + 3600000);
        PracticeListView list = Robolectric.buildActivity(PracticeListView.class).setup().get();
        final ListView lv = (ListView) list.findViewById(R.id.activity_easyrt_listrt_view_lv);
        Host.until(() -> lv.getAdapter().getCount() > 0);
        assertTrue(rows(lv).contains("旺衰练习\n答题中\n庚 辛 丁 甲\n午 巳 丑 辰 女"));
        clickRow(lv, 0);
        PracticeShow s = Host.follow(list);
        final ListView ql = (ListView) s.findViewById(R.id.practice_show_question_lv);
        Host.until(() -> ql.getAdapter().getCount() == 2);
        // Answers 2 and 1 against the right answers 2 and 3 give one right answer, so the stored
        // score is 1.
        answer(s, 0, 2);
        answer(s, 1, 1);
        s.findViewById(R.id.practice_show_submit_ll).performClick();
        Host.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("答题成功，截止日期前都可以修改再次提交", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        Practices.Answer a = p.answers.get(PHONE);
        assertEquals(2, a.a[0]);
        assertEquals(1, a.a[1]);
        assertEquals(1, a.score);

        // 再打开：显示已存的答案，改第2题后提交（改答）
        s = open(p);
        assertTrue(rows((ListView) s.findViewById(R.id.practice_show_question_lv)).contains("答:2\n2. 用神？\n答:1"));
        // Changing question 2 to option 3 makes both answers right, so the resubmitted score
        // becomes 2.
        answer(s, 1, 3);
        s.findViewById(R.id.practice_show_submit_ll).performClick();
        Host.until(() -> p.answers.get(PHONE).a[1] == 3);
        assertEquals(2, p.answers.get(PHONE).score);

        // 过了截止时间
        store.open(p.id, System.currentTimeMillis() - 1000);
        s = open(p);
        answer(s, 0, 1);
        assertEquals("答题已结束", toast(s.findViewById(R.id.practice_show_submit_ll)));
        assertEquals(2, p.answers.get(PHONE).a[0]);
    }

    @Test
    public void closedQuizShowsAnswersAndStatistics() throws Exception {
        Practices.Practice p = seed(System.currentTimeMillis() + 3600000);
        // mine answers 1 and 3 and other answers 2 and 3; against the right answers 2 and 3, mine
        // gets only question 2 right and other gets both.
        Practices.Answer mine = new Practices.Answer(), other = new Practices.Answer();
        mine.a[0] = 1;
        mine.a[1] = 3;
        other.a[0] = 2;
        other.a[1] = 3;
        p.answers.put(PHONE, mine);
        p.answers.put("13900139000", other);
        // Closing the quiz makes the show screen display right answers and statistics instead of
        // taking answers.
        store.close(p.id);

        PracticeShow s = open(p);
        assertTrue(rows((ListView) s.findViewById(R.id.practice_show_question_lv)).contains("1. 日主旺衰？\n答错\n2. 用神？\n答对"));
        clickRow((ListView) s.findViewById(R.id.practice_show_question_lv), 0);
        Dialog d = ShadowDialog.getLatestDialog();
        // The detail dialog shows the right option 2 next to my option 1 and hides the answer
        // picker, because the quiz is closed.
        assertEquals("选项2  (我答:选项1)", ((TextView) d.findViewById(R.id.question_show_dlg_right_answer_tv)).getText().toString());
        assertEquals(View.GONE, d.findViewById(R.id.question_show_dlg_answer_ll).getVisibility());

        s.findViewById(R.id.practice_show_question_static_tv).performClick();
        Host.until(() -> ShadowDialog.getLatestDialog().findViewById(R.id.practice_s_dlg_t_answers_tv) != null);
        d = ShadowDialog.getLatestDialog();
        // There are two answerers: other got 2 right, mine got 1, and nobody got 0. Question 1 was
        // right only for other and question 2 for both, giving the per-question counts 1 and 2.
        assertEquals("答题人数：2", ((TextView) d.findViewById(R.id.practice_s_dlg_t_answers_tv)).getText().toString());
        String s1 = ((TextView) d.findViewById(R.id.practice_s_dlg_s_s1_tv)).getText().toString();
        assertTrue(s1, s1.contains("答对2个题的共1人\n答对1个题的共1人\n答对0个题的共0人"));
        assertEquals("答对第1题的共1人\n答对第2题的共2人\n", ((TextView) d.findViewById(R.id.practice_s_dlg_s_s2_tv)).getText().toString());
    }

    @Test
    public void quizChartOpensAsChart() throws Exception {
        Practices.Practice p = seed(System.currentTimeMillis() + 3600000);
        PracticeShow s = open(p);
        // 先前从收藏打开过一个男命
        AppConfig.collected = true;
        // Values from a male chart are set first, so the asserts show that opening the quiz chart
        // overwrites them; gender 0 matches the 女 at the end of BZ.
        AppConfig.gender = 1;
        s.findViewById(R.id.practice_show_bz_pp_tv).performClick();
        assertEquals(BzShowForm.class.getName(), shadowOf(s).peekNextStartedActivity().getComponent().getClassName());
        assertFalse(AppConfig.collected);
        assertEquals(0, AppConfig.gender);
        // These come from PARAM: y_y 1990, hour 8 and minite 30, with yal true giving solar input.
        assertEquals(1990, AppConfig.birthYear);
        assertEquals(8, AppConfig.birthHour);
        assertEquals(30, AppConfig.birthMinute);
        assertTrue(AppConfig.inputIsSolar);
        BzShowForm f = Host.follow(s);
        Host.until(() -> Host.texts(f.getWindow().getDecorView(), new StringBuilder()).toString().contains("坤造"));
        // The pillars match the columns of BZ: the first column, stem 庚 over branch 午, is the
        // year, and the last column, 甲 over 辰, is the hour.
        assertEquals("庚午", AppConfig.yearPillar);
        assertEquals("甲辰", AppConfig.hourPillar);
    }

    @Test
    public void historiesOpenTheQuiz() throws Exception {
        Practices.Practice p = seed(System.currentTimeMillis() + 3600000);
        Practices.Answer mine = new Practices.Answer();
        // Setting an answer time puts the quiz in the answer history, whose row shows the practice
        // time.
        mine.time = System.currentTimeMillis();
        p.answers.put(PHONE, mine);
        PracticeListView list = Robolectric.buildActivity(PracticeListView.class).setup().get();

        popup(list, R.id.practice_bottom_dt_history_ll);
        PracticeHistory h = Host.follow(list);
        final ListView hl = (ListView) h.findViewById(R.id.share_sample_list_view_slist_lv);
        Host.until(() -> hl.getAdapter().getCount() > 0);
        assertTrue(rows(hl).contains("旺衰练习\n庚 辛 丁 甲\n午 巳 丑 辰 女\n练习时间:"));
        clickRow(hl, 0);
        // The history row starts PracticeShow with the quiz's id as the p_id extra.
        assertEquals(p.id, shadowOf(h).getNextStartedActivity().getIntExtra("p_id", -1));

        popup(list, R.id.practice_bottom_ct_history_ll);
        PracticeCtHistory ct = Host.follow(list);
        final ListView cl = (ListView) ct.findViewById(R.id.share_sample_list_view_slist_lv);
        Host.until(() -> cl.getAdapter().getCount() > 0);
        // Because seed authored the quiz as PHONE, it also appears in the setter history, shown
        // there as reviewed and in progress.
        assertTrue(rows(cl).contains("已审核.答题中"));
        clickRow(cl, 0);
        PracticeShow s = Host.follow(ct);
        // The title is set only after the quiz is loaded from the id, so waiting for it proves the
        // setter-history row opened the right quiz.
        Host.until(() -> ((TextView) s.findViewById(R.id.practice_show_title_tv)).getText().toString().equals("旺衰练习"));
    }
}
