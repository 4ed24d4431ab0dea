/*
 * Edits one shop chosen in the admin list, identified by its position in that list. onCreate
 * copies the shop from the arguments. onCreateView fills the switches and the distance field from
 * the copy. The update button validates the distance and writes the form into the copy before
 * sending it. The remove button asks for confirmation before sending a ShopDelete. Both requests
 * share AckCallback, whose done hook changes the fragment tagged "admin" only on success; on
 * failure the form stays open.
 */
package com.tt.tr.tret.ui.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.tt.tr.tret.R;
import com.tt.tr.tret.constants.ServerLinkConstants;
import com.tt.tr.tret.helper.BasicAuthClient;
import com.tt.tr.tret.helper.KeyBoardUtils;
import com.tt.tr.tret.helper.preferenceManager.PreferManagerUser;
import com.tt.tr.tret.model.admin.AdminAck;
import com.tt.tr.tret.model.admin.ShopDelete;
import com.tt.tr.tret.model.shop.Shop;
import com.tt.tr.tret.service.TretTaleAPI;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The admin's edit of one shop of the admin list: the flags its card shows (verified, visibility,
 * visiDist), saved with putUpdateShopDetail, or the shop's removal with putAdminRemoveShopDetail.
 * Either way the list (tag "admin") is brought up to date and the screen closes.
 */
public class AdminShopUpdateFragment extends Fragment {
    private static final String TAG = AdminShopUpdateFragment.class.getSimpleName();
    private static final String ARG_SHOP = "shop";
    private static final String ARG_POSITION = "position";

    private Shop shop;
    /**
     * The index of this shop's row in AdminFragment's list, used to replace exactly that row after
     * an update.
     */
    private int position;
    private SwitchCompat adminShopVerified, adminShopVisibility;
    private TextInputLayout adminShopVisiDist;
    private ProgressBar adminShopUpdateLoad;

    public AdminShopUpdateFragment() {
    }

    public static AdminShopUpdateFragment newInstance(Shop shop, int position) {
        AdminShopUpdateFragment fragment = new AdminShopUpdateFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_SHOP, shop);
        args.putInt(ARG_POSITION, position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // A copy: the list's row keeps its values until the server has taken the change.
            Gson gson = new Gson();
            // The copy is made by serializing the argument to JSON with Gson and parsing a new
            // Shop from it. Only fields Gson maps are carried over.
            shop = gson.fromJson(gson.toJson(getArguments().getSerializable(ARG_SHOP)), Shop.class);
            position = getArguments().getInt(ARG_POSITION);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_admin_shop_update, container, false);
        try {
            Toolbar toolbar = view.findViewById(R.id.toolbarAdminShopUpdate);
            toolbar.setTitle("Update " + shop.shopName);
            toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The keyboard is hidden before going back, since the distance field may have
                    // opened it.
                    KeyBoardUtils.hideKeyBoard(getActivity());
                    getActivity().onBackPressed();
                }
            });
            adminShopVerified = view.findViewById(R.id.adminShopVerified);
            adminShopVisibility = view.findViewById(R.id.adminShopVisibility);
            adminShopVisiDist = view.findViewById(R.id.adminShopVisiDist);
            adminShopUpdateLoad = view.findViewById(R.id.adminShopUpdateLoad);
            adminShopVerified.setChecked(shop.verified);
            adminShopVisibility.setChecked(shop.visibility);
            // String.valueOf on a double shows 5 as "5.0".
            adminShopVisiDist.getEditText().setText(String.valueOf(shop.visiDist));

            AppCompatButton updateButton = view.findViewById(R.id.adminShopUpdateButton);
            updateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    double visiDist;
                    try {
                        // Empty or non-numeric text makes parseDouble throw, so the error is shown
                        // and nothing is sent. For example, "2.5" gives 2.5, while "" stops here.
                        visiDist = Double.parseDouble(adminShopVisiDist.getEditText().getText().toString());
                    } catch (NumberFormatException e) {
                        adminShopVisiDist.setError("Please enter the distance.");
                        return;
                    }
                    // The copy is changed only after the distance has parsed, so a bad entry
                    // leaves every field of the shop as it was.
                    adminShopVisiDist.setError(null);
                    shop.verified = adminShopVerified.isChecked();
                    shop.visibility = adminShopVisibility.isChecked();
                    shop.visiDist = visiDist;
                    putUpdateShopDetail();
                }
            });
            AppCompatButton removeButton = view.findViewById(R.id.adminShopRemoveButton);
            removeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removal proceeds only on "Yes". "No" has no listener, so the dialog simply
                    // closes.
                    new AlertDialog.Builder(getActivity())
                            .setTitle("Are you sure ?")
                            .setMessage("You are trying to remove " + shop.shopName + ".\nPlease confirm.")
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    putAdminRemoveShopDetail();
                                }
                            })
                            .setNegativeButton("No", null)
                            .show();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    private TretTaleAPI api() {
        return new Retrofit.Builder()
                .baseUrl(ServerLinkConstants.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .client(new BasicAuthClient().getClient(getActivity()))
                .build()
                .create(TretTaleAPI.class);
    }

    private void putUpdateShopDetail() {
        adminShopUpdateLoad.setVisibility(View.VISIBLE);
        // The whole edited copy is sent as the body. On success done puts that same object into
        // the list at position.
        api().putUpdateShopDetail(shop.shopId, shop.retOrgId, new PreferManagerUser(getActivity()).getKeyUserTretId(), shop)
                .enqueue(new AckCallback("Shop Update Failed") {
                    @Override
                    void done(AdminFragment adminFragment) {
                        adminFragment.updateShopItem(shop, position);
                    }
                });
    }

    private void putAdminRemoveShopDetail() {
        adminShopUpdateLoad.setVisibility(View.VISIBLE);
        // The ShopDelete body carries only the two ids, which are also passed as the call's first
        // two arguments.
        ShopDelete shopDelete = new ShopDelete();
        shopDelete.shopId = shop.shopId;
        shopDelete.retOrgId = shop.retOrgId;
        api().putAdminRemoveShopDetail(shop.shopId, shop.retOrgId, new PreferManagerUser(getActivity()).getKeyUserTretId(), shopDelete)
                .enqueue(new AckCallback("Shop Remove Failed") {
                    @Override
                    void done(AdminFragment adminFragment) {
                        // After a removal the whole list is reloaded from the server rather than
                        // one row being changed in place.
                        adminFragment.refreshAdminShopList();
                    }
                });
    }

    /** On success: tells the admin list, shows the server's message and closes this screen. */
    private abstract class AckCallback implements Callback<AdminAck> {
        /**
         * The toast text for an error status. It is fixed per request: one text for update,
         * another for remove.
         */
        private final String failure;

        AckCallback(String failure) {
            this.failure = failure;
        }

        /**
         * Runs only on a successful response, and only when the admin list fragment is found. It
         * runs before the toast and the back navigation.
         */
        abstract void done(AdminFragment adminFragment);

        @Override
        public void onResponse(Call<AdminAck> call, Response<AdminAck> response) {
            try {
                adminShopUpdateLoad.setVisibility(View.GONE);
                if (response.isSuccessful()) {
                    // The lookup goes through the activity's fragment manager by tag. If the
                    // fragment is missing, the server change still stands and this screen still
                    // closes.
                    AdminFragment adminFragment = (AdminFragment) getActivity().getSupportFragmentManager().findFragmentByTag("admin");
                    if (adminFragment != null) {
                        done(adminFragment);
                    }
                    // Appending "" turns a null msg into the text "null" instead of throwing.
                    Toast.makeText(getActivity(), response.body().msg + "", Toast.LENGTH_SHORT).show();
                    KeyBoardUtils.hideKeyBoard(getActivity());
                    // Going back closes this screen and returns to the previous one.
                    getActivity().onBackPressed();
                } else {
                    Log.i(TAG, "admin call: " + response.code());
                    // On an error status the form and its entered values stay open for another
                    // attempt.
                    Toast.makeText(getActivity(), failure, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(Call<AdminAck> call, Throwable t) {
            try {
                // On a connection failure the loader is hidden and the form stays open.
                adminShopUpdateLoad.setVisibility(View.GONE);
                Toast.makeText(getActivity(), "Failed to connect", Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
