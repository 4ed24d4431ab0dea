/*
 * Turns a shop promotion into a push notification that the user can edit and send. newInstance
 * packs the shop id, org id, shop name, tenant id and the ShopPromo into the arguments, and
 * onCreate unpacks them and builds the spinner option arrays. onCreateView binds the views, and
 * onViewCreated fills the form from the promotion and wires validation, the spinners, the send
 * button and a toolbar menu item. onCreate must run before onViewCreated, because the promotion
 * and the spinner arrays it reads are set there. Sending validates the text, writes it back into
 * the promotion and posts a ShopPushPromoNTS through callPromoAsNTSPush; the menu item triggers
 * updateUserIndex.
 */
package com.tt.tr.tret.ui.fragments;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.GsonBuilder;
import com.tt.tr.tret.R;
import com.tt.tr.tret.constants.ServerLinkConstants;
import com.tt.tr.tret.helper.BasicAuthClient;
import com.tt.tr.tret.helper.KeyBoardUtils;
import com.tt.tr.tret.helper.glide.GlideApp;
import com.tt.tr.tret.helper.preferenceManager.PreferManagerOTP;
import com.tt.tr.tret.helper.preferenceManager.PreferManagerUser;
import com.tt.tr.tret.model.common.TrillLocation;
import com.tt.tr.tret.model.promo.PromotionAck;
import com.tt.tr.tret.model.promo.ShopPromo;
import com.tt.tr.tret.model.promo.ShopPushPromoNTS;
import com.tt.tr.tret.service.TretTaleAPI;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link NtsPrepareFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class NtsPrepareFragment extends Fragment {
    // the fragment initialization parameters
    private static final String ARG_shopPromo = "shopPromo";
    /**
     * Each ARG_ constant is a Bundle key written in newInstance and read back in onCreate, so both
     * sides must use the same constant.
     */
    private static final String ARG_ShopId = "shopId";
    private static final String ARG_retOrgId = "retOrgId";
    private static final String ARG_shopName = "shopName";
    private static final String ARG_tenantId = "tenantId";
    public static final String TAG = "NtsPrepareFragment";
    private String shopId;
    private String retOrgId;
    private String shopName;
    /**
     * Starts empty, but onCreate replaces it with the argument value whenever arguments exist, so
     * a null passed to newInstance ends up here as null.
     */
    private String tenantId = "";
    /**
     * The same object is prefilled into the form, edited in place by the send button and then sent
     * as part of the request body.
     */
    private ShopPromo shopPromo;
    private Toolbar toolbarNTSPrepare;
    private TextInputLayout editNTSPrepareTitle;
    private TextInputLayout editNTSPrepareContent;
    private TextInputLayout editNTSPrepareDistance;
    private AppCompatSpinner spinnerAreaType;
    /**
     * The order of this array is the order shown in the spinner; the text of the selected entry is
     * sent as the area type.
     */
    private String areaType[];
    private AppCompatSpinner spinnerSenderType;
    private String senderTypes[];
    private AppCompatSpinner spinnerUserTargetType;
    /**
     * Initialised at declaration, unlike the other two option arrays, which are built in onCreate.
     */
    private String userTargetType[] = new String[]{"HOME", "CURRENT"};
    private AppCompatImageView ntsPrepareImage;
    private RelativeLayout sendButton;
    /**
     * Its checked state is copied into the addToNts flag of the outgoing payload.
     */
    private SwitchCompat addToNtsSwitch;

    /**
     * The framework recreates fragments through this no-argument constructor, which is why all
     * inputs travel in the arguments Bundle instead of constructor parameters.
     */
    public NtsPrepareFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment NtsPrepareFragment.
     */
    public static NtsPrepareFragment newInstance(String shopId, String retOrgId, String shopName,
                                                 ShopPromo shopPromo,String tenantId) {
        NtsPrepareFragment fragment = new NtsPrepareFragment();
        Bundle args = new Bundle();
        args.putString(ARG_ShopId, shopId);
        args.putString(ARG_retOrgId, retOrgId);
        args.putString(ARG_shopName, shopName);
        args.putString(ARG_tenantId, tenantId);
        // ShopPromo is stored as a Serializable, so onCreate gets it back with getSerializable and
        // a cast.
        args.putSerializable(ARG_shopPromo, shopPromo);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the identifiers keep their defaults and shopPromo stays null, but the
        // option arrays are still built below.
        try {
            if (getArguments() != null) {
                shopId = getArguments().getString(ARG_ShopId);
                retOrgId = getArguments().getString(ARG_retOrgId);
                shopName = getArguments().getString(ARG_shopName);
                tenantId =getArguments().getString(ARG_tenantId);
                shopPromo = (ShopPromo) getArguments().getSerializable(ARG_shopPromo);
            }
            // A spinner selects position 0 once its adapter is set, so the first entry of each
            // array is the initial choice.
            areaType = new String[]{"SELF(TESTING)", "ALL", "BHILWARA", "SHAHPURA", "BANGALORE",
                    "SHOP_NEARBY","EXTRA1","EXTRA2","EXTRA3","EXTRA4"};
            senderTypes = new String[]{"Shop","Trill"};
        } catch (Exception e) {
            e.getMessage();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_nts_prepare, container, false);
        try {
            toolbarNTSPrepare = view.findViewById(R.id.toolbarNtsPrepare);
            // The navigation click hides the keyboard before going back, so the keyboard does not
            // stay open over the previous screen.
            toolbarNTSPrepare.setNavigationIcon(R.drawable.ic_arrow_back_white);
            toolbarNTSPrepare.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    KeyBoardUtils.hideKeyBoard(getActivity());
                    getActivity().onBackPressed();
                }
            });
            editNTSPrepareTitle = view.findViewById(R.id.nts_prepare_name);
            editNTSPrepareContent = view.findViewById(R.id.nts_prepare_content);
            editNTSPrepareDistance = view.findViewById(R.id.nts_prepare_custom_visiDist);
            spinnerAreaType = view.findViewById(R.id.nts_prepare_areaType_spinner);
            spinnerSenderType = view.findViewById(R.id.nts_prepare_senderType_spinner);
            spinnerUserTargetType = view.findViewById(R.id.nts_prepare_userTargetType_spinner);
            addToNtsSwitch = view.findViewById(R.id.nts_prepare_addToNts);
            ntsPrepareImage = view.findViewById(R.id.nts_prepare_image);
            sendButton = view.findViewById(R.id.ntsPrepareSendButton);
            // Forced visible here whatever its visibility in the layout.
            addToNtsSwitch.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            // StringBuilder.append turns a null into the text "null", so a missing shop name shows
            // as the subtitle "null".
            toolbarNTSPrepare.setTitle(new StringBuilder().append("Prepare NTS"));
            toolbarNTSPrepare.setSubtitle(new StringBuilder().append(shopName));
            // Only the index-update item is handled and consumed; any other item returns false and
            // is left to other handlers.
            toolbarNTSPrepare.inflateMenu(R.menu.user_nts_index);
            toolbarNTSPrepare.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    if (item.getItemId() == R.id.action_update_nts_index) {
                        updateUserIndex();
                        return true;
                    } else {
                        return false;
                    }
                }
            });
            editNTSPrepareTitle.getEditText().setText(new StringBuilder().append(shopPromo.promoName));
            editNTSPrepareContent.getEditText().setText(new StringBuilder().append(shopPromo.promoContent));
            // The distance field starts at "0.0", which is the same value callPromoAsNTSPush falls
            // back to when parsing fails.
            editNTSPrepareDistance.getEditText().setText(new StringBuilder().append(0.0));
            // The image view is only touched for promotions whose type matches "PromoImage"
            // ignoring case; other types leave it as the layout defines it.
            if (shopPromo.promoType.equalsIgnoreCase("PromoImage")) {
                ntsPrepareImage.setVisibility(View.VISIBLE);
                RequestOptions requestOptions = new RequestOptions();
                requestOptions.placeholder(R.drawable.load_error);
                requestOptions.error(R.drawable.load_error);
                if (shopPromo.promoImageUrl.equals("default")) {
                    ntsPrepareImage.setImageResource(R.drawable.load_error);
                } else if (shopPromo.promoImageUrl.startsWith("http://") ||
                        shopPromo.promoImageUrl.startsWith("https://")) {
                    GlideApp.with(getActivity())
                            .setDefaultRequestOptions(requestOptions)
                            .load(shopPromo.promoImageUrl)
                            .fitCenter()
                            .diskCacheStrategy(DiskCacheStrategy.ALL).into(ntsPrepareImage);
                } else {
                    ntsPrepareImage.setImageResource(R.drawable.load_error);
                }
            }
            // One watcher serves both fields and checks both on every change, so typing in the
            // title also clears an error on the content once the content is non-empty.
            TextWatcher mTextWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (editNTSPrepareTitle.getEditText().getText().length() > 0) {
                        editNTSPrepareTitle.setError(null);
                    }
                    if (editNTSPrepareContent.getEditText().getText().length() > 0) {
                        editNTSPrepareContent.setError(null);
                    }

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            };

            editNTSPrepareTitle.getEditText().addTextChangedListener(mTextWatcher);
            editNTSPrepareContent.getEditText().addTextChangedListener(mTextWatcher);
            // Each adapter uses one layout for the collapsed spinner and a one-line dropdown
            // layout for the open list.
            ArrayAdapter areaTypeAdapter = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_item, areaType);
            areaTypeAdapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
            spinnerAreaType.setAdapter(areaTypeAdapter);
            ArrayAdapter senderTypeAdapter = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_item, senderTypes);
            senderTypeAdapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
            spinnerSenderType.setAdapter(senderTypeAdapter);
            ArrayAdapter userTypeAdapter = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_item, userTargetType);
            userTypeAdapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
            spinnerUserTargetType.setAdapter(userTypeAdapter);
            // Title is checked before content and the handler returns at the first empty one, so
            // at most one field error appears per tap.
            sendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (editNTSPrepareTitle.getEditText().getText().toString().isEmpty()) {
                        editNTSPrepareTitle.setError("Please enter NTS Title.");
                        return;
                    } else {
                        editNTSPrepareTitle.getEditText().setError(null);
                    }
                    if (editNTSPrepareContent.getEditText().getText().toString().isEmpty()) {
                        editNTSPrepareContent.setError("Please enter NTS Message.");
                        return;
                    } else {
                        editNTSPrepareContent.getEditText().setError(null);
                    }
                    // The edited text is written into the shared promotion object before sending,
                    // so the payload carries what the user typed rather than the original values.
                    shopPromo.promoName = editNTSPrepareTitle.getEditText().getText().toString();
                    shopPromo.promoContent = editNTSPrepareContent.getEditText().getText().toString();
                    callPromoAsNTSPush(shopPromo);

                }
            });
        } catch (Exception e) {
            e.getMessage();
        }
    }

    public void callPromoAsNTSPush(ShopPromo shopPromo) {
        try {
            // A new Retrofit instance is built on every send, using the Gson converter and the
            // OkHttp client from BasicAuthClient for authentication.
            TretTaleAPI retrofitInterface = new Retrofit.Builder()
                    .baseUrl(ServerLinkConstants.BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(new BasicAuthClient().getClient(getActivity()))
                    .build().create(TretTaleAPI.class);
            // The sender's user id and mobile number come from the stored preferences, not from
            // the form.
            String userTretId = new PreferManagerUser(getActivity()).getKeyUserTretId();
            String mobileNo = new PreferManagerOTP(getActivity()).getMobileNumber();
            Double maxDistance = 0.0;
            try{
                // For example, "2.5" becomes 2.5, while "" or "abc" throws NumberFormatException
                // and leaves maxDistance at 0.0.
                maxDistance = Double.parseDouble(editNTSPrepareDistance.getEditText().getText().toString());
            }catch (Exception e){
                // invalid distance input falls back to 0.0
            }
            // The payload combines the fragment arguments, the stored user data and the current
            // form state; the location is always fixed at 0.00, 0.00.
            ShopPushPromoNTS shopPushPromoNTS = new ShopPushPromoNTS();
            shopPushPromoNTS.shopPromo = shopPromo;
            shopPushPromoNTS.shopId = shopId;
            shopPushPromoNTS.retOrgId = retOrgId;
            shopPushPromoNTS.shopName = shopName;
            shopPushPromoNTS.mobileNo = mobileNo;
            shopPushPromoNTS.tretUserId = userTretId;
            shopPushPromoNTS.addToNts = addToNtsSwitch.isChecked();
            // Each spinner's selected item is its displayed string from the option arrays, sent as
            // is.
            shopPushPromoNTS.senderType = spinnerSenderType.getSelectedItem().toString();
            shopPushPromoNTS.trillLocation = new TrillLocation(0.00,0.00);
            shopPushPromoNTS.maxDistance = maxDistance;
            shopPushPromoNTS.userTargetType = spinnerUserTargetType.getSelectedItem().toString();
            shopPushPromoNTS.areaType = spinnerAreaType.getSelectedItem().toString();
            // Logs the whole payload as pretty-printed JSON before it is sent.
            Log.i(TAG, new GsonBuilder()
                    .setPrettyPrinting()
                    .create().toJson(shopPushPromoNTS));
            // shopId and retOrgId are passed as call parameters and are also inside the body;
            // enqueue runs the request in the background and delivers the callbacks on the main
            // thread.
            retrofitInterface.postPromoAsNTSPush(shopId, retOrgId, shopPushPromoNTS,tenantId).enqueue(new Callback<PromotionAck>() {
                @Override
                public void onResponse(Call<PromotionAck> call, Response<PromotionAck> response) {
                    try {
                        // On a 2xx response the server's msg is shown and the screen pops back; ""
                        // + turns a null msg into "null". Any other status code is logged and
                        // reported as a failure, and the user stays on the form.
                        if (response.isSuccessful()) {
                            Toast.makeText(getActivity(), "" + response.body().msg, Toast.LENGTH_SHORT).show();
                            KeyBoardUtils.hideKeyBoard(getActivity());
                            getActivity().onBackPressed();

                        } else {
                            Log.i(TAG, "" + response.code());
                            Toast.makeText(getActivity(), "Sending Failed.", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.getMessage();
                    }
                }

                @Override
                public void onFailure(Call<PromotionAck> call, Throwable t) {
                    try {
                        Toast.makeText(getActivity(), "Failed to connect", Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        e.getMessage();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Runs from the toolbar menu item.
     */
    private void updateUserIndex() {
        try {
            String userTretId = new PreferManagerUser(getActivity()).getKeyUserTretId();
            // Built the same way as in callPromoAsNTSPush, but with a raw ResponseBody so the
            // reply is not parsed as JSON.
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(ServerLinkConstants.BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(new BasicAuthClient().getClient(getActivity()))
                    .build();
            TretTaleAPI tretTaleAPI = retrofit.create(TretTaleAPI.class);
            Call<ResponseBody> responseBodyCall = tretTaleAPI.getUpdateUserIndex(userTretId, "1250368");
            responseBodyCall.enqueue(new Callback<ResponseBody>() {

                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        if (response.isSuccessful()) {
                            // ResponseBody.string() reads and consumes the body, so it can only be
                            // read once per response.
                            Toast toast = Toast.makeText(getActivity(), "" + response.body().string(), Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            // The toast is centred and the keyboard hidden, but unlike a
                            // successful send the screen stays open.
                            KeyBoardUtils.hideKeyBoard(getActivity());
                        } else {
                            // The failing status code is only logged; the user sees a generic
                            // message.
                            Log.i(TAG, "" + response.code());
                            Toast toast = Toast.makeText(getActivity(), "Indexing Failed.", Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                    } catch (Exception e) {
                        e.getMessage();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    try {
                        Toast toast = Toast.makeText(getActivity(), "Failed to connect", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    } catch (Exception e) {
                        e.getMessage();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
