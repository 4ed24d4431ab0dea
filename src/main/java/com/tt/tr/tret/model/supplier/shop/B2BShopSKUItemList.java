package com.tt.tr.tret.model.supplier.shop;

import com.tt.tr.tret.model.inventory.ShopSKUItemList;

/** A supplier's SKUs of one category; same shape as the shop's own. */
public class B2BShopSKUItemList extends ShopSKUItemList {
}
