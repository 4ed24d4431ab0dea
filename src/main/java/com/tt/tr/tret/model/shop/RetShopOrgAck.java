package com.tt.tr.tret.model.shop;

/** Answer of the organisation calls; no screen uses its members. */
public class RetShopOrgAck {
}
