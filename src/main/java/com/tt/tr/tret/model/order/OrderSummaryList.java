package com.tt.tr.tret.model.order;

import java.util.ArrayList;

/** A list of customer orders. */
public class OrderSummaryList {
    public ArrayList<OrderSummary> orderSummaryList = new ArrayList<>();
}
