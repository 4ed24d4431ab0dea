package com.tt.tr.tret.server;

import com.tt.tr.tret.model.admin.AdminAck;
import com.tt.tr.tret.model.admin.ShopDelete;
import com.tt.tr.tret.model.shop.Shop;
import com.tt.tr.tret.model.shop.ShopList;
import com.tt.tr.tret.model.shop.UserAuthZShop;

import java.util.Comparator;
import java.util.List;

/**
 * Part of the stand-in for the app's REST server: the admin's view of every shop, the admin's update
 * of a shop (verified, visibility, visiDist travel in the whole Shop) and the removal of a shop.
 * Only the admin number of UserApi's seed table may call them.
 */
public class AdminApi {
    private final TretServer server;

    public AdminApi(TretServer server) {
        this.server = server;
        server.route("GET", "tret/v1/admin/shop/list", req -> {
            requireAdmin(req);
            ShopList list = new ShopList();
            list.shopList.addAll(server.db.shops.values());
            list.shopList.sort(Comparator.comparing(shop -> shop.shopId));
            return list;
        });
        server.route("PUT", "tret/v1/admin/shopId/{shopId}/retOrgId/{retOrgId}/update", req -> {
            requireAdmin(req);
            Shop stored = server.db.shop(req.path("shopId"), req.path("retOrgId"));
            Shop shop = req.body(Shop.class);
            shop.shopId = stored.shopId;
            shop.retOrgId = stored.retOrgId;
            server.db.shops.put(shop.shopId, shop);
            return ack("Shop " + shop.shopName + " updated.");
        });
        server.route("PUT", "tret/v1/admin/shopId/{shopId}/retOrgId/{retOrgId}/remove", req -> {
            requireAdmin(req);
            ShopDelete shopDelete = req.body(ShopDelete.class);
            if (!req.path("shopId").equals(shopDelete.shopId)) {
                throw new TretServer.HttpError(400, "shopId of the body differs from the path");
            }
            Shop stored = server.db.shop(req.path("shopId"), req.path("retOrgId"));
            server.db.shops.remove(stored.shopId);
            for (List<UserAuthZShop> list : server.db.authZShops.values()) {
                list.removeIf(authZShop -> stored.shopId.equals(authZShop.shopId));
            }
            return ack("Shop " + stored.shopName + " removed.");
        });
    }

    private void requireAdmin(TretServer.Req req) {
        if (!UserApi.ADMIN_MOBILE.equals(server.users.mobiles.get(req.user))) {
            throw new TretServer.HttpError(403, "admin only");
        }
    }

    private static AdminAck ack(String msg) {
        AdminAck ack = new AdminAck();
        ack.msg = msg;
        return ack;
    }
}
