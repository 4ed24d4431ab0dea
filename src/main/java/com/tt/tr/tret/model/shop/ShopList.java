/*
 * Wraps a shop list that starts empty rather than null.
 */
package com.tt.tr.tret.model.shop;

import java.util.ArrayList;

/** Response of getAdminShopList. */
public class ShopList {
    public ArrayList<Shop> shopList = new ArrayList<>();
}
