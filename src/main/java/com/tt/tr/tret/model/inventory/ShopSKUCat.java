package com.tt.tr.tret.model.inventory;

import java.io.Serializable;

/** An inventory category of a shop; skuItemsSize and isServerCalled are list-row state. */
public class ShopSKUCat implements Serializable {
    public String seqNo;
    public String shopId;
    public String retOrgId;
    public String cat;
    public String subCat;
    public boolean availability;
    public String imageUrl;
    public boolean isSubCatAvail;
    public String ts;
    public String catDispName;
    public String catColor;
    public String backType;
    public String backResource;
    public int skuItemsSize;
    public boolean isServerCalled;
}
