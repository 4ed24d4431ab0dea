package com.tt.tr.tret.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import androidx.viewpager.widget.ViewPager;

import com.google.firebase.auth.PhoneAuthProvider;
import com.tt.tr.tret.R;
import com.tt.tr.tret.TestSupport;
import com.tt.tr.tret.helper.preferenceManager.PreferManagerUser;
import com.tt.tr.tret.model.user.TretAppDevice;
import com.tt.tr.tret.server.TretServer;
import com.tt.tr.tret.server.UserApi;
import com.tt.tr.tret.ui.activities.LoginActivity;
import com.tt.tr.tret.ui.activities.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J2: phone OTP, then the server login and the device registration. */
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

    /** Types the number and the server address, asks for the code, types it and verifies. */
    private LoginActivity logIn(String mobileNo) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.mobile_no)).setText(mobileNo);
        ((EditText) activity.findViewById(R.id.ipAddress)).setText(server.url());
        activity.findViewById(R.id.sign_in_button).performClick();
        ViewPager pager = activity.findViewById(R.id.loginViewPager);
        TestSupport.idleUntil(() -> pager.getCurrentItem() == 1);
        ((EditText) activity.findViewById(R.id.otp_field)).setText(PhoneAuthProvider.getLastCodeSentTo("+91" + mobileNo));
        activity.findViewById(R.id.verify_otp_button).performClick();
        TestSupport.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return activity;
    }

    @Test
    public void newNumberLogsInAsRetailerAndRegistersTheDevice() {
        LoginActivity activity = logIn(TestSupport.MOBILE);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(activity.isFinishing());

        String tretUserId = server.users.userIds.get(TestSupport.MOBILE);
        PreferManagerUser user = new PreferManagerUser(activity);
        assertEquals(tretUserId, user.getKeyUserTretId());
        assertEquals(server.secrets.get(tretUserId), user.getKeyUserSecret());
        assertEquals("SUCCEED", user.getKeyUserStatus());
        assertEquals("Retailer", user.getKeyUserAccessRole());
        assertTrue(user.isUserLogin());

        TestSupport.idleUntil(() -> server.users.devices.containsKey(tretUserId));
        TretAppDevice device = server.users.devices.get(tretUserId).get(0);
        assertEquals(TestSupport.MOBILE, device.mobileNo);
        assertEquals(tretUserId, device.tretUserId);
    }

    @Test
    public void adminNumberStoresTheAdminRole() {
        LoginActivity activity = logIn(UserApi.ADMIN_MOBILE);
        assertEquals("ADMIN", new PreferManagerUser(activity).getKeyUserAccessRole());
    }

    @Test
    public void emptyNumberAndEmptyCodeAreRejected() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        activity.findViewById(R.id.sign_in_button).performClick();
        assertEquals("Invalid phone number.", ((EditText) activity.findViewById(R.id.mobile_no)).getError().toString());
        activity.findViewById(R.id.verify_otp_button).performClick();
        assertEquals("Cannot be empty.", ((EditText) activity.findViewById(R.id.otp_field)).getError().toString());
    }
}
