package com.tt.tr.tret.model.supplier.order;

import java.util.ArrayList;

/** A list of B2B orders. */
public class OrderSummaryList {
    public ArrayList<OrderSummary> orderSummaryList = new ArrayList<>();
}
