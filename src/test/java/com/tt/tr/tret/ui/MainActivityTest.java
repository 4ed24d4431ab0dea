/*
 * Robolectric tests check shop selection in MainActivity against a TretServer that is started
 * before each test and stopped after it. Two authorised shops are added, and the activity is
 * launched with no shop chosen. The test checks that the shop list is stored in preferences, that
 * the My Shop section and the staff-access menu action both report the missing shop, and that
 * picking a shop from the chooser dialog makes it current and reloads the section.
 */
package com.tt.tr.tret.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.tt.tr.tret.R;
import com.tt.tr.tret.TestSupport;
import com.tt.tr.tret.helper.preferenceManager.UniversalPreferManager;
import com.tt.tr.tret.model.shop.UserAuthZShopList;
import com.tt.tr.tret.server.TretServer;
import com.tt.tr.tret.ui.activities.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private TretServer server;

    @Before
    public void setUp() throws Exception {
        // Each test needs a running server and a logged-in user before any activity starts,
        // because the activity loads its shop list from the server.
        server = TestSupport.startServer();
        TestSupport.login(TestSupport.MOBILE);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The authorised shops are stored; none chosen, the section and the shop's menu actions say so; choosing one makes it current and reloads it. */
    @Test
    public void choosingAShopReloadsTheVisibleSection() {
        TestSupport.addShop(server, TestSupport.MOBILE, "S1", "First shop");
        TestSupport.addShop(server, TestSupport.MOBILE, "S2", "Second shop");
        // Passing null launches without a current shop, so the activity starts in its no-shop
        // state.
        MainActivity activity = TestSupport.launchMain(null);
        String stored = new UniversalPreferManager(activity).getJsonUserAuthZShopList();
        assertEquals(2, new Gson().fromJson(stored, UserAuthZShopList.class).userAuthZShopList.size());
        // With no shop chosen, the current shop has an empty shopId rather than being null, so the
        // getter can be read without a null check.
        assertEquals("", activity.getUserAuthZShop().shopId);
        Fragment shopSection = TestSupport.showSection(activity, "My Shop");
        assertEquals(View.VISIBLE, shopSection.getView().findViewById(R.id.noShopLabel).getVisibility());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("admin"));
        shadowOf(activity).clickMenuItem(R.id.menu_staff_access); // acts on the current shop: none yet
        assertEquals(activity.getString(R.string.no_shop_selected), ShadowToast.getTextOfLatestToast());
        // Besides the toast, the staff-access action must not start any activity while no shop is
        // current.
        assertNull(shadowOf(activity).getNextStartedActivity());

        ListView shops = openChooser(activity);
        assertEquals(2, shops.getCount());
        // Index 1 is the second of the two shops, "S2", so the current shop and the section both
        // switch to it.
        TestSupport.pickDialogItem(1);

        assertEquals("S2", activity.getUserAuthZShop().shopId);
        TextView name = shopSection.getView().findViewById(R.id.shopDetailName);
        // The section reloads asynchronously, so the test polls until the name view shows the
        // second shop before checking that the no-shop label is hidden.
        TestSupport.idleUntil(() -> name.getText().toString().equals("Second shop"));
        assertEquals(View.GONE, shopSection.getView().findViewById(R.id.noShopLabel).getVisibility());
    }

    /** Opens the shop chooser from the options menu; returns its list of shops. */
    public static ListView openChooser(MainActivity activity) {
        // The dialog appears only after the main looper runs, so the short idle comes before
        // reading the latest dialog.
        shadowOf(activity).clickMenuItem(R.id.menu_choose_shop);
        TestSupport.idle(50);
        // The chooser is an AlertDialog, and its ListView holds one row per authorised shop; the
        // test expects two.
        return ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
    }
}
