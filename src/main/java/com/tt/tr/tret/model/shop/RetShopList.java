package com.tt.tr.tret.model.shop;

/** Response of getRetShopList; no screen uses its members. */
public class RetShopList {
}
