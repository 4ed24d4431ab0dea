package com.tt.tr.tret.model.customer;

/** Body of putTConShopUserTag: the name the shop gives one of its customers. */
public class TConShopUserTagging {
    public String mobileNo;
    public String name;
}
