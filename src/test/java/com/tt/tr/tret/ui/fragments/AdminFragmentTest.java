/*
 * Drives MainActivity's admin section under Robolectric against an in-process TretServer. setUp
 * starts the server, logs in as the admin mobile, seeds two shops, opens the "Admin" section and
 * waits until both rows are bound. Each test then clicks or reads those row views and checks both
 * the screen text and the server's db. Row 0 is S1 "Alpha Stores" and row 1 is S2 "Beta Bakery" in
 * every test. tearDown stops the server so each test starts from a fresh one.
 */
package com.tt.tr.tret.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.DialogInterface;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.tt.tr.tret.R;
import com.tt.tr.tret.TestSupport;
import com.tt.tr.tret.server.TretServer;
import com.tt.tr.tret.server.UserApi;
import com.tt.tr.tret.ui.activities.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The admin's list of every shop, and the update and removal of one. */
@RunWith(RobolectricTestRunner.class)
public class AdminFragmentTest {
    private TretServer server;
    private MainActivity activity;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        TestSupport.login(UserApi.ADMIN_MOBILE);
        // The shops are seeded before the activity launches, and the wait at the end of setUp
        // holds until both are shown; tests address them by these row positions.
        TestSupport.addShop(server, "9111111111", "S1", "Alpha Stores");
        TestSupport.addShop(server, "9222222222", "S2", "Beta Bakery");
        activity = TestSupport.launchMain(null);
        Fragment admin = TestSupport.showSection(activity, "Admin");
        list = admin.getView().findViewById(R.id.adminShopRecyclerView);
        // getChildCount counts laid-out child views, not adapter items, so this waits until both
        // rows exist as views that text() and openUpdate() can reach.
        TestSupport.idleUntil(() -> list.getChildCount() == 2);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void adminSeesEveryShop() {
        assertEquals("Alpha Stores", text(0, R.id.shopAdminItemName));
        assertEquals("Beta Bakery", text(1, R.id.shopAdminItemName));
        assertEquals("Verified : true", text(0, R.id.shopAdminItemVerified));
    }

    @Test
    public void setAShopUnverified() {
        openUpdate(0);
        ((SwitchCompat) activity.findViewById(R.id.adminShopVerified)).setChecked(false);
        activity.findViewById(R.id.adminShopUpdateButton).performClick();
        // Waits for the row to show the new state before checking the stored shop; a back stack
        // count of 0 shows the update screen was popped afterwards.
        TestSupport.idleUntil(() -> text(0, R.id.shopAdminItemVerified).equals("Verified : false"));
        assertFalse(server.db.shops.get("S1").verified);
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void removeAShop() {
        openUpdate(1);
        activity.findViewById(R.id.adminShopRemoveButton).performClick();
        // Removal asks for confirmation in an AlertDialog; the short idle lets it show before its
        // positive button is pressed.
        TestSupport.idle(50);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idleUntil(() -> list.getChildCount() == 1);
        assertEquals("Alpha Stores", text(0, R.id.shopAdminItemName));
        assertNull(server.db.shops.get("S2"));
    }

    private void openUpdate(int row) {
        list.getChildAt(row).findViewById(R.id.shopAdminItemUpdate).performClick();
        // The update screen is looked up through the activity afterwards, so this idle lets it
        // appear first.
        TestSupport.idle(100);
    }

    private String text(int row, int id) {
        // getChildAt returns null for a row that is not laid out, so this only works on rows that
        // are bound, such as the two waited for in setUp.
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }
}
