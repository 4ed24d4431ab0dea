package com.tt.tr.tret.server;

import com.tt.tr.tret.model.demand.CalculateRouteDemand;
import com.tt.tr.tret.model.demand.RouteDemand;
import com.tt.tr.tret.model.demand.RouteDemandList;
import com.tt.tr.tret.model.demand.SKUDemand;
import com.tt.tr.tret.model.inventory.ShopSKUItem;
import com.tt.tr.tret.model.order.OrderDetails;
import com.tt.tr.tret.model.shop.Shop;
import com.tt.tr.tret.model.supplier.order.OrderSummary;
import com.tt.tr.tret.model.supplier.order.OrderSummaryList;
import com.tt.tr.tret.model.supplier.order.ShopNewOrder;
import com.tt.tr.tret.model.supplier.shop.B2BShopList;
import com.tt.tr.tret.model.supplier.shop.B2BShopSKUCat;
import com.tt.tr.tret.model.supplier.shop.B2BShopSKUCatList;
import com.tt.tr.tret.model.supplier.shop.B2BShopSKUItemList;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Part of the stand-in for the app's REST server: buying from suppliers (their shops and catalogues,
 * placing a B2B order, the buyer's current and history B2B orders) and the route demand of a shop,
 * computed from the shop orders in {@link Db#orders} / {@link Db#orderDetails}. No endpoint fills the
 * suppliers, so two are seeded with small catalogues, and one delivered order of the demo retailer
 * ({@link #DEMO_MOBILE}) is seeded into its history.
 */
public class B2BApi {
    /** The retailer number the demo and the tests log in with; its B2B history holds one seeded order. */
    public static final String DEMO_MOBILE = "9876543210";

    /** A B2B order as the server keeps it: the buyer's number, "current" or "history", and the order. */
    public static class B2BOrder {
        public String mobileNo;
        public String path;
        public com.tt.tr.tret.model.supplier.order.OrderDetails details;
    }

    private final TretServer server;
    /** shopId → a supplier shop. */
    public final Map<String, Shop> suppliers = new ConcurrentHashMap<>();
    /** supplier shopId → its categories, and its SKUs. */
    public final Map<String, List<B2BShopSKUCat>> catalogues = new ConcurrentHashMap<>();
    public final Map<String, List<ShopSKUItem>> supplierSkus = new ConcurrentHashMap<>();
    public final List<B2BOrder> orders = new CopyOnWriteArrayList<>();

    public B2BApi(TretServer server) {
        this.server = server;
        seed();
        server.route("GET", "tret/v1/supplier/shop/list", req -> {
            B2BShopList list = new B2BShopList();
            list.shopList.addAll(new TreeMap<>(suppliers).values());
            return list;
        });
        server.route("GET", "tret/v1/supplier/shop/shopId/{shopId}/shopOrgId/{shopOrgId}/cat/list", req -> {
            Shop supplier = supplier(req);
            B2BShopSKUCatList list = new B2BShopSKUCatList();
            list.shopSKUCatList.addAll(Db.listOf(catalogues, supplier.shopId));
            return list;
        });
        server.route("POST", "tret/v1/supplier/shop/shopId/{shopId}/shopOrgId/{shopOrgId}/cat/sku", req -> {
            Shop supplier = supplier(req);
            B2BShopSKUCat cat = req.body(B2BShopSKUCat.class);
            B2BShopSKUItemList list = new B2BShopSKUItemList();
            for (ShopSKUItem sku : Db.listOf(supplierSkus, supplier.shopId)) {
                if (sku.cat.equals(cat.cat)) {
                    list.itemList.add(sku);
                }
            }
            return list;
        });
        server.route("POST", "tret/v1/supplier/shop/shopId/{shopId}/shopOrgId/{shopOrgId}/order/neworder",
                req -> placeOrder(supplier(req), req.body(ShopNewOrder.class), server.users.mobiles.get(req.user)));
        server.route("GET", "tret/v1/supplier/myorder/{path}/summarylist", req -> {
            String path = path(req);
            String mobileNo = server.users.mobiles.get(req.user);
            OrderSummaryList list = new OrderSummaryList();
            for (B2BOrder order : orders) {
                if (order.mobileNo.equals(mobileNo) && order.path.equals(path)) {
                    list.orderSummaryList.add(summary(order.details));
                }
            }
            return list;
        });
        server.route("GET", "tret/v1/supplier/myorder/{path}/orderId/{orderId}/details", req -> {
            String path = path(req);
            String mobileNo = server.users.mobiles.get(req.user);
            for (B2BOrder order : orders) {
                if (order.mobileNo.equals(mobileNo) && order.path.equals(path)
                        && order.details.orderId.equals(req.path("orderId"))) {
                    return order.details;
                }
            }
            throw new TretServer.HttpError(404, "no such order");
        });
        server.route("POST", "tret/v1/demand/route/cal", req -> routeDemand(req.body(CalculateRouteDemand.class),
                server.users.mobiles.get(req.user)));
    }

    private Shop supplier(TretServer.Req req) {
        Shop supplier = suppliers.get(req.path("shopId"));
        if (supplier == null || !supplier.retOrgId.equals(req.path("shopOrgId"))) {
            throw new TretServer.HttpError(404, "no such supplier");
        }
        return supplier;
    }

    private static String path(TretServer.Req req) {
        String path = req.path("path");
        if (!path.equals("current") && !path.equals("history")) {
            throw new TretServer.HttpError(404, "no such order list");
        }
        return path;
    }

    /** Prices each line from the supplier's own catalogue and keeps the order as a current one. */
    private OrderSummary placeOrder(Shop supplier, ShopNewOrder cart, String mobileNo) {
        if (cart.shopSKUItemList == null || cart.shopSKUItemList.itemList.isEmpty()) {
            throw new TretServer.HttpError(400, "empty cart");
        }
        if (supplier.deliveryMode != null && !supplier.deliveryMode.isEmpty()
                && !supplier.deliveryMode.contains(cart.deliveryMode)) {
            throw new TretServer.HttpError(400, "unknown delivery mode");
        }
        com.tt.tr.tret.model.supplier.order.OrderDetails details = new com.tt.tr.tret.model.supplier.order.OrderDetails();
        double total = 0;
        for (ShopSKUItem wanted : cart.shopSKUItemList.itemList) {
            ShopSKUItem sku = Db.listOf(supplierSkus, supplier.shopId).stream()
                    .filter(s -> s.skuId.equals(wanted.skuId)).findFirst()
                    .orElseThrow(() -> new TretServer.HttpError(400, "unknown SKU " + wanted.skuId));
            double quantity = quantity(wanted.selQunt);
            if (quantity <= 0) {
                throw new TretServer.HttpError(400, "bad quantity for " + sku.name);
            }
            ShopSKUItem line = TretServer.GSON.fromJson(TretServer.GSON.toJson(sku), ShopSKUItem.class);
            line.selQunt = wanted.selQunt;
            line.skuTotalPrice = String.valueOf(quantity * price(sku));
            line.isAdded = true;
            details.shopSKUItemList.itemList.add(line);
            total += quantity * price(sku);
        }
        addOrder(mobileNo, "current", supplier, details, "ORDER_PLACED", "OPEN", total, Instant.now());
        return summary(details);
    }

    private void addOrder(String mobileNo, String path, Shop supplier,
                          com.tt.tr.tret.model.supplier.order.OrderDetails details,
                          String ordStatus, String ordState, double total, Instant when) {
        int number = 1001 + orders.size();
        details.orderId = "B2BO" + number;
        details.orderNo = "B" + number;
        details.orderTS = TretServer.ts(when);
        details.shopId = supplier.shopId;
        details.shopOrgId = supplier.retOrgId;
        details.shopName = supplier.shopName;
        details.shopMessage = supplier.shopMsg;
        details.tretUserId = server.users.userIds.get(mobileNo);
        details.ordStatus = ordStatus;
        details.ordState = ordState;
        details.totalApproxiPrice = String.valueOf(total);
        B2BOrder order = new B2BOrder();
        order.mobileNo = mobileNo;
        order.path = path;
        order.details = details;
        orders.add(order);
    }

    private static OrderSummary summary(com.tt.tr.tret.model.supplier.order.OrderDetails details) {
        OrderSummary summary = new OrderSummary();
        summary.orderId = details.orderId;
        summary.orderNo = details.orderNo;
        summary.shopId = details.shopId;
        summary.shopOrgId = details.shopOrgId;
        summary.shopName = details.shopName;
        summary.orderTS = details.orderTS;
        summary.ordStatus = details.ordStatus;
        summary.ordState = details.ordState;
        summary.totalApproxiPrice = details.totalApproxiPrice;
        return summary;
    }

    /**
     * The demand of each delivery route of a shop the user is authorised for: its orders not yet
     * completed, counted per route (the name of the order's route address), with the quantities of
     * their SKUs summed.
     */
    private RouteDemandList routeDemand(CalculateRouteDemand request, String mobileNo) {
        Shop shop = server.db.shop(request.shopId, request.retOrgId);
        if (Db.listOf(server.db.authZShops, mobileNo).stream().noneMatch(authZ -> shop.shopId.equals(authZ.shopId))) {
            throw new TretServer.HttpError(404, "no such shop");
        }
        Map<String, RouteDemand> routes = new TreeMap<>();
        Map<String, Map<String, SKUDemand>> skus = new TreeMap<>();
        for (com.tt.tr.tret.model.order.OrderSummary order : server.db.orders.values()) {
            if (!request.shopId.equals(order.shopId) || "ORDER_COMPLETED".equals(order.ordStatus)) {
                continue;
            }
            String name = routeName(order);
            RouteDemand route = routes.computeIfAbsent(name, n -> new RouteDemand());
            route.routeName = name;
            route.orderCount++;
            OrderDetails details = server.db.orderDetails.get(order.orderId);
            if (details == null) {
                continue;
            }
            for (ShopSKUItem item : details.shopSKUItemList.itemList) {
                SKUDemand demand = skus.computeIfAbsent(name, n -> new TreeMap<>()).computeIfAbsent(item.skuId, id -> {
                    SKUDemand d = new SKUDemand();
                    d.name = item.name;
                    d.unit = item.unit;
                    return d;
                });
                demand.qunt += quantity(item.selQunt);
            }
        }
        RouteDemandList list = new RouteDemandList();
        for (RouteDemand route : routes.values()) {
            route.skuDemandList.addAll(skus.getOrDefault(route.routeName, Map.of()).values());
            route.skuDemandList.sort(Comparator.comparing(d -> String.valueOf(d.name)));
            list.routeDemandList.add(route);
        }
        return list;
    }

    private static String routeName(com.tt.tr.tret.model.order.OrderSummary order) {
        if (order.ordDeliveryRoute != null && order.ordDeliveryRoute.routeDeliveryAddress != null
                && order.ordDeliveryRoute.routeDeliveryAddress.name != null
                && !order.ordDeliveryRoute.routeDeliveryAddress.name.isEmpty()) {
            return order.ordDeliveryRoute.routeDeliveryAddress.name;
        }
        return "No route";
    }

    private static double quantity(String text) {
        try {
            return Double.parseDouble(text);
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static double price(ShopSKUItem sku) {
        return Double.parseDouble(sku.discPrice == null || sku.discPrice.isEmpty() ? sku.price : sku.discPrice);
    }

    private void seed() {
        Shop farm = supplierShop("SUP1", "Fresh Farm Wholesale", "12 Market Road, Pune",
                "Orders before 10 AM are delivered the same day.", "Home Delivery", "Pickup");
        category(farm, "1", "vegetables", "Vegetables");
        category(farm, "2", "fruits", "Fruits");
        sku(farm, "SKU-POT", "vegetables", "Potato", "30", "25", "kg");
        sku(farm, "SKU-ONI", "vegetables", "Onion", "40", "35", "kg");
        sku(farm, "SKU-APL", "fruits", "Apple", "120", "100", "kg");
        Shop grocery = supplierShop("SUP2", "City Grocery Distributors", "4 Station Road, Pune", "", "Pickup");
        category(grocery, "1", "staples", "Staples");
        sku(grocery, "SKU-RIC", "staples", "Rice", "60", "55", "kg");
        sku(grocery, "SKU-WHF", "staples", "Wheat Flour", "45", "45", "kg");

        com.tt.tr.tret.model.supplier.order.OrderDetails delivered = new com.tt.tr.tret.model.supplier.order.OrderDetails();
        ShopSKUItem line = TretServer.GSON.fromJson(TretServer.GSON.toJson(Db.listOf(supplierSkus, "SUP1").get(0)), ShopSKUItem.class);
        line.selQunt = "10";
        line.skuTotalPrice = "250.0";
        line.isAdded = true;
        delivered.shopSKUItemList.itemList.add(line);
        addOrder(DEMO_MOBILE, "history", farm, delivered, "ORDER_DELIVERED", "CLOSED", 250.0,
                Instant.parse("2024-05-01T10:15:30Z"));
    }

    private Shop supplierShop(String shopId, String name, String address, String message, String... deliveryModes) {
        Shop shop = new Shop();
        shop.shopId = shopId;
        shop.retOrgId = "ORG-" + shopId;
        shop.shopName = name;
        shop.shopAddress.address = address;
        shop.shopMsg = message;
        shop.pdUrl = "default";
        shop.supplierType = "WHOLESALE";
        shop.tretUserId = "TS-" + shopId;
        shop.deliveryMode = new ArrayList<>(List.of(deliveryModes));
        suppliers.put(shopId, shop);
        return shop;
    }

    private void category(Shop supplier, String seqNo, String cat, String displayName) {
        B2BShopSKUCat category = new B2BShopSKUCat();
        category.seqNo = seqNo;
        category.shopId = supplier.shopId;
        category.retOrgId = supplier.retOrgId;
        category.cat = cat;
        category.catDispName = displayName;
        category.availability = true;
        category.imageUrl = "default";
        category.backType = "default";
        category.catColor = "default";
        Db.listOf(catalogues, supplier.shopId).add(category);
    }

    private void sku(Shop supplier, String skuId, String cat, String name, String price, String discPrice, String unit) {
        ShopSKUItem sku = new ShopSKUItem();
        sku.skuId = skuId;
        sku.shopId = supplier.shopId;
        sku.retOrgId = supplier.retOrgId;
        sku.cat = cat;
        sku.name = name;
        sku.price = price;
        sku.discPrice = discPrice;
        sku.unit = unit;
        sku.availability = true;
        sku.imageUrl = "default";
        sku.quntList = new ArrayList<>(List.of("1", "2", "5", "10"));
        Db.listOf(supplierSkus, supplier.shopId).add(sku);
    }
}
