package com.tt.tr.tret.model.customer;

/** Body of getPostTConUserList: the shop whose customers are asked for. */
public class TConShopUserListReq {
    public String shopId;
    public String retOrgId;
}
