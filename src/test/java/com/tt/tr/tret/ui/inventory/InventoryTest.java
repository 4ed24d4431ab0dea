/*
 * Robolectric tests that drive the inventory section of MainActivity against the TretServer that
 * InventoryTestBase starts for each test. Categories and SKUs are first posted through the API.
 * The section is then launched with the shop chosen, and its RecyclerView rows are clicked and its
 * forms filled in. Each result is checked twice: in the list's rows and in the server's own data
 * through categories() and skus(). After a click, each step waits with TestSupport.idleUntil or
 * idle, because loads and saves finish asynchronously.
 */
package com.tt.tr.tret.ui.inventory;

import static com.tt.tr.tret.TestSupport.pickDialogItem;
import static com.tt.tr.tret.TestSupport.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.tt.tr.tret.R;
import com.tt.tr.tret.TestSupport;
import com.tt.tr.tret.model.inventory.ShopSKUItem;
import com.yalantis.ucrop.UCropActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

import javax.imageio.ImageIO;

/** The category list, adding/updating/deleting a category, adding/updating/updating-all/deleting a SKU with its image. */
@RunWith(RobolectricTestRunner.class)
public class InventoryTest extends InventoryTestBase {

    /**
     * The list is expected to order categories by seqNo, not by the order they were added, and to
     * insert a category's SKU rows below it when it is tapped.
     */
    @Test
    public void listsCategoriesInSeqNoOrderAndExpandsOne() throws Exception {
        // Added with seqNo "2" before "Fruits" with "1", so the assertion below fails if the list
        // kept insertion order.
        addCategory("Vegetables", "2");
        addCategory("Fruits", "1");
        // addSku stores price "100" with discPrice "90", so the row is expected to show the
        // discounted price as the selling price.
        addSku("Fruits", "Apple", "90");
        RecyclerView list = launchInventory(2);
        assertEquals(java.util.List.of("Fruits", "Vegetables"), texts(list, R.id.productCatTitleChild));

        // Tapping Fruits expands it: its one SKU comes after it, so the row count becomes 2 + 1 =
        // 3 and Apple sits at position 1.
        row(list, 0).performClick();
        TestSupport.idleUntil(() -> list.getAdapter().getItemCount() == 3);
        View sku = row(list, 1);
        assertEquals("Apple", text(sku, R.id.fragmentInventoryName));
        assertEquals("Selling Price: " + main.getString(R.string.Rs) + "90", text(sku, R.id.fragmentInventoryDiscPrice));
    }

    /**
     * Expanding a row must still work when that row's view holder has been recycled before the SKU
     * answer arrives, so the answer has to reach the adapter's data and not a stale holder.
     */
    @Test
    public void aCategoryScrolledAwayWhileItsSkusLoadGetsThem() throws Exception {
        // Twenty categories are enough to overflow a list that is 200 px high.
        for (int i = 0; i < 20; i++) {
            addCategory("C" + i, "" + i);
        }
        addSku("C0", "Apple", "90");
        RecyclerView list = launchInventory(20);
        // This starts the SKU load for C0; the layout and scrolling below happen before idleUntil
        // lets the answer arrive.
        row(list, 0).performClick();
        // Before the answer the list is short and scrolled to its end: the tapped row's holder is recycled.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        // A viewport of 1080 by 200 holds only a few rows, so scrolling by 5000 moves C0 well off
        // screen and frees its holder.
        list.layout(0, 0, 1080, 200);
        list.scrollBy(0, 5000);
        // Twenty categories plus C0's one SKU make 21 rows.
        TestSupport.idleUntil(() -> list.getAdapter().getItemCount() == 21);
        // Scrolling back rebinds row 0 from the adapter's current data, which is what the next two
        // asserts check.
        list.scrollToPosition(0);
        assertEquals("C0", text(row(list, 0), R.id.productCatTitleChild));
        assertEquals("Apple", text(row(list, 1), R.id.fragmentInventoryName));
    }

    /**
     * With no shop chosen, the section shows its no-shop label and never asks the server.
     */
    @Test
    public void noShopShowsTheLabelAndAsksNothing() throws Exception {
        // This category means any request would have filled the list, so the zero row count at the
        // end shows that no request was made.
        addCategory("Fruits", "1");
        main = TestSupport.launchMain(null);
        View section = TestSupport.showSection(main, "Inventory").requireView();
        // A fixed wait gives a request, had one been started, time to answer before the visibility
        // checks.
        TestSupport.idle(300);
        assertEquals(View.VISIBLE, section.findViewById(R.id.noShopLabel).getVisibility());
        assertEquals(View.GONE, section.findViewById(R.id.add_sku).getVisibility());
        // A request would have answered with an empty list (label) or an error (reload button).
        assertEquals(View.GONE, section.findViewById(R.id.inventoryLabel).getVisibility());
        assertEquals(View.GONE, section.findViewById(R.id.reloadInventoryList).getVisibility());
        RecyclerView list = section.findViewById(R.id.fragmentInventoryRecyclerView);
        assertEquals(0, list.getAdapter().getItemCount());
    }

    /**
     * The category form rejects an empty name and a colour without '#', then adds, renames and
     * deletes through the same form.
     */
    @Test
    public void addsUpdatesAndDeletesACategory() throws Exception {
        RecyclerView list = launchInventory(0);
        // add_sku is looked up from the content root because it belongs to the section, not to the
        // form screen.
        click(main.findViewById(android.R.id.content), R.id.add_sku);
        EditText name = screen().findViewById(R.id.inventoryCatTitleAddUpdateNameCatText);
        EditText colour = screen().findViewById(R.id.inventoryCatColorAddUpdateNameCatText);
        click(screen(), R.id.categoryAddUpdateButton);
        assertEquals("Category Name required.", name.getError().toString());
        name.setText("Dairy");
        // "12ab" lacks the leading '#', so the colour check fails even though the name is now
        // valid.
        colour.setText("12ab");
        click(screen(), R.id.categoryAddUpdateButton);
        assertEquals("Must be a HEX code or empty!", colour.getError().toString());
        // Neither rejected attempt reached the server.
        assertTrue(categories().isEmpty());

        colour.setText("#12ab34");
        // The form's title field becomes catDispName and this field becomes cat, as the asserts
        // below show ("Dairy" and "dairy").
        type(screen(), R.id.inventoryCatAddUpdateNameCatText, "dairy");
        click(screen(), R.id.categoryAddUpdateButton);
        TestSupport.idleUntil(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("Dairy", text(row(list, 0), R.id.productCatTitleChild));
        assertEquals("#12ab34", categories().get(0).catColor);
        assertEquals("dairy", categories().get(0).cat);

        // The row's edit button reopens the same form filled with the category, so changing the
        // title only renames it.
        click(row(list, 0), R.id.update_sku_cat);
        type(screen(), R.id.inventoryCatTitleAddUpdateNameCatText, "Dairy fresh");
        click(screen(), R.id.categoryAddUpdateButton);
        TestSupport.idleUntil(() -> "Dairy fresh".equals(text(row(list, 0), R.id.productCatTitleChild)));
        assertEquals("Dairy fresh", categories().get(0).catDispName);

        click(row(list, 0), R.id.update_sku_cat);
        Toolbar toolbar = screen().findViewById(R.id.toolbarCatAddUpdate);
        // Removal is a toolbar menu action that asks for confirmation before deleting.
        toolbar.getMenu().performIdentifierAction(R.id.action_remove_cat, 0);
        confirmDialog();
        TestSupport.idleUntil(() -> list.getAdapter().getItemCount() == 0);
        assertTrue(categories().isEmpty());
    }

    /**
     * Covers the SKU form's checks, an add with a camera photo, an update, an update in all shops,
     * and a delete.
     */
    @Test
    public void addsASkuWithItsImageThenUpdatesAndDeletesIt() throws Exception {
        addCategory("Fruits", "1");
        RecyclerView list = launchInventory(1);
        // The add button on the Fruits row opens the SKU form for that category, which is why the
        // stored SKU's cat is "Fruits".
        click(row(list, 0), R.id.add_sku_cat);
        // Validation stops at the first missing field: the name is checked first, then the M.R.P.
        // price on the next try.
        click(screen(), R.id.inventoryAddButton);
        assertEquals("Please set Product name!", ((EditText) screen().findViewById(R.id.inventoryUpdateNameText)).getError().toString());
        type(screen(), R.id.inventoryUpdateNameText, "Apple");
        click(screen(), R.id.inventoryAddButton);
        assertEquals("Please set M.R.P. Price!", ((EditText) screen().findViewById(R.id.inventoryUpdatePriceText)).getError().toString());
        type(screen(), R.id.inventoryUpdatePriceText, "120");
        type(screen(), R.id.inventoryUpdateDiscPriceText, "100");
        takeAndCropPhoto();
        click(screen(), R.id.inventoryAddButton);
        TestSupport.idleUntil(() -> !skus().isEmpty());
        ShopSKUItem added = skus().get(0);
        assertEquals("Fruits", added.cat);
        assertEquals("120", added.price);
        // The photo was uploaded to the server, which gives back an images/ URL; exactly one
        // upload is expected.
        assertTrue(added.imageUrl.startsWith(server.url() + "images/"));
        assertEquals(1, server.images.size());

        // The SKU was added while Fruits was collapsed, so it shows only after expanding.
        row(list, 0).performClick();
        TestSupport.idleUntil(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("Apple", text(row(list, 1), R.id.fragmentInventoryName));

        click(row(list, 1), R.id.fragmentInventoryUpdate);
        type(screen(), R.id.inventoryUpdateDiscPriceText, "95");
        // In update mode the same add button saves the change, which is awaited first on the
        // server and then in the row.
        click(screen(), R.id.inventoryAddButton);
        TestSupport.idleUntil(() -> "95".equals(skus().get(0).discPrice));
        TestSupport.idleUntil(() -> text(row(list, 1), R.id.fragmentInventoryDiscPrice).endsWith("95"));

        click(row(list, 1), R.id.fragmentInventoryUpdate);
        type(screen(), R.id.inventoryUpdateNameText, "Red apple");
        // Update-all applies the change in each of the user's shops; setUp added only S1, hence "1
        // shop(s)".
        click(screen(), R.id.inventoryUpdateAllButton);
        TestSupport.idleUntil(() -> "Red apple".equals(skus().get(0).name));
        TestSupport.idleUntil(() -> "SKU Red apple updated in 1 shop(s)".equals(ShadowToast.getTextOfLatestToast()));

        click(row(list, 1), R.id.fragmentInventoryUpdate);
        ((Toolbar) screen().findViewById(R.id.toolbarInventoryAdd)).getMenu().performIdentifierAction(R.id.action_remove_sku, 0);
        confirmDialog();
        // Deleting the SKU leaves the Fruits row alone, so the list goes back to 1.
        TestSupport.idleUntil(() -> skus().isEmpty() && list.getAdapter().getItemCount() == 1);
    }

    /** The image FAB → camera → a photo written where the camera was told → crop → back in the form. */
    private void takeAndCropPhoto() throws Exception {
        // Granted beforehand so tapping the FAB goes straight to the chooser, with no permission
        // prompt.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        click(screen(), R.id.inventoryImageFabSelect);
        // The first chooser item is expected to be the camera, as the next assert confirms.
        pickDialogItem(0);
        ShadowActivity host = shadowOf((Activity) main);
        ShadowActivity.IntentForResult camera = host.getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The photo must be at the path the app will read: the pictures dir's camera folder, named
        // by the output Uri's last path segment.
        File photo = new File(new File(main.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "camera"), output.getLastPathSegment());
        // A small 40 by 30 RGB JPEG is enough for the cropper to open.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        // Robolectric on Java 17 cannot open the provider's file descriptor; the stream is served directly.
        shadowOf(main.getContentResolver()).registerInputStreamSupplier(output, () -> {
            try {
                return new FileInputStream(photo);
            } catch (IOException e) {
                // The stream supplier cannot throw a checked exception, so the IOException is
                // wrapped.
                throw new UncheckedIOException(e);
            }
        });
        // The capture is reported with RESULT_OK and no data intent, because the image is read
        // through EXTRA_OUTPUT.
        host.receiveResult(camera.intent, Activity.RESULT_OK, null);
        TestSupport.idle(100);

        // After the photo, the app is expected to start the uCrop activity for a result.
        ShadowActivity.IntentForResult crop = host.getNextStartedActivityForResult();
        UCropActivity cropper = Robolectric.buildActivity(UCropActivity.class, crop.intent).create().get();
        // The cropper is created with the app's intent but never used; whatever result code and
        // intent it holds after create are handed back as the crop's result.
        host.receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        TestSupport.idle(100);
    }
}
