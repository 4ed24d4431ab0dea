/*
 * Shows one RecyclerView row per entry of a mixed-type list and picks the label by each entry's
 * runtime type. Because the adapter holds the caller's list by reference, the row order and count
 * are whatever that list holds when a row is bound.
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
import com.tt.tr.tret.model.inventory.ShopSKUCat;
import com.tt.tr.tret.model.inventory.ShopSKUItem;

import java.util.List;

/**
 * The draggable rows of ReorderingListActivity: categories or SKUs, by name. It keeps the list
 * instance it is given, which the activity reorders in place before notifying a move.
 */
public class ReorderingListAdapter extends RecyclerView.Adapter<ReorderingListAdapter.ReorderHolder> {
    private final Context mContext;
    /**
     * Typed as List<?> so one adapter can serve both the category list and the SKU list. An entry
     * of any other type is bound without setting text, so a recycled row keeps its previous label.
     */
    private final List<?> items;

    public ReorderingListAdapter(Context context, List<?> items) {
        this.mContext = context;
        this.items = items;
    }

    @NonNull
    @Override
    public ReorderHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ReorderHolder(LayoutInflater.from(mContext).inflate(R.layout.reordering_list_row, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ReorderHolder holder, int position) {
        Object item = items.get(position);
        if (item instanceof ShopSKUCat) {
            holder.name.setText(((ShopSKUCat) item).catDispName);
        } else if (item instanceof ShopSKUItem) {
            holder.name.setText(((ShopSKUItem) item).name);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no rows are drawn. onBindViewHolder has no null check of
        // its own, but it is only called for positions below this count.
        return items == null ? 0 : items.size();
    }

    static class ReorderHolder extends RecyclerView.ViewHolder {
        final TextView name;

        ReorderHolder(@NonNull View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.reorderItemName);
        }
    }
}
