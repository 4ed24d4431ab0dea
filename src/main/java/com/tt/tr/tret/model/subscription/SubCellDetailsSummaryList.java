package com.tt.tr.tret.model.subscription;

import java.util.ArrayList;

/** Response of the subscription list calls. */
public class SubCellDetailsSummaryList {
    public ArrayList<SubCellDetailsSummary> subCellDetailsSummaryList = new ArrayList<>();
}
