package com.tt.tr.tret.model.home;

/** Body of postAddTypeItemAsBanner: a category or SKU made a home banner. */
public class TypeItemAsBanner {
    public String shopId;
    public String retOrgId;
    public String itemType;
    public String itemId;
    public String imageUrl;
}
