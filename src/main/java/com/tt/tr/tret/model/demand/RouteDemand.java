package com.tt.tr.tret.model.demand;

import java.io.Serializable;
import java.util.ArrayList;

/** The demand of one delivery route: its orders and the SKU quantities they need. */
public class RouteDemand implements Serializable {
    public String routeName;
    public int orderCount;
    public ArrayList<SKUDemand> skuDemandList = new ArrayList<>();
}
