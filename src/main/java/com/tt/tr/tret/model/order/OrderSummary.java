package com.tt.tr.tret.model.order;

/** One customer order as the order lists show it. */
public class OrderSummary {
    public String orderId;
    public String orderNo;
    public String billNo;
    public String orderTS;
    public String ordStatus;
    public String shopId;
    public String retOrgId;
    public String shopName;
    public String trillId;
    public String mobileNo;
    public String billAmount;
    public OrdDeliveryRoute ordDeliveryRoute;
}
