/*
 * Shows the details of the shop MainActivity currently holds and offers update and create actions.
 * setUserAuthZShopData reads the shop on view creation and on each re-show; a non-empty shopId
 * goes through refreshShop to getShopDetails, which fetches the shop together with the user id
 * from PreferManagerUser. On success showShop fills the views and keeps the result in shop. The
 * update button acts only once shop is loaded, while create needs only userAuthZShop; both go
 * through showOther.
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

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.tt.tr.tret.R;
import com.tt.tr.tret.constants.ServerLinkConstants;
import com.tt.tr.tret.helper.BasicAuthClient;
import com.tt.tr.tret.helper.glide.GlideApp;
import com.tt.tr.tret.helper.preferenceManager.PreferManagerUser;
import com.tt.tr.tret.model.shop.Shop;
import com.tt.tr.tret.model.shop.UserAuthZShop;
import com.tt.tr.tret.service.TretTaleAPI;
import com.tt.tr.tret.ui.activities.MainActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The "my_shop" section: the current shop's details, with the way to update it and to create a new
 * shop (both in NewShopCreateFragment, on top in fragment_container_other).
 */
public class ShopFragment extends Fragment {
    /**
     * Log tag for shop-detail responses that come back with an error code.
     */
    private static final String TAG = ShopFragment.class.getSimpleName();

    private AppCompatTextView noShopLabel, shopDetailName, shopDetailTagLine, shopDetailAddress, shopDetailStatus,
            shopDetailMsg, shopDetailOffer;
    private AppCompatImageView shopDetailImage;
    private LinearLayout shopDetailLayout;
    private ProgressBar shopDetailLoad;
    private UserAuthZShop userAuthZShop = new UserAuthZShop();
    /**
     * Null until a successful load and set back to null when no shop is chosen; the update button
     * does nothing while it is null.
     */
    private Shop shop = null;

    public ShopFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_shop, container, false);
        try {
            noShopLabel = view.findViewById(R.id.noShopLabel);
            shopDetailLoad = view.findViewById(R.id.shopDetailLoad);
            shopDetailLayout = view.findViewById(R.id.shopDetailLayout);
            shopDetailImage = view.findViewById(R.id.shopDetailImage);
            shopDetailName = view.findViewById(R.id.shopDetailName);
            shopDetailTagLine = view.findViewById(R.id.shopDetailTagLine);
            shopDetailAddress = view.findViewById(R.id.shopDetailAddress);
            shopDetailStatus = view.findViewById(R.id.shopDetailStatus);
            shopDetailMsg = view.findViewById(R.id.shopDetailMsg);
            shopDetailOffer = view.findViewById(R.id.shopDetailOffer);
            AppCompatButton shopUpdateButton = view.findViewById(R.id.shopUpdateButton);
            AppCompatButton shopCreateButton = view.findViewById(R.id.shopCreateButton);
            shopUpdateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (shop != null) {
                        // Passes the loaded Shop for editing, together with the tenant id of the
                        // chosen shop.
                        showOther(NewShopCreateFragment.newInstance("shopUpdate", true, shop, userAuthZShop.tenantId));
                    }
                }
            });
            shopCreateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Creating passes the chosen-shop record instead of a loaded Shop, so it does
                    // not wait for a load to finish.
                    showOther(NewShopCreateFragment.newInstance("shopCreate", true, userAuthZShop));
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setUserAuthZShopData();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The chosen shop may have changed while this section was hidden. Before the view exists
        // (the first show, while the activity is created) onViewCreated loads it instead.
        if (!hidden && getView() != null) {
            setUserAuthZShopData();
        }
    }

    /** Reloads the current shop from the server. */
    public void refreshShop() {
        // Any exception while starting the call is printed and dropped; network errors arrive in
        // the callbacks instead.
        try {
            getShopDetails(userAuthZShop);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setUserAuthZShopData() {
        try {
            // The cast expects MainActivity as host; any failure here is caught and leaves the
            // screen as it was.
            userAuthZShop = ((MainActivity) getActivity()).getUserAuthZShop();
            if (!userAuthZShop.shopId.isEmpty()) {
                noShopLabel.setVisibility(View.GONE);
                refreshShop();
            } else {
                // Clearing shop disables the update button, and hiding the detail layout removes
                // the previous shop's details from view.
                shop = null;
                shopDetailLayout.setVisibility(View.GONE);
                noShopLabel.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showOther(Fragment fragment) {
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.slide_up_filter, R.anim.slide_down_filter);
        // Always tagged with NewShopCreateFragment.TAG, the only screen this section opens;
        // replace swaps out any screen already in that container.
        fragmentTransaction.replace(R.id.fragment_container_other, fragment, NewShopCreateFragment.TAG);
        fragmentTransaction.addToBackStack(NewShopCreateFragment.TAG);
        fragmentTransaction.commit();
    }

    /**
     * The request uses the ids of the record passed in, which refreshShop takes from userAuthZShop
     * at call time; each call builds a new Retrofit client.
     */
    private void getShopDetails(final UserAuthZShop forShop) {
        shopDetailLoad.setVisibility(View.VISIBLE);
        TretTaleAPI tretTaleAPI = new Retrofit.Builder()
                .baseUrl(ServerLinkConstants.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .client(new BasicAuthClient().getClient(getActivity()))
                .build()
                .create(TretTaleAPI.class);
        tretTaleAPI.getShopDetails(forShop.shopId, forShop.retOrgId,
                new PreferManagerUser(getActivity()).getKeyUserTretId(), forShop.tenantId).enqueue(new Callback<Shop>() {
            @Override
            public void onResponse(Call<Shop> call, Response<Shop> response) {
                try {
                    // Hidden before branching, so the spinner stops on success and on an error
                    // code alike.
                    shopDetailLoad.setVisibility(View.GONE);
                    if (response.isSuccessful()) {
                        showShop(response.body());
                    } else {
                        Log.i(TAG, "shop details: " + response.code());
                        Toast.makeText(getActivity(), "Unable to load the shop.", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<Shop> call, Throwable t) {
                try {
                    shopDetailLoad.setVisibility(View.GONE);
                    Toast.makeText(getActivity(), "Failed to connect", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void showShop(Shop body) {
        // Stored first, so the update button edits exactly the shop being displayed.
        shop = body;
        // Appending "" turns a null field into the text "null" instead of throwing.
        shopDetailName.setText(shop.shopName + "");
        shopDetailTagLine.setText(shop.tagLine + "");
        // Joins address and pincode with a comma: address "12 Main Rd" with pincode 100001 gives
        // "12 Main Rd, 100001". With no address object the line is empty.
        shopDetailAddress.setText(shop.shopAddress == null ? "" : shop.shopAddress.address + ", " + shop.shopAddress.pincode);
        shopDetailStatus.setText("Status : " + shop.status);
        shopDetailMsg.setText(shop.shopMsg + "");
        shopDetailOffer.setText(shop.shopOffer + "");
        // Only http or https addresses go to Glide; a null or any other value shows the launcher
        // icon, and Glide shows the same icon if the load fails.
        if (shop.pdUrl != null && (shop.pdUrl.startsWith("http://") || shop.pdUrl.startsWith("https://"))) {
            GlideApp.with(this).load(shop.pdUrl).error(R.mipmap.ic_launcher).into(shopDetailImage);
        } else {
            shopDetailImage.setImageResource(R.mipmap.ic_launcher);
        }
        // Made visible only after every field is set.
        shopDetailLayout.setVisibility(View.VISIBLE);
    }
}
