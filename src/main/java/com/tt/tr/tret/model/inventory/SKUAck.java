package com.tt.tr.tret.model.inventory;

/** Answer of the inventory category/SKU calls. */
public class SKUAck {
    public String msg;
}
