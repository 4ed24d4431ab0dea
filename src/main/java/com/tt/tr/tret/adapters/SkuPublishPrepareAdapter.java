/*
 * Keeps the check state apart from the category data, as a set of row positions, and rebuilds each
 * box from that set when it is bound. getSelectedCategoryList walks the categories in order and
 * copies those whose position is in the set. setSelectAllCategory fills or empties the set and
 * then redraws. Because selection is stored by position, it refers to whichever category currently
 * sits at each index.
 */
package com.tt.tr.tret.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tt.tr.tret.R;
import com.tt.tr.tret.model.inventory.ShopSKUCat;
import com.tt.tr.tret.model.inventory.ShopSKUCatList;

import java.util.HashSet;
import java.util.Set;

/**
 * One checkable row per category of the shop; the checked ones, in list order, are the categories
 * whose SKUs go into the publish list.
 */
public class SkuPublishPrepareAdapter extends RecyclerView.Adapter<SkuPublishPrepareAdapter.CategoryHolder> {
    private final Context mContext;
    private final ShopSKUCatList shopSKUCatList;
    /** Positions of the checked categories. */
    private final Set<Integer> selected = new HashSet<>();

    public SkuPublishPrepareAdapter(Context context, ShopSKUCatList shopSKUCatList) {
        this.mContext = context;
        this.shopSKUCatList = shopSKUCatList;
    }

    @NonNull
    @Override
    public CategoryHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new CategoryHolder(LayoutInflater.from(mContext).inflate(R.layout.sku_publish_prepare_row, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final CategoryHolder holder, int position) {
        // Detached before setChecked so that restoring a recycled box does not fire the previous
        // row's listener and add a position to the set or remove one from it.
        holder.check.setOnCheckedChangeListener(null);
        holder.check.setText(shopSKUCatList.shopSKUCatList.get(position).catDispName);
        holder.check.setChecked(selected.contains(position));
        holder.check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                // The position is read when the box changes, not captured at bind time, so it
                // matches the row's place in the list when the user taps.
                int at = holder.getAdapterPosition();
                if (isChecked) {
                    // Adding a position already in the set, or removing one that is absent, does
                    // nothing, so repeated events leave the set consistent.
                    selected.add(at);
                } else {
                    selected.remove(at);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return shopSKUCatList.shopSKUCatList.size();
    }

    /** The checked categories, in list order, as a new list. */
    public ShopSKUCatList getSelectedCategoryList() {
        ShopSKUCatList selectedList = new ShopSKUCatList();
        // The order comes from walking the list, not from the set. For example, with categories A,
        // B and C and positions 2 and 0 checked, the result is [A, C], whatever order they were
        // ticked in.
        for (int i = 0; i < shopSKUCatList.shopSKUCatList.size(); i++) {
            if (selected.contains(i)) {
                ShopSKUCat category = shopSKUCatList.shopSKUCatList.get(i);
                selectedList.shopSKUCatList.add(category);
            }
        }
        return selectedList;
    }

    public void setSelectAllCategory(boolean selectAll) {
        // Clearing first means false leaves nothing checked, and true yields exactly positions 0
        // to size−1, for example 0, 1 and 2 for three categories.
        selected.clear();
        if (selectAll) {
            for (int i = 0; i < shopSKUCatList.shopSKUCatList.size(); i++) {
                selected.add(i);
            }
        }
        // Rebinds every row so each visible box picks up its new state from the set through
        // onBindViewHolder.
        notifyDataSetChanged();
    }

    static class CategoryHolder extends RecyclerView.ViewHolder {
        final CheckBox check;

        CategoryHolder(@NonNull View itemView) {
            super(itemView);
            check = itemView.findViewById(R.id.publishCategoryCheck);
        }
    }
}
