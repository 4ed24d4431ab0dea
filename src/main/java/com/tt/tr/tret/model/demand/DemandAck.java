package com.tt.tr.tret.model.demand;

/** Answer of the demand calls; no screen uses its members. */
public class DemandAck {
}
