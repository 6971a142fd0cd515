/*
 * Tests the launcher screen. With storage and a network it finishes and opens MainActivity, which
 * shows 排盘. With external storage removed, or with no active network, it finishes with a toast and
 * starts no activity. Each case waits until the screen is finishing before it checks the result.
 */
package com.example.mls.mdspaipan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Environment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {
    @Before
    public void setUp() {
        Host.phone();
    }

    @Test
    public void launcherOpensMainScreen() throws Exception {
        final WelcomeActivity w = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        Host.until(() -> w.isFinishing());
        // Host.follow returns the activity the welcome screen started once it finished.
        MainActivity main = Host.follow(w);
        assertTrue(Host.texts(main.getWindow().getDecorView(), new StringBuilder()).toString().contains("排盘"));
    }

    @Test
    public void launcherWithoutStorageCloses() throws Exception {
        // Set before the activity is built, so the storage check sees the removed state.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        final WelcomeActivity w = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        Host.until(() -> w.isFinishing());
        assertEquals("SDcard没有加载", ShadowToast.getTextOfLatestToast());
        // A null next activity means MainActivity was never launched.
        assertTrue(shadowOf(w).getNextStartedActivity() == null);
    }

    @Test
    public void launcherWithoutNetworkCloses() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        // A null active network is how the connectivity check sees no connection.
        shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        final WelcomeActivity w = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        Host.until(() -> w.isFinishing());
        // The toast is read only after a short pause once finishing has begun.
        Thread.sleep(500);
        assertEquals("无网络连接", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(w).getNextStartedActivity() == null);
    }
}
