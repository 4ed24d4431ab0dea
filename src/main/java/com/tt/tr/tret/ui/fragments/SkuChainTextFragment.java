/*
 * Provides a form for entering a title, a description and a visibility flag, and sends them to the
 * server as a text chain item. One of the two newInstance methods packs a mode marker, the
 * whichType flag and the shop, organisation and SKU ids into the arguments. onCreate turns these
 * into the addChain or updateChain flag and, in update mode, also reads the item and its list
 * position. onViewCreated reads those flags, so onCreate must run first; it prefills the form in
 * update mode and wires the submit button. Submit validates the input, builds a new item or edits
 * the given one, and passes it to sendSkuChainItem, which calls the add or update endpoint and
 * closes the screen with a back press on success.
 */
package com.tt.tr.tret.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.GsonBuilder;
import com.tt.tr.tret.R;
import com.tt.tr.tret.constants.ServerLinkConstants;
import com.tt.tr.tret.helper.BasicAuthClient;
import com.tt.tr.tret.helper.KeyBoardUtils;
import com.tt.tr.tret.helper.preferenceManager.PreferManagerOTP;
import com.tt.tr.tret.helper.preferenceManager.PreferManagerUser;
import com.tt.tr.tret.model.common.TrillLocation;
import com.tt.tr.tret.model.skuchain.SkuChainAck;
import com.tt.tr.tret.model.skuchain.SkuChainItem;
import com.tt.tr.tret.model.skuchain.SkuChainItemVerf;
import com.tt.tr.tret.service.TretTaleAPI;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Form for adding or updating one text-type chain item of a SKU: a title and a description. The
 * text counterpart of SkuChainImageFragment, with the same arguments, modes and host contract.
 */
public class SkuChainTextFragment extends Fragment {

    /**
     * Keys of the arguments Bundle, written by the newInstance methods and read in onCreate.
     * CHAIN_ADD and CHAIN_UPDATE mark the mode only by being present; their string values are
     * never read.
     */
    public static final String TAG = "SkuChainTextFragment";
    public static final String CHAIN_ADD = "addChain";
    public static final String CHAIN_UPDATE = "updateChain";
    public static final String WHICH_TYPE = "whichType";
    public static final String CHAIN_ITEM = "chainItem";
    public static final String SHOP_ID = "shopId";
    public static final String RET_ORG_ID = "retOrgId";
    public static final String CHAIN_SKU_ID = "skuId";
    public static final String CHAIN_ITEM_POSITION = "itemPosition";
    /**
     * Both flags are set at most once, in onCreate, from WHICH_TYPE, so at most one is true. If
     * WHICH_TYPE was false, both stay false and submit sends nothing.
     */
    public Boolean addChain = false;
    public Boolean updateChain = false;
    /**
     * Path ids for both endpoints. They are replaced by whatever getString returns, which is null
     * when an argument is absent.
     */
    private String shopId = "", retOrgId = "", skuId = "";
    private OnTextChangeInteractionListener mListener;
    private Toolbar toolbar;
    private TextInputLayout chainTitle;
    private TextInputLayout chainDescp;
    private RelativeLayout submitButton;
    private AppCompatTextView buttonText;
    private AppCompatSpinner visibilitySpinner;
    /**
     * In update mode this is the item deserialized from the arguments and edited in place on
     * submit. In add mode it stays null until submit creates it.
     */
    public SkuChainItem skuChainItem;
    /** Stays Integer.MAX_VALUE in add mode; only an update reports a position to the host. */
    private int itemPosition = Integer.MAX_VALUE;
    /** Index 0 ("True") means visible, index 1 hidden. */
    final String[] availability = new String[]{"True", "False"};
    private PreferManagerOTP preferManagerOTP;
    private PreferManagerUser preferManagerUser;

    public SkuChainTextFragment() {
    }

    //used for add SKU Chain Item
    public static SkuChainTextFragment newInstance(String addChain, Boolean whichType, String shopId, String retOrgId, String skuId) {
        SkuChainTextFragment fragment = new SkuChainTextFragment();
        Bundle args = new Bundle();
        args.putString(CHAIN_ADD, addChain);
        args.putBoolean(WHICH_TYPE, whichType);
        args.putString(SHOP_ID, shopId);
        args.putString(RET_ORG_ID, retOrgId);
        args.putString(CHAIN_SKU_ID, skuId);
        fragment.setArguments(args);
        return fragment;
    }

    //used for edit SKU Chain Item
    public static SkuChainTextFragment newInstance(String updateFlag, Boolean whichType, String shopId, String retOrgId, String skuId, SkuChainItem skuChainItem, int position) {
        // The item travels as a Serializable argument. The position is not used here except to be
        // handed back to the host after a successful update.
        SkuChainTextFragment fragment = new SkuChainTextFragment();
        Bundle args = new Bundle();
        args.putString(CHAIN_UPDATE, updateFlag);
        args.putBoolean(WHICH_TYPE, whichType);
        args.putSerializable(CHAIN_ITEM, skuChainItem);
        args.putInt(CHAIN_ITEM_POSITION, position);
        args.putString(SHOP_ID, shopId);
        args.putString(RET_ORG_ID, retOrgId);
        args.putString(CHAIN_SKU_ID, skuId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            if (getArguments() != null) {
                // A present CHAIN_ADD string selects add mode and takes precedence if both mode
                // keys are set. Only the update branch reads the item and the position.
                if (getArguments().getString(CHAIN_ADD) != null) {
                    addChain = getArguments().getBoolean(WHICH_TYPE);
                } else if (getArguments().getString(CHAIN_UPDATE) != null) {
                    updateChain = getArguments().getBoolean(WHICH_TYPE);
                    skuChainItem = (SkuChainItem) getArguments().getSerializable(CHAIN_ITEM);
                    itemPosition = getArguments().getInt(CHAIN_ITEM_POSITION);
                }
                shopId = getArguments().getString(SHOP_ID);
                retOrgId = getArguments().getString(RET_ORG_ID);
                skuId = getArguments().getString(CHAIN_SKU_ID);
            }
            // Supplies the mobile number and user id copied into a new item, and the user id sent
            // with every request.
            preferManagerUser = new PreferManagerUser(getActivity());
            preferManagerOTP = new PreferManagerOTP(getActivity());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sku_chain_text, container, false);
        try {
            toolbar = view.findViewById(R.id.toolbar);
            // A placeholder title, overwritten in onViewCreated once the mode is known.
            toolbar.setTitle(new StringBuilder().append("Add Text"));
            toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    KeyBoardUtils.hideKeyBoard(getActivity());
                    // Hides the keyboard before leaving so it does not stay open over the previous
                    // screen.
                    getActivity().onBackPressed();
                }
            });
            chainTitle = view.findViewById(R.id.productDetailTitle);
            chainDescp = view.findViewById(R.id.productDetailDescription);
            buttonText = view.findViewById(R.id.chain_review_text);
            submitButton = view.findViewById(R.id.imageChainButton);
            visibilitySpinner = view.findViewById(R.id.visibilitySpinner);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            // The spinner's positions follow the availability array, so position 0 is shown as
            // "True".
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, availability);
            adapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
            visibilitySpinner.setAdapter(adapter);

            if (addChain) {
                toolbar.setTitle(new StringBuilder().append("Adding Text"));
                buttonText.setText("Add");
            } else if (updateChain) {
                toolbar.setTitle(new StringBuilder().append("Updating Text"));
                buttonText.setText("Update");
                chainTitle.getEditText().setText(new StringBuilder().append(skuChainItem.title));
                chainDescp.getEditText().setText(new StringBuilder().append(skuChainItem.description));
                // A visible item selects position 0 and a hidden one position 1, matching submit,
                // which treats position 0 as visible.
                visibilitySpinner.setSelection(skuChainItem.visibility ? 0 : 1);
            }

            submitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        String title = chainTitle.getEditText().getText().toString();
                        String description = chainDescp.getEditText().getText().toString();
                        // The title is checked before the description, so the description error
                        // can only appear once the title is non-empty. Whitespace-only text counts
                        // as filled.
                        if (title.isEmpty()) {
                            chainTitle.setError("Please set Title!");
                            return;
                        }
                        if (description.isEmpty()) {
                            chainDescp.setError("Please set Description!");
                            return;
                        }
                        // The visibility is true only when the first spinner entry ("True") is
                        // selected.
                        boolean status = visibilitySpinner.getSelectedItemPosition() == 0;
                        if (addChain) {
                            // Add mode builds a whole new item: empty id, link ids and timestamps,
                            // seqNo 100, a 0.0/0.0 location, "ChainItemText" as the type, and the
                            // stored mobile number and user id as creator and updater.
                            skuChainItem = new SkuChainItem();
                            skuChainItem.chainItemId = "";
                            skuChainItem.seqNo = 100;
                            skuChainItem.chainItemType = "ChainItemText";
                            skuChainItem.imageUrl = "";
                            skuChainItem.videoUrl = "NA";
                            skuChainItem.webUrl = "NA";
                            skuChainItem.isRemoved = false;
                            skuChainItem.mobileNo = preferManagerOTP.getMobileNumber();
                            skuChainItem.createdLocation = new TrillLocation(0.0, 0.0);
                            skuChainItem.skuChainItemVerf = new SkuChainItemVerf();
                            skuChainItem.userAccess = "EXECUTE";
                            skuChainItem.approvalStatus = "Public";
                            skuChainItem.createdById = preferManagerUser.getKeyUserTretId();
                            skuChainItem.updatedById = preferManagerUser.getKeyUserTretId();
                            skuChainItem.createdTS = "";
                            skuChainItem.updatedTS = "";
                            skuChainItem.nextChainItemId = "";
                            skuChainItem.prevChainItemId = "";
                        } else if (!updateChain) {
                            return;
                        }
                        // The form values are applied in both modes, after the new item exists in
                        // add mode.
                        skuChainItem.title = title;
                        skuChainItem.description = description;
                        skuChainItem.visibility = status;
                        // Logs the exact JSON body about to be sent.
                        Log.i(TAG, "" + new GsonBuilder().setPrettyPrinting().create().toJson(skuChainItem));
                        sendSkuChainItem(skuChainItem);
                        // The keyboard is hidden as soon as the call is queued, before any
                        // response arrives.
                        KeyBoardUtils.hideKeyBoard(getActivity());
                    } catch (Exception e) {
                        e.getMessage();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Adds the item in add mode, updates it in update mode; an update is reported to the host. */
    private void sendSkuChainItem(final SkuChainItem item) {
        try {
            // A new Retrofit client is built for each submit. BasicAuthClient adds the stored
            // credentials to requests.
            TretTaleAPI retrofitInterface = new Retrofit.Builder()
                    .baseUrl(ServerLinkConstants.BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(new BasicAuthClient().getClient(getActivity()))
                    .build()
                    .create(TretTaleAPI.class);
            String tretUserId = preferManagerUser.getKeyUserTretId();
            // Any state other than add mode uses the update endpoint. Only update mode reaches
            // this point, because submit returns early when neither flag is set.
            Call<SkuChainAck> call = addChain
                    ? retrofitInterface.addSkuChainItem(shopId, retOrgId, skuId, tretUserId, item)
                    : retrofitInterface.updateSkuChainItem(shopId, retOrgId, skuId, tretUserId, item);
            call.enqueue(new Callback<SkuChainAck>() {
                @Override
                public void onResponse(Call<SkuChainAck> call, Response<SkuChainAck> response) {
                    try {
                        if (response.isSuccessful()) {
                            // Only an update is reported to the host, together with the position
                            // it was opened with. An add just shows the server message and closes.
                            if (updateChain && mListener != null) {
                                mListener.onTextInteraction(item, itemPosition);
                            }
                            // Shows the message from the response body, then leaves the form with
                            // a back press.
                            Toast toast = Toast.makeText(getActivity(), "" + response.body().msg, Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            getActivity().onBackPressed();
                        } else {
                            // On an error status, the code is logged and the form stays open, so
                            // the user can submit again.
                            Log.i(TAG, "" + response.code());
                            Toast toast = Toast.makeText(getActivity(), addChain ? "create new item failed" : "Updation Failed", Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                    } catch (Exception e) {
                        e.getMessage();
                    }
                }

                @Override
                public void onFailure(Call<SkuChainAck> call, Throwable t) {
                    try {
                        // Reached when no response was received at all, for example when the
                        // server cannot be reached. The form stays open.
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

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement the listener; attaching to any other context fails at
        // once with a RuntimeException.
        if (context instanceof OnTextChangeInteractionListener) {
            mListener = (OnTextChangeInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnTextChangeInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach, so that a response arriving later skips the host callback through the
        // null check in onResponse.
        mListener = null;
    }

    /**
     * Implemented by the host activity. It receives the updated item and the list position it was
     * opened with.
     */
    public interface OnTextChangeInteractionListener {
        void onTextInteraction(SkuChainItem skuChainItem, int position);
    }
}
