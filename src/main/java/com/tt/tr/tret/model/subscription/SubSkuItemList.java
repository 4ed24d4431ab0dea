/*
 * Serializable wrapper reusing the shop SKU type; its list starts empty, not null.
 */
package com.tt.tr.tret.model.subscription;

import com.tt.tr.tret.model.inventory.ShopSKUItem;

import java.io.Serializable;
import java.util.ArrayList;

/** The SKUs of a subscription. */
public class SubSkuItemList implements Serializable {
    public ArrayList<ShopSKUItem> subSkuItemArr = new ArrayList<>();
}
