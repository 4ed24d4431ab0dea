/*
 * Shows each OrderSummary of the shared OrderSummaryList as an order card and each null entry as a
 * history row, choosing the layout in getItemViewType and filling it in onBindViewHolder. Both
 * holders read the list by adapter position at tap time, so the list object passed in must be the
 * same one the activity later changes. An order card starts B2BOrderDetailActivity with the
 * order's ids as extras. The history row calls back into the activity, which requires the context
 * to be a B2BOrderListActivity. The historyRequested flag is shared by binding and tapping, so the
 * row's label survives a rebind.
 */
package com.tt.tr.tret.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tt.tr.tret.R;
import com.tt.tr.tret.helper.DateTimeFormatUtils;
import com.tt.tr.tret.model.supplier.order.OrderSummary;
import com.tt.tr.tret.model.supplier.order.OrderSummaryList;
import com.tt.tr.tret.ui.activities.B2BOrderDetailActivity;
import com.tt.tr.tret.ui.activities.B2BOrderListActivity;

/**
 * The B2B orders as cards; a card opens the order's details. The null entry that B2BOrderListActivity
 * appends after the current orders is a "Show order history" row: a tap asks the activity for the
 * history, once, since the history load removes the last entry of the list.
 */
public class B2BOrderListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type ids: a real order gives TYPE_ORDER and a null entry gives TYPE_HISTORY; the two
     * values only need to differ.
     */
    private static final int TYPE_ORDER = 1;
    private static final int TYPE_HISTORY = 2;
    private final Context mContext;
    private final OrderSummaryList itemList;
    /**
     * Set on the first tap of the history row and never cleared in this class, so later taps do
     * nothing and a rebind keeps showing the loading text.
     */
    private boolean historyRequested = false;

    public B2BOrderListAdapter(@NonNull Context mContext, @NonNull OrderSummaryList itemList) {
        this.mContext = mContext;
        this.itemList = itemList;
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry marks the history row; for example, a list of [order, order, null] gives
        // types 1, 1, 2.
        return itemList.orderSummaryList.get(position) == null ? TYPE_HISTORY : TYPE_ORDER;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_HISTORY) {
            return new HistoryHolder(inflater.inflate(R.layout.b2b_order_history_row, parent, false));
        }
        return new OrderHolder(inflater.inflate(R.layout.b2b_order_summary_card, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Exceptions during binding are printed and swallowed, so one bad row keeps its old views
        // instead of stopping the list.
        try {
            // The label follows historyRequested, so a recycled history row still shows the
            // loading text once the history has been asked for.
            if (holder instanceof HistoryHolder) {
                ((HistoryHolder) holder).text.setText(historyRequested ? "Loading order history..." : "Show order history");
                return;
            }
            OrderHolder orderHolder = (OrderHolder) holder;
            OrderSummary item = itemList.orderSummaryList.get(position);
            // Concatenating with an empty string shows "null" instead of throwing when shopName is
            // null.
            orderHolder.shopName.setText("" + item.shopName);
            orderHolder.orderNo.setText("Order No : " + item.orderNo);
            orderHolder.time.setText(new DateTimeFormatUtils().formatDateTimeLocal(item.orderTS));
            orderHolder.status.setText("Status : " + item.ordStatus + " (" + item.orderClientStatusType + ")");
            orderHolder.amount.setText("Amount " + mContext.getString(R.string.Rs) + item.totalApproxiPrice);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return itemList.orderSummaryList.size();
    }

    class OrderHolder extends RecyclerView.ViewHolder {
        TextView shopName, orderNo, time, status, amount;

        OrderHolder(@NonNull View itemView) {
            super(itemView);
            shopName = itemView.findViewById(R.id.b2bOrderShopName);
            orderNo = itemView.findViewById(R.id.b2bOrderNo);
            time = itemView.findViewById(R.id.b2bOrderTime);
            status = itemView.findViewById(R.id.b2bOrderStatus);
            amount = itemView.findViewById(R.id.b2bOrderAmount);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at tap time because entries may have shifted since
                    // binding; NO_POSITION means the row is being removed or is not laid out yet.
                    int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION || itemList.orderSummaryList.get(position) == null) {
                        return;
                    }
                    OrderSummary item = itemList.orderSummaryList.get(position);
                    Intent intent = new Intent(mContext, B2BOrderDetailActivity.class);
                    intent.putExtra("orderId", item.orderId);
                    intent.putExtra("shopId", item.shopId);
                    intent.putExtra("shopOrgId", item.shopOrgId);
                    intent.putExtra("ordState", item.ordState);
                    // The detail screen receives the order's client status type under the key
                    // "path".
                    intent.putExtra("path", item.orderClientStatusType);
                    mContext.startActivity(intent);
                }
            });
        }
    }

    class HistoryHolder extends RecyclerView.ViewHolder {
        TextView text;

        HistoryHolder(@NonNull View itemView) {
            super(itemView);
            text = itemView.findViewById(R.id.b2bOrderHistoryText);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This guard lets the request go out at most once per adapter, even with fast
                    // repeated taps.
                    if (!historyRequested) {
                        historyRequested = true;
                        text.setText("Loading order history...");
                        ((B2BOrderListActivity) mContext).getB2BPreBookingList("history");
                    }
                }
            });
        }
    }
}
