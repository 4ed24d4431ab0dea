/*
 * Robolectric tests launch the Splash activity against a TretServer that is started before each
 * test and stopped after it. They check where it routes: to LoginActivity after a delay when no
 * one is logged in; to MainActivity with the user's shop ids and a fresh secret when the server
 * accepts the stored user; nowhere, with a toast, for a blocked user; and back to login with the
 * stored session cleared when the server rejects the stored credentials.
 */
package com.tt.tr.tret.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.tt.tr.tret.TestSupport;
import com.tt.tr.tret.helper.preferenceManager.PreferManagerOTP;
import com.tt.tr.tret.helper.preferenceManager.PreferManagerUser;
import com.tt.tr.tret.helper.preferenceManager.UniversalPreferManager;
import com.tt.tr.tret.server.TretServer;
import com.tt.tr.tret.server.UserApi;
import com.tt.tr.tret.ui.activities.LoginActivity;
import com.tt.tr.tret.ui.activities.MainActivity;
import com.tt.tr.tret.ui.activities.Splash;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The launcher routes by login state and by what the server says of the stored user. */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {
    private TretServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static Splash launch() {
        // setup() runs the activity through create, start and resume, so Splash starts its checks
        // at once.
        return Robolectric.buildActivity(Splash.class).setup().get();
    }

    @Test
    public void loggedOutOpensLoginAfterTheDelay() {
        Splash splash = launch();
        // Nothing is started before the delay; peek leaves the queue unchanged for the later read.
        assertNull(shadowOf(splash).peekNextStartedActivity());
        // Advancing the main looper by 700 ms lets the delayed navigation to login run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        assertEquals(LoginActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loggedInGetsANewSecretAndOpensMain() throws Exception {
        TestSupport.login(TestSupport.MOBILE);
        // Giving the user shop S1 lets the test check that the shop ids are passed to
        // MainActivity.
        TestSupport.addShop(server, TestSupport.MOBILE, "S1", "First shop");
        String oldSecret = new PreferManagerUser(TestSupport.context()).getKeyUserSecret();
        Splash splash = launch();
        TestSupport.idleUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent intent = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertArrayEquals(new String[]{"S1"}, intent.getStringArrayExtra("userAuthZ"));
        assertTrue(intent.hasExtra("changeLocation"));
        // The changeLocation extra is present and false; reading it with a default of true makes a
        // missing extra fail the assertion.
        assertFalse(intent.getBooleanExtra("changeLocation", true));
        String secret = new PreferManagerUser(splash).getKeyUserSecret();
        assertFalse(secret.equals(oldSecret));
        // The stored secret is replaced by the one the server now holds for this user, so it
        // differs from the secret saved at login.
        assertEquals(server.secrets.get(server.users.userIds.get(TestSupport.MOBILE)), secret);
    }

    @Test
    public void blockedUserIsToldAndStopped() throws Exception {
        TestSupport.login(UserApi.BLOCKED_MOBILE);
        Splash splash = launch();
        TestSupport.idleUntil(splash::isFinishing);
        assertEquals("Sorry, but you are blocked now.", ShadowToast.getTextOfLatestToast());
        // A blocked user is shown a toast and the splash finishes without starting another screen.
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void rejectedCredentialsClearTheSessionAndOpenLogin() throws Exception {
        TestSupport.login(TestSupport.MOBILE);
        // A shop list is stored first so the test can check that rejection clears it.
        new UniversalPreferManager(TestSupport.context()).setJsonUserAuthZShopList("{}");
        // Changing the secret on the server makes the stored credentials stop matching, which is
        // what triggers the rejection.
        server.secrets.put(server.users.userIds.get(TestSupport.MOBILE), "changed on the server");
        Splash splash = launch();
        TestSupport.idleUntil(splash::isFinishing);
        assertEquals(LoginActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // Rejection clears the login flag, the user id, the OTP mobile number and the stored shop
        // list.
        assertFalse(new PreferManagerUser(splash).isUserLogin());
        assertNull(new PreferManagerUser(splash).getKeyUserTretId());
        assertNull(new PreferManagerOTP(splash).getMobileNumber());
        assertNull(new UniversalPreferManager(splash).getJsonUserAuthZShopList());
    }
}
