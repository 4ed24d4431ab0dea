/*
 * Shows one tab of a shop's order list, filtered by the order type given at creation, and fills it
 * either from the server or from a search result handed in by a caller. newInstance stores the
 * order type and an initial-load flag in the arguments, and onCreate reads them back. The view
 * setup after stub inflation then wires the list, the reload controls and the adapter. Every list
 * change goes through one OrderSummaryList instance that is handed to the adapter, changed in
 * place and then announced with notify calls. hasInflated guards the entry points, so calls made
 * before the views exist only touch data or do nothing.
 */
package com.tt.tr.tret.ui.fragments.orderlist;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.tt.tr.tret.R;
import com.tt.tr.tret.adapters.OrderListAdapter;
import com.tt.tr.tret.constants.ServerLinkConstants;
import com.tt.tr.tret.helper.BasicAuthClient;
import com.tt.tr.tret.helper.preferenceManager.PreferManagerUser;
import com.tt.tr.tret.model.order.OrderSummary;
import com.tt.tr.tret.model.order.OrderSummaryList;
import com.tt.tr.tret.model.order.OrderSummaryStatus;
import com.tt.tr.tret.service.TretTaleAPI;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class OrderTabFragment extends BaseViewStubFragment {
    private static final String TAG = "OrderTabFragment";

    //local settings
    private static final String ARG_ORDER_TYPE = "ORDER_TYPE";
    private static final String ARG_INIT_CALL = "initCall";
    private PreferManagerUser preferManagerUser;
    private String orderType;
    private boolean initCall;
    private boolean isSearch = false;

    //UI components
    private RecyclerView recyclerShopOrderList;
    private FloatingActionButton shopReloadLayout;
    private ProgressBar orderListLoad;
    private OrderListAdapter orderListAdapter;
    /**
     * Created once and never reassigned; the adapter receives this same object, so updates clear,
     * add or set entries on its inner list rather than replacing it.
     */
    private OrderSummaryList orderSummaryList = new OrderSummaryList();
    TextView callResultOrderList;
    Button reloadOrderList;
    TextView orderLabel;
    /**
     * Set only at the end of a successful view setup; until then refreshOrder and
     * updateItemDataNotify do nothing, and setSearchResult stores its data but defers showing it.
     */
    private boolean hasInflated = false;

    /**
     * The values go into the arguments Bundle rather than fields so the framework can restore them
     * when it recreates the fragment.
     */
    public static OrderTabFragment newInstance(String orderType, boolean initCall) {
        OrderTabFragment fragment = new OrderTabFragment();
        Bundle args = new Bundle();
        args.putString(ARG_ORDER_TYPE, orderType);
        args.putBoolean(ARG_INIT_CALL, initCall);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Missing arguments fall back to an empty order type and no initial load.
            orderType = getArguments().getString(ARG_ORDER_TYPE, "");
            initCall = getArguments().getBoolean(ARG_INIT_CALL, false);
            Log.i(TAG, "ARG : " + orderType + ", Init Call : " + initCall);
        }
        preferManagerUser = new PreferManagerUser(getActivity());
    }

    @Override
    protected void onCreateViewAfterViewStubInflated(View view, Bundle savedInstanceState) {
        try {
            orderLabel = view.findViewById(R.id.orderLabel);
            callResultOrderList = view.findViewById(R.id.callResultOrderList);

            reloadOrderList = view.findViewById(R.id.reloadOrderList);

            reloadOrderList.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The error text and reload button are hidden before the new request; they
                    // reappear only if it fails while the list is still empty.
                    showhideTextReload(View.GONE);
                    refreshOrder();
                }
            });
            orderListLoad = view.findViewById(R.id.orderListLoad);
            recyclerShopOrderList = view.findViewById(R.id.orderShopSummaryListRecycler);
            recyclerShopOrderList.setHasFixedSize(true);
            recyclerShopOrderList.setItemAnimator(new DefaultItemAnimator());

            //initialize adapter
            orderListAdapter = new OrderListAdapter(getActivity(), orderSummaryList, this, orderType);
            recyclerShopOrderList.setAdapter(orderListAdapter);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
            recyclerShopOrderList.setLayoutManager(linearLayoutManager);

            shopReloadLayout = view.findViewById(R.id.reload_layout);
            shopReloadLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    refreshOrder();
                }
            });
            hasInflated = true;

            // A tab created with initCall loads from the server at once; otherwise, if
            // setSearchResult ran before inflation with isSearch true, the stored search result is
            // shown now.
            if (initCall) {
                refreshOrder();
            } else {
                if (isSearch)
                    serveForSearchResult();
            }

        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * Reads the current shop from the user preferences and loads its orders; any exception while
     * reading the shop or starting the call is printed and the list is left as it is.
     */
    public void refreshOrder() {
        try {
            if (hasInflated)
                getShopOrderList(preferManagerUser.getCurrentShop().shopId,
                        preferManagerUser.getCurrentShop().retOrgId,
                        preferManagerUser.getCurrentShop().shopLevel);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the row at pos and redraws only that row; a pos outside the list throws inside the
     * try and is printed, leaving the list unchanged.
     */
    public void updateItemDataNotify(OrderSummary orderSummary, int pos) {
        try {
            if (hasInflated) {
                orderSummaryList.orderSummaryList.set(pos, orderSummary);
                orderListAdapter.notifyItemChanged(pos);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the spinner, then sends the shop ids, the user id and this tab's order type as status
     * in an asynchronous call, and the callbacks update the shared list when it completes. A new
     * Retrofit instance is built for each request.
     */
    private void getShopOrderList(String shopId, String shopOrgId, String shopLevel) {
        try {
            showhideLabel(View.GONE);
            showOrderListLoad();
            Retrofit retrofit = new Retrofit
                    .Builder()
                    .baseUrl(ServerLinkConstants.BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(new BasicAuthClient()
                            .getClient(getActivity()))
                    .build();
            TretTaleAPI service = retrofit.create(TretTaleAPI.class);
            OrderSummaryStatus orderSummaryStatus = new OrderSummaryStatus();
            orderSummaryStatus.shopId = shopId;
            orderSummaryStatus.retOrgId = shopOrgId;
            orderSummaryStatus.tretUserId = preferManagerUser.getKeyUserTretId();
            orderSummaryStatus.shopLevel = shopLevel;
            // tenantId and sId are always sent as empty strings from this tab.
            orderSummaryStatus.tenantId = "";
            orderSummaryStatus.status = orderType;
            orderSummaryStatus.sId = "";

            service.getOrderSummaryListStatusCurrent(shopId, shopOrgId,
                    preferManagerUser.getKeyUserTretId(), shopLevel, orderSummaryStatus)
                    .enqueue(new Callback<OrderSummaryList>() {
                        @Override
                        public void onResponse(Call<OrderSummaryList> call,
                                               Response<OrderSummaryList> response) {
                            try {
                                hideOrderListLoad();
                                if (response.isSuccessful()) {
                                    showhideTextReload(View.GONE);
                                    // Old rows are removed before the new ones are added, so a
                                    // refresh replaces the list instead of appending to it.
                                    if (!orderSummaryList.orderSummaryList.isEmpty()) {
                                        orderSummaryList.orderSummaryList.clear();
                                        orderListAdapter.notifyDataSetChanged();
                                    }
                                    orderSummaryList.orderSummaryList.addAll(response.body().orderSummaryList);
                                    // Hands the adapter the shop ids this request was sent with,
                                    // so its rows and ids match.
                                    orderListAdapter.updateShopIdRetOrgId(shopId, shopOrgId);
                                    orderListAdapter.notifyDataSetChanged();
                                    // Example: a successful response with zero orders leaves the
                                    // list empty and shows the empty label, not the reload button.
                                    if (orderSummaryList.orderSummaryList.size() == 0) {
                                        showhideLabel(View.VISIBLE);
                                    }
                                } else {
                                    // A failed response keeps rows from an earlier load on screen:
                                    // with 5 old rows nothing else changes, while with 0 rows the
                                    // error text and reload button appear.
                                    if (orderSummaryList.orderSummaryList.size() == 0) {
                                        showhideTextReload(View.VISIBLE);
                                    }

                                    Log.i(TAG, "Unable to get the response");
                                }
                            } catch (Exception e) {
                                // E.g. a body without the list: the same as a failed response.
                                Log.i(TAG, "" + e.getMessage());
                                if (orderSummaryList.orderSummaryList.size() == 0) {
                                    showhideTextReload(View.VISIBLE);
                                }
                            }
                        }

                        // Network or conversion failure: hides the spinner, shows the reload
                        // controls only when the list is empty, and shows a toast.
                        @Override
                        public void onFailure(Call<OrderSummaryList> call,
                                              Throwable t) {
                            try {
                                Log.i(TAG, "" + t.getMessage());
                                hideOrderListLoad();
                                if (orderSummaryList.orderSummaryList.size() == 0) {
                                    showhideTextReload(View.VISIBLE);
                                }
                                Toast.makeText(getActivity(), "Failed to reach the server !!", Toast.LENGTH_SHORT).show();
                            } catch (Exception e) {
                                e.getMessage();
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    void showOrderListLoad() {
        orderListLoad.setVisibility(View.VISIBLE);
    }

    void hideOrderListLoad() {
        orderListLoad.setVisibility(View.GONE);
    }

    @Override
    protected int getViewStubLayoutResource() {
        return R.layout.fragment_order_tab;
    }

    /**
     * The error text and reload button always change visibility together.
     */
    private void showhideTextReload(int vis) {
        callResultOrderList.setVisibility(vis);
        reloadOrderList.setVisibility(vis);
    }

    private void showhideLabel(int vis) {
        orderLabel.setVisibility(vis);
    }

    /**
     * Replaces the list contents with the search result even before inflation; the views are
     * refreshed now only if they exist, otherwise view setup shows the result later when isSearch
     * is true and initCall is false.
     */
    void setSearchResult(OrderSummaryList orderSummaryListOut, boolean isSearch) {
        try {
            this.isSearch = isSearch;
            orderSummaryList.orderSummaryList.clear();
            orderSummaryList.orderSummaryList.addAll(orderSummaryListOut.orderSummaryList);
            if (hasInflated)
                serveForSearchResult();
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }

    }

    /**
     * Hides the floating reload button, redraws the whole list and shows the empty label when the
     * result has no rows.
     */
    private void serveForSearchResult() {
        try {
            showhideLabel(View.GONE);
            shopReloadLayout.hide();
            orderListAdapter.notifyDataSetChanged();

            if (orderSummaryList.orderSummaryList.size() == 0) {
                showhideLabel(View.VISIBLE);
            }
        } catch (Exception e) {
            Log.i(TAG, " as search : " + e.getMessage());
        }
    }

}
