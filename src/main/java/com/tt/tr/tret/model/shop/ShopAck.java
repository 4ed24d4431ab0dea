package com.tt.tr.tret.model.shop;

/** Answer of the shop update calls; no screen reads its members. */
public class ShopAck {
}
