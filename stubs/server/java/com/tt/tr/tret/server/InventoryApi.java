package com.tt.tr.tret.server;

import com.tt.tr.tret.model.customer.CusAck;
import com.tt.tr.tret.model.home.TypeItemAsBanner;
import com.tt.tr.tret.model.inventory.PublishShopSKUItem;
import com.tt.tr.tret.model.inventory.PublishShopSKUList;
import com.tt.tr.tret.model.inventory.PublishShopSKUListReq;
import com.tt.tr.tret.model.inventory.SKUAck;
import com.tt.tr.tret.model.inventory.ShopSKUCat;
import com.tt.tr.tret.model.inventory.ShopSKUCatList;
import com.tt.tr.tret.model.inventory.ShopSKUItem;
import com.tt.tr.tret.model.inventory.ShopSKUItemList;
import com.tt.tr.tret.model.skuchain.SkuChainAck;
import com.tt.tr.tret.model.skuchain.SkuChainItem;
import com.tt.tr.tret.model.skuchain.SkuChainItemList;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Part of the stand-in for the app's REST server: a shop's inventory. Categories and SKUs live in
 * the shared {@link Db} (per shop, kept in seqNo order, since the order catalogue reads them too);
 * the SKU chains (image and text items per SKU) and the home banners are kept here. Every route
 * first looks up the shop it names ({@link Db#shop}).
 */
public class InventoryApi {
    private static final String INV = "tret/v1/inventory/shopId/{shopId}/retOrgId/{retOrgId}/";
    private static final String CHAIN = "tret/v1/skuchain/shopId/{shopId}/retOrgId/{retOrgId}/skuId/{skuId}/chain/";

    private final Db db;
    private final AtomicInteger ids = new AtomicInteger(1000);
    /** shopId + "/" + skuId → that SKU's chain items, in the order they were added. */
    public final Map<String, List<SkuChainItem>> chains = new ConcurrentHashMap<>();
    /** Home banners, in the order they were made. */
    public final List<TypeItemAsBanner> banners = new ArrayList<>();

    public InventoryApi(TretServer server) {
        this.db = server.db;

        shopRoute(server, "GET", INV + "cat/list", req -> {
            ShopSKUCatList list = new ShopSKUCatList();
            synchronized (db) {
                list.shopSKUCatList.addAll(Db.listOf(db.categories, req.path("shopId")));
            }
            return list;
        });
        shopRoute(server, "POST", INV + "cat/add/single", req -> {
            ShopSKUCat cat = req.body(ShopSKUCat.class);
            if (cat.cat == null || cat.cat.isEmpty()) {
                throw new TretServer.HttpError(400, "cat required");
            }
            synchronized (db) {
                List<ShopSKUCat> cats = Db.listOf(db.categories, req.path("shopId"));
                cat.shopId = req.path("shopId");
                cat.retOrgId = req.path("retOrgId");
                cat.ts = TretServer.ts(Instant.now());
                clearRowState(cat);
                cats.add(cat);
                sortCats(cats);
            }
            return ack("Category " + cat.catDispName + " added");
        });
        shopRoute(server, "PUT", INV + "cat/{cat}/update", req -> {
            ShopSKUCat update = req.body(ShopSKUCat.class);
            synchronized (db) {
                List<ShopSKUCat> cats = Db.listOf(db.categories, req.path("shopId"));
                ShopSKUCat held = requireCat(cats, req.path("cat"));
                update.cat = held.cat;
                update.shopId = held.shopId;
                update.retOrgId = held.retOrgId;
                clearRowState(update);
                cats.set(cats.indexOf(held), update);
                sortCats(cats);
            }
            return ack("Category " + update.catDispName + " updated");
        });
        shopRoute(server, "POST", INV + "cat/{cat}/delete", req -> {
            String shopId = req.path("shopId");
            synchronized (db) {
                ShopSKUCat held = requireCat(Db.listOf(db.categories, shopId), req.path("cat"));
                Db.listOf(db.categories, shopId).remove(held);
                Db.listOf(db.skus, shopId).removeIf(sku -> held.cat.equals(sku.cat));
            }
            return ack("Category " + req.path("cat") + " removed");
        });
        shopRoute(server, "POST", INV + "cat/seq/all/update", req -> {
            ShopSKUCatList order = req.body(ShopSKUCatList.class);
            synchronized (db) {
                List<ShopSKUCat> cats = Db.listOf(db.categories, req.path("shopId"));
                for (ShopSKUCat cat : order.shopSKUCatList) {
                    requireCat(cats, cat.cat).seqNo = cat.seqNo;
                }
                sortCats(cats);
            }
            return ack("Category sequence updated");
        });

        shopRoute(server, "POST", INV + "sku/list", req -> {
            ShopSKUCat cat = req.body(ShopSKUCat.class);
            ShopSKUItemList list = new ShopSKUItemList();
            synchronized (db) {
                for (ShopSKUItem sku : Db.listOf(db.skus, req.path("shopId"))) {
                    if (sku.cat != null && sku.cat.equals(cat.cat)) {
                        list.itemList.add(sku);
                    }
                }
            }
            return list;
        });
        shopRoute(server, "POST", INV + "sku/add/single", req -> {
            ShopSKUItem sku = req.body(ShopSKUItem.class);
            if (sku.name == null || sku.name.isEmpty()) {
                throw new TretServer.HttpError(400, "name required");
            }
            synchronized (db) {
                requireCat(Db.listOf(db.categories, req.path("shopId")), sku.cat);
                sku.skuId = "SKU" + ids.incrementAndGet();
                sku.shopId = req.path("shopId");
                sku.retOrgId = req.path("retOrgId");
                List<ShopSKUItem> skus = Db.listOf(db.skus, sku.shopId);
                skus.add(sku);
                sortSkus(skus);
            }
            return ack("SKU " + sku.name + " added");
        });
        shopRoute(server, "PUT", INV + "sku/skuId/update", req -> {
            ShopSKUItem sku = req.body(ShopSKUItem.class);
            synchronized (db) {
                replaceSku(req.path("shopId"), sku);
            }
            return ack("SKU " + sku.name + " updated");
        });
        shopRoute(server, "POST", INV + "sku/skuId/{skuId}/updateall", req -> {
            ShopSKUItem sku = req.body(ShopSKUItem.class);
            sku.skuId = req.path("skuId");
            int shops = 0;
            synchronized (db) {
                // Every shop of the organisation that holds this SKU gets the new values.
                for (Map.Entry<String, List<ShopSKUItem>> entry : db.skus.entrySet()) {
                    ShopSKUItem held = findSku(entry.getValue(), sku.skuId);
                    if (held != null && req.path("retOrgId").equals(held.retOrgId)) {
                        replaceSku(entry.getKey(), copyOf(sku, entry.getKey()));
                        shops++;
                    }
                }
            }
            if (shops == 0) {
                throw new TretServer.HttpError(404, "No such SKU " + sku.skuId);
            }
            return ack("SKU " + sku.name + " updated in " + shops + " shop(s)");
        });
        shopRoute(server, "POST", INV + "sku/skuId/{skuId}/delete", req -> {
            synchronized (db) {
                List<ShopSKUItem> skus = Db.listOf(db.skus, req.path("shopId"));
                ShopSKUItem held = findSku(skus, req.path("skuId"));
                if (held == null) {
                    throw new TretServer.HttpError(404, "No such SKU " + req.path("skuId"));
                }
                skus.remove(held);
                chains.remove(req.path("shopId") + "/" + held.skuId);
                return ack("SKU " + held.name + " removed");
            }
        });
        shopRoute(server, "POST", INV + "sku/seq/all/update", req -> {
            ShopSKUItemList order = req.body(ShopSKUItemList.class);
            synchronized (db) {
                List<ShopSKUItem> skus = Db.listOf(db.skus, req.path("shopId"));
                for (ShopSKUItem sku : order.itemList) {
                    ShopSKUItem held = findSku(skus, sku.skuId);
                    if (held == null) {
                        throw new TretServer.HttpError(404, "No such SKU " + sku.skuId);
                    }
                    held.seqNo = sku.seqNo;
                }
                sortSkus(skus);
            }
            return ack("SKU sequence updated");
        });
        shopRoute(server, "POST", INV + "sku/publish/list", req -> {
            PublishShopSKUListReq wanted = req.body(PublishShopSKUListReq.class);
            PublishShopSKUList list = new PublishShopSKUList();
            synchronized (db) {
                List<ShopSKUCat> cats = Db.listOf(db.categories, req.path("shopId"));
                for (ShopSKUCat cat : cats) {
                    if (wanted.shopSKUCatList == null || findCat(wanted.shopSKUCatList, cat.cat) == null) {
                        continue;
                    }
                    PublishShopSKUItem entry = new PublishShopSKUItem();
                    entry.shopSKUCat = cat;
                    for (ShopSKUItem sku : Db.listOf(db.skus, req.path("shopId"))) {
                        if (cat.cat.equals(sku.cat)) {
                            entry.itemList.add(sku);
                        }
                    }
                    list.publishList.add(entry);
                }
            }
            return list;
        });

        shopRoute(server, "POST", CHAIN + "mretrive", req -> chainList(req, false));
        shopRoute(server, "POST", CHAIN + "dretrive", req -> chainList(req, true));
        shopRoute(server, "POST", CHAIN + "add", req -> {
            SkuChainItem item = req.body(SkuChainItem.class);
            requireSku(req.path("shopId"), req.path("skuId"));
            List<SkuChainItem> chain = chains.computeIfAbsent(req.path("shopId") + "/" + req.path("skuId"), k -> new ArrayList<>());
            synchronized (chain) {
                item.chainItemId = "CI" + ids.incrementAndGet();
                item.createdTS = item.updatedTS = TretServer.ts(Instant.now());
                item.prevChainItemId = chain.isEmpty() ? "" : chain.get(chain.size() - 1).chainItemId;
                if (!chain.isEmpty()) {
                    chain.get(chain.size() - 1).nextChainItemId = item.chainItemId;
                }
                chain.add(item);
            }
            return chainAck("Content added");
        });
        shopRoute(server, "POST", CHAIN + "update", req -> {
            SkuChainItem item = req.body(SkuChainItem.class);
            List<SkuChainItem> chain = chains.getOrDefault(req.path("shopId") + "/" + req.path("skuId"), new ArrayList<>());
            synchronized (chain) {
                for (int i = 0; i < chain.size(); i++) {
                    if (chain.get(i).chainItemId.equals(item.chainItemId)) {
                        item.updatedTS = TretServer.ts(Instant.now());
                        item.updatedById = req.user;
                        chain.set(i, item);
                        return chainAck("Content updated");
                    }
                }
            }
            throw new TretServer.HttpError(404, "No such chain item " + item.chainItemId);
        });

        server.route("POST", "tret/v1/home/banner/add/type", req -> {
            TypeItemAsBanner banner = req.body(TypeItemAsBanner.class);
            db.shop(banner.shopId, banner.retOrgId);
            synchronized (db) {
                boolean held = "CATEGORY".equalsIgnoreCase(banner.itemType)
                        ? findCat(Db.listOf(db.categories, banner.shopId), banner.itemId) != null
                        : "SKU".equalsIgnoreCase(banner.itemType) && findSku(Db.listOf(db.skus, banner.shopId), banner.itemId) != null;
                if (!held) {
                    throw new TretServer.HttpError(404, "No such " + banner.itemType + " " + banner.itemId);
                }
            }
            synchronized (banners) {
                banners.add(banner);
            }
            CusAck ack = new CusAck();
            ack.msg = banner.itemType + " " + banner.itemId + " is now a home banner";
            return ack;
        });
    }

    /** A route whose path names a shop: it answers 404 unless that shop is held (Db#shop) before the handler runs. */
    private void shopRoute(TretServer server, String verb, String pattern, TretServer.Handler handler) {
        server.route(verb, pattern, req -> {
            db.shop(req.path("shopId"), req.path("retOrgId"));
            return handler.handle(req);
        });
    }

    /** The main list holds every item not removed; the display list only the visible ones. */
    private SkuChainItemList chainList(TretServer.Req req, boolean displayOnly) {
        requireSku(req.path("shopId"), req.path("skuId"));
        SkuChainItemList list = new SkuChainItemList();
        List<SkuChainItem> chain = chains.getOrDefault(req.path("shopId") + "/" + req.path("skuId"), new ArrayList<>());
        synchronized (chain) {
            for (SkuChainItem item : chain) {
                if (!item.isRemoved && (item.visibility || !displayOnly)) {
                    list.skuChainItemList.add(item);
                }
            }
        }
        return list;
    }

    private void requireSku(String shopId, String skuId) {
        synchronized (db) {
            if (findSku(Db.listOf(db.skus, shopId), skuId) == null) {
                throw new TretServer.HttpError(404, "No such SKU " + skuId);
            }
        }
    }

    private void replaceSku(String shopId, ShopSKUItem sku) {
        List<ShopSKUItem> skus = Db.listOf(db.skus, shopId);
        ShopSKUItem held = findSku(skus, sku.skuId);
        if (held == null) {
            throw new TretServer.HttpError(404, "No such SKU " + sku.skuId);
        }
        sku.shopId = held.shopId;
        sku.retOrgId = held.retOrgId;
        skus.set(skus.indexOf(held), sku);
        sortSkus(skus);
    }

    private static ShopSKUItem copyOf(ShopSKUItem sku, String shopId) {
        ShopSKUItem copy = TretServer.GSON.fromJson(TretServer.GSON.toJson(sku), ShopSKUItem.class);
        copy.shopId = shopId;
        return copy;
    }

    /** skuItemsSize and isServerCalled are the app's list-row state, not category data. */
    private static void clearRowState(ShopSKUCat cat) {
        cat.skuItemsSize = 0;
        cat.isServerCalled = false;
    }

    private static ShopSKUCat findCat(List<ShopSKUCat> cats, String cat) {
        for (ShopSKUCat held : cats) {
            if (held.cat != null && held.cat.equals(cat)) {
                return held;
            }
        }
        return null;
    }

    private static ShopSKUCat requireCat(List<ShopSKUCat> cats, String cat) {
        ShopSKUCat held = findCat(cats, cat);
        if (held == null) {
            throw new TretServer.HttpError(404, "No such category " + cat);
        }
        return held;
    }

    private static ShopSKUItem findSku(List<ShopSKUItem> skus, String skuId) {
        for (ShopSKUItem held : skus) {
            if (held.skuId != null && held.skuId.equals(skuId)) {
                return held;
            }
        }
        return null;
    }

    /** seqNo order; an empty or unreadable seqNo goes last, ties keep their order. */
    private static int seq(String seqNo) {
        try {
            return Integer.parseInt(seqNo.trim());
        } catch (Exception e) {
            return Integer.MAX_VALUE;
        }
    }

    private static void sortCats(List<ShopSKUCat> cats) {
        cats.sort(Comparator.comparingInt(cat -> seq(cat.seqNo)));
    }

    private static void sortSkus(List<ShopSKUItem> skus) {
        skus.sort(Comparator.comparingInt(sku -> seq(sku.seqNo)));
    }

    private static SKUAck ack(String msg) {
        SKUAck ack = new SKUAck();
        ack.msg = msg;
        return ack;
    }

    private static SkuChainAck chainAck(String msg) {
        SkuChainAck ack = new SkuChainAck();
        ack.msg = msg;
        return ack;
    }
}
