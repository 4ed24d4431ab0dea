/*
 * Shows the shop's SKU catalogue for a new order and books that order. The arguments carry the
 * shop and the customer details from the first step. onCreateView zeroes the footer and starts
 * loadCategories, whose response refills the rows list and builds an OrderAddSKUItemsCatAdapter
 * over it. The fragment passes itself to that adapter and exposes setCurrentPriceItems and
 * scrollRecycleView as public hooks. confirmOrder takes the adapter's items, builds a ShopNewOrder
 * from the arguments, posts it, and on success unwinds the order flow and refreshes the order
 * list.
 */
package com.tt.tr.tret.ui.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tt.tr.tret.R;
import com.tt.tr.tret.adapters.OrderAddSKUItemsCatAdapter;
import com.tt.tr.tret.constants.ServerLinkConstants;
import com.tt.tr.tret.helper.BasicAuthClient;
import com.tt.tr.tret.helper.preferenceManager.PreferManagerUser;
import com.tt.tr.tret.model.inventory.ShopSKUCat;
import com.tt.tr.tret.model.inventory.ShopSKUCatList;
import com.tt.tr.tret.model.inventory.ShopSKUItemList;
import com.tt.tr.tret.model.order.OrderSummary;
import com.tt.tr.tret.model.order.ShopNewOrder;
import com.tt.tr.tret.model.shop.UserAuthZShop;
import com.tt.tr.tret.service.TretTaleAPI;
import com.tt.tr.tret.ui.fragments.orderlist.NewOrderFragment;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Second step of a new order: the shop's catalogue (categories that expand to their SKUs, through
 * OrderAddSKUItemsCatAdapter) with the cart's count and total in the footer. Confirming books the
 * order for the customer given in AddOrderFragment.
 */
public class AddSKUFragment extends Fragment {
    private static final String TAG = AddSKUFragment.class.getSimpleName();

    private UserAuthZShop userAuthZShop;
    private RecyclerView skuList;
    private ProgressBar load;
    private TextView emptyLabel, itemCount, total;
    private OrderAddSKUItemsCatAdapter adapter;
    /**
     * A single list instance kept for the fragment's life. Each successful load clears and refills
     * it before a new adapter is built over it.
     */
    private final ArrayList<Object> rows = new ArrayList<>();

    /**
     * Every customer field is stored as a string in the arguments bundle, and confirmOrder reads
     * each one back under the same literal key. The shop uses AddOrderFragment.ARG_SHOP, so both
     * steps share one key.
     */
    public static AddSKUFragment newInstance(UserAuthZShop userAuthZShop, String mobileNo, String deliveryMode,
                                             String name, String address, String landmark) {
        AddSKUFragment fragment = new AddSKUFragment();
        Bundle args = new Bundle();
        args.putSerializable(AddOrderFragment.ARG_SHOP, userAuthZShop);
        args.putString("mobileNo", mobileNo);
        args.putString("deliveryMode", deliveryMode);
        args.putString("name", name);
        args.putString("address", address);
        args.putString("landmark", landmark);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userAuthZShop = (UserAuthZShop) requireArguments().getSerializable(AddOrderFragment.ARG_SHOP);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_sku, container, false);
        skuList = view.findViewById(R.id.addSkuList);
        skuList.setLayoutManager(new LinearLayoutManager(getActivity()));
        load = view.findViewById(R.id.addSkuLoad);
        emptyLabel = view.findViewById(R.id.addSkuEmptyLabel);
        itemCount = view.findViewById(R.id.addSkuItemCount);
        total = view.findViewById(R.id.addSkuTotal);
        view.findViewById(R.id.addSkuConfirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmOrder();
            }
        });
        // Before any catalogue loads, the footer reads "0 Items" and the rupee string followed by
        // "0.0".
        setCurrentPriceItems(0, 0);
        loadCategories();
        return view;
    }

    /**
     * Builds a fresh Retrofit instance for every call. It uses BasicAuthClient's HTTP client for
     * the current activity and Gson to map JSON bodies to the model classes.
     */
    private TretTaleAPI api() {
        return new Retrofit.Builder()
                .baseUrl(ServerLinkConstants.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .client(new BasicAuthClient().getClient(getActivity()))
                .build().create(TretTaleAPI.class);
    }

    private void loadCategories() {
        try {
            load.setVisibility(View.VISIBLE);
            // The request is sent with the shop id, the retOrgId and the stored user id. enqueue
            // sends it off the main thread, and one of the two callbacks below runs later and
            // hides the loader shown just above.
            api().getOrderSKUCatList(userAuthZShop.shopId, userAuthZShop.retOrgId, new PreferManagerUser(getActivity()).getKeyUserTretId())
                    .enqueue(new Callback<ShopSKUCatList>() {
                        @Override
                        public void onResponse(Call<ShopSKUCatList> call, Response<ShopSKUCatList> response) {
                            try {
                                load.setVisibility(View.GONE);
                                if (response.isSuccessful()) {
                                    ArrayList<ShopSKUCat> catList = response.body().shopSKUCatList;
                                    // The list is cleared before adding, so a repeated load
                                    // replaces the rows instead of appending to them. The adapter
                                    // is rebuilt and also given the category list through
                                    // settingCategoryHashMap.
                                    rows.clear();
                                    rows.addAll(catList);
                                    adapter = new OrderAddSKUItemsCatAdapter(getActivity(), rows, userAuthZShop.shopId,
                                            String.valueOf(userAuthZShop.shopName), userAuthZShop.retOrgId, AddSKUFragment.this);
                                    adapter.settingCategoryHashMap(catList);
                                    skuList.setAdapter(adapter);
                                    // The empty label is set only after a successful load. On an
                                    // error status the toast is the only change.
                                    emptyLabel.setVisibility(catList.isEmpty() ? View.VISIBLE : View.GONE);
                                } else {
                                    Toast.makeText(getActivity(), "Could not load the catalogue.", Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(Call<ShopSKUCatList> call, Throwable t) {
                            // Reached when the server could not be reached or the body could not
                            // be read. The loader is hidden, and no adapter is built if none
                            // existed before.
                            Log.i(TAG, "" + t.getMessage());
                            load.setVisibility(View.GONE);
                            Toast.makeText(getActivity(), "Failed to reach the server !!", Toast.LENGTH_SHORT).show();
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** The cart's footer: how many items are added and what they come to. */
    public void setCurrentPriceItems(int count, double price) {
        itemCount.setText(count + " Items");
        total.setText(getString(R.string.Rs) + price);
    }

    /** Brings the items of the last category, just expanded below the fold, into view. */
    public void scrollRecycleView() {
        // Scrolls by one fifth of the display height in pixels, for example 400 px on a 2000 px
        // tall screen. The distance is relative, not aimed at a particular row.
        skuList.smoothScrollBy(0, getResources().getDisplayMetrics().heightPixels / 5);
    }

    private void confirmOrder() {
        // Until the catalogue has loaded there is no adapter, so a new ShopSKUItemList is checked
        // instead of the adapter's cart.
        ShopSKUItemList cart = adapter == null ? new ShopSKUItemList() : adapter.getSKUItems();
        if (cart.itemList.isEmpty()) {
            Toast toast = Toast.makeText(getActivity(), "Please add products for booking.", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            return;
        }
        // The customer details come from the bundle written by newInstance, not from the first
        // step's views.
        Bundle args = requireArguments();
        ShopNewOrder shopNewOrder = new ShopNewOrder();
        shopNewOrder.mobileNo = args.getString("mobileNo");
        shopNewOrder.deliveryMode = args.getString("deliveryMode");
        shopNewOrder.deliveryAddress.name = args.getString("name");
        shopNewOrder.deliveryAddress.address = args.getString("address");
        shopNewOrder.deliveryAddress.landmark = args.getString("landmark");
        shopNewOrder.shopSKUItemList = cart;
        try {
            load.setVisibility(View.VISIBLE);
            // The whole order goes in the body. The shop ids and the user id are passed as
            // separate arguments, as in the catalogue request.
            api().postCreateNewOrder(userAuthZShop.shopId, userAuthZShop.retOrgId, shopNewOrder,
                    new PreferManagerUser(getActivity()).getKeyUserTretId()).enqueue(new Callback<OrderSummary>() {
                @Override
                public void onResponse(Call<OrderSummary> call, Response<OrderSummary> response) {
                    try {
                        load.setVisibility(View.GONE);
                        if (response.isSuccessful()) {
                            OrderSummary order = response.body();
                            Toast.makeText(getActivity(), "Order " + order.orderNo + " created, bill "
                                    + getString(R.string.Rs) + order.billAmount, Toast.LENGTH_LONG).show();
                            FragmentManager fragmentManager = getParentFragmentManager();
                            // POP_BACK_STACK_INCLUSIVE pops the entry named
                            // "fragment_add_order_create" and every entry above it. This also
                            // removes this screen and the customer form, which were stacked after
                            // that entry.
                            fragmentManager.popBackStack("fragment_add_order_create", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                            // Fetches the order list fragment tagged "new_order" so the new order
                            // appears there. instanceof is false for null, so a missing fragment
                            // is simply skipped.
                            Fragment orders = fragmentManager.findFragmentByTag("new_order");
                            if (orders instanceof NewOrderFragment) {
                                ((NewOrderFragment) orders).refreshOrder();
                            }
                        } else {
                            // The message includes the HTTP status, for example "Order not created
                            // (400).", and the cart is left as it was so the user can confirm
                            // again.
                            Toast.makeText(getActivity(), "Order not created (" + response.code() + ").", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<OrderSummary> call, Throwable t) {
                    // The loader is hidden so the confirm button can be tried again with the same
                    // cart.
                    Log.i(TAG, "" + t.getMessage());
                    load.setVisibility(View.GONE);
                    Toast.makeText(getActivity(), "Failed to reach the server !!", Toast.LENGTH_SHORT).show();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
