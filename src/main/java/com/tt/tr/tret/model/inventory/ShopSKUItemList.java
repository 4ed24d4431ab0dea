/*
 * Serializable wrapper of SKU items whose list starts empty rather than null.
 */
package com.tt.tr.tret.model.inventory;

import java.io.Serializable;
import java.util.ArrayList;

/** A list of SKUs. */
public class ShopSKUItemList implements Serializable {
    public ArrayList<ShopSKUItem> itemList = new ArrayList<>();
}
