/*
 * Gives Robolectric tests a host that behaves like a phone, plus helpers that drive screens.
 * phone() mounts external storage and reports a connected Wi-Fi network. until() pumps the main
 * looper so that replies posted there by worker threads get handled. follow() turns the last
 * intent an activity started into a running activity. select, form and login fill views by
 * resource id, while texts and png read back what a screen shows. Tests call phone() in setup,
 * before building any activity.
 */
package com.example.mls.mdspaipan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.FileOutputStream;
import java.util.concurrent.Callable;

/** The host's state as a phone has it (storage mounted, network up), and small drivers for the screens. */
public class Host {
    /**
     * Marks external storage as mounted and installs a connected Wi-Fi NetworkInfo, with subtype 0
     * and available set to true, as the active network on the shadowed ConnectivityManager.
     */
    public static void phone() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Context ctx = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Idles the main looper until the condition holds (worker threads post their replies there). */
    public static void until(Callable<Boolean> cond) throws Exception {
        // Allows 20 seconds of wall time. until(() -> true) idles the looper exactly once and
        // returns, and tests use that call to flush posted work.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            // Idles first and tests second, so that a reply a worker posted is handled before the
            // condition is read.
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.call()) return;
            // The short sleep gives background threads time to post more work. When the deadline
            // passes, the AssertionError ends the test.
            Thread.sleep(20);
        }
        throw new AssertionError("timed out waiting");
    }

    /** Starts the activity that the given one started last, as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T follow(Activity from) throws Exception {
        // getNextStartedActivity takes the intent off the queue, so a second follow() on the same
        // activity needs another start in between.
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) throw new AssertionError("no activity started from " + from);
        // Needs an explicit intent, because the class name is read from its component. The cast is
        // unchecked, so assigning the result to the wrong activity type fails at the caller.
        Class<T> cls = (Class<T>) Class.forName(next.getComponent().getClassName());
        // Builds the activity with that intent and runs it through setup, which creates, starts
        // and resumes it.
        return Robolectric.buildActivity(cls, next).setup().get();
    }

    /** Picks the spinner item that reads so. */
    public static void select(Activity a, int id, String item) {
        // Items are compared with equals, and every match sets the selection. With no match the
        // spinner keeps its current item.
        Spinner s = (Spinner) a.findViewById(id);
        for (int i = 0; i < s.getCount(); i++) {
            if (s.getItemAtPosition(i).equals(item)) s.setSelection(i);
        }
    }

    /** Fills the birth-time form (the main screen's, which BzTimeInput reuses). */
    public static void form(Activity m, boolean solar, int y, int mo, int d, int h, int mi) {
        ((RadioButton) m.findViewById(solar ? R.id.main_solar_rb : R.id.main_lunar_rb)).setChecked(true);
        // Numbers become plain decimal text, so 5 selects an item reading "5", not "05".
        select(m, R.id.main_year_spn, "" + y);
        select(m, R.id.main_month_spn, "" + mo);
        select(m, R.id.main_day_spn, "" + d);
        select(m, R.id.main_hour_spn, "" + h);
        select(m, R.id.main_minute_spn, "" + mi);
    }

    /** Types the phone and password into the login screen and clicks 登录. */
    public static void login(Activity ul, String phone, String pwd) {
        ((EditText) ul.findViewById(R.id.et_login_u_id)).setText(phone);
        ((EditText) ul.findViewById(R.id.et_login_u_pwd)).setText(pwd);
        // The click only starts the login. Callers then wait for the screen to finish or for a
        // toast.
        ul.findViewById(R.id.login_view_login_btn).performClick();
    }

    /**
     * Walks the tree depth-first and appends each visible TextView's non-empty text on its own
     * line. A view that is not VISIBLE hides its whole subtree. Buttons and EditTexts are
     * TextViews, so their texts are included too.
     */
    public static StringBuilder texts(View v, StringBuilder out) {
        if (v.getVisibility() != View.VISIBLE) return out;
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t.length() > 0) out.append(t).append('\n');
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) texts(g.getChildAt(i), out);
        }
        return out;
    }

    public static void png(Activity a, String path) throws Exception {
        View root = a.getWindow().getDecorView();
        // The size comes from the decor view's layout, with a minimum of 1×1 so that createBitmap
        // gets valid dimensions even before layout.
        Bitmap bmp = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        try (FileOutputStream out = new FileOutputStream(path)) {
            // PNG is lossless, so the quality value of 100 is ignored.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
