package com.tt.tr.tret.server;

import com.tt.tr.tret.model.promo.PromotionAck;
import com.tt.tr.tret.model.promo.ShopPromo;
import com.tt.tr.tret.model.promo.ShopPromoListReq;
import com.tt.tr.tret.model.promo.ShopPushPromoNTS;
import com.tt.tr.tret.model.shop.Shop;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Part of the stand-in for the app's REST server: a shop's promotions (create, update, deactivate,
 * the current list), promotions pushed as notifications (kept as received) and the user index update.
 */
public class PromoApi {
    /** shopId → every promo of the shop, deactivated ones included. */
    public final Map<String, List<ShopPromo>> promos = new ConcurrentHashMap<>();
    /** Every push request received, in order. */
    public final List<ShopPushPromoNTS> pushes = new CopyOnWriteArrayList<>();
    private int nextPromoId = 1;

    public PromoApi(TretServer server) {
        server.route("GET", "tret/v1/promo/shopId/{shopId}/retOrgId/{retOrgId}/list/current", req -> {
            server.db.shop(req.path("shopId"), req.path("retOrgId"));
            ShopPromoListReq list = new ShopPromoListReq();
            list.shopPromoList.addAll(current(req.path("shopId")));
            return list;
        });
        server.route("POST", "tret/v1/promo/shopId/{shopId}/retOrgId/{retOrgId}/single/ad", req -> {
            Shop shop = server.db.shop(req.path("shopId"), req.path("retOrgId"));
            ShopPromo promo = valid(req.body(ShopPromo.class));
            synchronized (this) {
                promo.promoId = "PR" + nextPromoId++;
            }
            promo.shopId = shop.shopId;
            promo.retOrgId = shop.retOrgId;
            promo.status = "ACTIVE";
            promo.deactivate = false;
            Db.listOf(promos, shop.shopId).add(promo);
            return ack("Promo created");
        });
        server.route("PUT", "tret/v1/promo/shopId/{shopId}/retOrgId/{retOrgId}/promoId/{promoId}/update", req -> {
            ShopPromo held = promo(server, req);
            ShopPromo sent = valid(req.body(ShopPromo.class));
            held.promoName = sent.promoName;
            held.promoContent = sent.promoContent;
            held.promoType = sent.promoType;
            held.promoImageUrl = sent.promoImageUrl;
            return ack("Promo updated");
        });
        server.route("PUT", "tret/v1/promo/shopId/{shopId}/retOrgId/{retOrgId}/promoId/{promoId}/deactivate", req -> {
            ShopPromo held = promo(server, req);
            held.deactivate = true;
            held.status = "DEACTIVATED";
            return ack("Promo removed");
        });
        server.route("POST", "tret/v1/promo/shopId/{shopId}/retOrgId/{retOrgId}/single/push", req -> {
            server.db.shop(req.path("shopId"), req.path("retOrgId"));
            ShopPushPromoNTS push = req.body(ShopPushPromoNTS.class);
            if (push.shopPromo == null) {
                throw new TretServer.HttpError(400, "shopPromo required");
            }
            valid(push.shopPromo);
            pushes.add(push);
            return ack("Promo pushed to " + push.areaType);
        });
        // The user index covers the registered users; the answer is plain text, not JSON.
        server.route("GET", "tret/v1/device/update", req -> {
            if (!req.user.equals(req.query("tretUserId"))) {
                throw new TretServer.HttpError(401, "Unauthorized");
            }
            return "User index updated: " + server.users.userIds.size() + " users";
        });
    }

    private ShopPromo promo(TretServer server, TretServer.Req req) {
        Shop shop = server.db.shop(req.path("shopId"), req.path("retOrgId"));
        for (ShopPromo promo : Db.listOf(promos, shop.shopId)) {
            if (promo.promoId.equals(req.path("promoId"))) {
                return promo;
            }
        }
        throw new TretServer.HttpError(404, "no such promo");
    }

    private static ShopPromo valid(ShopPromo promo) {
        if (promo.promoName == null || promo.promoName.isEmpty()) {
            throw new TretServer.HttpError(400, "promoName required");
        }
        return promo;
    }

    private static PromotionAck ack(String msg) {
        PromotionAck ack = new PromotionAck();
        ack.msg = msg;
        return ack;
    }

    /** The shop's promos that are not deactivated. */
    public List<ShopPromo> current(String shopId) {
        List<ShopPromo> list = new ArrayList<>();
        for (ShopPromo promo : Db.listOf(promos, shopId)) {
            if (!promo.deactivate) {
                list.add(promo);
            }
        }
        return list;
    }
}
