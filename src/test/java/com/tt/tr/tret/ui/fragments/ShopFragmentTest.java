/*
 * Covers the "My Shop" section and the NewShopCreateFragment form it opens, for one logged-in user
 * owning shop S1. setUp waits until the section shows "First shop", and open() clicks a section
 * button and returns the form found by its TAG. Tests fill the form with type() and answer the
 * location picker, camera and cropper requests through Robolectric's ShadowActivity. They confirm
 * the success dialog with pressDone, then check the server's db and the refreshed section.
 * takePhoto writes a real JPEG where the camera was told to save, so the cropper has bytes to
 * read.
 */
package com.tt.tr.tret.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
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
import com.yalantis.ucrop.UCropActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.List;

import javax.imageio.ImageIO;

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
        // Waiting on the loaded name makes every test start from a section already showing S1's
        // details.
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
        // The server is checked only after the success dialog has been confirmed.
        pressDone();

        assertEquals("Corner Store", server.db.shops.get("S1").shopName);
        assertEquals("Open late", server.db.shops.get("S1").tagLine);
        TextView name = shopSection.getView().findViewById(R.id.shopDetailName);
        TestSupport.idleUntil(() -> name.getText().toString().equals("Corner Store"));
        assertEquals("Open late", ((TextView) shopSection.getView().findViewById(R.id.shopDetailTagLine)).getText().toString());
        // A back stack count of 0 shows the form was popped after Done.
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void createdShopJoinsTheChooser() {
        View form = fillCreateForm();
        ((Spinner) form.findViewById(R.id.shop_marker_spinner)).setSelection(1);
        form.findViewById(R.id.location_pick_text).performClick();
        TestSupport.idle(50);
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        // The location picker answers with latitude and longitude extras, which the form shows as
        // "lat,lon", here "26.1,74.6".
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().putExtra("latitude", 26.1).putExtra("longitude", 74.6));
        TestSupport.idle(50);
        assertEquals("26.1,74.6", ((TextView) form.findViewById(R.id.picked_location_field)).getText().toString());
        form.findViewById(R.id.shopSubmitButton).performClick();
        pressDone();

        List<UserAuthZShop> authZ = Db.listOf(server.db.authZShops, TestSupport.MOBILE);
        // The user now holds two authorisations, S1 and the new shop at index 1, whose shopId
        // leads to the created Shop.
        assertEquals(2, authZ.size());
        Shop created = server.db.shops.get(authZ.get(1).shopId);
        assertEquals("Grocery", created.shopType);
        assertEquals(26.1, created.shopLocation.lat, 0);
        assertEquals(74.6, created.shopLocation.lon, 0);
        ListView chooser = MainActivityTest.openChooser(activity);
        // The chooser lists both shops, with the new one second.
        assertEquals(2, chooser.getCount());
        assertEquals("New Mart", chooser.getAdapter().getItem(1).toString());
    }

    @Test
    public void markerPlaceholderIsRefused() {
        View form = fillCreateForm();
        form.findViewById(R.id.shopSubmitButton).performClick();
        TestSupport.idle(100);
        assertEquals("Please select Shop Marker", ShadowToast.getTextOfLatestToast());
        // A size of 1 means only the seeded S1 exists, so nothing was created.
        assertEquals(1, server.db.shops.size());
    }

    @Test
    public void failedImageUploadIsReportedAndSavesNothing() throws Exception {
        View form = open(R.id.shopUpdateButton);
        // A null data intent is passed because a camera told to write to EXTRA_OUTPUT returns no
        // data; the fragment then starts the cropper on that output.
        shadowOf(activity).receiveResult(takePhoto(form).intent, Activity.RESULT_OK, null);
        TestSupport.idle(100);
        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        UCropActivity cropper = Robolectric.buildActivity(UCropActivity.class, crop.intent).create().get();
        shadowOf(activity).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        TestSupport.idle(100);
        // Set only after the crop is done and just before submit, so the upload made on submit
        // meets status 500.
        server.uploadErrorStatus = 500;
        type(form, R.id.shop_profile_shopName, "Corner Store");
        form.findViewById(R.id.shopSubmitButton).performClick();

        TestSupport.idleUntil(() -> ShadowToast.showedToast("Failed to Upload Image please try again!"));
        // The name change is not saved, because submission stopped at the failed image upload.
        assertEquals("First shop", server.db.shops.get("S1").shopName);
    }

    @Test
    public void cameraPhotoOutlivesTheScreenBeingRecreated() throws Exception {
        ShadowActivity.IntentForResult camera = takePhoto(open(R.id.shopUpdateButton));
        // Reads the shadow's private "controller" field to recreate this same activity, as a
        // configuration change would.
        ActivityController<MainActivity> controller = ReflectionHelpers.getField(shadowOf(activity), "controller");
        MainActivity recreated = controller.recreate().get();
        // The camera result is delivered straight to the recreated activity by its request code,
        // because the request was started from the destroyed instance.
        shadowOf(recreated).callOnActivityResult(camera.requestCode, Activity.RESULT_OK, null);
        TestSupport.idle(100);

        ShadowActivity.IntentForResult crop = shadowOf(recreated).getNextStartedActivityForResult();
        assertNotNull("the photo goes on to the cropper", crop);
        // The cropper's source must be the Uri the camera was told to write to, which shows the
        // photo location survived recreation.
        assertEquals(camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT), crop.intent.getParcelableExtra("ucrop.source_uri"));
    }

    /** The image FAB → camera, with a photo written where the camera was told; answers the camera's request. */
    private ShadowActivity.IntentForResult takePhoto(View form) throws Exception {
        // Camera permission is granted first, so the FAB's dialog leads straight to the camera
        // request.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        form.findViewById(R.id.newShopCreateImageFabSelect).performClick();
        TestSupport.pickDialogItem(0);
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The file takes the output Uri's last path segment inside the "camera" directory under
        // external pictures; a 40 x 30 RGB JPEG is written there.
        File photo = new File(new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "camera"), output.getLastPathSegment());
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        // Robolectric on Java 17 cannot open the provider's file descriptor; the stream is served directly.
        shadowOf(activity.getContentResolver()).registerInputStreamSupplier(output, () -> {
            try {
                return new FileInputStream(photo);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        });
        return camera;
    }

    /**
     * Fills every text field and ticks home delivery, but leaves the marker spinner at its
     * placeholder; callers either choose a marker or test the refusal.
     */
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
        // Both the create and the update buttons open the form under NewShopCreateFragment.TAG.
        return activity.getSupportFragmentManager().findFragmentByTag(NewShopCreateFragment.TAG).getView();
    }

    private static void type(View form, int layout, String text) {
        ((TextInputLayout) form.findViewById(layout)).getEditText().setText(text);
    }

    /** Waits for the success dialog and presses its "Done". */
    private void pressDone() {
        // Polls until the newest dialog is a showing AlertDialog, since an earlier dialog such as
        // the image source picker may still be the latest one.
        TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // performClick returns true only when a click listener is attached, so the assert also
        // checks that the Done button is wired.
        assertTrue(dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick());
        TestSupport.idle(100);
    }
}
