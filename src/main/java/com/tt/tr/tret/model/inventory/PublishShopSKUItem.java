package com.tt.tr.tret.model.inventory;

import java.util.ArrayList;

/** One category of the publish list with its SKUs. */
public class PublishShopSKUItem {
    public ShopSKUCat shopSKUCat;
    public ArrayList<ShopSKUItem> itemList = new ArrayList<>();
}
