package com.tt.tr.tret.model.customer;

/** Body of postCreateNewTrillUserViaShop; no screen uses its members. */
public class TConUserShopFootFall {
}
