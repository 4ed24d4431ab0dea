/*
 * Robolectric tests drive MainActivity's orders section, order details, new-order creation and
 * subscription details against a TretServer started for each test. setUp logs in, gives the user
 * shop S1 with retailer org id taken from addShop, and seeds S1 with one category, VEG, and two
 * SKUs: Tomato at 40 (discounted 30) and Onion at 50 (discounted 45), each offering quantities 1,
 * 2 and 3. Orders reach the server either directly through placeOrder or through the UI via
 * openCatalogue. The helpers orders, list and orderNos locate the NewOrderFragment by tag, then
 * the tab for a status, then the order numbers on that tab's cards. Lists fill from asynchronous
 * server answers, so most checks poll with idleUntil.
 */
package com.tt.tr.tret.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.tt.tr.tret.R;
import com.tt.tr.tret.TestSupport;
import com.tt.tr.tret.model.inventory.ShopSKUCat;
import com.tt.tr.tret.model.inventory.ShopSKUItem;
import com.tt.tr.tret.model.order.OrderSummary;
import com.tt.tr.tret.model.order.ShopNewOrder;
import com.tt.tr.tret.model.shop.UserAuthZShop;
import com.tt.tr.tret.server.Db;
import com.tt.tr.tret.server.OrderApi;
import com.tt.tr.tret.server.TretServer;
import com.tt.tr.tret.ui.activities.MainActivity;
import com.tt.tr.tret.ui.activities.OrderDetailsListActvity;
import com.tt.tr.tret.ui.activities.SubscriptionDetailsListActvity;
import com.tt.tr.tret.ui.fragments.orderlist.NewOrderFragment;
import com.tt.tr.tret.ui.fragments.orderlist.OrderTabFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The orders section of MainActivity, order details, a new order, subscription details. */
@RunWith(RobolectricTestRunner.class)
public class OrdersTest {
    /**
     * This is a ten-digit customer number; new orders need ten digits, and a five-digit number is
     * refused.
     */
    private static final String CUSTOMER = "9123456789";
    private TretServer server;
    /**
     * This is the shop returned by addShop; its retOrgId is passed to every direct API call, and
     * it is the shop the activity is launched with.
     */
    private UserAuthZShop shop;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        TestSupport.login(TestSupport.MOBILE);
        shop = TestSupport.addShop(server, TestSupport.MOBILE, "S1", "Green Grocer");
        ShopSKUCat cat = new ShopSKUCat();
        cat.cat = "VEG";
        cat.catDispName = "Vegetables";
        cat.backType = "default";
        cat.catColor = "default";
        cat.imageUrl = "default";
        // Categories and SKUs are stored under the shop id "S1", so they appear only in the
        // catalogue of this shop.
        Db.listOf(server.db.categories, "S1").add(cat);
        Db.listOf(server.db.skus, "S1").add(sku("SKU1", "Tomato", "40", "30"));
        Db.listOf(server.db.skus, "S1").add(sku("SKU2", "Onion", "50", "45"));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Totals are computed from discPrice, not price: two Tomatoes come to Rs.60.0 (2 × 30), not
     * 80.
     */
    private static ShopSKUItem sku(String skuId, String name, String price, String discPrice) {
        ShopSKUItem item = new ShopSKUItem();
        item.skuId = skuId;
        item.cat = "VEG";
        item.name = name;
        item.unit = "1 kg";
        item.price = price;
        item.discPrice = discPrice;
        item.discount = "";
        item.imageUrl = "default";
        item.quntList = new ArrayList<>(List.of("1", "2", "3"));
        return item;
    }

    /** An order booked on the server for the customer: qty of SKU1. */
    private OrderSummary placeOrder(String mobileNo, String qty) throws Exception {
        // Only the customer, delivery details and one line of SKU1 with its quantity are sent; the
        // server fills in order number, bill number and amounts in the returned summary.
        ShopNewOrder order = new ShopNewOrder();
        order.mobileNo = mobileNo;
        order.deliveryMode = "Home Delivery";
        order.deliveryAddress.name = "Meera";
        ShopSKUItem item = new ShopSKUItem();
        item.skuId = "SKU1";
        item.selQunt = qty;
        order.shopSKUItemList.itemList.add(item);
        // The request is authorised with the server's user id for the logged-in mobile, so it
        // counts as placed by that user for shop S1.
        return TestSupport.api().postCreateNewOrder("S1", shop.retOrgId, order, server.users.userIds.get(TestSupport.MOBILE))
                .execute().body();
    }

    private static NewOrderFragment orders(MainActivity activity) {
        return (NewOrderFragment) activity.getSupportFragmentManager().findFragmentByTag("new_order");
    }

    /** The list of the order tab for this status, laid out; null until the tab exists. */
    private static RecyclerView list(MainActivity activity, String status) {
        // Tabs are told apart by their ORDER_TYPE argument, such as ORDER_CREATED, ORDER_RECORDED
        // or ORDER_SEARCH, not by their position.
        for (Fragment page : orders(activity).getChildFragmentManager().getFragments()) {
            if (page instanceof OrderTabFragment && status.equals(page.requireArguments().getString("ORDER_TYPE"))) {
                return TestSupport.layout(page.requireView().findViewById(R.id.orderShopSummaryListRecycler));
            }
        }
        return null;
    }

    /** The order numbers the tab's cards show. */
    private static List<String> orderNos(MainActivity activity, String status) {
        List<String> shown = new ArrayList<>();
        RecyclerView recycler = list(activity, status);
        // When the tab does not exist yet, recycler is null and the loop ends at once with an
        // empty list, so callers can poll this before the tab is created.
        for (int i = 0; recycler != null && i < recycler.getChildCount(); i++) {
            // Each card's text carries the prefix "Order No : ", which the assertions include.
            shown.add(((TextView) recycler.getChildAt(i).findViewById(R.id.orderCardOrderNo)).getText().toString());
        }
        return shown;
    }

    private static void search(MainActivity activity, String query) {
        Toolbar toolbar = activity.findViewById(R.id.toolbarMain);
        // The SearchView is the action view of the search item in the main toolbar's menu.
        SearchView searchView = (SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView();
        // Passing true submits the query, as if the user pressed search, so the search runs
        // immediately.
        searchView.setQuery(query, true);
    }

    @Test
    public void ordersShowInTheirStatusTabAndMoveWhenTheStatusChanges() throws Exception {
        OrderSummary created = placeOrder(CUSTOMER, "2");
        OrderSummary recorded = placeOrder("9000011111", "1");
        // The second order is moved to ORDER_RECORDED on the server before launch, so each of the
        // two tabs starts with exactly one card.
        recorded.ordStatus = "ORDER_RECORDED";
        TestSupport.api().putUpdateOrderSummary("S1", shop.retOrgId, recorded.orderId, recorded, null, null).execute();

        MainActivity activity = TestSupport.launchMain(shop);
        // The NEW tab fills on the section's first show, with no tap.
        TestSupport.idleUntil(() -> orderNos(activity, "ORDER_CREATED").size() == 1 && orderNos(activity, "ORDER_RECORDED").size() == 1);
        assertEquals(List.of("Order No : " + created.orderNo), orderNos(activity, "ORDER_CREATED"));
        assertEquals(List.of("Order No : " + recorded.orderNo), orderNos(activity, "ORDER_RECORDED"));
        assertEquals(View.VISIBLE, activity.getTabLayout().getVisibility());
        TestSupport.showSection(activity, "Inventory"); // another section hides the order tabs, coming back shows them
        assertEquals(View.GONE, activity.getTabLayout().getVisibility());
        TestSupport.showSection(activity, "Orders");
        assertEquals(View.VISIBLE, activity.getTabLayout().getVisibility());

        // This taps the status button on the only card in the NEW tab; the dialog that follows
        // lists statuses in order.
        list(activity, "ORDER_CREATED").getChildAt(0).findViewById(R.id.orderCardUpdateStatus).performClick();
        TestSupport.pickDialogItem(1); // RECORDED
        TestSupport.idleUntil(() -> orderNos(activity, "ORDER_RECORDED").size() == 2);
        // The order leaves the NEW tab as well as joining the RECORDED tab, and the server record
        // changes too.
        assertEquals(0, orderNos(activity, "ORDER_CREATED").size());
        assertEquals("ORDER_RECORDED", server.db.orders.get(created.orderId).ordStatus);
    }

    @Test
    public void searchFindsAnOrderNumberOrACustomersMobileAndRejectsOtherText() throws Exception {
        OrderSummary first = placeOrder(CUSTOMER, "1");
        OrderSummary second = placeOrder(CUSTOMER, "3");
        placeOrder("9000011111", "1");
        MainActivity activity = TestSupport.launchMain(shop);

        search(activity, first.orderNo);
        TestSupport.idleUntil(() -> orderNos(activity, "ORDER_SEARCH").size() == 1);
        // An exact order number yields a single card in the search tab.
        assertEquals(List.of("Order No : " + first.orderNo), orderNos(activity, "ORDER_SEARCH"));

        search(activity, CUSTOMER);
        TestSupport.idleUntil(() -> orderNos(activity, "ORDER_SEARCH").size() == 2);
        // CUSTOMER has two orders and the third order belongs to another number, so only two cards
        // are shown, with the later order first.
        assertEquals(List.of("Order No : " + second.orderNo, "Order No : " + first.orderNo), orderNos(activity, "ORDER_SEARCH"));

        search(activity, "abc");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Text that is neither an order number nor a mobile number opens a dialog instead of a
        // search; its title repeats the query after "Invalid Search : ".
        assertEquals("Invalid Search : abc", ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
    }

    @Test
    public void withoutAShopTheOrdersSectionSaysSo() {
        MainActivity activity = TestSupport.launchMain(null);
        View section = orders(activity).requireView();
        assertEquals(View.VISIBLE, section.findViewById(R.id.noShopLabel).getVisibility());
        // Without a shop, the add-order button is hidden, so no order can be started.
        assertEquals(View.GONE, section.findViewById(R.id.add_order).getVisibility());
    }

    @Test
    public void aTabThatCouldNotLoadOffersAReloadWhichClearsOnceItLoads() throws Exception {
        placeOrder(CUSTOMER, "1");
        // Db.listOf returns the server's live list of authorised shops for the user, so clearing
        // it and adding the shop back later changes what the server allows.
        List<UserAuthZShop> authorised = Db.listOf(server.db.authZShops, TestSupport.MOBILE);
        authorised.clear(); // the server now refuses this shop's lists
        MainActivity activity = TestSupport.launchMain(shop);
        // The recycler's parent is the tab's layout, which also holds the error text and the
        // reload control.
        View tab = (View) list(activity, "ORDER_CREATED").getParent();
        TestSupport.idleUntil(() -> tab.findViewById(R.id.reloadOrderList).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, tab.findViewById(R.id.callResultOrderList).getVisibility());

        // Authorisation is restored before the reload tap; otherwise the retry would fail again
        // and the error views would stay visible.
        authorised.add(shop);
        tab.findViewById(R.id.reload_layout).performClick();
        TestSupport.idleUntil(() -> orderNos(activity, "ORDER_CREATED").size() == 1);
        assertEquals(View.GONE, tab.findViewById(R.id.callResultOrderList).getVisibility());
        assertEquals(View.GONE, tab.findViewById(R.id.reloadOrderList).getVisibility());
    }

    @Test
    public void tappingAnOrderShowsItsDetailsFromTheServer() throws Exception {
        // The order is placed for the server's known subscription customer, so the details screen
        // has a customer record to show.
        OrderSummary order = placeOrder(OrderApi.SUB_MOBILE_1, "3");
        MainActivity activity = TestSupport.launchMain(shop);
        TestSupport.idleUntil(() -> orderNos(activity, "ORDER_CREATED").size() == 1);
        list(activity, "ORDER_CREATED").getChildAt(0).performClick();
        // Tapping a card starts the details activity through an intent; the test then builds that
        // activity from the same intent, so the extras it reads are the ones the list sent.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(OrderDetailsListActvity.class.getName(), intent.getComponent().getClassName());

        OrderDetailsListActvity details = Robolectric.buildActivity(OrderDetailsListActvity.class, intent).setup().get();
        TextView gender = details.findViewById(R.id.orderUserGender);
        TextView total = details.findViewById(R.id.totalAmtDetail);
        TestSupport.idleUntil(() -> total.getText().length() > 0 && gender.getText().length() > 0);
        // The total is 3 × 30, the discounted Tomato price, giving Rs.90.0.
        assertEquals("Total Amt: Rs.90.0", total.getText().toString());
        assertEquals("Gender : Female", gender.getText().toString());
        assertEquals("Bill No : " + order.billNo, ((TextView) details.findViewById(R.id.orderDetailBillNo)).getText().toString());
        RecyclerView items = details.findViewById(R.id.orderDetailList);
        assertEquals(1, items.getAdapter().getItemCount());
        // The single item row shows the quantity and the unit discounted price.
        assertEquals("3 x Rs.30", ((TextView) TestSupport.row(items, 0).findViewById(R.id.orderItemQuantity)).getText().toString());
    }

    /** From the orders section: the add button, the customer's number, then the catalogue. */
    private View openCatalogue(MainActivity activity, String mobileNo) {
        // Each step commits a fragment, and the short idles let those transactions run before the
        // next view lookup.
        orders(activity).requireView().findViewById(R.id.add_order).performClick();
        TestSupport.idle(100);
        View form = activity.getSupportFragmentManager().findFragmentByTag("fragment_add_order_create").requireView();
        ((EditText) form.findViewById(R.id.addOrderMobile)).setText(mobileNo);
        form.findViewById(R.id.addOrderSelectItems).performClick();
        TestSupport.idle(100);
        Fragment catalogue = activity.getSupportFragmentManager().findFragmentByTag("fragment_add_order_sku");
        // The method returns null when the catalogue fragment never appears, for example when the
        // form rejects the mobile number.
        return catalogue == null ? null : catalogue.requireView();
    }

    private static RecyclerView laidOut(View catalogue) {
        // The list is fetched and laid out again on every call, because clicks change its rows and
        // child views.
        return TestSupport.layout(catalogue.findViewById(R.id.addSkuList));
    }

    @Test
    public void aNewOrderWithTwoSkusIsCreatedAndListedUnderNew() {
        MainActivity activity = TestSupport.launchMain(shop);
        View catalogue = openCatalogue(activity, CUSTOMER);
        // The catalogue first shows one row, the only category; tapping it expands it to three
        // rows, the category plus its two SKUs.
        TestSupport.idleUntil(() -> laidOut(catalogue).getChildCount() == 1);
        laidOut(catalogue).getChildAt(0).performClick(); // the category
        TestSupport.idleUntil(() -> laidOut(catalogue).getChildCount() == 3);
        for (int row = 1; row <= 2; row++) {
            laidOut(catalogue).getChildAt(row).findViewById(R.id.retailerProductBookingItemQuantitySelectLayout).performClick();
            // Index 1 of the quantity list {"1","2","3"} is "2".
            TestSupport.pickDialogItem(1); // quantity "2"
        }
        assertEquals("2 Items", ((TextView) catalogue.findViewById(R.id.addSkuItemCount)).getText().toString());
        // The total is 2 × 30 for Tomato plus 2 × 45 for Onion, which is 60 + 90 = 150.
        assertEquals("Rs.150.0", ((TextView) catalogue.findViewById(R.id.addSkuTotal)).getText().toString());

        catalogue.findViewById(R.id.addSkuConfirm).performClick();
        TestSupport.idleUntil(() -> !server.db.orders.isEmpty() && orderNos(activity, "ORDER_CREATED").size() == 1);
        OrderSummary order = server.db.orders.values().iterator().next();
        assertEquals("150.0", order.billAmount);
        assertEquals(2, server.db.orderDetails.get(order.orderId).shopSKUItemList.itemList.size());
        // Placing the order also records CUSTOMER as the shop's first customer on the server.
        assertEquals(CUSTOMER, Db.listOf(server.db.customers, "S1").get(0).mobileNo);
        assertEquals(List.of("Order No : " + order.orderNo), orderNos(activity, "ORDER_CREATED"));
        // After confirming, both the form and the catalogue fragment are popped, leaving the back
        // stack empty.
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void anItemTakenOutOfTheCartCanBeAddedBackWithItsButton() {
        MainActivity activity = TestSupport.launchMain(shop);
        View catalogue = openCatalogue(activity, CUSTOMER);
        TestSupport.idleUntil(() -> laidOut(catalogue).getChildCount() == 1);
        // Without an item animator, row updates apply immediately, so child views read right after
        // a click belong to the row at that position.
        laidOut(catalogue).setItemAnimator(null);
        View category = laidOut(catalogue).getChildAt(0);
        category.performClick();
        TestSupport.idleUntil(() -> laidOut(catalogue).getChildCount() == 3);
        laidOut(catalogue).getChildAt(1).findViewById(R.id.retailerProductBookingItemQuantitySelectLayout).performClick();
        TestSupport.pickDialogItem(1); // quantity "2" of Tomato, 2 x 30
        // Picking a quantity already put Tomato in the cart, so tapping the book button on that
        // row takes it out again, leaving "0 Items".
        laidOut(catalogue).getChildAt(1).findViewById(R.id.retailerProductBookingItemBookAdd).performClick();
        TextView count = catalogue.findViewById(R.id.addSkuItemCount);
        assertEquals("0 Items", count.getText().toString());

        category.performClick(); // collapse and expand: the row shows its kept quantity again
        category.performClick();
        laidOut(catalogue).getChildAt(1).findViewById(R.id.retailerProductBookingItemBookAdd).performClick();
        // The item comes back with its kept quantity of 2, so the total is 2 × 30 = Rs.60.0.
        assertEquals("1 Items", count.getText().toString());
        assertEquals("Rs.60.0", ((TextView) catalogue.findViewById(R.id.addSkuTotal)).getText().toString());
        category.performClick();
        category.performClick();
        // After the category is collapsed and expanded again, the row's own total still shows the
        // cart amount.
        assertEquals("Rs.60.0", ((TextView) laidOut(catalogue).getChildAt(1).findViewById(R.id.skuTotalPrice)).getText().toString());
    }

    @Test
    public void aCategoryScrolledAwayWhileItsItemsLoadGetsThem() {
        // Nineteen more categories, C1 to C19, give 20 category rows in all.
        for (int i = 1; i < 20; i++) {
            ShopSKUCat more = new ShopSKUCat();
            more.cat = more.catDispName = "C" + i;
            more.backType = more.catColor = more.imageUrl = "default";
            Db.listOf(server.db.categories, "S1").add(more);
        }
        MainActivity activity = TestSupport.launchMain(shop);
        View catalogue = openCatalogue(activity, CUSTOMER);
        TestSupport.idleUntil(() -> laidOut(catalogue).getChildCount() == 20);
        RecyclerView list = laidOut(catalogue);
        list.getChildAt(0).performClick();
        // Before the answer the list is short and scrolled to its end: the tapped row's holder is recycled.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 200);
        list.scrollBy(0, 5000);
        // 22 items means the 20 categories plus Tomato and Onion inserted under VEG, so the SKUs
        // arrived even though the tapped row's holder was recycled.
        TestSupport.idleUntil(() -> list.getAdapter().getItemCount() == 22);
        list.scrollToPosition(0);
        // Scrolling back to the top shows the VEG title with its first SKU directly below it.
        assertEquals("Vegetables", ((TextView) TestSupport.row(list, 0).findViewById(R.id.productCatTitleChild)).getText().toString());
        assertEquals("Tomato", ((TextView) TestSupport.row(list, 1).findViewById(R.id.retailerProductBookingItemName)).getText().toString());
    }

    @Test
    public void anItemWithDecimalPricesCanBeAdded() {
        Db.listOf(server.db.skus, "S1").get(0).price = "40.50";
        Db.listOf(server.db.skus, "S1").get(0).discPrice = "30.25";
        MainActivity activity = TestSupport.launchMain(shop);
        View catalogue = openCatalogue(activity, CUSTOMER);
        TestSupport.idleUntil(() -> laidOut(catalogue).getChildCount() == 1);
        laidOut(catalogue).getChildAt(0).performClick();
        TestSupport.idleUntil(() -> laidOut(catalogue).getChildCount() == 3);
        // The discounted price is shown with its decimals, not rounded.
        assertEquals("Rs.30.25", ((TextView) laidOut(catalogue).getChildAt(1).findViewById(R.id.retailerProductBookingItemPriceDiscounted)).getText().toString());
        laidOut(catalogue).getChildAt(1).findViewById(R.id.retailerProductBookingItemQuantitySelectLayout).performClick();
        TestSupport.pickDialogItem(1); // quantity "2"
        assertEquals("1 Items", ((TextView) catalogue.findViewById(R.id.addSkuItemCount)).getText().toString());
        // One line of quantity 2 at 30.25 comes to 60.5.
        assertEquals("Rs.60.5", ((TextView) catalogue.findViewById(R.id.addSkuTotal)).getText().toString());
    }

    @Test
    public void pickingTheSelectEntryTakesTheItemOutOfTheCart() {
        // A leading "Select" entry shifts the positions, so index 1 now picks "1" and index 0
        // picks "Select".
        Db.listOf(server.db.skus, "S1").get(0).quntList = new ArrayList<>(List.of("Select", "1", "2"));
        MainActivity activity = TestSupport.launchMain(shop);
        View catalogue = openCatalogue(activity, CUSTOMER);
        TestSupport.idleUntil(() -> laidOut(catalogue).getChildCount() == 1);
        laidOut(catalogue).getChildAt(0).performClick();
        TestSupport.idleUntil(() -> laidOut(catalogue).getChildCount() == 3);
        View quantity = laidOut(catalogue).getChildAt(1).findViewById(R.id.retailerProductBookingItemQuantitySelectLayout);
        quantity.performClick();
        TestSupport.pickDialogItem(1); // quantity "1"
        TextView count = catalogue.findViewById(R.id.addSkuItemCount);
        assertEquals("1 Items", count.getText().toString());
        quantity.performClick();
        TestSupport.pickDialogItem(0); // "Select"
        // Choosing "Select" on an item already in the cart removes it, bringing the count back to
        // zero.
        assertEquals("0 Items", count.getText().toString());
    }

    @Test
    public void anEmptyCartIsRefused() {
        MainActivity activity = TestSupport.launchMain(shop);
        View catalogue = openCatalogue(activity, CUSTOMER);
        TestSupport.idleUntil(() -> laidOut(catalogue).getChildCount() == 1);
        catalogue.findViewById(R.id.addSkuConfirm).performClick();
        // The idle gives any request time to reach the server before the test checks that no order
        // was stored.
        TestSupport.idle(200);
        assertEquals("Please add products for booking.", ShadowToast.getTextOfLatestToast());
        assertTrue(server.db.orders.isEmpty());
    }

    @Test
    public void aNewOrderNeedsATenDigitMobileNumber() {
        MainActivity activity = TestSupport.launchMain(shop);
        // A five-digit number is refused before the catalogue opens, so openCatalogue returns
        // null.
        assertEquals(null, openCatalogue(activity, "98765"));
        View form = activity.getSupportFragmentManager().findFragmentByTag("fragment_add_order_create").requireView();
        // The refusal appears as an error on the mobile field, and the form stays open.
        assertNotNull(((EditText) form.findViewById(R.id.addOrderMobile)).getError());
    }

    @Test
    public void aSubscriptionPickedFromTheMenuShowsItsCustomerAndItems() {
        MainActivity activity = TestSupport.launchMain(shop);
        shadowOf(activity).clickMenuItem(R.id.menu_subscriptions);
        // The first subscription is picked from the list; the expected values below are the
        // server's data for that subscription.
        TestSupport.pickDialogItem(0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SubscriptionDetailsListActvity.class.getName(), intent.getComponent().getClassName());

        SubscriptionDetailsListActvity details = Robolectric.buildActivity(SubscriptionDetailsListActvity.class, intent).setup().get();
        assertEquals("Name : Asha Rao", ((TextView) details.findViewById(R.id.userSubscriptionName)).getText().toString());
        assertEquals("Mobile : " + OrderApi.SUB_MOBILE_1, ((TextView) details.findViewById(R.id.userSubscriptionPhoneNo)).getText().toString());
        assertEquals("Total Items : 2", ((TextView) details.findViewById(R.id.subscriptionDetailOrderId)).getText().toString());
        // The details show two items and an approximate amount of Rs.85.0, matching the adapter's
        // count of two rows.
        assertEquals("Amount Rs.85.0", ((TextView) details.findViewById(R.id.subscriptionDetailApproxPrice)).getText().toString());
        assertEquals(2, ((RecyclerView) details.findViewById(R.id.subscriptionDetailList)).getAdapter().getItemCount());
    }
}
