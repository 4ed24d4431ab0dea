package com.tt.tr.tret.model.subscription;

/** Body of the subscription list calls: the shop asked for. */
public class SubCellDetailsSummaryReq {
    public String shopId;
    public String retOrgId;
}
