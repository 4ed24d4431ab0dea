package com.tt.tr.tret.model.supplier.shop;

import com.tt.tr.tret.model.shop.Shop;

import java.util.ArrayList;

/** Response of getB2BSuppliersShopList: the supplier shops. */
public class B2BShopList {
    public ArrayList<Shop> shopList = new ArrayList<>();
}
