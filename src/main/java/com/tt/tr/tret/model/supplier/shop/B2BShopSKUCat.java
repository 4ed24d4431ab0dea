package com.tt.tr.tret.model.supplier.shop;

import com.tt.tr.tret.model.inventory.ShopSKUCat;

/** A supplier's category; same shape as the shop's own. */
public class B2BShopSKUCat extends ShopSKUCat {
}
