/*
 * Exercises the shop's customer list, user group screens, scratch card granting and staff access
 * editing under Robolectric. Each test runs against a fresh TretServer, logged in with
 * TestSupport.MOBILE and one shop, S1. The screens show data that is either put straight into the
 * server's maps before launch or already held by the server for the groups, users and staff the
 * tests name. Screens are entered from MainActivity's menu or a row button, and the started Intent
 * is built into the next activity. Checks on loaded rows first wait for the row's view holder to
 * exist; rowText returns an empty string for unbound rows so it can be polled, while row expects
 * the holder to be bound.
 */
package com.tt.tr.tret.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.recyclerview.widget.RecyclerView;

import com.tt.tr.tret.R;
import com.tt.tr.tret.TestSupport;
import com.tt.tr.tret.model.customer.TConShopUser;
import com.tt.tr.tret.model.shop.UserAuthZShop;
import com.tt.tr.tret.server.Db;
import com.tt.tr.tret.server.TretServer;
import com.tt.tr.tret.ui.activities.MainActivity;
import com.tt.tr.tret.ui.activities.ScratchCardGrantActivity;
import com.tt.tr.tret.ui.activities.StaffAccessActivity;
import com.tt.tr.tret.ui.activities.UserGroupListActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Set;

/** The shop's customers, a user group's users, granting a scratch card, staff access. */
@RunWith(RobolectricTestRunner.class)
public class CustomersAndStaffTest {
    private TretServer server;
    private UserAuthZShop shop;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        TestSupport.login(TestSupport.MOBILE);
        shop = TestSupport.addShop(server, TestSupport.MOBILE, "S1", "First shop");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void customersAreListedAndUpdated() {
        TConShopUser customer = new TConShopUser();
        customer.mobileNo = "9111111111";
        customer.name = "Old name";
        customer.status = "ACTIVE";
        // Added directly to the server's store under the shop id before MainActivity launches, so
        // the section's first load returns both customers.
        Db.listOf(server.db.customers, shop.shopId).add(customer);
        // This customer has no status set and must still be listed.
        TConShopUser withoutStatus = new TConShopUser();
        withoutStatus.mobileNo = "9222222222";
        withoutStatus.name = "Ravi";
        Db.listOf(server.db.customers, shop.shopId).add(withoutStatus);
        MainActivity main = TestSupport.launchMain(shop);
        TestSupport.showSection(main, "Customers");
        RecyclerView list = main.findViewById(R.id.customerListRecycler);
        TestSupport.idleUntil(() -> list.findViewHolderForAdapterPosition(0) != null);
        assertEquals(2, list.getAdapter().getItemCount());
        assertTrue(rowText(list, 0, R.id.user_cus_shop_mobile_appV).contains("9111111111"));
        assertEquals("Name : Ravi", rowText(list, 1, R.id.user_cus_shop_name));

        // The update button opens a dialog with a text field; the new name is typed there and sent
        // with the positive button.
        row(list, 0, R.id.user_cus_shop_update_button).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The field is found by walking the dialog's view tree, not by id.
        editText(dialog.getWindow().getDecorView()).setText("Asha Rao");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Waits on the row text because the list shows the new name only after the server answers;
        // the server's record is then checked too.
        TestSupport.idleUntil(() -> rowText(list, 0, R.id.user_cus_shop_name).equals("Name : Asha Rao"));
        assertEquals("Asha Rao", server.db.customers.get(shop.shopId).get(0).name);
    }

    @Test
    public void withoutShopNoCustomersAndNoGroups() {
        // A null shop launches MainActivity with no shop selected.
        MainActivity main = TestSupport.launchMain(null);
        TestSupport.showSection(main, "Customers");
        assertEquals(View.VISIBLE, main.findViewById(R.id.noShopCustomerLabel).getVisibility());
        // The groups menu needs a shop, so it shows a toast instead of opening the group picker.
        shadowOf(main).clickMenuItem(R.id.menu_user_groups);
        assertEquals("No shop selected", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void groupUsersAreListedAndLifeIsChecked() {
        UserGroupListActivity screen = openGroup();
        RecyclerView list = screen.findViewById(R.id.userGroupListRecycler);
        // Row 0 is the first user of the first group the server holds.
        assertTrue(rowText(list, 0, R.id.user_ana_grp_mobile).contains("9000000021"));

        row(list, 0, R.id.user_ana_grp_user_life_check).performClick();
        // The life check answer comes from the server, so the toast is polled rather than read
        // once.
        TestSupport.idleUntil(() -> "Response : ACTIVE".equals(ShadowToast.getTextOfLatestToast()));

        // The second user is expected to have no mobile number available, so WhatsApp is refused
        // with a toast.
        row(list, 1, R.id.user_ana_grp_whatsapp).performClick();
        assertEquals("Mobile No not available", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aGroupUserWithoutLandmarkIsListedInFull() {
        // TR2002 is the second listed user. With its landmark null, the address text must leave
        // the landmark out and still show the name and street.
        server.customers.users.get("TR2002").userAddress.landmark = null;
        RecyclerView list = openGroup().findViewById(R.id.userGroupListRecycler);
        assertEquals("Name : Bala\nAddress : 4 Lake View", rowText(list, 1, R.id.user_ana_grp_address));
    }

    @Test
    public void callingWithoutADialerSaysSo() {
        UserGroupListActivity screen = openGroup();
        // checkActivities(true) makes startActivity throw ActivityNotFoundException when nothing
        // resolves the Intent, as on a device with no dialer.
        shadowOf(screen.getApplication()).checkActivities(true);
        row(screen.findViewById(R.id.userGroupListRecycler), 0, R.id.user_ana_grp_call).performClick();
        assertEquals("Sorry dialer not found!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void scratchCardIsGrantedOnlyAfterYes() {
        ScratchCardGrantActivity screen = openScratchCards();
        RecyclerView cards = screen.findViewById(R.id.userGrSCListRecycler);
        // Card 0 is answered No.
        cards.findViewHolderForAdapterPosition(0).itemView.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // A fixed wait, since the expected outcome is that nothing reaches the server.
        TestSupport.idle(300);
        assertTrue(Db.listOf(server.customers.grants, shop.shopId).isEmpty());

        // Card 1 is answered Yes; the grant must carry that card, SC2, and the first user's
        // mobile.
        cards.findViewHolderForAdapterPosition(1).itemView.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idleUntil(() -> "Scratch Card Granted.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, server.customers.grants.get(shop.shopId).size());
        assertEquals("SC2", server.customers.grants.get(shop.shopId).get(0).scratchCard.scId);
        assertEquals("9000000021", server.customers.grants.get(shop.shopId).get(0).mobileNo);
    }

    @Test
    public void scratchCardIsGrantedToAUserWithoutAddress() {
        // TR2001 is the first listed user, the one whose grant button openScratchCards presses.
        server.customers.users.get("TR2001").userAddress = null;
        ScratchCardGrantActivity screen = openScratchCards();
        ((RecyclerView) screen.findViewById(R.id.userGrSCListRecycler)).findViewHolderForAdapterPosition(0).itemView.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idleUntil(() -> "Scratch Card Granted.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("TR2001", server.customers.grants.get(shop.shopId).get(0).trillId);
    }

    @Test
    public void staffAccessIsListedAndAllSelected() {
        // A second shop for the same mobile gives the staff access list two rows.
        TestSupport.addShop(server, TestSupport.MOBILE, "S2", "Second shop");
        MainActivity main = TestSupport.launchMain(shop);
        shadowOf(main).clickMenuItem(R.id.menu_staff_access);
        // Picks the first staff member offered by the dialog.
        TestSupport.pickDialogItem(0);
        StaffAccessActivity screen = Robolectric.buildActivity(StaffAccessActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        RecyclerView list = screen.findViewById(R.id.staffAccessListRecycler);
        TestSupport.idleUntil(() -> list.findViewHolderForAdapterPosition(1) != null);
        // S1 starts checked and S2 unchecked, following the staff member's current access.
        assertTrue(((CheckBox) row(list, 0, R.id.staffAccessShopCheck)).isChecked());
        assertTrue(!((CheckBox) row(list, 1, R.id.staffAccessShopCheck)).isChecked());

        // The options menu is built into a standalone MenuBuilder so that its select-all checkbox
        // can be clicked directly.
        MenuBuilder menu = new MenuBuilder(screen);
        screen.onCreateOptionsMenu(menu);
        ((CheckBox) menu.findItem(R.id.staff_access_select_all).getActionView()).performClick();
        screen.findViewById(R.id.staffAccessSubmitButton).performClick();
        // The screen finishes only after a successful submit, so isFinishing marks the server's
        // reply.
        TestSupport.idleUntil(screen::isFinishing);
        assertEquals("Access updated for Ravi.", ShadowToast.getTextOfLatestToast());
        // After select all, staff ST1 (Ravi) has access to both shops.
        assertEquals(Set.of("S1", "S2"), server.staff.access.get("ST1"));
    }

    @Test
    public void emptyAccessListIsNotSubmitted() {
        // With no authorised shops, the access list loads empty.
        server.db.authZShops.clear();
        Intent intent = new Intent(TestSupport.context(), StaffAccessActivity.class);
        intent.putExtra("userAuthZShop", shop);
        // The Intent is built by hand with the extras the screen reads, skipping the menu and the
        // staff dialog.
        intent.putExtra("staffObject", server.staff.staffOf(shop.shopId).get(1));
        StaffAccessActivity screen = Robolectric.buildActivity(StaffAccessActivity.class, intent).setup().get();
        // staffAccessLabel becoming visible marks the end of the empty load.
        TestSupport.idleUntil(() -> screen.findViewById(R.id.staffAccessLabel).getVisibility() == View.VISIBLE);
        screen.findViewById(R.id.staffAccessSubmitButton).performClick();
        assertEquals("No shop access to update.", ShadowToast.getTextOfLatestToast());
        // The screen stays open, because only a successful submit finishes it.
        assertTrue(!screen.isFinishing());
    }

    /** The "User groups" menu item, its first group picked: the group's users listed. */
    private UserGroupListActivity openGroup() {
        MainActivity main = TestSupport.launchMain(shop);
        shadowOf(main).clickMenuItem(R.id.menu_user_groups);
        TestSupport.pickDialogItem(0);
        UserGroupListActivity screen = Robolectric.buildActivity(UserGroupListActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        RecyclerView list = screen.findViewById(R.id.userGroupListRecycler);
        // Waits for position 1 so that both rows the tests use are bound.
        TestSupport.idleUntil(() -> list.findViewHolderForAdapterPosition(1) != null);
        return screen;
    }

    /** The first user's grant action: that user's scratch card screen with the group's cards listed. */
    private ScratchCardGrantActivity openScratchCards() {
        UserGroupListActivity groupScreen = openGroup();
        // The grant button on the first user's row starts the scratch card screen for that user.
        row(groupScreen.findViewById(R.id.userGroupListRecycler), 0, R.id.user_ana_grp_grant_sc).performClick();
        Intent started = shadowOf(groupScreen).getNextStartedActivity();
        ScratchCardGrantActivity screen = Robolectric.buildActivity(ScratchCardGrantActivity.class, started).setup().get();
        RecyclerView cards = screen.findViewById(R.id.userGrSCListRecycler);
        // Waits for the second card so that both cards the tests click are bound.
        TestSupport.idleUntil(() -> cards.findViewHolderForAdapterPosition(1) != null);
        return screen;
    }

    private static EditText editText(View view) {
        // Searches depth-first and returns the first EditText in child order, or null if the tree
        // has none.
        if (view instanceof EditText) {
            return (EditText) view;
        }
        // A view that is not a group ends the loop at once.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = editText(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static View row(RecyclerView list, int position, int viewId) {
        // Throws a NullPointerException if the row is not bound yet, so callers wait for the
        // holder first.
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(viewId);
    }

    private static String rowText(RecyclerView list, int position, int viewId) {
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        // An unbound row reads as an empty string, so this can be polled inside idleUntil.
        return holder == null ? "" : ((TextView) holder.itemView.findViewById(viewId)).getText().toString();
    }
}
