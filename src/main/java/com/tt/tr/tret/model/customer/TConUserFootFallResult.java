package com.tt.tr.tret.model.customer;

/** Answer of postCreateNewTrillUserViaShop; no screen uses its members. */
public class TConUserFootFallResult {
}
