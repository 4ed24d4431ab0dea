package com.tt.tr.tret.model.admin;

/** Body of putAdminRemoveShopDetail: the shop to remove. */
public class ShopDelete {
    public String shopId;
    public String retOrgId;
}
