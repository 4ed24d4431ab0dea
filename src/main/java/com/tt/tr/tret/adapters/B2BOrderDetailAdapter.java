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
 * The item rows of a B2B order or cart: name, quantity with unit and price, and the line total.
 * Keeps the list object it is given, so rows appended to it show after notifyDataSetChanged.
 */
public class B2BOrderDetailAdapter extends RecyclerView.Adapter<B2BOrderDetailAdapter.ItemHolder> {
    private final Context mContext;
    private final ShopSKUItemList itemList;

    public B2BOrderDetailAdapter(@NonNull Context mContext, @NonNull ShopSKUItemList itemList) {
        this.mContext = mContext;
        this.itemList = itemList;
    }

    @NonNull
    @Override
    public ItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.b2b_order_detail_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ItemHolder holder, int position) {
        try {
            ShopSKUItem item = itemList.itemList.get(position);
            String rs = mContext.getString(R.string.Rs);
            String price = item.discPrice == null || item.discPrice.isEmpty() ? item.price : item.discPrice;
            holder.name.setText("" + item.name);
            holder.quantity.setText(item.selQunt + " " + item.unit + " x " + rs + price);
            holder.total.setText(rs + item.skuTotalPrice);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return itemList.itemList.size();
    }

    static class ItemHolder extends RecyclerView.ViewHolder {
        TextView name, quantity, total;

        ItemHolder(@NonNull View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.b2bItemName);
            quantity = itemView.findViewById(R.id.b2bItemQuantity);
            total = itemView.findViewById(R.id.b2bItemTotal);
        }
    }
}
