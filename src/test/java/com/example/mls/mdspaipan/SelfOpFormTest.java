/*
 * Tests the main screen's personal centre and its more menu against a StandInServer that holds one
 * registered user. Each test starts logged out, opens MainActivity, and waits for its worker
 * threads to end before clicking. The centre's title, phone line and exit label are checked before
 * login, after login and after logout. The menu is checked for which items start an activity while
 * logged out and after login. An article stored on the server before start must light the centre's
 * new-article badge.
 */
package com.example.mls.mdspaipan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.example.mls.mdspaipan.Us.AppConfig;
import com.example.mls.mdspaipan.Us.PracticeListView;
import com.example.mls.mdspaipan.Us.StudyMain;
import com.example.mls.mdspaipan.Us.ULogin;
import com.example.mls.mdspaipan.Util.UserSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.Articles;
import standin.StandInServer;

/** 主页面的“我的”（个人中心）和“更多”（功能菜单）。 */
@RunWith(RobolectricTestRunner.class)
public class SelfOpFormTest {
    static final String PHONE = "13500135000";
    StandInServer server;
    MainActivity main;

    @Before
    public void setUp() throws Exception {
        // Host state comes first, then the server, which pointApp makes the app's target.
        Host.phone();
        server = StandInServer.start(0);
        server.pointApp();
        // These are static flags, so both are reset here to give each test a logged-out start,
        // whatever ran before.
        AppConfig.isLoggedIn = false;
        UserSession.clearSession();
        server.addUser(PHONE, "abc123");
    }

    /** The main screen, once its start-up queries (notice and article times, version) are answered. */
    void start() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A worker is any live thread whose class name starts with MainActivity$. start() waits
        // until none is left, then idles once more so that the replies those workers posted are
        // handled.
        final String worker = MainActivity.class.getName() + "$";
        Host.until(() -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> t.getClass().getName().startsWith(worker)));
        Host.until(() -> true);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Fills the login form, then waits until ULogin finishes itself.
     */
    static void login(ULogin ul) throws Exception {
        Host.login(ul, PHONE, "abc123");
        Host.until(ul::isFinishing);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void centreShowsLoginStateLogsInAndOut() throws Exception {
        start();
        // The centre is built from the intent MainActivity queued. Its controller is kept in c so
        // the test can pause and resume it.
        main.findViewById(R.id.main_self_tv).performClick();
        ActivityController<SelfOpForm> c = Robolectric.buildActivity(SelfOpForm.class,
                shadowOf(main).getNextStartedActivity()).setup();
        SelfOpForm centre = c.get();
        assertEquals("个人中心(未登录)", text(centre, R.id.sel_op_view_self_tv));
        assertEquals("", text(centre, R.id.sel_op_view_self_mobile_tv));
        assertEquals("登录", text(centre, R.id.sel_op_view_exit_tv));

        centre.findViewById(R.id.sel_op_view_exit_ll).performClick();
        // While logged out, the exit row starts ULogin, and the helper runs that screen and waits
        // for it to close.
        login(Host.follow(centre));
        // The centre goes through pause and resume before its labels are read again, and only then
        // are they expected to show the logged-in state.
        c.pause().resume();
        assertEquals("个人中心", text(centre, R.id.sel_op_view_self_tv));
        assertEquals(PHONE, text(centre, R.id.sel_op_view_self_mobile_tv));
        assertEquals("退出登录", text(centre, R.id.sel_op_view_exit_tv));

        centre.findViewById(R.id.sel_op_view_exit_ll).performClick();
        // While logged in, the same row first asks for confirmation. The positive button logs out,
        // shows a toast and finishes the centre.
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定退出登录?", shadowOf(d).getMessage().toString());
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.until(centre::isFinishing);
        assertTrue(ShadowToast.showedToast("已退出登录"));
        // A fresh centre, built without an intent, shows the logged-out labels again.
        SelfOpForm again = Robolectric.buildActivity(SelfOpForm.class).setup().get();
        assertEquals("个人中心(未登录)", text(again, R.id.sel_op_view_self_tv));
        assertEquals("登录", text(again, R.id.sel_op_view_exit_tv));
    }

    @Test
    public void moreMenuGatesSharingAndPracticeOnLogin() throws Exception {
        start();
        main.findViewById(R.id.main_more_tv).performClick();
        MainPopActivity menu = Host.follow(main);
        // While logged out, share and practice queue no activity and leave the menu open. Study
        // still opens StudyMain and closes the menu.
        menu.findViewById(R.id.main_pop_item_share_ll).performClick();
        menu.findViewById(R.id.main_pop_item_practice_ll).performClick();
        assertNull(shadowOf(menu).getNextStartedActivity());
        assertFalse(menu.isFinishing());
        menu.findViewById(R.id.main_pop_item_study_ll).performClick();
        assertEquals(StudyMain.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        assertTrue(menu.isFinishing());

        // A login through a fresh ULogin, followed by a fresh menu, makes the practice item open
        // PracticeListView.
        login(Robolectric.buildActivity(ULogin.class).setup().get());
        menu = Robolectric.buildActivity(MainPopActivity.class).setup().get();
        menu.findViewById(R.id.main_pop_item_practice_ll).performClick();
        assertEquals(PracticeListView.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        assertTrue(menu.isFinishing());
    }

    @Test
    public void newSampleArticleLightsTheBadge() throws Exception {
        // The article is stored with the current time before start(), so the start-up queries find
        // it.
        Articles.of(server).add(PHONE, 3, "时局名例", "一个时局名例的内容", System.currentTimeMillis());
        start();
        main.findViewById(R.id.main_self_tv).performClick();
        SelfOpForm centre = Host.follow(main);
        assertEquals(View.VISIBLE, centre.findViewById(R.id.sel_op_view_artic_new_iv).getVisibility());
    }
}
