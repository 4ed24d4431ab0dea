package com.tt.tr.tret;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.tt.tr.tret.server.TretServer;
import com.tt.tr.tret.ui.activities.Splash;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * Starts the app in its host, Robolectric, against the server replacement in-process: launches
 * Splash (logged out, or logged in as -Dlaunch.mobile=...), lets its delay pass and prints the
 * screen it reached and any toast. Not part of the test run:
 * {@code mvn -B -q test -Dtest=Launch -Dsurefire.failIfNoSpecifiedTests=false}.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void launch() throws Exception {
        TretServer server = TestSupport.startServer();
        try {
            String mobile = System.getProperty("launch.mobile", "");
            if (!mobile.isEmpty()) {
                TestSupport.login(mobile);
            }
            System.out.println("Server replacement at " + server.url() + (mobile.isEmpty() ? ", logged out" : ", logged in as " + mobile));
            Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
            long end = System.currentTimeMillis() + 10_000;
            while (shadowOf(splash).peekNextStartedActivity() == null && !splash.isFinishing() && System.currentTimeMillis() < end) {
                TestSupport.idle(50);
            }
            Intent next = shadowOf(splash).getNextStartedActivity();
            String reached = splash.isFinishing() ? "nothing (Splash closed)" : "Splash";
            if (next != null) {
                Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                Robolectric.buildActivity(screen, next).setup();
                TestSupport.idle(1000);
                reached = screen.getSimpleName();
            }
            System.out.println("Reached: " + reached);
            if (ShadowToast.getLatestToast() != null) {
                System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
            }
        } finally {
            server.stop();
        }
    }
}
