package com.tt.tr.tret.model.demand;

/** Response of getDemandFilterList; no screen uses its members. */
public class DemandFilter {
}
