package com.tt.tr.tret.model.shop;

/** Body of putShopLocationUpdate; no screen uses its members. */
public class ShopLocUpdate {
}
