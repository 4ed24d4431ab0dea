package com.tt.tr.tret.model.inventory;

import java.util.ArrayList;

/** Body of getPostPublishShopSKUList: the categories to publish. */
public class PublishShopSKUListReq {
    public String shopId;
    public String retOrgId;
    public ArrayList<ShopSKUCat> shopSKUCatList;
    public String tretUserId;
    public String tenantId;
}
