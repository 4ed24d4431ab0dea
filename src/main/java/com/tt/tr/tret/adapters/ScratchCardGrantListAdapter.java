/*
 * Binds each ScratchCard of a ScratchCardList to a row showing its scType, and forwards a tap
 * anywhere on the row to the listener supplied by ScratchCardGrantActivity. The list and the
 * listener are both required at construction and never replaced, so a tap needs no null check.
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
import com.tt.tr.tret.model.scratch.ScratchCard;
import com.tt.tr.tret.model.scratch.ScratchCardList;
import com.tt.tr.tret.ui.activities.ScratchCardGrantActivity;

/**
 * Lists the scratch cards a group's user can be given, one row per card; a tapped row is reported
 * to the listener. Works on the activity's own ScratchCardList, which the activity refills in place.
 */
public class ScratchCardGrantListAdapter extends RecyclerView.Adapter<ScratchCardGrantListAdapter.CardHolder> {

    private final Context mContext;
    private final ScratchCardList itemList;
    private final ScratchCardGrantActivity.OnGrantSCItemClickListener listener;

    public ScratchCardGrantListAdapter(@NonNull Context context, @NonNull ScratchCardList itemList,
                                       @NonNull ScratchCardGrantActivity.OnGrantSCItemClickListener listener) {
        this.mContext = context;
        this.itemList = itemList;
        this.listener = listener;
    }

    @NonNull
    @Override
    public CardHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new CardHolder(LayoutInflater.from(mContext).inflate(R.layout.scratch_card_grant_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull CardHolder holder, int position) {
        // Final so the click handler captures the card bound at this moment. The handler is
        // replaced on every bind, so a recycled row reports the card it currently shows.
        final ScratchCard card = itemList.scratchCardList.get(position);
        holder.scType.setText(card.scType);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onItemClick(card);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Reads the size of the shared list on every call. After the activity refills that list in
        // place, the row count follows it once the adapter is notified.
        return itemList.scratchCardList.size();
    }

    /**
     * Static because it uses nothing from the adapter; it only caches the type label view.
     */
    static class CardHolder extends RecyclerView.ViewHolder {
        final TextView scType;

        CardHolder(@NonNull View itemView) {
            super(itemView);
            scType = itemView.findViewById(R.id.scratchCardGrantType);
        }
    }
}
