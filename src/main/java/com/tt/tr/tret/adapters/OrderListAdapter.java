/*
 * Binds each OrderSummary of the shared list to a card and turns its status code into a tab title
 * using the parallel STATUSES and STATUS_TITLES arrays. Tapping a card sends the order's fields to
 * OrderDetailsListActvity. The status button opens a dialog of titles whose index picks a status
 * code. updateStatus then changes the summary in place and sends it; on success it hands the order
 * to the parent NewOrderFragment, and on refusal or failure it rolls the status back. The shop and
 * retail org ids come from updateShopIdRetOrgId when set, otherwise from each order.
 */
package com.tt.tr.tret.adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.tt.tr.tret.R;
import com.tt.tr.tret.constants.ServerLinkConstants;
import com.tt.tr.tret.helper.BasicAuthClient;
import com.tt.tr.tret.helper.DateTimeFormatUtils;
import com.tt.tr.tret.helper.preferenceManager.PreferManagerUser;
import com.tt.tr.tret.model.order.OrderAck;
import com.tt.tr.tret.model.order.OrderSummary;
import com.tt.tr.tret.model.order.OrderSummaryList;
import com.tt.tr.tret.service.TretTaleAPI;
import com.tt.tr.tret.ui.activities.OrderDetailsListActvity;
import com.tt.tr.tret.ui.fragments.orderlist.NewOrderFragment;
import com.tt.tr.tret.ui.fragments.orderlist.OrderTabFragment;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * One card per order of a status tab (or of the search tab). A tap opens the order's details; the
 * card's status button moves the order to another status on the server.
 */
public class OrderListAdapter extends RecyclerView.Adapter<OrderListAdapter.OrderHolder> {
    private static final String TAG = OrderListAdapter.class.getSimpleName();
    /** The statuses an order can be moved to, with the titles of their tabs in NewOrderFragment. */
    static final String[] STATUSES = {"ORDER_CREATED", "ORDER_RECORDED", "ORDER_RUNNING", "ORDER_PARTIAL",
            "ORDER_PAYMENT_DUE", "ORDER_PREBOOK", "ORDER_SUBSCRIBED", "ORDER_KHATA", "ORDER_COMPLETED"};
    /**
     * STATUS_TITLES[i] names STATUSES[i], so both arrays must keep the same length and order; the
     * dialog and statusTitle both rely on this.
     */
    static final String[] STATUS_TITLES = {"NEW", "RECORDED", "DISPATCHED", "PARTIAL", "PAY DUE", "PRE-BOOK",
            "SUBS", "KHATA", "COMPLETED"};

    private final Context context;
    private final OrderSummaryList orderSummaryList;
    private final OrderTabFragment orderTabFragment;
    private final String orderType;
    /**
     * These stay null until updateShopIdRetOrgId is called, and while they are null each order
     * supplies its own ids.
     */
    private String shopId;
    private String retOrgId;

    public OrderListAdapter(Context context, OrderSummaryList orderSummaryList, OrderTabFragment orderTabFragment, String orderType) {
        this.context = context;
        this.orderSummaryList = orderSummaryList;
        this.orderTabFragment = orderTabFragment;
        this.orderType = orderType;
    }

    /**
     * Once set, these ids replace each order's own ids for every row, both when opening details
     * and when updating the status.
     */
    public void updateShopIdRetOrgId(String shopId, String retOrgId) {
        this.shopId = shopId;
        this.retOrgId = retOrgId;
    }

    @NonNull
    @Override
    public OrderHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new OrderHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.order_summary_card, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull OrderHolder holder, int position) {
        OrderSummary orderSummary = orderSummaryList.orderSummaryList.get(position);
        holder.orderNo.setText("Order No : " + orderSummary.orderNo);
        // Unknown codes are shown as given, and a null status shows as "null".
        holder.status.setText(statusTitle(orderSummary.ordStatus));
        holder.customer.setText("Mobile : " + orderSummary.mobileNo);
        holder.amount.setText("Bill Amt : " + context.getString(R.string.Rs) + orderSummary.billAmount);
        holder.time.setText(new DateTimeFormatUtils().formatDateTimeLocal(orderSummary.orderTS));
    }

    @Override
    public int getItemCount() {
        return orderSummaryList.orderSummaryList.size();
    }

    private static String statusTitle(String status) {
        for (int i = 0; i < STATUSES.length; i++) {
            // Case is ignored, so "order_running" shows DISPATCHED.
            if (STATUSES[i].equalsIgnoreCase(status)) {
                return STATUS_TITLES[i];
            }
        }
        // String.valueOf prints "null" for a null status instead of throwing.
        return String.valueOf(status);
    }

    /** The shop the rows belong to: the one the tab loaded them for, else the order's own. */
    private String shopIdOf(OrderSummary orderSummary) {
        return shopId != null ? shopId : orderSummary.shopId;
    }

    private String retOrgIdOf(OrderSummary orderSummary) {
        // Same rule as shopIdOf: the adapter's id wins over the order's own id when it is set.
        return retOrgId != null ? retOrgId : orderSummary.retOrgId;
    }

    private void openDetails(OrderSummary orderSummary) {
        Intent intent = new Intent(context, OrderDetailsListActvity.class);
        intent.putExtra("orderId", orderSummary.orderId);
        intent.putExtra("shopId", shopIdOf(orderSummary));
        intent.putExtra("retOrgId", retOrgIdOf(orderSummary));
        intent.putExtra("trillId", orderSummary.trillId);
        intent.putExtra("billNo", orderSummary.billNo);
        intent.putExtra("shopName", orderSummary.shopName);
        intent.putExtra("orderNo", orderSummary.orderNo);
        intent.putExtra("billAmount", orderSummary.billAmount);
        intent.putExtra("orderTS", orderSummary.orderTS);
        intent.putExtra("ordDeliveryRoute", orderSummary.ordDeliveryRoute);
        context.startActivity(intent);
    }

    /**
     * The row position is captured when the button is tapped and passed on unchanged to
     * updateItemDataNotify.
     */
    private void chooseStatus(final OrderSummary orderSummary, final int position) {
        new AlertDialog.Builder(context)
                .setTitle("Move order " + orderSummary.orderNo + " to")
                .setItems(STATUS_TITLES, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the index of the tapped title; for example, 2 (DISPATCHED)
                        // sends ORDER_RUNNING.
                        updateStatus(orderSummary, position, STATUSES[which]);
                    }
                })
                .show();
    }

    /**
     * Sends the new status; on success the row shows it (NewOrderFragment.updateItemDataNotify, for
     * this tab's status) and every status tab reloads, so the order shows under its new tab.
     */
    private void updateStatus(final OrderSummary orderSummary, final int position, final String status) {
        try {
            TretTaleAPI api = new Retrofit.Builder()
                    .baseUrl(ServerLinkConstants.BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(new BasicAuthClient().getClient(context))
                    .build().create(TretTaleAPI.class);
            // The status is set on the summary before sending because the whole summary is the
            // request body. The old value is kept so the change can be undone if the server
            // refuses it or can't be reached.
            final String previousStatus = orderSummary.ordStatus;
            orderSummary.ordStatus = status;
            api.putUpdateOrderSummary(shopIdOf(orderSummary), retOrgIdOf(orderSummary), orderSummary.orderId, orderSummary,
                    new PreferManagerUser(context).getKeyUserTretId(), null).enqueue(new Callback<OrderAck>() {
                @Override
                public void onResponse(Call<OrderAck> call, Response<OrderAck> response) {
                    try {
                        // On success the summary keeps its new status, and the parent fragment
                        // updates this row and reloads the tabs.
                        if (response.isSuccessful()) {
                            Toast.makeText(context, response.body().msg, Toast.LENGTH_SHORT).show();
                            // This cast requires the tab fragment to be a child of
                            // NewOrderFragment; otherwise the exception is printed after the toast
                            // and nothing is refreshed.
                            NewOrderFragment newOrderFragment = (NewOrderFragment) orderTabFragment.getParentFragment();
                            newOrderFragment.updateItemDataNotify(orderSummary, position, orderType);
                            newOrderFragment.refreshOrder();
                        } else {
                            // Restores the old status, so the card's next bind still shows the
                            // value the server holds.
                            orderSummary.ordStatus = previousStatus;
                            Toast.makeText(context, "Could not update the order.", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<OrderAck> call, Throwable t) {
                    Log.i(TAG, "" + t.getMessage());
                    orderSummary.ordStatus = previousStatus;
                    Toast.makeText(context, "Failed to reach the server !!", Toast.LENGTH_SHORT).show();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    class OrderHolder extends RecyclerView.ViewHolder {
        final TextView orderNo, status, customer, amount, time;
        final Button updateStatus;

        OrderHolder(@NonNull View itemView) {
            super(itemView);
            orderNo = itemView.findViewById(R.id.orderCardOrderNo);
            status = itemView.findViewById(R.id.orderCardStatus);
            customer = itemView.findViewById(R.id.orderCardCustomer);
            amount = itemView.findViewById(R.id.orderCardAmount);
            time = itemView.findViewById(R.id.orderCardTime);
            updateStatus = itemView.findViewById(R.id.orderCardUpdateStatus);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A card being removed has NO_POSITION, so the position is checked before the
                    // list is read.
                    if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                        openDetails(orderSummaryList.orderSummaryList.get(getAdapterPosition()));
                    }
                }
            });
            updateStatus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                        chooseStatus(orderSummaryList.orderSummaryList.get(getAdapterPosition()), getAdapterPosition());
                    }
                }
            });
        }
    }
}
