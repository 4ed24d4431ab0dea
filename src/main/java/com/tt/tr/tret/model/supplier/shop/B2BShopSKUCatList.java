/*
 * Wraps supplier categories in a list that starts empty, not null.
 */
package com.tt.tr.tret.model.supplier.shop;

import java.util.ArrayList;

/** Response of getB2BShopSKUCatList. */
public class B2BShopSKUCatList {
    public ArrayList<B2BShopSKUCat> shopSKUCatList = new ArrayList<>();
}
