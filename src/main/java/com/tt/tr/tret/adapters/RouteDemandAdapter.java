/*
 * Binds each RouteDemand of a RouteDemandList to a two-line row. Taps go through a click handler
 * attached once per holder to an optional OnItemClickListener. The holder looks the route up by
 * its adapter position at tap time rather than capturing it when the row is bound.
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
import com.tt.tr.tret.model.demand.RouteDemand;
import com.tt.tr.tret.model.demand.RouteDemandList;

/**
 * One card per delivery route: its name, how many orders it serves and how many products they
 * need. A tap hands the route to the listener set by the activity.
 */
public class RouteDemandAdapter extends RecyclerView.Adapter<RouteDemandAdapter.RouteHolder> {

    /** Told which route was tapped. */
    public interface OnItemClickListener {
        void onItemClick(RouteDemand routeDemand);
    }

    private final Context mContext;
    private final RouteDemandList itemList;
    /**
     * Null until setOnItemClickListener is called, and taps are ignored while it is null. The
     * click handler reads this field on every tap, so replacing the listener takes effect at once.
     */
    private OnItemClickListener onItemClickListener;

    public RouteDemandAdapter(@NonNull Context mContext, @NonNull RouteDemandList itemList) {
        this.mContext = mContext;
        this.itemList = itemList;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @NonNull
    @Override
    public RouteHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new RouteHolder(LayoutInflater.from(mContext).inflate(R.layout.route_demand_row, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RouteHolder holder, int position) {
        RouteDemand item = itemList.routeDemandList.get(position);
        // Concatenating with "" turns a null routeName into the text "null" instead of passing
        // null to setText.
        holder.name.setText("" + item.routeName);
        // Products is the number of entries in skuDemandList. For example, 3 orders needing 5 SKUs
        // show "Orders : 3, Products : 5".
        holder.counts.setText("Orders : " + item.orderCount + ", Products : " + item.skuDemandList.size());
    }

    @Override
    public int getItemCount() {
        return itemList.routeDemandList.size();
    }

    /**
     * Not static, so the click handler can reach the adapter's listener and list.
     */
    class RouteHolder extends RecyclerView.ViewHolder {
        TextView name, counts;

        RouteHolder(@NonNull View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.routeDemandName);
            counts = itemView.findViewById(R.id.routeDemandCounts);
            // Attached once when the holder is created, not on each bind. The route is resolved
            // from the position when the tap happens.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    // NO_POSITION is returned while the row is being removed or the adapter is
                    // updating, and such taps are dropped.
                    if (onItemClickListener != null && position != RecyclerView.NO_POSITION) {
                        onItemClickListener.onItemClick(itemList.routeDemandList.get(position));
                    }
                }
            });
        }
    }
}
