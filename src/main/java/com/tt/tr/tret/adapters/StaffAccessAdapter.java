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
import com.tt.tr.tret.model.staff.StaffAccess;
import com.tt.tr.tret.model.staff.StaffAccessList;

/**
 * One row per shop of a staff member's access list, with a check box for the access. Ticking a box
 * writes the choice into the list entry itself, so getStaffAccessList returns the edited list.
 */
public class StaffAccessAdapter extends RecyclerView.Adapter<StaffAccessAdapter.AccessHolder> {

    private final Context mContext;
    private final StaffAccessList staffAccessList;

    public StaffAccessAdapter(@NonNull Context context, @NonNull StaffAccessList staffAccessList) {
        this.mContext = context;
        this.staffAccessList = staffAccessList;
    }

    /** Gives (true) or takes away (false) access to every listed shop. */
    public void setSelectAllShop(boolean selectAll) {
        for (StaffAccess staffAccess : staffAccessList.staffAccessList) {
            staffAccess.access = selectAll;
        }
        notifyDataSetChanged();
    }

    public StaffAccessList getStaffAccessList() {
        return staffAccessList;
    }

    @NonNull
    @Override
    public AccessHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new AccessHolder(LayoutInflater.from(mContext).inflate(R.layout.staff_access_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull AccessHolder holder, int position) {
        final StaffAccess staffAccess = staffAccessList.staffAccessList.get(position);
        // The listener is detached first so that setting a recycled box does not write into the
        // entry it showed before.
        holder.shopCheck.setOnCheckedChangeListener(null);
        holder.shopCheck.setText(staffAccess.shopName);
        holder.shopCheck.setChecked(staffAccess.access);
        holder.shopCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                staffAccess.access = isChecked;
            }
        });
    }

    @Override
    public int getItemCount() {
        return staffAccessList.staffAccessList.size();
    }

    static class AccessHolder extends RecyclerView.ViewHolder {
        final CheckBox shopCheck;

        AccessHolder(@NonNull View itemView) {
            super(itemView);
            shopCheck = itemView.findViewById(R.id.staffAccessShopCheck);
        }
    }
}
