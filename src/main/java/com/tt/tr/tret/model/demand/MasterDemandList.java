package com.tt.tr.tret.model.demand;

/** Response of getMasterDemandCatList; no screen uses its members. */
public class MasterDemandList {
}
