package com.tt.tr.tret.model.skuchain;

import java.util.ArrayList;

/** A SKU's chain items. */
public class SkuChainItemList {
    public ArrayList<SkuChainItem> skuChainItemList = new ArrayList<>();
}
