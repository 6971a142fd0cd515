/*
 * Checks the profile screen against a StandInServer user. setUp creates the user with a known
 * name, city, age and key count and logs in through the ULogin screen. Tests open SelfView, wait
 * for loading to finish and compare its fields. Each edit opens a dialog from a profile row and
 * saves it, and saved waits for the success toast before the next edit starts, so the server
 * record is checked only after all four requests have finished.
 */
package com.example.mls.mdspaipan.Us;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.example.mls.mdspaipan.Host;
import com.example.mls.mdspaipan.R;
import com.example.mls.mdspaipan.Util.StoragePaths;
import com.example.mls.mdspaipan.Util.UserSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** 个人资料：显示服务器上的资料，改昵称、年龄、城市、性别存到服务器上。 */
@RunWith(RobolectricTestRunner.class)
public class SelfViewTest {
    static final String PHONE = "13700137000";
    StandInServer server;
    StandInServer.User user;

    @Before
    public void setUp() throws Exception {
        Host.phone();
        new StoragePaths().createAllDirs();   // as the launcher does
        server = StandInServer.start(0);
        server.pointApp();
        // Login state and session are cleared first, so the login through ULogin starts from a
        // clean state with PHONE and its password.
        AppConfig.isLoggedIn = false;
        UserSession.clearSession();
        user = server.addUser(PHONE, "abc123");
        user.name = "老王";
        user.city = "杭州";
        user.age = 40;
        user.keyCount = 3;
        Host.login(Robolectric.buildActivity(ULogin.class).setup().get(), PHONE, "abc123");
        Host.until(() -> AppConfig.isLoggedIn);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    static String text(SelfView v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static SelfView open() throws Exception {
        final SelfView v = Robolectric.buildActivity(SelfView.class).setup().get();
        // SelfView fills its fields from the server reply; loading turning false marks the point
        // where they can be read.
        Host.until(() -> !v.loading);
        return v;
    }

    static AlertDialog dialog(SelfView v, int row) {
        v.findViewById(row).performClick();
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Runs the edit and waits for the toast that ends it. */
    static void saved(Runnable edit) throws Exception {
        final int n = ShadowToast.shownToastCount();
        edit.run();
        // Waiting for a new toast puts the edits one after another, and any toast text other than
        // the success message fails the test.
        Host.until(() -> ShadowToast.shownToastCount() > n);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void profileShowsServerAndEditsAreStored() throws Exception {
        SelfView v = open();
        assertEquals(PHONE, text(v, R.id.sel_view_mobile_tv));
        // pnum comes from the server record rather than from this test, so only its display as
        // decimal text is checked.
        assertEquals("" + user.pnum, text(v, R.id.sel_view_pnumber_tv));
        assertEquals("老王", text(v, R.id.sel_view_uname_tv));
        assertEquals("男", text(v, R.id.sel_view_usex_tv));
        assertEquals("40", text(v, R.id.sel_view_uage_tv));
        assertEquals("杭州", text(v, R.id.sel_view_ucity_tv));
        assertEquals("3", text(v, R.id.sel_view_ukeys_tv));

        final AlertDialog name = dialog(v, R.id.sel_view_uname_rl);
        ((EditText) name.findViewById(R.id.sel_view_uname_edit_input_et)).setText(" 小李 ");
        saved(() -> name.getButton(DialogInterface.BUTTON_POSITIVE).performClick());
        final ListView ages = (ListView) dialog(v, R.id.sel_view_uage_rl).findViewById(R.id.lv_time_list);
        // Row 7 of the age list stores age 25, as the assertion on user.age below shows.
        saved(() -> ages.performItemClick(null, 7, 7));
        final AlertDialog city = dialog(v, R.id.sel_view_ucity_rl);
        ((EditText) city.findViewById(R.id.sel_view_ucity_edit_input_et)).setText("成都");
        saved(() -> city.getButton(DialogInterface.BUTTON_POSITIVE).performClick());
        final AlertDialog sex = dialog(v, R.id.sel_view_usex_rl);
        // Item 1 of the sex choice stores sex 0, which shows as 女 when the profile is reopened.
        shadowOf(sex).clickOnItem(1);
        saved(() -> sex.getButton(DialogInterface.BUTTON_POSITIVE).performClick());

        assertEquals("小李", user.name);
        assertEquals(25, user.age);
        assertEquals("成都", user.city);
        assertEquals(0, user.sex);
        v.finish();
        // Reopening reads the profile from the server again, showing the edits were stored there
        // and not only displayed on the first screen.
        SelfView again = open();
        assertEquals("小李", text(again, R.id.sel_view_uname_tv));
        assertEquals("25", text(again, R.id.sel_view_uage_tv));
        assertEquals("成都", text(again, R.id.sel_view_ucity_tv));
        assertEquals("女", text(again, R.id.sel_view_usex_tv));
    }

    @Test
    public void unknownUserIsToldSo() throws Exception {
        // Removing the user after login makes the profile fetch find no one, which the screen
        // reports in a toast.
        server.users.remove(PHONE);
        open();
        Host.until(() -> ShadowToast.showedToast("用户不存在"));
    }
}
