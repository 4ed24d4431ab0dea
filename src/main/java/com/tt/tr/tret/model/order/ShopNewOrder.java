package com.tt.tr.tret.model.order;

import com.tt.tr.tret.model.inventory.ShopSKUItemList;
import com.tt.tr.tret.model.user.TrillUserDeliveryAddress;

/** Body of postCreateNewOrder: a new order the shop books for a customer. */
public class ShopNewOrder {
    public String mobileNo;
    public String deliveryMode;
    public TrillUserDeliveryAddress deliveryAddress = new TrillUserDeliveryAddress();
    public ShopSKUItemList shopSKUItemList = new ShopSKUItemList();
}
