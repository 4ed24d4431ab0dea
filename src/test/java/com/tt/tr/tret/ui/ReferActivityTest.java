/*
 * Robolectric tests open ReferActivity from MainActivity's menu, each against a fresh TretServer
 * with a logged-in user. openRefer lets MainActivity load the user's profile, clicks the Refer
 * menu item, and builds ReferActivity from the intent that was started. The tests check that the
 * code shown and shared matches the one the server issued to the current user, that the code line
 * is left out when the profile does not load, and that SMS sharing produces an intent a messaging
 * app can handle.
 */
package com.tt.tr.tret.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowPackageManager;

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

    /**
     * Tapping the share button records the started intent in the shadow instead of launching
     * anything, so the intent can be inspected.
     */
    private static Intent shareOnWhatsApp(ReferActivity activity) {
        activity.findViewById(R.id.referWhatsApp).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Opens "Refer" from the home screen's menu once MainActivity has loaded the user's short profile. */
    private static ReferActivity openRefer(MainActivity main) {
        // The idle lets MainActivity's profile request finish, so the refer screen receives the
        // code; without it, the screen could open before the code is known.
        TestSupport.idle(300);
        shadowOf(main).clickMenuItem(R.id.menu_refer);
        Intent started = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(ReferActivity.class, started).setup().get();
    }

    @Test
    public void eachUserSeesAndSharesTheCodeTheServerIssuedThem() throws Exception {
        for (String mobileNo : new String[]{TestSupport.MOBILE, "9111122222"}) {
            // login returns the server's user, and the refer code is looked up by that user's id,
            // so each pass expects the code issued to whoever is logged in.
            String issued = server.users.referCodes.get(TestSupport.login(mobileNo).tretUserId);
            ReferActivity activity = openRefer(TestSupport.launchMain(null));
            assertEquals(issued, ((TextView) activity.findViewById(R.id.referCodeShow)).getText().toString());

            Intent share = shareOnWhatsApp(activity);
            assertEquals(Intent.ACTION_SEND, share.getAction());
            // The share intent is addressed to one package and carries plain text that ends with
            // the code line.
            assertEquals("com.whatsapp", share.getPackage());
            assertEquals("text/plain", share.getType());
            assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("\nUse this Refer Code : " + issued));
        }
    }

    @Test
    public void whenTheProfileCannotLoadTheCodeLineIsLeftOut() {
        server.users.referCodes.clear(); // the server no longer knows the user's profile: 404
        ReferActivity activity = openRefer(TestSupport.launchMain(null));
        // With no profile, the screen shows the no-referral string instead of a code.
        assertEquals(activity.getString(R.string.no_referral_available),
                ((TextView) activity.findViewById(R.id.referCodeShow)).getText().toString());
        assertFalse(shareOnWhatsApp(activity).getStringExtra(Intent.EXTRA_TEXT).contains("Refer Code"));
    }

    @Test
    public void smsReferOffersTheMessagingApp() throws Exception {
        ReferActivity activity = openRefer(TestSupport.launchMain(null));
        // A messaging app's usual filters: shared text, and "sms:"/"smsto:" addresses.
        ComponentName messages = new ComponentName("com.example.messages", "com.example.messages.Compose");
        ShadowPackageManager packages = shadowOf(activity.getPackageManager());
        // A messaging activity is registered with two filters: a send of plain text, and a sendto
        // with the sms or smsto scheme.
        packages.addActivityIfNotPresent(messages);
        IntentFilter text = new IntentFilter(Intent.ACTION_SEND, "text/plain");
        text.addCategory(Intent.CATEGORY_DEFAULT);
        packages.addIntentFilterForActivity(messages, text);
        IntentFilter sms = new IntentFilter(Intent.ACTION_SENDTO);
        sms.addCategory(Intent.CATEGORY_DEFAULT);
        sms.addDataScheme("sms");
        sms.addDataScheme("smsto");
        packages.addIntentFilterForActivity(messages, sms);

        activity.findViewById(R.id.referSms).performClick();
        // The started intent is a chooser, and the intent it offers is inside EXTRA_INTENT.
        Intent chosen = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // Exactly one activity resolves the offered intent, which shows it matches the registered
        // messaging filters.
        assertEquals(1, activity.getPackageManager().queryIntentActivities(chosen, 0).size());
    }
}
