package com.tt.tr.tret.model.order;

/** Body of postSearchShopOrder: an order number or a customer's mobile number. */
public class SearchShopOrder {
    public String mobileNo;
    public String orderNo;
    public String shopId;
    public String retOrgId;
    public String shopLevel;
    public String tretUserId;
}
