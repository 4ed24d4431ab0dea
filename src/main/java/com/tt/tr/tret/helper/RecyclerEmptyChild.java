package com.tt.tr.tret.helper;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * ViewHolder of R.layout.recycler_empty_child, the empty row the adapters use for view types
 * they do not draw.
 */
public class RecyclerEmptyChild extends RecyclerView.ViewHolder {

    public RecyclerEmptyChild(@NonNull View itemView) {
        super(itemView);
    }
}
