package com.tt.tr.tret.server;

import com.tt.tr.tret.model.customer.TConShopUser;
import com.tt.tr.tret.model.inventory.ShopSKUCat;
import com.tt.tr.tret.model.inventory.ShopSKUItem;
import com.tt.tr.tret.model.shop.Shop;
import com.tt.tr.tret.model.shop.UserAuthZShop;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Part of the stand-in for the app's REST server: the in-memory data that more than one area of the
 * API reads, and the one lookup of the shop a request names. Each list is kept per shop id.
 */
public class Db {
    /** shopId → the shop. */
    public final Map<String, Shop> shops = new ConcurrentHashMap<>();
    /** mobile number → the shops that user is authorised for. */
    public final Map<String, List<UserAuthZShop>> authZShops = new ConcurrentHashMap<>();
    /** shopId → its inventory categories (kept in seqNo order). */
    public final Map<String, List<ShopSKUCat>> categories = new ConcurrentHashMap<>();
    /** shopId → its SKUs (kept in seqNo order). */
    public final Map<String, List<ShopSKUItem>> skus = new ConcurrentHashMap<>();
    /** orderId → a shop order (its summary and its details). */
    public final Map<String, com.tt.tr.tret.model.order.OrderSummary> orders = new ConcurrentHashMap<>();
    public final Map<String, com.tt.tr.tret.model.order.OrderDetails> orderDetails = new ConcurrentHashMap<>();
    /** shopId → the shop's customers. */
    public final Map<String, List<TConShopUser>> customers = new ConcurrentHashMap<>();

    /** The shop of that id whose retOrgId matches; else 404 (every route that names a shop asks this first). */
    public Shop shop(String shopId, String retOrgId) {
        Shop shop = shopId == null ? null : shops.get(shopId);
        if (shop == null || shop.retOrgId == null || !shop.retOrgId.equals(retOrgId)) {
            throw new TretServer.HttpError(404, "no such shop");
        }
        return shop;
    }

    public static <T> List<T> listOf(Map<String, List<T>> map, String shopId) {
        return map.computeIfAbsent(shopId, k -> new ArrayList<>());
    }
}
