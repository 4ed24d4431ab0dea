/*
 * Plain data holder for a B2B order; it has no delivery address, and all of its values are strings
 * except the item list.
 */
package com.tt.tr.tret.model.supplier.order;

import com.tt.tr.tret.model.inventory.ShopSKUItemList;

/** A B2B order placed with a supplier, with its items. */
public class OrderDetails {
    public String orderId;
    public String shopOrgId;
    public String orderNo;
    public String orderTS;
    public String ordStatus;
    public String shopId;
    public String shopMessage;
    public String shopName;
    public String totalApproxiPrice;
    public String tretUserId;
    public String ordState;
    /**
     * Created eagerly, so it is not null on construction.
     */
    public ShopSKUItemList shopSKUItemList = new ShopSKUItemList();
}
