package com.tt.tr.tret.model.demand;

import java.io.Serializable;

/** The total quantity of one SKU wanted. */
public class SKUDemand implements Serializable {
    public String name;
    public String unit;
    public double qunt;
}
