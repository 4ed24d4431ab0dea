package com.tt.tr.tret.model.demand;

/** Body of postCreateUpdateShopDemandList; no screen uses its members. */
public class CreateDemandRowReq {
}
