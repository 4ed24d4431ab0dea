/*
 * Serializable data holder for one chain item; seqNo is its only numeric field, and the rest are
 * strings, booleans and two nested objects.
 */
package com.tt.tr.tret.model.skuchain;

import com.tt.tr.tret.model.common.TrillLocation;

import java.io.Serializable;

/** One image or text item of a SKU's chain. */
public class SkuChainItem implements Serializable {
    public String chainItemId;
    /**
     * A primitive int, so it is 0 unless set.
     */
    public int seqNo;
    public String title;
    public String description;
    public String chainItemType;
    public String imageUrl;
    public String videoUrl;
    public String webUrl;
    /**
     * Both this flag and isRemoved default to false on a new instance.
     */
    public boolean visibility;
    public boolean isRemoved;
    public String mobileNo;
    public TrillLocation createdLocation;
    public SkuChainItemVerf skuChainItemVerf;
    public String userAccess;
    public String approvalStatus;
    public String createdById;
    public String createdTS;
    public String updatedTS;
    public String updatedById;
    public String nextChainItemId;
    public String prevChainItemId;
}
