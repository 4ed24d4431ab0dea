/*
 * Plain Serializable data holder for one SKU; every price, discount and quantity is a String, so
 * arithmetic on them needs parsing first.
 */
package com.tt.tr.tret.model.inventory;

import java.io.Serializable;
import java.util.ArrayList;

/** A SKU of a shop; selQunt, skuTotalPrice, spinnerValue and isAdded hold the cart choice. */
public class ShopSKUItem implements Serializable {
    public String name;
    public String cat;
    public String subCat;
    /**
     * Has no initialiser, so it is null until something sets it.
     */
    public ArrayList<String> quntList;
    public String price;
    public String discount;
    public String discPrice;
    public boolean availability;
    public String bookingType;
    public String unit;
    public String retOrgId;
    public String skuId;
    public String shopId;
    public String imageUrl;
    public String selQunt;
    public String skuTotalPrice;
    public String seqNo;
    public String skuType;
    public String customMsg;
    public String spinnerValue;
    /**
     * False by default on a new instance.
     */
    public boolean isAdded;
}
