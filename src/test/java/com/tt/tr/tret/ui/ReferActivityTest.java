package com.tt.tr.tret.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.tt.tr.tret.BuildConfig;
import com.tt.tr.tret.R;
import com.tt.tr.tret.TestSupport;
import com.tt.tr.tret.server.TretServer;
import com.tt.tr.tret.ui.activities.MainActivity;
import com.tt.tr.tret.ui.activities.ReferActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The refer screen, reached from the home screen's menu, shows the code and shares it. */
@RunWith(RobolectricTestRunner.class)
public class ReferActivityTest {
    private TretServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        TestSupport.login(TestSupport.MOBILE);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static Intent shareOnWhatsApp(ReferActivity activity) {
        activity.findViewById(R.id.referWhatsApp).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void sharesTheReferCodeOnWhatsApp() {
        // Nothing in the app stores a refer code yet; the test stores one where PreferManagerUser reads it.
        TestSupport.context().getSharedPreferences(BuildConfig.Prefer_User_Tag, Context.MODE_PRIVATE).edit()
                .putString("referCode", "TR42").commit();
        MainActivity main = TestSupport.launchMain(null);
        shadowOf(main).clickMenuItem(R.id.menu_refer);
        Intent started = shadowOf(main).getNextStartedActivity();
        ReferActivity activity = Robolectric.buildActivity(ReferActivity.class, started).setup().get();
        assertEquals("TR42", ((TextView) activity.findViewById(R.id.referCodeShow)).getText().toString());

        Intent share = shareOnWhatsApp(activity);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("com.whatsapp", share.getPackage());
        assertEquals("text/plain", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("\nUse this Refer Code : TR42"));
    }

    @Test
    public void withoutACodeTheCodeLineIsLeftOut() {
        ReferActivity activity = Robolectric.buildActivity(ReferActivity.class).setup().get();
        assertEquals(activity.getString(R.string.no_referral_available),
                ((TextView) activity.findViewById(R.id.referCodeShow)).getText().toString());
        assertFalse(shareOnWhatsApp(activity).getStringExtra(Intent.EXTRA_TEXT).contains("Refer Code"));
    }
}
