/*
 * Lists the shops an admin can manage and keeps that list up to date. onCreateView wires an
 * AdminShopListAdapter to the fragment's single ShopList. onViewCreated, and every later
 * un-hiding, call refreshAdminShopList, which fetches the shops for the user's id and first tenant
 * and refills that ShopList in place. AdminShopUpdateFragment finds this fragment by the tag
 * "admin" and calls updateShopItem after an edit or refreshAdminShopList after a removal.
 */
package com.tt.tr.tret.ui.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tt.tr.tret.R;
import com.tt.tr.tret.adapters.AdminShopListAdapter;
import com.tt.tr.tret.constants.ServerLinkConstants;
import com.tt.tr.tret.helper.BasicAuthClient;
import com.tt.tr.tret.helper.preferenceManager.PreferManagerUser;
import com.tt.tr.tret.model.shop.Shop;
import com.tt.tr.tret.model.shop.ShopList;
import com.tt.tr.tret.service.TretTaleAPI;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The "admin" section (ADMIN / Super_ADMIN only): every shop, through AdminShopListAdapter, whose
 * update button opens AdminShopUpdateFragment.
 */
public class AdminFragment extends Fragment {
    private static final String TAG = AdminFragment.class.getSimpleName();

    /**
     * The empty-list message. It is hidden at the start of each load and shown again only when a
     * successful load returns no shops.
     */
    private AppCompatTextView adminShopListLabel;
    private ProgressBar adminShopListLoad;
    private AdminShopListAdapter adminShopListAdapter;
    // The adapter keeps this instance, so it is only cleared and refilled.
    private final ShopList shopList = new ShopList();

    /**
     * The empty public constructor lets the system recreate the fragment.
     */
    public AdminFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_admin, container, false);
        try {
            adminShopListLabel = view.findViewById(R.id.adminShopListLabel);
            adminShopListLoad = view.findViewById(R.id.adminShopListLoad);
            RecyclerView recyclerView = view.findViewById(R.id.adminShopRecyclerView);
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            // The adapter receives this fragment together with the list it displays.
            adminShopListAdapter = new AdminShopListAdapter(getActivity(), shopList, AdminFragment.this);
            recyclerView.setAdapter(adminShopListAdapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The first load waits until the view, label, loader and adapter exist, because the
        // callback touches all of them.
        refreshAdminShopList();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // onHiddenChanged fires on show and hide transactions. The list reloads only when the
        // fragment becomes visible again and its view still exists.
        if (!hidden && getView() != null) {
            refreshAdminShopList();
        }
    }

    /** Replaces one row with the updated shop and redraws it. */
    public void updateShopItem(Shop shop, int position) {
        try {
            shopList.shopList.set(position, shop);
            adminShopListAdapter.notifyItemChanged(position);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void refreshAdminShopList() {
        try {
            adminShopListLabel.setVisibility(View.GONE);
            adminShopListLoad.setVisibility(View.VISIBLE);
            PreferManagerUser preferManagerUser = new PreferManagerUser(getActivity());
            List<String> tenants = preferManagerUser.getKeyUserTenantList();
            TretTaleAPI tretTaleAPI = new Retrofit.Builder()
                    .baseUrl(ServerLinkConstants.BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(new BasicAuthClient().getClient(getActivity()))
                    .build()
                    .create(TretTaleAPI.class);
            // Sends the first stored tenant, or null when the user has none. For example, tenants
            // ["a", "b"] send "a".
            tretTaleAPI.getAdminShopList(preferManagerUser.getKeyUserTretId(), tenants.isEmpty() ? null : tenants.get(0))
                    .enqueue(new Callback<ShopList>() {
                        @Override
                        public void onResponse(Call<ShopList> call, Response<ShopList> response) {
                            try {
                                adminShopListLoad.setVisibility(View.GONE);
                                if (response.isSuccessful()) {
                                    // Clearing and then adding replaces the rows on a reload
                                    // instead of appending to them. notifyDataSetChanged then
                                    // redraws the whole list.
                                    shopList.shopList.clear();
                                    shopList.shopList.addAll(response.body().shopList);
                                    adminShopListAdapter.notifyDataSetChanged();
                                    if (shopList.shopList.isEmpty()) {
                                        adminShopListLabel.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    // On an error status the previous rows stay on screen. Only
                                    // the status code is logged.
                                    Log.i(TAG, "admin shop list: " + response.code());
                                    Toast.makeText(getActivity(), "Unable to load the shops.", Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(Call<ShopList> call, Throwable t) {
                            try {
                                // A connection failure also keeps the previous rows and only hides
                                // the loader.
                                adminShopListLoad.setVisibility(View.GONE);
                                Toast.makeText(getActivity(), "Failed to connect", Toast.LENGTH_SHORT).show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
