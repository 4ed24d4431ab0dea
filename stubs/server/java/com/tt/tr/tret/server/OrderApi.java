package com.tt.tr.tret.server;

import com.tt.tr.tret.model.common.TrillLocation;
import com.tt.tr.tret.model.customer.TConShopUser;
import com.tt.tr.tret.model.inventory.ShopSKUCat;
import com.tt.tr.tret.model.inventory.ShopSKUCatList;
import com.tt.tr.tret.model.inventory.ShopSKUItem;
import com.tt.tr.tret.model.inventory.ShopSKUItemList;
import com.tt.tr.tret.model.order.OrderAck;
import com.tt.tr.tret.model.order.OrderDetails;
import com.tt.tr.tret.model.order.OrderSummary;
import com.tt.tr.tret.model.order.OrderSummaryList;
import com.tt.tr.tret.model.order.OrderSummaryStatus;
import com.tt.tr.tret.model.order.SearchShopOrder;
import com.tt.tr.tret.model.order.ShopNewOrder;
import com.tt.tr.tret.model.shop.Shop;
import com.tt.tr.tret.model.shop.UserAuthZShop;
import com.tt.tr.tret.model.subscription.SubCellDetails;
import com.tt.tr.tret.model.subscription.SubCellDetailsSummary;
import com.tt.tr.tret.model.subscription.SubCellDetailsSummaryList;
import com.tt.tr.tret.model.subscription.SubCellSummary;
import com.tt.tr.tret.model.subscription.SubSkuItemList;
import com.tt.tr.tret.model.user.TConUserCommDetails;
import com.tt.tr.tret.model.user.TrillUserDeliveryAddress;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Part of the stand-in for the app's REST server: a shop's customer orders (status lists, search,
 * status update, details, the customer's comm details), the order catalogue read from the shop's
 * categories and SKUs, new orders booked for a customer, and the shop's current subscriptions.
 * Orders live in the shared Db; a customer who orders becomes one of the shop's customers.
 * Its own small seed table gives two customers a gender and a subscription in every shop.
 */
public class OrderApi {
    public static final List<String> STATUSES = List.of("ORDER_CREATED", "ORDER_RECORDED", "ORDER_RUNNING",
            "ORDER_PARTIAL", "ORDER_PAYMENT_DUE", "ORDER_PREBOOK", "ORDER_SUBSCRIBED", "ORDER_KHATA", "ORDER_COMPLETED");
    /** Seeded customers: mobile number → gender; each has a subscription in every shop. */
    public static final String SUB_MOBILE_1 = "9811111111";
    public static final String SUB_MOBILE_2 = "9822222222";
    private static final Map<String, String> GENDERS = Map.of(SUB_MOBILE_1, "Female", SUB_MOBILE_2, "Male");

    private final TretServer server;
    private final AtomicInteger nextOrderNo = new AtomicInteger(100001);
    /** shopId → its current subscriptions, seeded when the shop first asks. */
    private final Map<String, List<SubCellDetailsSummary>> subscriptions = new ConcurrentHashMap<>();

    public OrderApi(TretServer server) {
        this.server = server;
        String base = "tret/v1/order/shopId/{shopId}/retOrgId/{retOrgId}/";
        server.route("POST", base + "summarylist/status/current", req -> {
            Shop shop = shop(req);
            OrderSummaryStatus status = req.body(OrderSummaryStatus.class);
            return list(shop, o -> o.ordStatus.equals(status.status));
        });
        server.route("POST", base + "search", req -> {
            Shop shop = shop(req);
            SearchShopOrder search = req.body(SearchShopOrder.class);
            String orderNo = search.orderNo == null ? "" : search.orderNo.trim();
            String mobileNo = search.mobileNo == null ? "" : search.mobileNo.replaceAll("[^0-9]", "");
            if (orderNo.isEmpty() && mobileNo.isEmpty()) {
                throw new TretServer.HttpError(400, "orderNo or mobileNo required");
            }
            return list(shop, o -> orderNo.isEmpty() ? mobileNo.equals(o.mobileNo) : orderNo.equals(o.orderNo));
        });
        server.route("PUT", base + "orderId/{orderId}/update/summary", req -> {
            OrderSummary order = order(req);
            OrderSummary change = req.body(OrderSummary.class);
            if (change.ordStatus == null || !STATUSES.contains(change.ordStatus.toUpperCase())) {
                throw new TretServer.HttpError(400, "unknown order status");
            }
            order.ordStatus = change.ordStatus.toUpperCase();
            server.db.orderDetails.get(order.orderId).ordStatus = order.ordStatus;
            OrderAck ack = new OrderAck();
            ack.msg = "Order " + order.orderNo + " moved to " + order.ordStatus;
            return ack;
        });
        server.route("GET", base + "orderId/{orderId}/details", req -> server.db.orderDetails.get(order(req).orderId));
        server.route("GET", base + "orderId/{orderId}/trillId/{trillId}/comm", req -> {
            OrderSummary order = order(req);
            if (!order.trillId.equals(req.path("trillId"))) {
                throw new TretServer.HttpError(404, "no such customer on this order");
            }
            TConUserCommDetails details = new TConUserCommDetails();
            details.gender = GENDERS.getOrDefault(order.mobileNo, "Not given");
            return details;
        });
        server.route("GET", base + "cat/list", req -> {
            Shop shop = shop(req);
            ShopSKUCatList list = new ShopSKUCatList();
            list.shopSKUCatList.addAll(Db.listOf(server.db.categories, shop.shopId));
            return list;
        });
        server.route("POST", base + "sku/list", req -> {
            Shop shop = shop(req);
            ShopSKUCat cat = req.body(ShopSKUCat.class);
            ShopSKUItemList list = new ShopSKUItemList();
            for (ShopSKUItem item : Db.listOf(server.db.skus, shop.shopId)) {
                if (item.cat != null && item.cat.equals(cat.cat)) {
                    list.itemList.add(item);
                }
            }
            return list;
        });
        server.route("POST", base + "neworder", req -> createOrder(shop(req), req.body(ShopNewOrder.class), req.user));
        server.route("POST", "tret/v1/subscription/shopId/{shopId}/retOrgId/{retOrgId}/summarylist/current", req -> {
            Shop shop = shop(req);
            SubCellDetailsSummaryList list = new SubCellDetailsSummaryList();
            list.subCellDetailsSummaryList.addAll(subscriptions.computeIfAbsent(shop.shopId, id -> seedSubscriptions(shop)));
            return list;
        });
    }

    /** The shop of the path, which the calling user must be authorised for. */
    private Shop shop(TretServer.Req req) {
        Shop shop = server.db.shop(req.path("shopId"), req.path("retOrgId"));
        String mobileNo = server.users.mobiles.get(req.user);
        boolean allowed = false;
        for (UserAuthZShop authZShop : Db.listOf(server.db.authZShops, mobileNo == null ? "" : mobileNo)) {
            allowed |= authZShop.shopId.equals(shop.shopId);
        }
        if (!allowed) {
            throw new TretServer.HttpError(403, "not authorised for this shop");
        }
        return shop;
    }

    private OrderSummary order(TretServer.Req req) {
        Shop shop = shop(req);
        OrderSummary order = server.db.orders.get(req.path("orderId"));
        if (order == null || !order.shopId.equals(shop.shopId)) {
            throw new TretServer.HttpError(404, "no such order");
        }
        return order;
    }

    private interface Filter {
        boolean keep(OrderSummary order);
    }

    /** The shop's orders the filter keeps, newest first. */
    private OrderSummaryList list(Shop shop, Filter filter) {
        OrderSummaryList list = new OrderSummaryList();
        for (OrderSummary order : server.db.orders.values()) {
            if (order.shopId.equals(shop.shopId) && filter.keep(order)) {
                list.orderSummaryList.add(order);
            }
        }
        list.orderSummaryList.sort(Comparator.comparing((OrderSummary o) -> o.orderNo).reversed());
        return list;
    }

    /**
     * Books the order: every item must be one of the shop's SKUs, with a positive quantity; its
     * total is the quantity times the SKU's selling price (discPrice, else price) as the server
     * holds it. The customer is added to the shop's customers, as added by the ordering user.
     */
    private OrderSummary createOrder(Shop shop, ShopNewOrder newOrder, String tretUserId) {
        if (newOrder.mobileNo == null || !newOrder.mobileNo.matches("[0-9]{10}")) {
            throw new TretServer.HttpError(400, "a 10-digit mobile number is required");
        }
        if (newOrder.shopSKUItemList == null || newOrder.shopSKUItemList.itemList.isEmpty()) {
            throw new TretServer.HttpError(400, "no items in the order");
        }
        ShopSKUItemList items = new ShopSKUItemList();
        double billAmount = 0;
        for (ShopSKUItem wanted : newOrder.shopSKUItemList.itemList) {
            ShopSKUItem sku = null;
            for (ShopSKUItem held : Db.listOf(server.db.skus, shop.shopId)) {
                if (held.skuId != null && held.skuId.equals(wanted.skuId)) {
                    sku = held;
                }
            }
            if (sku == null) {
                throw new TretServer.HttpError(400, "unknown SKU " + wanted.skuId);
            }
            double quantity;
            try {
                quantity = Double.parseDouble(wanted.selQunt);
            } catch (RuntimeException e) {
                throw new TretServer.HttpError(400, "no quantity for " + sku.name);
            }
            if (quantity <= 0) {
                throw new TretServer.HttpError(400, "no quantity for " + sku.name);
            }
            String unitPrice = sku.discPrice == null || sku.discPrice.isEmpty() ? sku.price : sku.discPrice;
            double total = quantity * Double.parseDouble(unitPrice);
            ShopSKUItem line = TretServer.GSON.fromJson(TretServer.GSON.toJson(sku), ShopSKUItem.class);
            line.selQunt = wanted.selQunt;
            line.spinnerValue = wanted.selQunt;
            line.skuTotalPrice = String.valueOf(total);
            line.isAdded = true;
            items.itemList.add(line);
            billAmount += total;
        }
        TrillUserDeliveryAddress address = newOrder.deliveryAddress == null ? new TrillUserDeliveryAddress() : newOrder.deliveryAddress;
        if (address.location == null) {
            address.location = new TrillLocation();
        }

        OrderSummary order = new OrderSummary();
        order.orderNo = String.valueOf(nextOrderNo.getAndIncrement());
        order.orderId = "ORD" + order.orderNo;
        order.billNo = "B" + order.orderNo;
        order.orderTS = TretServer.ts(Instant.now());
        order.ordStatus = "ORDER_CREATED";
        order.shopId = shop.shopId;
        order.retOrgId = shop.retOrgId;
        order.shopName = shop.shopName;
        order.trillId = "TC" + newOrder.mobileNo;
        order.mobileNo = newOrder.mobileNo;
        order.billAmount = String.valueOf(billAmount);

        OrderDetails details = new OrderDetails();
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
        details.deliveryMode = newOrder.deliveryMode;
        details.deliveryAddress = address;
        details.shopSKUItemList = items;
        server.db.orders.put(order.orderId, order);
        server.db.orderDetails.put(order.orderId, details);
        addCustomer(shop, newOrder.mobileNo, address, tretUserId, order.orderTS);
        return order;
    }

    /** A new customer records who added it (that user's refer code), when, and no app version yet. */
    private void addCustomer(Shop shop, String mobileNo, TrillUserDeliveryAddress address, String tretUserId, String ts) {
        List<TConShopUser> customers = Db.listOf(server.db.customers, shop.shopId);
        synchronized (customers) {
            for (TConShopUser customer : customers) {
                if (mobileNo.equals(customer.mobileNo)) {
                    return;
                }
            }
            TConShopUser customer = new TConShopUser();
            customer.mobileNo = mobileNo;
            customer.name = address.name;
            customer.referralByCode = server.users.referCodes.get(tretUserId);
            customer.lastLoginTime = ts;
            customer.androidAppVersion = "";
            customer.status = "ACTIVE";
            customer.verfStatus = "UNVERIFIED";
            customer.userLastLocation = address.location;
            customer.deliveryAddrsList.add(address);
            customers.add(customer);
        }
    }

    /** The two seeded customers' subscriptions, for this shop. */
    private List<SubCellDetailsSummary> seedSubscriptions(Shop shop) {
        List<SubCellDetailsSummary> list = new ArrayList<>();
        list.add(subscription(shop, "1001", SUB_MOBILE_1, "Asha Rao", "DAILY", "12 Lake Road", "Near the park",
                new TrillLocation(12.97, 77.59), item("Milk 500 ml", "2", "25"), item("Curd 400 g", "1", "35")));
        list.add(subscription(shop, "1002", SUB_MOBILE_2, "Ravi Kumar", "WEEKLY", "4 Hill Street", "Opposite the school",
                new TrillLocation(12.93, 77.61), item("Brown bread", "1", "40")));
        return list;
    }

    private SubCellDetailsSummary subscription(Shop shop, String no, String mobileNo, String name, String frequency,
                                               String addressText, String landmark, TrillLocation location, ShopSKUItem... items) {
        SubCellDetailsSummary summary = new SubCellDetailsSummary();
        summary.subNo = "SUB" + no;
        summary.subBillNo = "SB" + no;
        summary.mobileNo = mobileNo;
        summary.shopName = shop.shopName;
        summary.deliveryFrequency = frequency;
        summary.deliveryAddress = new TrillUserDeliveryAddress();
        summary.deliveryAddress.name = name;
        summary.deliveryAddress.address = addressText;
        summary.deliveryAddress.landmark = landmark;
        summary.deliveryAddress.location = location;
        summary.subCellDetails = new SubCellDetails();
        summary.subCellDetails.subSkuItemList = new SubSkuItemList();
        summary.subCellDetails.subCellSummary = new SubCellSummary();
        double total = 0;
        for (ShopSKUItem item : items) {
            item.shopId = shop.shopId;
            item.retOrgId = shop.retOrgId;
            summary.subCellDetails.subSkuItemList.subSkuItemArr.add(item);
            total += Double.parseDouble(item.skuTotalPrice);
        }
        summary.subCellDetails.subCellSummary.totalAmount = String.valueOf(total);
        return summary;
    }

    private static ShopSKUItem item(String name, String quantity, String price) {
        ShopSKUItem item = new ShopSKUItem();
        item.skuId = "SUBSKU-" + name.replaceAll("[^A-Za-z0-9]", "");
        item.name = name;
        item.unit = "1 pc";
        item.price = price;
        item.discPrice = price;
        item.selQunt = quantity;
        item.skuTotalPrice = String.valueOf(Double.parseDouble(quantity) * Double.parseDouble(price));
        return item;
    }
}
