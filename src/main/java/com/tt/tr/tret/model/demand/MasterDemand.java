package com.tt.tr.tret.model.demand;

/** Body of getMasterSKUDemandList; no screen uses its members. */
public class MasterDemand {
}
