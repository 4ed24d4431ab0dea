package com.tt.tr.tret.model.subscription;

import java.io.Serializable;

/** The totals of a subscription. */
public class SubCellSummary implements Serializable {
    public String totalAmount;
}
