package com.tt.tr.tret.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputLayout;
import com.tt.tr.tret.R;
import com.tt.tr.tret.TestSupport;
import com.tt.tr.tret.model.shop.Shop;
import com.tt.tr.tret.model.shop.UserAuthZShop;
import com.tt.tr.tret.server.Db;
import com.tt.tr.tret.server.TretServer;
import com.tt.tr.tret.ui.MainActivityTest;
import com.tt.tr.tret.ui.activities.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The "my_shop" section and NewShopCreateFragment, reached from MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class ShopFragmentTest {
    private TretServer server;
    private MainActivity activity;
    private Fragment shopSection;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        TestSupport.login(TestSupport.MOBILE);
        UserAuthZShop s1 = TestSupport.addShop(server, TestSupport.MOBILE, "S1", "First shop");
        activity = TestSupport.launchMain(s1);
        shopSection = TestSupport.showSection(activity, "My Shop");
        TextView name = shopSection.getView().findViewById(R.id.shopDetailName);
        TestSupport.idleUntil(() -> name.getText().toString().equals("First shop"));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void updateNameAndTagLine() {
        View form = open(R.id.shopUpdateButton);
        type(form, R.id.shop_profile_shopName, "Corner Store");
        type(form, R.id.shop_profile_tagLine, "Open late");
        form.findViewById(R.id.shopSubmitButton).performClick();
        pressDone();

        assertEquals("Corner Store", server.db.shops.get("S1").shopName);
        assertEquals("Open late", server.db.shops.get("S1").tagLine);
        TextView name = shopSection.getView().findViewById(R.id.shopDetailName);
        TestSupport.idleUntil(() -> name.getText().toString().equals("Corner Store"));
        assertEquals("Open late", ((TextView) shopSection.getView().findViewById(R.id.shopDetailTagLine)).getText().toString());
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void createdShopJoinsTheChooser() {
        View form = fillCreateForm();
        ((Spinner) form.findViewById(R.id.shop_marker_spinner)).setSelection(1);
        form.findViewById(R.id.location_pick_text).performClick();
        TestSupport.idle(50);
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().putExtra("latitude", 26.1).putExtra("longitude", 74.6));
        TestSupport.idle(50);
        assertEquals("26.1,74.6", ((TextView) form.findViewById(R.id.picked_location_field)).getText().toString());
        form.findViewById(R.id.shopSubmitButton).performClick();
        pressDone();

        List<UserAuthZShop> authZ = Db.listOf(server.db.authZShops, TestSupport.MOBILE);
        assertEquals(2, authZ.size());
        Shop created = server.db.shops.get(authZ.get(1).shopId);
        assertEquals("Grocery", created.shopType);
        assertEquals(26.1, created.shopLocation.lat, 0);
        assertEquals(74.6, created.shopLocation.lon, 0);
        ListView chooser = MainActivityTest.openChooser(activity);
        assertEquals(2, chooser.getCount());
        assertEquals("New Mart", chooser.getAdapter().getItem(1).toString());
    }

    @Test
    public void markerPlaceholderIsRefused() {
        View form = fillCreateForm();
        form.findViewById(R.id.shopSubmitButton).performClick();
        TestSupport.idle(100);
        assertEquals("Please select Shop Marker", ShadowToast.getTextOfLatestToast());
        assertEquals(1, server.db.shops.size());
    }

    private View fillCreateForm() {
        View form = open(R.id.shopCreateButton);
        type(form, R.id.shop_profile_shopName, "New Mart");
        type(form, R.id.shop_profile_shopAddress, "2 Station Road");
        type(form, R.id.shop_profile_shopPincode, "311001");
        type(form, R.id.shop_profile_tagLine, "All you need");
        ((CheckBox) form.findViewById(R.id.homeDeliveryCheck)).setChecked(true);
        return form;
    }

    private View open(int button) {
        shopSection.getView().findViewById(button).performClick();
        TestSupport.idle(50);
        return activity.getSupportFragmentManager().findFragmentByTag(NewShopCreateFragment.TAG).getView();
    }

    private static void type(View form, int layout, String text) {
        ((TextInputLayout) form.findViewById(layout)).getEditText().setText(text);
    }

    /** Waits for the success dialog and presses its "Done". */
    private void pressDone() {
        TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick());
        TestSupport.idle(100);
    }
}
