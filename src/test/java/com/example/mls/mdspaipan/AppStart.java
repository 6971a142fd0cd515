package com.example.mls.mdspaipan;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import standin.StandInServer;

/**
 * Starts the app as a phone would (README, "Start"): the stand-in server (stubs/) with the app pointed at it, then
 * the launcher under Robolectric with storage mounted and the network up, followed to the main screen, whose texts
 * are printed and whose picture is written to target/main_screen.png. Not part of the test run: `mvn test -Dtest=AppStart`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        // Port 0 lets the system pick a free port. pointApp must run before the launcher is built,
        // so that the app's requests go to this server.
        StandInServer server = StandInServer.start(0);
        server.pointApp();
        System.out.println("==== stand-in server: " + server.baseUrl() + " ====");
        Host.phone();
        final WelcomeActivity w = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // The launcher finishes once it has started the next screen, so follow below finds that
        // intent only after this wait.
        Host.until(() -> w.isFinishing());
        Activity main = Host.follow(w);
        // One more idle pass delivers replies posted while the main screen was set up, before its
        // texts and picture are taken.
        Host.until(() -> true);
        System.out.println("==== " + main.getClass().getSimpleName() + " ====");
        System.out.print(Host.texts(main.getWindow().getDecorView(), new StringBuilder()));
        Host.png(main, "target/main_screen.png");
        System.out.println("==== picture: target/main_screen.png ====");
        server.stop();
    }
}
