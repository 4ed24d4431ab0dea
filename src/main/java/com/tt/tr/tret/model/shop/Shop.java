/*
 * Serializable data holder for one shop; the address is created eagerly, while the location and
 * the delivery modes start null.
 */
package com.tt.tr.tret.model.shop;

import com.tt.tr.tret.model.common.TrillLocation;

import java.io.Serializable;
import java.util.ArrayList;

/** A shop with its address, location and settings. */
public class Shop implements Serializable {
    public String shopId;
    public String shopName;
    public String shopType;
    public String pdUrl;
    public String colorCode;
    public String tretUserId;
    public TrillLocation shopLocation;
    public String trillOffer;
    public String shopOffer;
    public ShopAddress shopAddress = new ShopAddress();
    public String tagLine;
    public String markerName;
    public String retOrgId;
    /**
     * Has no initialiser, so it is null until set, unlike shopAddress.
     */
    public ArrayList<String> deliveryMode;
    public String supplierType;
    public String status;
    public boolean verified;
    /**
     * Primitive, so 0.0 on a new instance, just as verified and visibility start false.
     */
    public double visiDist;
    public boolean visibility;
    public String mobileNo;
    public String shopMsg;
}
