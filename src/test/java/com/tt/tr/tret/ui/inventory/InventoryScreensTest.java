/*
 * Exercises inventory screens reached from the inventory list, using the base class's server, shop
 * and helpers, with the admin as the user. Each test seeds categories, SKUs or chain items on the
 * server, launches the inventory list, then follows a click into SKUImageSliderActivity,
 * ReorderingListActivity, SkuPublishPrepareActivity and SkuPublishReviewActivity, or
 * BannerPrepareActivity, reached through started(). Results are checked both on screen and in
 * server.inventory's chains and banners. Reordering drives ItemTouchHelper's callback directly,
 * because no real drag gesture is performed.
 */
package com.tt.tr.tret.ui.inventory;

import static com.tt.tr.tret.TestSupport.layout;
import static com.tt.tr.tret.TestSupport.pickDialogItem;
import static com.tt.tr.tret.TestSupport.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.textfield.TextInputLayout;
import com.tt.tr.tret.R;
import com.tt.tr.tret.TestSupport;
import com.tt.tr.tret.model.home.TypeItemAsBanner;
import com.tt.tr.tret.model.inventory.ShopSKUItem;
import com.tt.tr.tret.model.skuchain.SkuChainItem;
import com.tt.tr.tret.server.UserApi;
import com.tt.tr.tret.ui.activities.BannerPrepareActivity;
import com.tt.tr.tret.ui.activities.ReorderingListActivity;
import com.tt.tr.tret.ui.activities.SKUImageSliderActivity;
import com.tt.tr.tret.ui.activities.SkuPublishPrepareActivity;
import com.tt.tr.tret.ui.activities.SkuPublishReviewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;

/** The SKU chain slider, reordering, publishing, home banners; as the admin, who alone may make banners. */
@RunWith(RobolectricTestRunner.class)
public class InventoryScreensTest extends InventoryTestBase {

    @Override
    String mobile() {
        return UserApi.ADMIN_MOBILE;
    }

    /**
     * Builds a visible chain item whose description is always the title plus " details", which the
     * slider test reads back from the text page.
     */
    private SkuChainItem chainItem(String type, String title, String imageUrl) {
        SkuChainItem item = new SkuChainItem();
        item.chainItemType = type;
        item.title = title;
        item.description = title + " details";
        item.imageUrl = imageUrl;
        item.visibility = true;
        return item;
    }

    /** The pager's page showing the given text title, or null. */
    private static View textPage(ViewPager pager, String title) {
        // Lays the pager out first so its child pages exist; a page matches only if its text
        // section is visible and its title equals the given one, so image pages are skipped.
        layout(pager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (page.findViewById(R.id.sliderTextPage).getVisibility() == View.VISIBLE
                    && title.equals(text(page, R.id.sliderTextTitle))) {
                return page;
            }
        }
        return null;
    }

    private static void typeIn(View screen, int layoutId, String value) {
        ((TextInputLayout) screen.findViewById(layoutId)).getEditText().setText(value);
    }

    @Test
    public void sliderShowsTheSkusImageAndTextChainItems() throws Exception {
        addCategory("Fruits", "1");
        ShopSKUItem apple = addSku("Fruits", "Apple", "90");
        // Two chain items are added through the API, image then text, so the pager count of 3
        // below is the SKU's own page plus these two.
        TestSupport.api().addSkuChainItem(SHOP, shop.retOrgId, apple.skuId, "u",
                chainItem("ChainItemImage", "Orchard", server.url() + "images/none.jpg")).execute();
        TestSupport.api().addSkuChainItem(SHOP, shop.retOrgId, apple.skuId, "u",
                chainItem("ChainItemText", "Grown without sprays", "")).execute();
        RecyclerView list = launchInventory(1);
        // Clicking the category row expands it; the wait for 2 items covers the category row and
        // the Apple row.
        row(list, 0).performClick();
        TestSupport.idleUntil(() -> list.getAdapter().getItemCount() == 2);
        click(row(list, 1), R.id.fragmentInventoryImage);

        SKUImageSliderActivity slider = started(main, SKUImageSliderActivity.class);
        ViewPager pager = slider.findViewById(R.id.sku_image_pager);
        TestSupport.idleUntil(() -> pager.getAdapter().getCount() == 3);
        assertEquals("Apple", text(slider.findViewById(android.R.id.content), R.id.product_title));
        // Jumping to page 2 without animation switches product_title to the text item's title; on
        // page 0 it shows the SKU name.
        pager.setCurrentItem(2, false);
        assertEquals("Grown without sprays", text(slider.findViewById(android.R.id.content), R.id.product_title));
        View page = textPage(pager, "Grown without sprays");
        assertEquals("Grown without sprays details", text(page, R.id.sliderTextDescription));
        // Opened from the list, the slider hides the update button; the next test opens it from
        // the SKU form, where updating is offered.
        assertEquals(View.GONE, page.findViewById(R.id.sliderUpdateButton).getVisibility());
    }

    @Test
    public void addsATextItemThenUpdatesItInTheSlider() throws Exception {
        addCategory("Fruits", "1");
        addSku("Fruits", "Apple", "90");
        RecyclerView list = launchInventory(1);
        row(list, 0).performClick();
        TestSupport.idleUntil(() -> list.getAdapter().getItemCount() == 2);
        click(row(list, 1), R.id.fragmentInventoryUpdate);
        click(screen(), R.id.inventoryMoreImage);
        // Item 1 of the dialog makes a text chain item, as the stored type "ChainItemText" below
        // confirms.
        pickDialogItem(1);
        typeIn(screen(), R.id.productDetailTitle, "Storage");
        click(screen(), R.id.imageChainButton);
        // The first click, with no description, is refused with an error on the description field.
        assertEquals("Please set Description!", ((TextInputLayout) screen().findViewById(R.id.productDetailDescription)).getError().toString());
        typeIn(screen(), R.id.productDetailDescription, "Keep cool");
        click(screen(), R.id.imageChainButton);
        // Server chains are keyed by shop and skuId joined with "/".
        String key = SHOP + "/" + skus().get(0).skuId;
        TestSupport.idleUntil(() -> server.inventory.chains.containsKey(key) && server.inventory.chains.get(key).size() == 1);
        List<SkuChainItem> chain = server.inventory.chains.get(key);
        assertEquals("ChainItemText", chain.get(0).chainItemType);

        // Back on the SKU form: its image opens the slider in update mode.
        TestSupport.idleUntil(() -> screen().findViewById(R.id.inventoryImage) != null);
        click(screen(), R.id.inventoryImage);
        SKUImageSliderActivity slider = started(main, SKUImageSliderActivity.class);
        ViewPager pager = slider.findViewById(R.id.sku_image_pager);
        TestSupport.idleUntil(() -> textPage(pager, "Storage") != null);

        click(textPage(pager, "Storage"), R.id.sliderUpdateButton);
        View form = slider.findViewById(R.id.fragment_container_other);
        typeIn(form, R.id.productDetailTitle, "Storage tips");
        click(form, R.id.imageChainButton);
        // chain is the server's own list, so its first item's title changes in place once the
        // update lands.
        TestSupport.idleUntil(() -> "Storage tips".equals(chain.get(0).title));
        TestSupport.idleUntil(() -> textPage(pager, "Storage tips") != null);
        assertEquals("Storage tips", text(slider.findViewById(android.R.id.content), R.id.product_title));
    }

    @Test
    public void reordersCategoriesAndReloadsInTheNewOrder() throws Exception {
        addCategory("Fruits", "1");
        addCategory("Dairy", "2");
        addCategory("Bakery", "3");
        RecyclerView list = launchInventory(3);
        // reorder_cat starts ReorderingListActivity for a result; the test builds that activity
        // itself from the captured intent.
        click(main.findViewById(android.R.id.content), R.id.reorder_cat);
        ShadowActivity host = shadowOf((Activity) main);
        ShadowActivity.IntentForResult request = host.getNextStartedActivityForResult();
        ReorderingListActivity reorder = Robolectric.buildActivity(ReorderingListActivity.class, request.intent).setup().get();

        // Dragging the last row up over the two others, as ItemTouchHelper reports a drag.
        RecyclerView rows = reorder.findViewById(R.id.reorderListRecyclerView);
        // ItemTouchHelper keeps its callback in the private field mCallback; reflection reads it
        // from the helper attached as the list's first item decoration.
        Field callbackField = ItemTouchHelper.class.getDeclaredField("mCallback");
        callbackField.setAccessible(true);
        ItemTouchHelper.Callback drag = (ItemTouchHelper.Callback) callbackField.get(rows.getItemDecorationAt(0));
        // Two moves, 2→1 then 1→0, carry Bakery to the top: Fruits, Dairy, Bakery becomes Fruits,
        // Bakery, Dairy and then Bakery, Fruits, Dairy. Laying out before each move makes view
        // holders exist at the new positions.
        for (int to = 1; to >= 0; to--) {
            layout(rows);
            drag.onMove(rows, rows.findViewHolderForAdapterPosition(to + 1), rows.findViewHolderForAdapterPosition(to));
        }
        assertEquals(List.of("Bakery", "Fruits", "Dairy"), texts(rows, R.id.reorderItemName));

        click(reorder.findViewById(android.R.id.content), R.id.update_list_order);
        TestSupport.idleUntil(reorder::isFinishing);
        // After update_list_order the server's categories follow the new order, renumbered so that
        // the third has seqNo "3".
        assertEquals("Bakery", categories().get(0).cat);
        assertEquals("3", categories().get(2).seqNo);
        // Hands the reorder activity's result code back to the inventory, which then reloads the
        // list in the new order.
        host.receiveResult(request.intent, shadowOf(reorder).getResultCode(), null);
        TestSupport.idleUntil(() -> "Bakery".equals(text(row(list, 0), R.id.productCatTitleChild)));
        assertEquals(List.of("Bakery", "Fruits", "Dairy"), texts(list, R.id.productCatTitleChild));
    }

    @Test
    public void publishesTheSkusOfTheSelectedCategories() throws Exception {
        addCategory("Fruits", "1");
        addCategory("Vegetables", "2");
        addCategory("Dairy", "3");
        addSku("Fruits", "Apple", "90");
        addSku("Vegetables", "Carrot", "40");
        addSku("Dairy", "Milk", "55");
        launchInventory(3);
        click(main.findViewById(android.R.id.content), R.id.prepare_publish_sku);
        SkuPublishPrepareActivity prepare = started(main, SkuPublishPrepareActivity.class);
        View submit = prepare.findViewById(R.id.catPublishSubmitButton);

        submit.performClick();
        // Submitting with no category selected is refused by a toast.
        assertEquals("No Category Selected.", ShadowToast.getTextOfLatestToast());

        RecyclerView categories = prepare.findViewById(R.id.catPublishListRecycler);
        // Rows 0 and 2 select Fruits and Dairy, so Vegetables and its Carrot stay out of the
        // published text.
        row(categories, 0).performClick();
        row(categories, 2).performClick();
        submit.performClick();
        SkuPublishReviewActivity review = started(prepare, SkuPublishReviewActivity.class);
        TextView editor = review.findViewById(R.id.publishListEditText);
        TestSupport.idleUntil(() -> editor.getText().length() > 0);
        String published = editor.getText().toString();
        // Each selected category appears as a "==== name ====" header followed by numbered lines
        // of name, rupee price and unit.
        assertTrue(published.contains("==== Fruits ====\n\n1. Apple : ₹ 90/-  Kg"));
        assertTrue(published.contains("==== Dairy ====\n\n1. Milk : ₹ 55/-  Kg"));
        assertFalse(published.contains("Carrot"));
    }

    @Test
    public void makesACategoryAHomeBanner() throws Exception {
        addCategory("Fruits", "1");
        RecyclerView list = launchInventory(1);
        View push = row(list, 0).findViewById(R.id.pushCategoryImage);
        // The push control on the category row is visible to the admin.
        assertEquals(View.VISIBLE, push.getVisibility());
        push.performClick();

        BannerPrepareActivity banner = started(main, BannerPrepareActivity.class);
        View screen = banner.findViewById(android.R.id.content);
        assertEquals("Fruits", text(screen, R.id.bannerItemName));
        click(screen, R.id.bannerSubmitButton);
        // The result text is empty until the server answers, so its length is polled.
        TestSupport.idleUntil(() -> text(screen, R.id.bannerResult).length() > 0);
        assertEquals(1, server.inventory.banners.size());
        TypeItemAsBanner held = server.inventory.banners.get(0);
        // The banner is held with itemType "CATEGORY" and the category name as its itemId.
        assertEquals("CATEGORY", held.itemType);
        assertEquals("Fruits", held.itemId);
        assertEquals("CATEGORY Fruits is now a home banner", text(screen, R.id.bannerResult));
    }
}
