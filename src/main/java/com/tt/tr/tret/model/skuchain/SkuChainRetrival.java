package com.tt.tr.tret.model.skuchain;

/** Body of the SKU chain retrieval calls. */
public class SkuChainRetrival {
    public String shopId;
    public String retOrgId;
    public String tenantId;
    public String skuId;
    public String masterSkuId;
    public String masterShopId;
    public String chainId;
    public String tretUserId;
}
