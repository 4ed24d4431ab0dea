/*
 * Drives the shop app's B2B buying and route demand screens end to end under Robolectric. Each
 * test runs against a fresh TretServer started in setUp and stopped in tearDown, logged in as the
 * B2B demo mobile with one shop, S1. Tests launch MainActivity for that shop, pick a menu item,
 * and follow each started Intent into the next screen with next, which builds the real activity
 * from it. Server replies arrive asynchronously, so every check on loaded data first waits with
 * TestSupport.idleUntil on something visible, such as an item count or a view's visibility. Route
 * demand tests put their orders straight into server.db through shopOrder before the screen loads.
 */
package com.tt.tr.tret.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tt.tr.tret.R;
import com.tt.tr.tret.TestSupport;
import com.tt.tr.tret.helper.preferenceManager.PreferManagerUser;
import com.tt.tr.tret.model.inventory.ShopSKUItem;
import com.tt.tr.tret.model.order.OrdDeliveryRoute;
import com.tt.tr.tret.model.order.OrderDetails;
import com.tt.tr.tret.model.order.OrderSummary;
import com.tt.tr.tret.model.shop.UserAuthZShop;
import com.tt.tr.tret.model.supplier.order.ShopNewOrder;
import com.tt.tr.tret.model.user.TrillUserDeliveryAddress;
import com.tt.tr.tret.server.B2BApi;
import com.tt.tr.tret.server.TretServer;
import com.tt.tr.tret.ui.activities.B2BOrderConfirmActivity;
import com.tt.tr.tret.ui.activities.B2BOrderDetailActivity;
import com.tt.tr.tret.ui.activities.B2BOrderListActivity;
import com.tt.tr.tret.ui.activities.B2BShopSKUActivity;
import com.tt.tr.tret.ui.activities.MainActivity;
import com.tt.tr.tret.ui.activities.RouteDemandActivity;
import com.tt.tr.tret.ui.activities.RouteDemandDetailActivity;
import com.tt.tr.tret.views.CircularImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** My B2B orders, buying from a supplier, route demand, reached from MainActivity's menu. */
@RunWith(RobolectricTestRunner.class)
public class B2BAndRouteDemandTest {
    /**
     * Started fresh for every test, so orders booked or seeded in one test never reach another.
     */
    private TretServer server;
    private UserAuthZShop shop;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        TestSupport.login(B2BApi.DEMO_MOBILE);
        shop = TestSupport.addShop(server, B2BApi.DEMO_MOBILE, "S1", "First shop");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Picks a menu item of MainActivity and brings up the screen it starts. */
    private static <T extends Activity> T startFromMenu(MainActivity main, int menuId, Class<T> type) {
        // The click goes to the activity's menu handling, which is expected to call startActivity;
        // next then picks up that Intent.
        shadowOf(main).clickMenuItem(menuId);
        return next(main, type);
    }

    private static <T extends Activity> T next(Activity from, Class<T> type) {
        // getNextStartedActivity removes the Intent from Robolectric's queue, so each started
        // screen can be taken only once. If nothing was started it returns null, and the next line
        // fails with a NullPointerException.
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Comparing class names first makes a wrong navigation fail as an assertion instead of
        // building the wrong activity.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup() takes the new activity through create, start and resume with the real Intent, so
        // its extras decide what it loads.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static RecyclerView.Adapter<?> adapter(Activity activity, int recyclerId) {
        // Casts without checking, so the id must belong to a RecyclerView. The adapter is returned
        // live, so later item counts can be polled.
        return ((RecyclerView) activity.findViewById(recyclerId)).getAdapter();
    }

    private static View row(Activity activity, int recyclerId, int position) {
        return TestSupport.row(activity.findViewById(recyclerId), position);
    }

    private static String text(Activity activity, int id) {
        // Looks the id up on the whole screen; the overload below searches one list row, where the
        // same id recurs in every row.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listsCurrentOrdersThenHistoryAndOpensDetails() throws Exception {
        // Books one order through the API directly, outside the UI, so the list screen has a
        // current order to show.
        ShopNewOrder cart = new ShopNewOrder();
        cart.deliveryMode = "Pickup";
        ShopSKUItem potato = new ShopSKUItem();
        potato.skuId = "SKU-POT";
        potato.selQunt = "1";
        cart.shopSKUItemList.itemList.add(potato);
        // The server answers B1002, which implies it already holds B1001 for this user; that order
        // appears below as the delivered history entry.
        assertEquals("B1002", TestSupport.api().postB2BShopNewOrder("SUP1", "ORG-SUP1",
                new PreferManagerUser(TestSupport.context()).getKeyUserTretId(), cart).execute().body().orderNo);

        B2BOrderListActivity list = startFromMenu(TestSupport.launchMain(shop), R.id.menu_b2b_orders, B2BOrderListActivity.class);
        RecyclerView.Adapter<?> orders = adapter(list, R.id.orderSummaryListRecycler);
        // Two rows: the current order B1002 and a trailing row offering the history.
        TestSupport.idleUntil(() -> orders.getItemCount() == 2);
        assertEquals("Order No : B1002", text(row(list, R.id.orderSummaryListRecycler, 0), R.id.b2bOrderNo));
        assertEquals("Show order history", text(row(list, R.id.orderSummaryListRecycler, 1), R.id.b2bOrderHistoryText));

        row(list, R.id.orderSummaryListRecycler, 1).performClick();
        // After the click the count stays at two while the second row turns from the history
        // prompt into an order row. The wait therefore also compares view types: once row 1 has
        // the same type as row 0, the history has arrived.
        TestSupport.idleUntil(() -> orders.getItemCount() == 2 && orders.getItemViewType(1) == orders.getItemViewType(0));
        View history = row(list, R.id.orderSummaryListRecycler, 1);
        assertEquals("Order No : B1001", text(history, R.id.b2bOrderNo));
        assertEquals("Status : ORDER_DELIVERED (history)", text(history, R.id.b2bOrderStatus));

        history.performClick();
        B2BOrderDetailActivity detail = next(list, B2BOrderDetailActivity.class);
        // The detail screen keeps topLayout hidden until its data is shown, so its visibility
        // marks the end of the load.
        TestSupport.idleUntil(() -> detail.findViewById(R.id.topLayout).getVisibility() == View.VISIBLE);
        // Matches the single line checked below: 10 x Rs.25 = 250.
        assertEquals("Amount Rs.250.0", text(detail, R.id.orderDetailApproxPrice));
        assertEquals("Fresh Farm Wholesale", detail.getSupportActionBar().getTitle().toString());
        View item = row(detail, R.id.order_detail_recycler_view, 0);
        assertEquals("Potato (kg)", text(item, R.id.orderItemName));
        assertEquals("10 x Rs.25", text(item, R.id.orderItemQuantity));
        assertEquals(1, adapter(detail, R.id.order_detail_recycler_view).getItemCount());
    }

    /**
     * Picks the first supplier from the dialog the buy menu shows. The supplier's list starts with
     * two rows, and clicking the first grows it to four; the tests then use rows 1 and 2 as the
     * potato and onion products.
     */
    private B2BShopSKUActivity openFirstSupplier(MainActivity main) {
        shadowOf(main).clickMenuItem(R.id.menu_b2b_buy);
        TestSupport.pickDialogItem(0);
        B2BShopSKUActivity supplier = next(main, B2BShopSKUActivity.class);
        RecyclerView.Adapter<?> rows = adapter(supplier, R.id.retailer_product_items_recycler);
        TestSupport.idleUntil(() -> rows.getItemCount() == 2);
        row(supplier, R.id.retailer_product_items_recycler, 0).performClick();
        TestSupport.idleUntil(() -> rows.getItemCount() == 4);
        return supplier;
    }

    /** Chooses the quantity at quantityIndex for the SKU row at position; the review card then opens the cart. */
    private static void addToCart(B2BShopSKUActivity supplier, int position, int quantityIndex) {
        row(supplier, R.id.retailer_product_items_recycler, position).findViewById(R.id.b2bSkuQuantity).performClick();
        TestSupport.pickDialogItem(quantityIndex);
        // With items in the cart, this card click is what starts B2BOrderConfirmActivity; with an
        // empty cart the same click only shows a toast, as emptyCartIsNotBooked checks.
        supplier.findViewById(R.id.orderReviewCard).performClick();
    }

    private static void placeOrder(B2BOrderConfirmActivity confirm) {
        confirm.findViewById(R.id.confirmPlaceOrder).performClick();
        // Placing the order is asynchronous, and confirmOrderResult becomes visible only once the
        // server's reply is shown.
        TestSupport.idleUntil(() -> confirm.findViewById(R.id.confirmOrderResult).getVisibility() == View.VISIBLE);
    }

    @Test
    public void buysTwoProductsFromASupplier() {
        MainActivity main = TestSupport.launchMain(shop);
        B2BShopSKUActivity supplier = openFirstSupplier(main);
        assertEquals("Fresh Farm Wholesale", supplier.getSupportActionBar().getTitle().toString());
        assertEquals("Potato", text(row(supplier, R.id.retailer_product_items_recycler, 1), R.id.b2bSkuName));

        // The potato is added without addToCart, so the card is not clicked yet and only one
        // confirm screen is started later.
        row(supplier, R.id.retailer_product_items_recycler, 1).findViewById(R.id.b2bSkuQuantity).performClick();
        TestSupport.pickDialogItem(1); // 2 kg potato at 25
        addToCart(supplier, 2, 2); // 5 kg onion at 35
        assertEquals("2 Items", text(supplier, R.id.totalCurrentItems));
        // 2 kg x Rs.25 = 50, plus 5 kg x Rs.35 = 175, gives Rs.225.0.
        assertEquals("Rs.225.0", text(supplier, R.id.totalCurrentPrice));

        // This is the screen started by the card click inside addToCart.
        B2BOrderConfirmActivity confirm = next(supplier, B2BOrderConfirmActivity.class);
        assertEquals("2 Items, Total Rs.225.0", text(confirm, R.id.confirmTotal));
        placeOrder(confirm);
        // The number is B1002 again because every test starts with a fresh server.
        assertEquals("Order placed. Order No : B1002, Amount Rs.225.0", text(confirm, R.id.confirmOrderResult));

        // The same MainActivity is reused; its menu starts a new list screen that loads the order
        // just placed.
        B2BOrderListActivity list = startFromMenu(main, R.id.menu_b2b_orders, B2BOrderListActivity.class);
        // Two rows: the new order and the history prompt, as in the first test.
        TestSupport.idleUntil(() -> adapter(list, R.id.orderSummaryListRecycler).getItemCount() == 2);
        View order = row(list, R.id.orderSummaryListRecycler, 0);
        assertEquals("Order No : B1002", text(order, R.id.b2bOrderNo));
        assertEquals("Amount Rs.225.0", text(order, R.id.b2bOrderAmount));
    }

    @Test
    public void emptyCartIsNotBooked() {
        MainActivity main = TestSupport.launchMain(shop);
        B2BShopSKUActivity supplier = openFirstSupplier(main);
        // No quantity was picked, so this click must be refused.
        supplier.findViewById(R.id.orderReviewCard).performClick();
        assertEquals("Please add products for booking.", ShadowToast.getTextOfLatestToast());
        // A null next Intent shows that no confirm screen was started.
        assertNull(shadowOf(supplier).getNextStartedActivity());
    }

    @Test
    public void supplierImageWrappedMeasuresToItsPicture() {
        CircularImageView image = openFirstSupplier(TestSupport.launchMain(shop)).findViewById(R.id.retailerProfileImage);
        // UNSPECIFIED is the mode constant 0, so passing it alone is an unbounded spec of size 0.
        // The second, bounded pass is the one checked, and it expects the picture's intrinsic size
        // to fit within 500 px.
        image.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        image.measure(View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.AT_MOST));
        assertEquals(image.getDrawable().getIntrinsicWidth(), image.getMeasuredWidth());
        assertEquals(image.getDrawable().getIntrinsicHeight() + 2, image.getMeasuredHeight()); // 2 px for the shadow
    }

    /** An order of the shop as the server books it (number, bill, time, customer, priced lines), on the given route. */
    private void shopOrder(int orderNo, UserAuthZShop of, String status, String route, String... skuQuantities) {
        OrderSummary order = new OrderSummary();
        // Every id, number and phone below comes from orderNo, so distinct orderNo values give
        // distinct orders: 100002 gives orderId ORD100002, bill B100002 and mobile 9000100002.
        order.orderNo = String.valueOf(orderNo);
        order.orderId = "ORD" + order.orderNo;
        order.billNo = "B" + order.orderNo;
        order.orderTS = "2024-05-01T09:30:00Z";
        order.ordStatus = status;
        order.shopId = of.shopId;
        order.retOrgId = of.retOrgId;
        order.shopName = of.shopName;
        order.mobileNo = "9000" + orderNo;
        order.trillId = "TC" + order.mobileNo;
        order.ordDeliveryRoute = new OrdDeliveryRoute();
        order.ordDeliveryRoute.routeDeliveryAddress = new TrillUserDeliveryAddress();
        order.ordDeliveryRoute.routeDeliveryAddress.name = route;
        OrderDetails details = new OrderDetails();
        double billAmount = 0;
        // skuQuantities holds name and quantity pairs, so an odd count fails on the missing
        // quantity. Each line is priced at 10 per kg: for Potato 3 and Onion 1, skuTotalPrice
        // becomes 30.0 and 10.0, and billAmount 40.0.
        for (int i = 0; i < skuQuantities.length; i += 2) {
            ShopSKUItem item = new ShopSKUItem();
            item.skuId = skuQuantities[i];
            item.name = skuQuantities[i];
            item.unit = "kg";
            item.price = "10";
            item.selQunt = skuQuantities[i + 1];
            item.spinnerValue = item.selQunt;
            item.skuTotalPrice = String.valueOf(10 * Double.parseDouble(item.selQunt));
            item.isAdded = true;
            billAmount += Double.parseDouble(item.skuTotalPrice);
            details.shopSKUItemList.itemList.add(item);
        }
        // String.valueOf on a double keeps a decimal part, so this gives 40.0 rather than 40.
        order.billAmount = String.valueOf(billAmount);
        details.cusContactNo = order.mobileNo;
        details.orderId = order.orderId;
        details.retOrgId = order.retOrgId;
        details.orderNo = order.orderNo;
        details.orderTS = order.orderTS;
        details.ordStatus = order.ordStatus;
        details.shopId = order.shopId;
        details.shopMessage = "";
        details.shopName = order.shopName;
        details.totalApproxiPrice = order.billAmount;
        details.trillId = order.trillId;
        details.ordState = "OPEN";
        details.deliveryMode = "Home Delivery";
        // Both maps are keyed by orderId, which keeps each summary paired with its details.
        server.db.orders.put(order.orderId, order);
        server.db.orderDetails.put(order.orderId, details);
    }

    @Test
    public void routeDemandFromTheShopOrdersOpensItsDetail() {
        UserAuthZShop other = new UserAuthZShop();
        other.shopId = "S2";
        other.retOrgId = "ORG-S2";
        other.shopName = "Second shop";
        // Only the first shop's ORDER_CREATED and ORDER_RECORDED orders are expected to count.
        // Order 100004 is completed and 100005 belongs to S2, so North has orders 100001 and
        // 100002, and South only 100003.
        shopOrder(100001, shop, "ORDER_CREATED", "North", "Potato", "2");
        shopOrder(100002, shop, "ORDER_RECORDED", "North", "Potato", "3", "Onion", "1");
        shopOrder(100003, shop, "ORDER_CREATED", "South", "Rice", "5");
        shopOrder(100004, shop, "ORDER_COMPLETED", "North", "Potato", "7");
        shopOrder(100005, other, "ORDER_CREATED", "North", "Potato", "9");

        RouteDemandActivity demand = startFromMenu(TestSupport.launchMain(shop), R.id.menu_route_demand, RouteDemandActivity.class);
        TestSupport.idleUntil(() -> adapter(demand, R.id.routeDemandListRecycler).getItemCount() == 2);
        View north = row(demand, R.id.routeDemandListRecycler, 0);
        assertEquals("North", text(north, R.id.routeDemandName));
        // North has 2 orders with 2 distinct products, Potato and Onion; South has 1 order of
        // Rice.
        assertEquals("Orders : 2, Products : 2", text(north, R.id.routeDemandCounts));
        assertEquals("Orders : 1, Products : 1", text(row(demand, R.id.routeDemandListRecycler, 1), R.id.routeDemandCounts));

        north.performClick();
        RouteDemandDetailActivity detail = next(demand, RouteDemandDetailActivity.class);
        assertEquals("North", detail.getSupportActionBar().getTitle().toString());
        LinearLayout lines = detail.findViewById(R.id.routeDemandDetailItems);
        assertEquals("Onion : 1.0 kg", ((TextView) lines.getChildAt(0)).getText().toString());
        // Quantities are summed per product over North's orders: Potato 2 + 3 = 5.0 and Onion 1.0,
        // with Onion listed first.
        assertEquals("Potato : 5.0 kg", ((TextView) lines.getChildAt(1)).getText().toString());
    }

    @Test
    public void unreachableServerOffersReload() {
        MainActivity main = TestSupport.launchMain(shop);
        // Stopped after MainActivity is up, so only the route demand load meets the dead server.
        server.stop();
        RouteDemandActivity demand = startFromMenu(main, R.id.menu_route_demand, RouteDemandActivity.class);
        TestSupport.idleUntil(() -> demand.findViewById(R.id.reloadRouteDemand).getVisibility() == View.VISIBLE);
        assertEquals("Failed to reach the server !!", ShadowToast.getTextOfLatestToast());
        assertTrue(demand.findViewById(R.id.callResultRouteDemand).getVisibility() == View.VISIBLE);
    }
}
