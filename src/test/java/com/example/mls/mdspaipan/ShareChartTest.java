/*
 * Tests the share item of the chart screen's menu against a StandInServer. setUp creates the
 * storage folders, registers one user and logs in through ULogin. chartAndShare fills the main
 * form, charts it, waits for loading to end and clicks the menu's share row. The logged-in test
 * writes notes, confirms the upload, checks the sample the server stored, reopens it from the
 * shared list, and checks that a second share is refused. The logged-out test checks the dialog
 * that offers login or registration.
 */
package com.example.mls.mdspaipan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.example.mls.mdspaipan.Us.AppConfig;
import com.example.mls.mdspaipan.Us.EditableUserNote;
import com.example.mls.mdspaipan.Us.RegOp;
import com.example.mls.mdspaipan.Us.SampleShareListView;
import com.example.mls.mdspaipan.Us.SampleShow;
import com.example.mls.mdspaipan.Us.ULogin;
import com.example.mls.mdspaipan.Util.StoragePaths;
import com.example.mls.mdspaipan.Util.UserSession;
import com.example.mls.mdspaipan.bazi.BzShowForm;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.Samples;
import standin.StandInServer;

/** 排盘菜单的“分享”：带备注上传，再分享说已分享；未登录时给登录或注册。 */
@RunWith(RobolectricTestRunner.class)
public class ShareChartTest {
    StandInServer server;

    @Before
    public void setUp() throws Exception {
        Host.phone();
        // The folders are created after phone() has mounted storage.
        new StoragePaths().createAllDirs();
        server = StandInServer.start(0);
        server.pointApp();
        server.addUser("13800138000", "abc123");
        AppConfig.isLoggedIn = false;
        Host.login(Robolectric.buildActivity(ULogin.class).setup().get(), "13800138000", "abc123");
        // Waiting for this toast makes sure the login reply has been handled before any test
        // begins.
        Host.until(() -> "登录成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** 填好主界面，点排盘，点菜单里的“分享”。 */
    static BzShowForm chartAndShare() throws Exception {
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Solar birth on 3 May 1990 at 8:30.
        Host.form(m, true, 1990, 5, 3, 8, 30);
        m.findViewById(R.id.main_paipan_btn).performClick();
        final BzShowForm chart = Host.follow(m);
        // The menu is only clicked after the chart's loading overlay has gone.
        Host.until(() -> chart.findViewById(R.id.bz_show_form_load_buffing_rl).getVisibility() == android.view.View.GONE);
        share(chart);
        return chart;
    }

    static void share(BzShowForm chart) {
        chart.findViewById(R.id.bz_show_form_title_collection_iv).performClick();
        // The menu is a PopupWindow, not an activity, so it is taken as the application's latest
        // popup and its share row is clicked inside its content view.
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.pp_share_btn_ll).performClick();
    }

    static AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void shareChartWithNotesOnce() throws Exception {
        BzShowForm chart = chartAndShare();
        final EditableUserNote note = Host.follow(chart);
        ((EditText) note.findViewById(R.id.edit_collection_u_name_et)).setText("张三");
        ((EditText) note.findViewById(R.id.edit_collection_u_familly_et)).setText("小康");
        ((EditText) note.findViewById(R.id.edit_collection_u_analysize_et)).setText("身旺");
        // This title view acts as submit and asks for confirmation in a dialog before uploading.
        note.findViewById(R.id.note_view_title_collection_tv).performClick();
        assertEquals("分享此例", shadowOf(dialog()).getMessage().toString());
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.until(note::isFinishing);
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        // The first sample on the server records the owner's phone and keeps the notes under field
        // keys such as u_name.
        Samples.Sample up = Samples.of(server).samples.get(0);
        assertEquals("13800138000", up.owner);
        assertEquals("张三", up.p.get("u_name"));

        // 分享的备注在“我的分享”里打开时读得回来
        final SampleShareListView list = Robolectric.buildActivity(SampleShareListView.class).setup().get();
        // The shared list loads in the background, so the test waits until the row with the name
        // and sex appears.
        Host.until(() -> Host.texts(list.getWindow().getDecorView(), new StringBuilder()).toString().contains("张三(男)"));
        android.widget.ListView lv = (android.widget.ListView) list.findViewById(R.id.share_sample_list_view_slist_lv);
        // Clicking the first row opens a dialog of choices, and its first item starts SampleShow.
        lv.performItemClick(lv.getChildAt(0), 0, 0);
        shadowOf(dialog()).clickOnItem(0);
        final SampleShow show = Host.follow(list);
        Host.until(() -> Host.texts(show.getWindow().getDecorView(), new StringBuilder()).toString().contains("身旺"));
        // Texts are joined one per line in view order, so the label 家境 followed by 小康 on the next
        // line shows the family note came back in its place.
        assertTrue(Host.texts(show.getWindow().getDecorView(), new StringBuilder()).toString().contains("家境\n小康\n"));

        share(chart);
        assertEquals("此命例已经分享", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void notLoggedInTheMenuOffersLoginOrRegistration() throws Exception {
        // Logging out after the setUp login leaves the chart menu without a session.
        UserSession.logout(RuntimeEnvironment.getApplication());
        BzShowForm chart = chartAndShare();
        assertEquals("你尚未登录", shadowOf(dialog()).getMessage().toString());
        assertEquals("登录", dialog().getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // The neutral button is the registration choice. The peek waits without taking the intent,
        // and the next line then takes it.
        dialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        Host.until(() -> shadowOf(chart).peekNextStartedActivity() != null);
        assertEquals(RegOp.class.getName(), shadowOf(chart).getNextStartedActivity().getComponent().getClassName());
    }
}
