package com.tt.tr.tret.model.demand;

/** Response of getMasterSKUDemandList; no screen uses its members. */
public class SKUDemandList {
}
