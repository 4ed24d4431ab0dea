package com.tt.tr.tret.model.supplier.order;

/** One B2B order as the B2B order list shows it; orderClientStatusType is "current" or "history". */
public class OrderSummary {
    public String orderId;
    public String orderNo;
    public String shopId;
    public String shopOrgId;
    public String shopName;
    public String orderTS;
    public String ordStatus;
    public String ordState;
    public String totalApproxiPrice;
    public String orderClientStatusType;
}
