package com.tt.tr.tret.model.shop;

import java.io.Serializable;

/** The postal address of a shop. */
public class ShopAddress implements Serializable {
    public String address;
    public String city;
    public String district;
    public String landmark;
    public String pincode;
    public String state;
}
