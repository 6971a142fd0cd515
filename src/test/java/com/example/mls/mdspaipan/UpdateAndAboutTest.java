/*
 * Tests the start-up version check and the about screen's companion download against a
 * StandInServer that publishes releases. start() runs the launcher until it finishes and follows
 * it to MainActivity. installs() accepts a download dialog and checks that an ACTION_VIEW intent
 * for an APK is started. That intent must point at the file saved in the temp folder under
 * external storage, and the file must match the published bytes. Release 2 must be offered with
 * its version and notes, while release 1 must bring up no dialog.
 */
package com.example.mls.mdspaipan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import standin.Releases;
import standin.StandInServer;

/** 启动时的版本检查与更新下载，和“关于”里配套应用的下载。 */
@RunWith(RobolectricTestRunner.class)
public class UpdateAndAboutTest {
    StandInServer server;

    @Before
    public void setUp() throws Exception {
        Host.phone();
        server = StandInServer.start(0);
        server.pointApp();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The app's start: the launcher (which makes the storage folders) followed to the main screen. */
    static MainActivity start() throws Exception {
        final WelcomeActivity w = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // The launcher finishes itself when done, and only then is the activity it started
        // followed.
        Host.until(w::isFinishing);
        return Host.follow(w);
    }

    /** Confirms the dialog, then checks the installer is handed the downloaded file from the storage's temp folder. */
    static void installs(Activity a, AlertDialog d, String apkName, byte[] apk) throws Exception {
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The download runs off the main thread. The peek waits without taking the intent, which
        // the next line then takes.
        Host.until(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals("application/vnd.android.package-archive", i.getType());
        // The file is read from the path of the intent's data URI and compared by location and
        // content.
        File f = new File(i.getData().getPath());
        assertEquals(new File(Environment.getExternalStorageDirectory(), "mds_paipan/temp/" + apkName), f);
        assertArrayEquals(apk, Files.readAllBytes(f.toPath()));
    }

    @Test
    public void newerReleaseIsOfferedDownloadedAndInstalled() throws Exception {
        byte[] apk = "paipan 2.0".getBytes(StandardCharsets.UTF_8);
        // The release is published before start so that the check made during start-up sees
        // version 2.
        Releases.of(server).release(2, "2.0", "流年表", apk);
        MainActivity m = start();
        Host.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        String msg = shadowOf(d).getMessage().toString();
        // msg doubles as the failure text if either part is missing.
        assertTrue(msg, msg.contains("发现新版本:2.0") && msg.contains("流年表"));
        installs(m, d, "mds_paipan.apk", apk);
    }

    @Test
    public void noNewerReleaseShowsNothing() throws Exception {
        Releases.of(server).release(1, "1.0", "", new byte[] {1});
        start();
        final String worker = MainActivity.class.getName() + "$";
        // A dialog can only be shown to be absent once the check has been sent (requests above 0)
        // and every MainActivity worker has ended. The extra idle runs anything they posted.
        Host.until(() -> server.requests() > 0 && Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> t.getClass().getName().startsWith(worker)));
        Host.until(() -> true);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void aboutDownloadsCompanionApp() throws Exception {
        byte[] apk = "liuyao".getBytes(StandardCharsets.UTF_8);
        Releases.of(server).liuyao(apk);
        start();
        AboutMls about = Robolectric.buildActivity(AboutMls.class).setup().get();
        about.findViewById(R.id.download_liuyaopp_tv).performClick();
        // The dialog is read straight after the click, with no waiting.
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("下载 '六爻排盘宝'吗？", shadowOf(d).getMessage().toString());
        installs(about, d, "mds_liuyao_paipan.apk", apk);
    }
}
