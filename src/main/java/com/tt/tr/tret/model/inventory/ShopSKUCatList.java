/*
 * Serializable wrapper of a category list that starts empty, so callers can add to it directly.
 */
package com.tt.tr.tret.model.inventory;

import java.io.Serializable;
import java.util.ArrayList;

/** A shop's inventory categories. */
public class ShopSKUCatList implements Serializable {
    public ArrayList<ShopSKUCat> shopSKUCatList = new ArrayList<>();
}
