package com.tt.tr.tret.model.shop;

/** A retail organisation; no screen uses its members. */
public class RetShopOrg {
}
