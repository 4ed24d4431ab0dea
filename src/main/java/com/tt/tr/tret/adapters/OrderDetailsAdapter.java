/*
 * Binds each ShopSKUItem of the given list, by position, to an ItemHolder that formats the row in
 * its own bind method. Nothing is cached: the count and the items are read from
 * shopSKUItemList.itemList on every call. After the owner fills or changes that list, a notify
 * call on the adapter redraws the rows.
 */
package com.tt.tr.tret.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tt.tr.tret.R;
import com.tt.tr.tret.model.inventory.ShopSKUItem;
import com.tt.tr.tret.model.inventory.ShopSKUItemList;

/**
 * The items of one order. It keeps the list object it is given, which the details screen fills
 * after the server answers.
 */
public class OrderDetailsAdapter extends RecyclerView.Adapter<OrderDetailsAdapter.ItemHolder> {
    private final Context context;
    private final ShopSKUItemList shopSKUItemList;

    public OrderDetailsAdapter(Context context, ShopSKUItemList shopSKUItemList) {
        this.context = context;
        this.shopSKUItemList = shopSKUItemList;
    }

    @NonNull
    @Override
    public ItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.order_details_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ItemHolder holder, int position) {
        // The context is passed into bind because the holder is a static class with no reference
        // to the adapter.
        holder.bind(context, shopSKUItemList.itemList.get(position));
    }

    @Override
    public int getItemCount() {
        return shopSKUItemList.itemList.size();
    }

    /** One item row: name and unit, quantity times price, and the line total. Shared with SubscriptionDetailsAdapter. */
    static class ItemHolder extends RecyclerView.ViewHolder {
        final TextView name, quantity, total;

        ItemHolder(@NonNull View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.orderItemName);
            quantity = itemView.findViewById(R.id.orderItemQuantity);
            total = itemView.findViewById(R.id.orderItemTotal);
        }

        void bind(Context context, ShopSKUItem item) {
            String rs = context.getString(R.string.Rs);
            // Example: price "50" with discPrice "45" shows 45; a null or empty discPrice falls
            // back to 50.
            String price = item.discPrice == null || item.discPrice.isEmpty() ? item.price : item.discPrice;
            // The unit is added in brackets only when present, for example "Rice (kg)".
            name.setText(item.name + (item.unit == null ? "" : " (" + item.unit + ")"));
            // selQunt and skuTotalPrice are shown as received; a null quantity prints "null"
            // through concatenation.
            quantity.setText(item.selQunt + " x " + rs + price);
            total.setText(rs + item.skuTotalPrice);
        }
    }
}
