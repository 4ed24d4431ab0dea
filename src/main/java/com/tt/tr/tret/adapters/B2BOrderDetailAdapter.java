package com.tt.tr.tret.adapters;

import android.content.Context;

import com.tt.tr.tret.model.inventory.ShopSKUItemList;

/**
 * The item rows of a B2B order or cart, drawn as the shop order's item rows. Keeps the list object
 * it is given, so rows appended to it show after notifyDataSetChanged.
 */
public class B2BOrderDetailAdapter extends OrderDetailsAdapter {

    public B2BOrderDetailAdapter(Context context, ShopSKUItemList itemList) {
        super(context, itemList);
    }
}
