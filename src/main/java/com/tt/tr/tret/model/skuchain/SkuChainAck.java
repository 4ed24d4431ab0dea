package com.tt.tr.tret.model.skuchain;

/** Answer of the SKU chain add/update calls. */
public class SkuChainAck {
    public String msg;
}
