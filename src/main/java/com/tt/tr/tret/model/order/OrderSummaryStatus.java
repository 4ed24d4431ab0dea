package com.tt.tr.tret.model.order;

/** Body of getOrderSummaryListStatusCurrent: the status tab asked for. */
public class OrderSummaryStatus {
    public String shopId;
    public String retOrgId;
    public String tretUserId;
    public String shopLevel;
    public String tenantId;
    public String status;
    public String sId;
}
