/*
 * Shows the items of a SubSkuItemList in OrderDetailsAdapter's item rows. Each row's drawing is
 * delegated to the holder's bind, which receives the stored context and the entry at that position
 * of subSkuItemArr.
 */
package com.tt.tr.tret.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tt.tr.tret.R;
import com.tt.tr.tret.model.subscription.SubSkuItemList;

/** The items of one subscription, in the rows the order details use. */
public class SubscriptionDetailsAdapter extends RecyclerView.Adapter<OrderDetailsAdapter.ItemHolder> {
    private final Context context;
    private final SubSkuItemList subSkuItemList;

    public SubscriptionDetailsAdapter(Context context, SubSkuItemList subSkuItemList) {
        this.context = context;
        this.subSkuItemList = subSkuItemList;
    }

    @NonNull
    @Override
    public OrderDetailsAdapter.ItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates with the parent's context. The stored context is used only when binding.
        return new OrderDetailsAdapter.ItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.order_details_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull OrderDetailsAdapter.ItemHolder holder, int position) {
        holder.bind(context, subSkuItemList.subSkuItemArr.get(position));
    }

    @Override
    public int getItemCount() {
        return subSkuItemList.subSkuItemArr.size();
    }
}
