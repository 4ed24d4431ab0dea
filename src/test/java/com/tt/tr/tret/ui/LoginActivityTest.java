/*
 * Drives LoginActivity through phone number entry, the one-time code and the server login, each
 * test against a fresh TretServer. requestCode types the number and server address and waits for
 * the pager to reach the code page. codeSentTo reads the code PhoneAuthProvider wrote to the log,
 * and verify types it and presses verify. A successful login is checked in PreferManagerUser, in
 * the server's user and device records and in the next started activity. Failures are checked
 * through toasts, field errors and the absence of stored login data.
 */
package com.tt.tr.tret.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.viewpager.widget.ViewPager;

import com.tt.tr.tret.R;
import com.tt.tr.tret.TestSupport;
import com.tt.tr.tret.constants.ServerLinkConstants;
import com.tt.tr.tret.helper.preferenceManager.PreferManagerUser;
import com.tt.tr.tret.model.user.TretAppDevice;
import com.tt.tr.tret.server.TretServer;
import com.tt.tr.tret.ui.activities.LoginActivity;
import com.tt.tr.tret.ui.activities.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Phone OTP, then the server login and the device registration. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private TretServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Types the number and the server address (the app's own address made unreachable first), asks for the code. */
    private LoginActivity requestCode(String mobileNo) {
        return requestCode(mobileNo, server.url());
    }

    private LoginActivity requestCode(String mobileNo, String address) {
        // The static base URL is changed before the activity is built, so only the address typed
        // into ipAddress can lead to the test server.
        ServerLinkConstants.BASE_URL = "http://127.0.0.1:9/";
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.mobile_no)).setText(mobileNo);
        ((EditText) activity.findViewById(R.id.ipAddress)).setText(address);
        activity.findViewById(R.id.sign_in_button).performClick();
        ViewPager pager = activity.findViewById(R.id.loginViewPager);
        // Page 1 is the code page; the pager moves there once a code has been sent.
        TestSupport.idleUntil(() -> pager.getCurrentItem() == 1);
        return activity;
    }

    /** The latest code PhoneAuthProvider logged for the number. */
    private static String codeSentTo(String phoneNumber) {
        String code = null;
        // Every message under the tag is scanned and the last match kept, so the newest code wins;
        // the result is null if no code was logged.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("PhoneAuthProvider")) {
            if (item.msg.startsWith("Verification code for " + phoneNumber + ": ")) {
                // The code is the last space-separated word of the message.
                code = item.msg.substring(item.msg.lastIndexOf(' ') + 1);
            }
        }
        return code;
    }

    private static void verify(LoginActivity activity, String code) {
        ((EditText) activity.findViewById(R.id.otp_field)).setText(code);
        activity.findViewById(R.id.verify_otp_button).performClick();
    }

    @Test
    public void newNumberLogsInAsRetailerAndRegistersTheDevice() {
        LoginActivity activity = requestCode(TestSupport.MOBILE);
        // The provider logs the number with the +91 prefix, so it is looked up that way.
        verify(activity, codeSentTo("+91" + TestSupport.MOBILE));
        // Login and navigation finish asynchronously. peek leaves the Intent queued, so the next
        // line can take it.
        TestSupport.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(activity.isFinishing());

        // The server assigns the user id, and the stored preferences must match both that id and
        // the secret the server issued for it.
        String tretUserId = server.users.userIds.get(TestSupport.MOBILE);
        PreferManagerUser user = new PreferManagerUser(activity);
        assertEquals(tretUserId, user.getKeyUserTretId());
        assertEquals(server.secrets.get(tretUserId), user.getKeyUserSecret());
        assertEquals("SUCCEED", user.getKeyUserStatus());
        assertEquals("Retailer", user.getKeyUserAccessRole());
        assertTrue(user.isUserLogin());

        // Device registration happens after the login, so its record is polled.
        TestSupport.idleUntil(() -> server.users.devices.containsKey(tretUserId));
        TretAppDevice device = server.users.devices.get(tretUserId).get(0);
        assertEquals(TestSupport.MOBILE, device.mobileNo);
        assertEquals(tretUserId, device.tretUserId);
        // No log line may contain the stored secret or the text gIdToken.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse(item.msg, item.msg.contains(user.getKeyUserSecret()) || item.msg.contains("gIdToken"));
        }
    }

    @Test
    public void emptyServerAddressFailsTheLoginAndFreesTheScreen() {
        // An empty address leaves no way to reach the server, because the built-in base URL was
        // pointed elsewhere in requestCode.
        LoginActivity activity = requestCode(TestSupport.MOBILE, "");
        verify(activity, codeSentTo("+91" + TestSupport.MOBILE));
        // A fixed wait lets the failed call settle.
        TestSupport.idle(300);
        assertEquals("failed to connect to the server !", ShadowToast.getTextOfLatestToast());
        // FLAG_NOT_TOUCHABLE must be cleared again so the screen accepts touches after the
        // failure.
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        assertFalse(new PreferManagerUser(activity).isUserLogin());
    }

    @Test
    public void wrongCodeIsRefusedAndNothingIsStored() {
        LoginActivity activity = requestCode(TestSupport.MOBILE);
        // Appending 0 makes the code one character longer than the one sent, so it can never
        // match.
        verify(activity, codeSentTo("+91" + TestSupport.MOBILE) + "0");
        EditText field = activity.findViewById(R.id.otp_field);
        TestSupport.idleUntil(() -> field.getError() != null);
        assertEquals("Invalid code.", field.getError().toString());
        assertEquals("Sign In Failed", ShadowToast.getTextOfLatestToast());
        assertFalse(new PreferManagerUser(activity).isUserLogin());
        assertNull(new PreferManagerUser(activity).getKeyUserTretId());
        // The server must not have created a user for the number either.
        assertFalse(server.users.userIds.containsKey(TestSupport.MOBILE));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void emptyNumberAndEmptyCodeAreRejected() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Pressing sign in with an empty number sets a field error and does not move on.
        activity.findViewById(R.id.sign_in_button).performClick();
        assertEquals("Invalid phone number.", ((EditText) activity.findViewById(R.id.mobile_no)).getError().toString());
        // The verify button checks its field even though no code was requested.
        activity.findViewById(R.id.verify_otp_button).performClick();
        assertEquals("Cannot be empty.", ((EditText) activity.findViewById(R.id.otp_field)).getError().toString());
    }
}
