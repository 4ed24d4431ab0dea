/*
 * Serializable data holder for one subscription, nesting its details and delivery address; neither
 * nested field has an initialiser, so both start null.
 */
package com.tt.tr.tret.model.subscription;

import com.tt.tr.tret.model.user.TrillUserDeliveryAddress;

import java.io.Serializable;

/** One subscription of a customer. */
public class SubCellDetailsSummary implements Serializable {
    public SubCellDetails subCellDetails;
    public String subBillNo;
    public String subNo;
    public String mobileNo;
    public String shopName;
    public String deliveryFrequency;
    public TrillUserDeliveryAddress deliveryAddress;
}
