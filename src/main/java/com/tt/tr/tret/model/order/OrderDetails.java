/*
 * Plain data holder for a customer order; scalar values are strings, while the address and the
 * item list are nested objects.
 */
package com.tt.tr.tret.model.order;

import com.tt.tr.tret.model.inventory.ShopSKUItemList;
import com.tt.tr.tret.model.user.TrillUserDeliveryAddress;

/** A customer order with its delivery address and items. */
public class OrderDetails {
    public String cusContactNo;
    public String orderId;
    public String retOrgId;
    public String orderNo;
    public String orderTS;
    public String ordStatus;
    public String shopId;
    public String shopMessage;
    public String shopName;
    public String totalApproxiPrice;
    public String trillId;
    public String ordState;
    public String deliveryMode;
    /**
     * This and the item list below are created eagerly, so a fresh instance does not have them
     * null.
     */
    public TrillUserDeliveryAddress deliveryAddress = new TrillUserDeliveryAddress();
    public ShopSKUItemList shopSKUItemList = new ShopSKUItemList();
}
