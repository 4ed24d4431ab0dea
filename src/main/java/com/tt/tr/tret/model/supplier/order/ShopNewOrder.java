package com.tt.tr.tret.model.supplier.order;

import com.tt.tr.tret.model.inventory.ShopSKUItemList;

import java.io.Serializable;

/** Body of postB2BShopNewOrder: the cart of a B2B order. */
public class ShopNewOrder implements Serializable {
    public String deliveryMode;
    public ShopSKUItemList shopSKUItemList = new ShopSKUItemList();
}
