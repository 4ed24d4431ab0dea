/*
 * Exercises MainActivity's "Promotions" section against an in-process TretServer, logged in as
 * TestSupport.MOBILE with shop S1 seeded. Tests open the section, click a create, update or push
 * control, and reach the form that appears in fragment_container_other through other(). They fill
 * that form with submit or text, then wait on either the list's adapter count or the server's
 * promo store (current, promos, pushes). Image tests answer the gallery and cropper activity
 * requests by hand through Robolectric shadows. pictureUri writes a real PNG and serves its bytes
 * through the shadow content resolver.
 */
package com.tt.tr.tret.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.tt.tr.tret.R;
import com.tt.tr.tret.TestSupport;
import com.tt.tr.tret.model.promo.ShopPromo;
import com.tt.tr.tret.model.promo.ShopPushPromoNTS;
import com.tt.tr.tret.model.shop.UserAuthZShop;
import com.tt.tr.tret.server.Db;
import com.tt.tr.tret.server.TretServer;
import com.tt.tr.tret.ui.activities.MainActivity;
import com.yalantis.ucrop.UCropActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

/** Promotions (list, create, update, deactivate) and pushing a promo as NTS, from MainActivity's promo section. */
@RunWith(RobolectricTestRunner.class)
public class PromoFragmentTest {
    private TretServer server;
    private UserAuthZShop shop;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        TestSupport.login(TestSupport.MOBILE);
        // The shop is kept so that most tests launch with it selected;
        // noShopShowsTheLabelUntilAShopIsChosen launches with null instead.
        shop = TestSupport.addShop(server, TestSupport.MOBILE, "S1", "First shop");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void textPromoIsCreatedUpdatedAndDeactivated() {
        MainActivity activity = TestSupport.launchMain(shop);
        PromoFragment promoFragment = openPromoSection(activity);
        promoFragment.getView().findViewById(R.id.createTextPromo).performClick();
        Fragment form = other(activity);
        submit(form, "Diwali sale", "20% off on sweets");
        // Waits on the adapter count, then checks that the server recorded the new promo with type
        // "PromoText".
        TestSupport.idleUntil(() -> rows(promoFragment) == 1);
        assertEquals("PromoText", server.promos.current("S1").get(0).promoType);

        // The same row's update button reopens the form on the existing promo; the check on
        // current("S1").get(0) shows the edit replaced its content rather than adding a promo.
        row(promoFragment, 0).findViewById(R.id.promoItemUpdate).performClick();
        submit(other(activity), "Diwali mega sale", "30% off on sweets");
        TestSupport.idleUntil(() -> "Diwali mega sale".equals(rowText(promoFragment, R.id.promoItemName)));
        assertEquals("30% off on sweets", server.promos.current("S1").get(0).promoContent);

        row(promoFragment, 0).findViewById(R.id.promoItemUpdate).performClick();
        Toolbar toolbar = other(activity).getView().findViewById(R.id.toolbarCreatePromo);
        // Removal is a menu action on the edit form's toolbar; the dialog it raises is then
        // confirmed with its positive button.
        toolbar.getMenu().performIdentifierAction(R.id.action_remove_promo, 0);
        TestSupport.idle(50);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Both conditions are needed: the list must be empty and the form must have left
        // fragment_container_other.
        TestSupport.idleUntil(() -> rows(promoFragment) == 0 && other(activity) == null);
        assertTrue(server.promos.current("S1").isEmpty());
        // current("S1") no longer lists the promo while the raw promos list still holds it with
        // deactivate set, so removal here deactivates instead of deleting.
        assertTrue(server.promos.promos.get("S1").get(0).deactivate);
        assertEquals(View.VISIBLE, promoFragment.getView().findViewById(R.id.promoEmptyLabel).getVisibility());
    }

    @Test
    public void emptyTitleIsRefused() {
        MainActivity activity = TestSupport.launchMain(shop);
        openPromoSection(activity).getView().findViewById(R.id.createTextPromo).performClick();
        Fragment form = other(activity);
        submit(form, "", "Some text");
        // A fixed idle is used because a refusal changes no state that could be polled; the error
        // sits on the EditText inside the TextInputLayout.
        TestSupport.idle(200);
        TextInputLayout title = form.getView().findViewById(R.id.promo_title_edit);
        assertEquals("Promo Title cannot be Empty.", String.valueOf(title.getEditText().getError()));
        // Checks the raw store rather than current(), so any promo written at all would fail the
        // test.
        assertTrue(Db.listOf(server.promos.promos, "S1").isEmpty());
    }

    @Test
    public void imagePromoUploadsTheCroppedImageAndKeepsItsUrl() throws Exception {
        // Grants storage permission on the application before launch, so the image pick path runs
        // with it already held.
        shadowOf(activityApp()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity activity = TestSupport.launchMain(shop);
        openPromoSection(activity).getView().findViewById(R.id.createImagePromo).performClick();
        Fragment form = other(activity);

        form.getView().findViewById(R.id.promoImageSelect).performClick();
        // Item 1 of the source dialog leads to the gallery request captured next; ShopFragmentTest
        // uses item 0 for the camera.
        TestSupport.pickDialogItem(1);
        ShadowActivity.IntentForResult gallery = shadowOf(activity).getNextStartedActivityForResult();
        // The gallery's answer carries the content Uri from pictureUri, which the fragment then
        // hands on to the cropper request captured below.
        shadowOf(activity).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(pictureUri()));
        TestSupport.idle(50);
        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        // A real UCropActivity is built from the crop intent; after create, its shadow holds a
        // result code and intent that are passed back as the cropper's answer.
        UCropActivity cropper = Robolectric.buildActivity(UCropActivity.class, crop.intent).create().get();
        shadowOf(activity).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        TestSupport.idle(50);

        submit(form, "New arrivals", "Fresh stock");
        TestSupport.idleUntil(() -> !server.promos.current("S1").isEmpty());
        ShopPromo created = server.promos.current("S1").get(0);
        assertEquals("PromoImage", created.promoType);
        // The stored URL is server.url() + "images/" + name, so stripping that prefix leaves the
        // key under which the server kept the upload.
        String name = created.promoImageUrl.substring((server.url() + "images/").length());
        assertTrue(server.images.containsKey(name));
        assertTrue(name.contains("ORG-S1_S1_Promo"));
    }

    @Test
    public void imagePromoWithoutImageIsRefused() {
        MainActivity activity = TestSupport.launchMain(shop);
        openPromoSection(activity).getView().findViewById(R.id.createImagePromo).performClick();
        submit(other(activity), "New arrivals", "Fresh stock");
        TestSupport.idle(200);
        // Without a picked image the form refuses with a toast, and the raw store stays empty.
        assertEquals("Please upload the promo Image to create Promo!", ShadowToast.getTextOfLatestToast());
        assertTrue(Db.listOf(server.promos.promos, "S1").isEmpty());
    }

    @Test
    public void noShopShowsTheLabelUntilAShopIsChosen() {
        seedPromo("S1", "Weekend offer");
        MainActivity activity = TestSupport.launchMain(null);
        PromoFragment promoFragment = openPromoSection(activity);
        // With no shop chosen, the section shows noShopLabel and hides the create actions.
        assertEquals(View.VISIBLE, promoFragment.getView().findViewById(R.id.noShopLabel).getVisibility());
        assertEquals(View.GONE, promoFragment.getView().findViewById(R.id.promoCreateActions).getVisibility());

        // The menu opens the shop chooser; item 0 is S1, the only shop, whose seeded promo then
        // loads.
        shadowOf(activity).clickMenuItem(R.id.menu_choose_shop);
        TestSupport.pickDialogItem(0);
        TestSupport.idleUntil(() -> rows(promoFragment) == 1);
        assertEquals(View.GONE, promoFragment.getView().findViewById(R.id.noShopLabel).getVisibility());
        assertEquals("Weekend offer", rowText(promoFragment, R.id.promoItemName));
    }

    @Test
    public void promoIsPushedAsNtsWithTheTypedTexts() {
        seedPromo("S1", "Weekend offer");
        MainActivity activity = TestSupport.launchMain(shop);
        PromoFragment promoFragment = openPromoSection(activity);
        TestSupport.idleUntil(() -> rows(promoFragment) == 1);
        row(promoFragment, 0).findViewById(R.id.promoItemPush).performClick();
        View nts = other(activity).getView();
        text(nts, R.id.nts_prepare_name, "Weekend offer today");
        text(nts, R.id.nts_prepare_content, "Come by before 6 pm");
        // The custom visibility distance typed as "2.5" is what the push records as maxDistance.
        text(nts, R.id.nts_prepare_custom_visiDist, "2.5");
        nts.findViewById(R.id.ntsPrepareSendButton).performClick();
        // Waits for the push to reach the server and for the NTS form to close.
        TestSupport.idleUntil(() -> server.promos.pushes.size() == 1 && other(activity) == null);
        ShopPushPromoNTS push = server.promos.pushes.get(0);
        assertEquals("Weekend offer today", push.shopPromo.promoName);
        assertEquals("Come by before 6 pm", push.shopPromo.promoContent);
        // shopId and mobileNo are not typed in the form; they come from the selected shop and the
        // logged-in user.
        assertEquals("S1", push.shopId);
        assertEquals(2.5, push.maxDistance, 0);
        assertEquals(TestSupport.MOBILE, push.mobileNo);
    }

    @Test
    public void ntsWithEmptyTitleIsRefused() {
        seedPromo("S1", "Weekend offer");
        MainActivity activity = TestSupport.launchMain(shop);
        PromoFragment promoFragment = openPromoSection(activity);
        TestSupport.idleUntil(() -> rows(promoFragment) == 1);
        row(promoFragment, 0).findViewById(R.id.promoItemPush).performClick();
        View nts = other(activity).getView();
        text(nts, R.id.nts_prepare_name, "");
        nts.findViewById(R.id.ntsPrepareSendButton).performClick();
        TestSupport.idle(200);
        assertEquals("Please enter NTS Title.", String.valueOf(((TextInputLayout) nts.findViewById(R.id.nts_prepare_name)).getError()));
        assertTrue(server.promos.pushes.isEmpty());
    }

    @Test
    public void userIndexUpdateShowsTheServersAnswer() {
        seedPromo("S1", "Weekend offer");
        MainActivity activity = TestSupport.launchMain(shop);
        PromoFragment promoFragment = openPromoSection(activity);
        TestSupport.idleUntil(() -> rows(promoFragment) == 1);
        row(promoFragment, 0).findViewById(R.id.promoItemPush).performClick();
        Toolbar toolbar = other(activity).getView().findViewById(R.id.toolbarNtsPrepare);
        // action_update_nts_index asks the server to update its user index, and the toast shows
        // the server's answer, here a count of 1 user.
        toolbar.getMenu().performIdentifierAction(R.id.action_update_nts_index, 0);
        TestSupport.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("User index updated: 1 users", ShadowToast.getTextOfLatestToast());
    }

    private static android.app.Application activityApp() {
        // TestSupport.context() is cast to Application so that its shadow can grant permissions.
        return (android.app.Application) TestSupport.context();
    }

    /**
     * Puts a text promo straight into the server's raw store, bypassing the app, so the section's
     * first load shows one row; retOrgId follows the "ORG-" + shopId form.
     */
    private void seedPromo(String shopId, String name) {
        ShopPromo promo = new ShopPromo();
        promo.promoId = "PR-seed";
        promo.promoName = name;
        promo.promoContent = "All day";
        promo.promoType = "PromoText";
        promo.promoImageUrl = "";
        promo.shopId = shopId;
        promo.retOrgId = "ORG-" + shopId;
        Db.listOf(server.promos.promos, shopId).add(promo);
    }

    private static PromoFragment openPromoSection(MainActivity activity) {
        return (PromoFragment) TestSupport.showSection(activity, "Promotions");
    }

    /** The add/edit screen on top, or null. */
    private static Fragment other(MainActivity activity) {
        // The 50 ms idle lets a pending fragment transaction settle before the lookup; a null
        // result once the form is gone is what several waits test for.
        TestSupport.idle(50);
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container_other);
    }

    private static void submit(Fragment form, String title, String content) {
        // Both fields are set before the click, so validation sees the typed values; an empty
        // title is passed through unchanged to test refusal.
        text(form.getView(), R.id.promo_title_edit, title);
        text(form.getView(), R.id.promo_descp_edit, content);
        form.getView().findViewById(R.id.promo_create_button).performClick();
    }

    private static void text(View root, int layoutId, String value) {
        ((TextInputLayout) root.findViewById(layoutId)).getEditText().setText(value);
    }

    private static int rows(PromoFragment promoFragment) {
        // Counts adapter items rather than laid-out children, so it is correct even before the
        // RecyclerView has laid out any rows.
        return ((RecyclerView) promoFragment.getView().findViewById(R.id.promoRecyclerView)).getAdapter().getItemCount();
    }

    private static View row(PromoFragment promoFragment, int position) {
        return TestSupport.row(promoFragment.getView().findViewById(R.id.promoRecyclerView), position);
    }

    private static String rowText(PromoFragment promoFragment, int id) {
        // Returns null rather than throwing while the list is still empty, so it can be polled
        // inside idleUntil.
        return rows(promoFragment) == 0 ? null : ((TextView) row(promoFragment, 0).findViewById(id)).getText().toString();
    }

    /** A small picture offered the way a gallery offers one: a content Uri with a display name. */
    private static Uri pictureUri() throws Exception {
        // The 64 x 64 ARGB PNG is written under the app's external pictures directory in "camera",
        // and FileProvider maps that file to a content Uri with the file_provider_key authority.
        File dir = new File(TestSupport.context().getExternalFilesDir(Environment.DIRECTORY_PICTURES), "camera");
        dir.mkdirs();
        File file = new File(dir, "shelf.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Uri uri = FileProvider.getUriForFile(TestSupport.context(), TestSupport.context().getString(R.string.file_provider_key), file);
        // The provider answers the display name; the bytes are served directly (no file descriptors under the JVM).
        shadowOf(TestSupport.context().getContentResolver()).registerInputStreamSupplier(uri, () -> {
            try {
                // Each call opens a fresh stream, so the file can be read more than once; the
                // IOException is wrapped because the supplier cannot throw checked exceptions.
                return new FileInputStream(file);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        });
        return uri;
    }
}
