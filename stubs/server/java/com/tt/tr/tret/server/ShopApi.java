package com.tt.tr.tret.server;

import com.tt.tr.tret.model.shop.Shop;
import com.tt.tr.tret.model.shop.ShopAck;
import com.tt.tr.tret.model.shop.UserAuthZShop;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Part of the stand-in for the app's REST server: a shop's details, onboarding a new shop (it joins
 * db.shops and its creator's authorised shops) and the owner's update of a shop.
 */
public class ShopApi {
    private final TretServer server;
    private final AtomicInteger nextShop = new AtomicInteger(5001);

    public ShopApi(TretServer server) {
        this.server = server;
        server.route("GET", "tret/v1/shop/shopId/{shopId}/retOrgId/{retOrgId}/details", req -> server.db.shop(req.path("shopId"), req.path("retOrgId")));
        server.route("POST", "tret/v1/shop/onboard", req -> {
            Shop shop = req.body(Shop.class);
            if (shop.shopName == null || shop.shopName.isEmpty()) {
                throw new TretServer.HttpError(400, "shopName required");
            }
            shop.shopId = "SH" + nextShop.getAndIncrement();
            shop.retOrgId = "ORG-" + shop.shopId;
            shop.tretUserId = req.user;
            // An onboarded shop waits for the admin: not verified, not visible.
            shop.verified = false;
            shop.visibility = false;
            if (shop.pdUrl == null || shop.pdUrl.isEmpty()) {
                shop.pdUrl = "default";
            }
            server.db.shops.put(shop.shopId, shop);
            UserAuthZShop authZShop = new UserAuthZShop();
            authZShop.shopId = shop.shopId;
            authZShop.retOrgId = shop.retOrgId;
            authZShop.shopName = shop.shopName;
            authZShop.shopLevel = "default";
            authZShop.tenantId = req.query("tenantId");
            Db.listOf(server.db.authZShops, mobileOf(req.user, shop.mobileNo)).add(authZShop);
            return shop;
        });
        server.route("PUT", "tret/v1/shop/shopId/{shopId}/retOrgId/{retOrgId}/update", req -> {
            Shop stored = server.db.shop(req.path("shopId"), req.path("retOrgId"));
            boolean authorised = false;
            for (UserAuthZShop authZShop : Db.listOf(server.db.authZShops, mobileOf(req.user, ""))) {
                authorised |= stored.shopId.equals(authZShop.shopId);
            }
            if (!authorised) {
                throw new TretServer.HttpError(403, "not authorised for this shop");
            }
            Shop shop = req.body(Shop.class);
            shop.shopId = stored.shopId;
            shop.retOrgId = stored.retOrgId;
            // The admin's flags stay as the admin set them.
            shop.verified = stored.verified;
            shop.visibility = stored.visibility;
            shop.visiDist = stored.visiDist;
            server.db.shops.put(shop.shopId, shop);
            for (List<UserAuthZShop> list : server.db.authZShops.values()) {
                for (UserAuthZShop authZShop : list) {
                    if (shop.shopId.equals(authZShop.shopId)) {
                        authZShop.shopName = shop.shopName;
                    }
                }
            }
            return new ShopAck();
        });
    }

    private String mobileOf(String tretUserId, String fallback) {
        String mobile = tretUserId == null ? null : server.users.mobiles.get(tretUserId);
        return mobile == null ? fallback : mobile;
    }
}
