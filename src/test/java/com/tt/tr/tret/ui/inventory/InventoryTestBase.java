/*
 * Shared setup and helpers for the inventory tests. Before each test a TretServer is started, the
 * user logs in, and one shop S1 is added for that user; after each test the server is stopped.
 * Tests seed data through the API with addCategory and addSku, then read the server's stored data
 * back with categories() and skus(). The other helpers find, tap and fill in views and wait
 * briefly after each tap.
 */
package com.tt.tr.tret.ui.inventory;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.tt.tr.tret.R;
import com.tt.tr.tret.TestSupport;
import com.tt.tr.tret.model.inventory.ShopSKUCat;
import com.tt.tr.tret.model.inventory.ShopSKUItem;
import com.tt.tr.tret.model.shop.UserAuthZShop;
import com.tt.tr.tret.server.Db;
import com.tt.tr.tret.server.TretServer;
import com.tt.tr.tret.ui.activities.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** What the inventory tests share: a logged-in user with one shop, its data put through the API, the list's rows. */
abstract class InventoryTestBase {
    static final String SHOP = "S1";
    TretServer server;
    UserAuthZShop shop;
    MainActivity main;

    @Before
    public void setUp() throws Exception {
        // The server must be running before login and addShop, because addShop stores the shop on
        // it.
        server = TestSupport.startServer();
        TestSupport.login(mobile());
        shop = TestSupport.addShop(server, mobile(), SHOP, "First shop");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Package-private and overridable, so a subclass can log in and add the shop under another
     * number; setUp calls it for both.
     */
    String mobile() {
        return TestSupport.MOBILE;
    }

    /**
     * Uses the name both as key and as display name; the object posted is returned, not the
     * server's stored copy.
     */
    ShopSKUCat addCategory(String name, String seqNo) throws Exception {
        ShopSKUCat cat = new ShopSKUCat();
        cat.cat = name;
        cat.catDispName = name;
        cat.seqNo = seqNo;
        cat.subCat = "";
        cat.availability = true;
        cat.imageUrl = "";
        cat.catColor = "default";
        cat.backType = "default";
        cat.backResource = "";
        TestSupport.api().postAddInventorySKUCat(SHOP, shop.retOrgId, "u", null, cat).execute();
        return cat;
    }

    ShopSKUItem addSku(String cat, String name, String discPrice) throws Exception {
        ShopSKUItem sku = new ShopSKUItem();
        sku.name = name;
        sku.cat = cat;
        sku.subCat = "";
        // A mutable copy, in case the list is changed later.
        sku.quntList = new ArrayList<>(List.of("1", "2"));
        sku.price = "100";
        sku.discount = "";
        sku.discPrice = discPrice;
        sku.availability = true;
        sku.bookingType = "";
        sku.unit = "Kg";
        sku.imageUrl = "";
        sku.seqNo = "";
        TestSupport.api().postAddShopSkuItem(SHOP, shop.retOrgId, null, sku).execute();
        // Returns the server's stored copy, taken as the last of the shop's SKUs, rather than the
        // object posted.
        return skus().get(skus().size() - 1);
    }

    List<ShopSKUCat> categories() {
        return Db.listOf(server.db.categories, SHOP);
    }

    List<ShopSKUItem> skus() {
        return Db.listOf(server.db.skus, SHOP);
    }

    /** MainActivity with the shop chosen, the inventory section shown and its list loaded. */
    RecyclerView launchInventory(int rows) {
        // rows is the exact count awaited, for example 0 for a shop with no categories; a
        // different count keeps idleUntil waiting.
        main = TestSupport.launchMain(shop);
        RecyclerView list = TestSupport.showSection(main, "Inventory").requireView().findViewById(R.id.fragmentInventoryRecyclerView);
        TestSupport.idleUntil(() -> list.getAdapter().getItemCount() == rows);
        return list;
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The texts of one view id over all rows of a list. */
    static List<String> texts(RecyclerView list, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            texts.add(text(TestSupport.row(list, i), id));
        }
        return texts;
    }

    /**
     * The latest dialog must be an androidx AlertDialog, or the cast throws.
     */
    static void confirmDialog() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /**
     * Forms opened from the list (category, SKU) are shown in this container, not in the inventory
     * section.
     */
    View screen() {
        return main.findViewById(R.id.fragment_container_other);
    }

    static void click(View parent, int id) {
        parent.findViewById(id).performClick();
        // The 100 ms idle lets work posted by the click, such as a fragment transaction, run
        // before the next lookup.
        TestSupport.idle(100);
    }

    static void type(View parent, int id, String value) {
        ((TextView) parent.findViewById(id)).setText(value);
    }

    /** The activity the given one started last, created and shown. */
    static <T extends android.app.Activity> T started(android.app.Activity from, Class<T> type) {
        android.content.Intent intent = shadowOf(from).getNextStartedActivity();
        org.junit.Assert.assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup() takes the activity through create, start and resume, so its views exist when it
        // is returned.
        T activity = org.robolectric.Robolectric.buildActivity(type, intent).setup().get();
        TestSupport.idle(100);
        return activity;
    }
}
