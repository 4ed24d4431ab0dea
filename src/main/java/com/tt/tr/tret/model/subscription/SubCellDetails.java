package com.tt.tr.tret.model.subscription;

import java.io.Serializable;

/** The items and totals of a subscription. */
public class SubCellDetails implements Serializable {
    public SubSkuItemList subSkuItemList;
    public SubCellSummary subCellSummary;
}
