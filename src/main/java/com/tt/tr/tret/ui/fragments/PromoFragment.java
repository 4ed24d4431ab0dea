/*
 * Lists the current promotions of the shop MainActivity holds and routes the user to create, edit
 * or push one. setUserAuthZShopData runs on each view creation and each re-show; with a shop
 * chosen it calls refreshPromoList, which fetches promos by shop id and retail org id and replaces
 * the contents of promoList, the same list the adapter draws. With no shop chosen it empties the
 * list and hides the create actions. PromoListAdapter keeps a reference to this fragment and calls
 * back openUpdatePromo or openNtsPrepare for a row; those and the two create buttons all go
 * through openOther.
 */
package com.tt.tr.tret.ui.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tt.tr.tret.R;
import com.tt.tr.tret.constants.ServerLinkConstants;
import com.tt.tr.tret.helper.BasicAuthClient;
import com.tt.tr.tret.model.promo.ShopPromo;
import com.tt.tr.tret.model.promo.ShopPromoListReq;
import com.tt.tr.tret.model.shop.UserAuthZShop;
import com.tt.tr.tret.service.TretTaleAPI;
import com.tt.tr.tret.ui.activities.MainActivity;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Main section "promo": the current promotions of the chosen shop. It opens
 * PromoCreateUpdateFragment to create a text or image promo and, from a row, to update it, and
 * NtsPrepareFragment to push a promo as a notification. It reloads whenever it is shown again,
 * since the chosen shop may have changed meanwhile.
 */
public class PromoFragment extends Fragment {
    /**
     * Log tag for promo list responses that come back with an error code.
     */
    private static final String TAG = "PromoFragment";
    /**
     * Null until setUserAuthZShopData has run; the refresh, create and push paths all read it, so
     * they depend on that read happening first.
     */
    private UserAuthZShop userAuthZShop;
    /**
     * Shared with the adapter by reference and only ever cleared and refilled in place, which is
     * why it can be final.
     */
    private final ArrayList<ShopPromo> promoList = new ArrayList<>();
    private PromoListAdapter promoListAdapter;
    private AppCompatTextView noShopLabel, promoEmptyLabel;
    private LinearLayout promoCreateActions;
    private ProgressBar promoListLoad;

    public PromoFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_promo, container, false);
        try {
            noShopLabel = view.findViewById(R.id.noShopLabel);
            promoEmptyLabel = view.findViewById(R.id.promoEmptyLabel);
            promoCreateActions = view.findViewById(R.id.promoCreateActions);
            promoListLoad = view.findViewById(R.id.promoListLoad);
            RecyclerView recyclerPromoList = view.findViewById(R.id.promoRecyclerView);
            // The adapter gets this fragment so a row's buttons can call back into it.
            promoListAdapter = new PromoListAdapter(promoList, this);
            recyclerPromoList.setLayoutManager(new LinearLayoutManager(getActivity()));
            recyclerPromoList.setAdapter(promoListAdapter);
            view.findViewById(R.id.createTextPromo).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The two create buttons differ only in this string, which tells
                    // PromoCreateUpdateFragment which kind of promo to create.
                    openCreatePromo("PromoText");
                }
            });
            view.findViewById(R.id.createImagePromo).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openCreatePromo("PromoImage");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs whether or not the section is hidden, so the view's first creation always reads the
        // shop and, with one chosen, loads the promos.
        setUserAuthZShopData();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Shown before its view exists (while the activity is created), onViewCreated loads instead.
        if (!hidden && getView() != null) {
            setUserAuthZShopData();
        }
    }

    /** Reads the chosen shop; with none chosen the no-shop label replaces the list and its actions. */
    private void setUserAuthZShopData() {
        try {
            // The cast expects MainActivity as host; any exception here is caught and leaves the
            // screen unchanged.
            userAuthZShop = ((MainActivity) getActivity()).getUserAuthZShop();
            if (!userAuthZShop.shopId.isEmpty()) {
                noShopLabel.setVisibility(View.GONE);
                promoCreateActions.setVisibility(View.VISIBLE);
                refreshPromoList();
            } else {
                noShopLabel.setVisibility(View.VISIBLE);
                promoCreateActions.setVisibility(View.GONE);
                promoEmptyLabel.setVisibility(View.GONE);
                // Drops the previous shop's promos, and hides the empty label so that only the
                // no-shop message remains.
                promoList.clear();
                promoListAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Loads the current promos of the chosen shop and replaces the rows with them. */
    public void refreshPromoList() {
        try {
            // Hidden while loading, so the label only ever reflects a finished load.
            promoEmptyLabel.setVisibility(View.GONE);
            promoListLoad.setVisibility(View.VISIBLE);
            // A new Retrofit client is built on every refresh, with Gson bodies and the client
            // from BasicAuthClient.
            TretTaleAPI tretTaleAPI = new Retrofit.Builder()
                    .baseUrl(ServerLinkConstants.BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(new BasicAuthClient().getClient(getActivity()))
                    .build().create(TretTaleAPI.class);
            // Only the shop id and retail org id are sent; unlike the customer and shop calls, no
            // user or tenant id goes with this request.
            tretTaleAPI.getPromoDetailsListCurrent(userAuthZShop.shopId, userAuthZShop.retOrgId).enqueue(new Callback<ShopPromoListReq>() {
                @Override
                public void onResponse(Call<ShopPromoListReq> call, Response<ShopPromoListReq> response) {
                    try {
                        promoListLoad.setVisibility(View.GONE);
                        if (response.isSuccessful()) {
                            // Replaces the rows instead of appending, so reloading on every show
                            // never duplicates promos.
                            promoList.clear();
                            promoList.addAll(response.body().shopPromoList);
                            promoListAdapter.notifyDataSetChanged();
                            // Set both ways, so a non-empty reload hides a label left over from an
                            // earlier empty result.
                            promoEmptyLabel.setVisibility(promoList.isEmpty() ? View.VISIBLE : View.GONE);
                        } else {
                            // On an error code the earlier rows stay; only the code is logged (for
                            // example "404") and a toast is shown.
                            Log.i(TAG, "" + response.code());
                            Toast.makeText(getActivity(), "Unable to load promotions", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<ShopPromoListReq> call, Throwable t) {
                    try {
                        // A network failure hides the spinner and keeps any rows from an earlier
                        // load.
                        promoListLoad.setVisibility(View.GONE);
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

    /**
     * Creating passes the chosen shop record, while openUpdatePromo passes the existing ShopPromo;
     * the first string tells the two uses apart, and the boolean is true in both.
     */
    private void openCreatePromo(String promoType) {
        openOther(PromoCreateUpdateFragment.newInstance("createPromo", promoType, true, userAuthZShop),
                PromoCreateUpdateFragment.TAG);
    }

    /**
     * Package-private so PromoListAdapter can call it from a row.
     */
    void openUpdatePromo(ShopPromo shopPromo) {
        openOther(PromoCreateUpdateFragment.newInstance("updatePromo", shopPromo.promoType, true, shopPromo),
                PromoCreateUpdateFragment.TAG);
    }

    /**
     * The shop id, retail org id, shop name and tenant id come from the chosen shop; only the
     * promo comes from the row.
     */
    void openNtsPrepare(ShopPromo shopPromo) {
        openOther(NtsPrepareFragment.newInstance(userAuthZShop.shopId, userAuthZShop.retOrgId,
                userAuthZShop.shopName, shopPromo, userAuthZShop.tenantId), NtsPrepareFragment.TAG);
    }

    /** The add/edit screens go on top of the sections; Back removes them again. */
    private void openOther(Fragment fragment, String tag) {
        // Uses the activity's fragment manager, not this fragment's child manager, so the opened
        // screen lives in the activity's container.
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.slide_up_filter, R.anim.slide_down_filter);
        // replace swaps out whatever screen is already in fragment_container_other, so only one
        // such screen sits there at a time.
        fragmentTransaction.replace(R.id.fragment_container_other, fragment, tag);
        // The same tag names the back-stack entry, so Back undoes exactly this replace.
        fragmentTransaction.addToBackStack(tag);
        fragmentTransaction.commit();
    }

    /** One row per promo: its name and content, with the update and push actions. */
    static class PromoListAdapter extends RecyclerView.Adapter<PromoListAdapter.PromoViewHolder> {
        /**
         * The fragment's own promoList instance, so notifying this adapter after the fragment
         * refills the list is enough to redraw.
         */
        private final List<ShopPromo> promos;
        private final PromoFragment promoFragment;

        PromoListAdapter(List<ShopPromo> promos, PromoFragment promoFragment) {
            this.promos = promos;
            this.promoFragment = promoFragment;
        }

        @NonNull
        @Override
        public PromoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new PromoViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.promo_list_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull PromoViewHolder holder, int position) {
            // The promo is captured per bind, so a recycled holder's buttons always act on the
            // promo most recently bound to it.
            final ShopPromo shopPromo = promos.get(position);
            holder.promoName.setText(shopPromo.promoName);
            holder.promoContent.setText(shopPromo.promoContent);
            holder.update.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    promoFragment.openUpdatePromo(shopPromo);
                }
            });
            holder.push.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    promoFragment.openNtsPrepare(shopPromo);
                }
            });
        }

        @Override
        public int getItemCount() {
            // Read live from the shared list, so the count follows every clear and addAll once the
            // adapter is notified.
            return promos.size();
        }

        /**
         * Looks up a row's views once, when the row is inflated, instead of on every bind.
         */
        static class PromoViewHolder extends RecyclerView.ViewHolder {
            final AppCompatTextView promoName, promoContent;
            final View update, push;

            PromoViewHolder(View itemView) {
                super(itemView);
                promoName = itemView.findViewById(R.id.promoItemName);
                promoContent = itemView.findViewById(R.id.promoItemContent);
                update = itemView.findViewById(R.id.promoItemUpdate);
                push = itemView.findViewById(R.id.promoItemPush);
            }
        }
    }
}
