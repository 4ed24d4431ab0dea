/*
 * Shows the customer list of the shop MainActivity currently holds and lets the user act on each
 * row. While the section is visible, setUserAuthZShopData reads the shop. A non-empty shopId
 * starts getCustomerList, which sends the shop and user ids to the server and, on success, refills
 * the one TConShopUserList instance the adapter was built with; an empty shopId empties that list
 * and shows the no-shop label instead. Row clicks come back through
 * onCusShopUserItemClickListener: one opens a chat through openWhatsappGo, the other goes through
 * showUpdateDialog to putTConShopUserTag, which writes the new name into the row object and
 * redraws only that position. The views are bound in onCreateView, and every load and callback
 * touches them.
 */
package com.tt.tr.tret.ui.fragments;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tt.tr.tret.R;
import com.tt.tr.tret.adapters.CustomerShopUserListAdapter;
import com.tt.tr.tret.constants.ServerLinkConstants;
import com.tt.tr.tret.helper.BasicAuthClient;
import com.tt.tr.tret.helper.preferenceManager.PreferManagerUser;
import com.tt.tr.tret.model.customer.CusAck;
import com.tt.tr.tret.model.customer.TConShopUser;
import com.tt.tr.tret.model.customer.TConShopUserList;
import com.tt.tr.tret.model.customer.TConShopUserListReq;
import com.tt.tr.tret.model.customer.TConShopUserTagging;
import com.tt.tr.tret.model.shop.UserAuthZShop;
import com.tt.tr.tret.service.TretTaleAPI;
import com.tt.tr.tret.ui.activities.MainActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Main section listing the current shop's customers. A row's WhatsApp action opens a chat with the
 * customer; its update action renames the customer for this shop (putTConShopUserTag) and redraws
 * the row.
 */
public class CustomerFragment extends Fragment {

    /**
     * Log tag for list responses that come back with an error code.
     */
    private static final String TAG = CustomerFragment.class.getSimpleName();

    /**
     * Visibility is driven by load results: customerLabel, through showhideLabel, after a
     * successful load returns no rows; callResultCustomerList and reloadCustomerList together,
     * through showhideTextReload, after a failed load that leaves nothing to show.
     */
    private TextView noShopLabel, customerLabel, callResultCustomerList;
    private Button reloadCustomerList;
    private ProgressBar customerListLoad;
    private RecyclerView customerListRecycler;

    /** The adapter keeps this instance; loads clear and refill it in place. */
    private final TConShopUserList tConShopUserList = new TConShopUserList();
    /**
     * Built once in onCreateView, so every change to tConShopUserList must be followed by a notify
     * call on this adapter.
     */
    private CustomerShopUserListAdapter customerShopUserListAdapter;
    /**
     * Starts empty and is replaced by MainActivity's current shop in setUserAuthZShopData; both
     * server calls read its shopId, retOrgId and tenantId, so they use whichever shop was read
     * last.
     */
    private UserAuthZShop userAuthZShop = new UserAuthZShop();

    /** Row actions the adapter hands back: open a chat, or update the customer. */
    public interface OnCusShopUserItemClickListener {
        void onWhatsClick(TConShopUser tConShopUser);

        void onUpdateClick(TConShopUser tConShopUser, int position);
    }

    /**
     * Handed to the adapter so row clicks reach this fragment; it only forwards, so the dialog and
     * the chat intent run against this fragment's activity.
     */
    private final OnCusShopUserItemClickListener onCusShopUserItemClickListener = new OnCusShopUserItemClickListener() {
        @Override
        public void onWhatsClick(TConShopUser tConShopUser) {
            openWhatsappGo(tConShopUser.mobileNo);
        }

        @Override
        public void onUpdateClick(TConShopUser tConShopUser, int position) {
            showUpdateDialog(tConShopUser, position);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View view = inflater.inflate(R.layout.fragment_customer, container, false);
        // A failure while binding is only printed; any field left unbound then throws later inside
        // the loads, where those exceptions are caught as well.
        try {
            noShopLabel = view.findViewById(R.id.noShopCustomerLabel);
            customerLabel = view.findViewById(R.id.customerLabel);
            callResultCustomerList = view.findViewById(R.id.callResultCustomerList);
            reloadCustomerList = view.findViewById(R.id.reloadCustomerList);
            reloadCustomerList.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Hides the error text and button before retrying; the callbacks show them
                    // again only if the retry fails while the list is still empty.
                    showhideTextReload(View.GONE);
                    getCustomerList();
                }
            });
            customerListLoad = view.findViewById(R.id.customerListLoad);
            customerListRecycler = view.findViewById(R.id.customerListRecycler);
            customerListRecycler.setHasFixedSize(true);
            customerListRecycler.setItemAnimator(new DefaultItemAnimator());
            // The adapter gets the same list object that loads clear and refill, so a refill needs
            // only notifyDataSetChanged and no new adapter.
            customerShopUserListAdapter = new CustomerShopUserListAdapter(getActivity(), tConShopUserList,
                    onCusShopUserItemClickListener);
            customerListRecycler.setAdapter(customerShopUserListAdapter);
            customerListRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A section is added hidden; it loads when it is shown (onHiddenChanged).
        if (!isHidden()) {
            setUserAuthZShopData();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // MainActivity shows its first section before the views exist; onViewCreated loads then.
        if (!hidden && getView() != null) {
            setUserAuthZShopData();
        }
    }

    /** Reads the current shop from MainActivity: no shop shows the no-shop label, else the list loads. */
    public void setUserAuthZShopData() {
        try {
            // The cast expects MainActivity as host; another host, or no activity at all, throws
            // here, and the catch leaves the screen as it was.
            userAuthZShop = ((MainActivity) getActivity()).getUserAuthZShop();
            if (!userAuthZShop.shopId.isEmpty()) {
                noShopLabel.setVisibility(View.GONE);
                getCustomerList();
            } else {
                // Drops the previous shop's customers so they do not show under the no-shop label,
                // and hides the empty and reload prompts, which belong only to a load.
                tConShopUserList.tConShopUserList.clear();
                customerShopUserListAdapter.notifyDataSetChanged();
                showhideLabel(View.GONE);
                showhideTextReload(View.GONE);
                noShopLabel.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a new Retrofit client on every call, with Gson for bodies and the client from
     * BasicAuthClient for the current activity.
     */
    private TretTaleAPI api() {
        return new Retrofit.Builder()
                .baseUrl(ServerLinkConstants.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .client(new BasicAuthClient().getClient(getActivity()))
                .build().create(TretTaleAPI.class);
    }

    /**
     * Fetches the customers of the shop held in userAuthZShop. The shop id and retail org id are
     * sent both as call arguments and inside the request body; the user id comes from
     * PreferManagerUser. The call is asynchronous, and the spinner stays visible until one of the
     * callbacks runs.
     */
    public void getCustomerList() {
        try {
            showhideLabel(View.GONE);
            customerListLoad.setVisibility(View.VISIBLE);
            TConShopUserListReq req = new TConShopUserListReq();
            req.shopId = userAuthZShop.shopId;
            req.retOrgId = userAuthZShop.retOrgId;
            api().getPostTConUserList(userAuthZShop.shopId, userAuthZShop.retOrgId,
                    new PreferManagerUser(getActivity()).getKeyUserTretId(), userAuthZShop.tenantId, req)
                    .enqueue(new Callback<TConShopUserList>() {
                        @Override
                        public void onResponse(Call<TConShopUserList> call, Response<TConShopUserList> response) {
                            try {
                                customerListLoad.setVisibility(View.GONE);
                                if (response.isSuccessful()) {
                                    // Replaces the rows rather than appending to them, so loading
                                    // again each time the section is shown never duplicates
                                    // customers.
                                    tConShopUserList.tConShopUserList.clear();
                                    tConShopUserList.tConShopUserList.addAll(response.body().tConShopUserList);
                                    customerShopUserListAdapter.notifyDataSetChanged();
                                    // The empty label follows only a successful empty result, so a
                                    // failed call is never reported as having no customers.
                                    if (tConShopUserList.tConShopUserList.isEmpty()) {
                                        showhideLabel(View.VISIBLE);
                                    }
                                } else {
                                    // An error code keeps rows from an earlier load. For example,
                                    // a first load that gets a 500 with the list empty shows the
                                    // reload prompt, while a later 500 with three rows kept shows
                                    // no prompt and only logs.
                                    if (tConShopUserList.tConShopUserList.isEmpty()) {
                                        showhideTextReload(View.VISIBLE);
                                    }
                                    Log.i(TAG, "Unable to get the response");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(Call<TConShopUserList> call, Throwable t) {
                            try {
                                customerListLoad.setVisibility(View.GONE);
                                // A network failure follows the same rule as an error code:
                                // earlier rows stay, the prompt appears only over an empty list,
                                // and the toast shows every time.
                                if (tConShopUserList.tConShopUserList.isEmpty()) {
                                    showhideTextReload(View.VISIBLE);
                                }
                                Toast.makeText(getActivity(), "Failed to reach the server !!", Toast.LENGTH_SHORT).show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** A plain dialog with the customer's name; "Update" sends the new name for this shop. */
    private void showUpdateDialog(final TConShopUser tConShopUser, final int position) {
        // Prefilled with the current name so the user edits it instead of retyping it.
        final EditText nameInput = new EditText(getActivity());
        nameInput.setText(tConShopUser.name);
        new AlertDialog.Builder(getActivity())
                .setTitle("Customer " + tConShopUser.mobileNo)
                .setMessage("Name")
                .setView(nameInput)
                .setPositiveButton("Update", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The input is trimmed before sending, so "  abc  " is sent as "abc"; an
                        // empty result is still sent. position is the index captured when the row
                        // was clicked.
                        putTConShopUserTag(tConShopUser, nameInput.getText().toString().trim(), position);
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel closes the dialog without any request.
                        dialog.cancel();
                    }
                })
                .show();
    }

    /**
     * Sends the customer's mobile number with the new name for the current shop. Only a successful
     * response writes the name into the row object, so a rejected or failed update leaves the row
     * showing the old name.
     */
    private void putTConShopUserTag(final TConShopUser tConShopUser, final String name, final int position) {
        try {
            TConShopUserTagging tagging = new TConShopUserTagging();
            tagging.mobileNo = tConShopUser.mobileNo;
            tagging.name = name;
            api().putTConShopUserTag(tagging, userAuthZShop.shopId, userAuthZShop.retOrgId,
                    new PreferManagerUser(getActivity()).getKeyUserTretId(), userAuthZShop.tenantId)
                    .enqueue(new Callback<CusAck>() {
                        @Override
                        public void onResponse(Call<CusAck> call, Response<CusAck> response) {
                            try {
                                if (response.isSuccessful()) {
                                    // Changing the row object itself is enough, because the
                                    // adapter reads from the same list instance; only that one
                                    // position is then redrawn.
                                    tConShopUser.name = name;
                                    customerShopUserListAdapter.notifyItemChanged(position);
                                    // The "" + turns a null msg into the text "null" instead of
                                    // throwing.
                                    Toast.makeText(getActivity(), "" + response.body().msg, Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(getActivity(), "Unable to update the customer.", Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(Call<CusAck> call, Throwable t) {
                            // Unlike the list call, this failure path has no catch of its own.
                            Toast.makeText(getActivity(), "Failed to reach the server !!", Toast.LENGTH_SHORT).show();
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Opens a WhatsApp chat with the number ("+91" put in front), or its web page without the app. */
    private void openWhatsappGo(String mobileNo) {
        try {
            // The whatsapp: scheme targets the installed app. When nothing handles it,
            // startActivity throws ActivityNotFoundException and the https address is opened
            // instead. The text parameter is empty, so the chat opens with no prefilled message.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("whatsapp://send?phone=+91" + mobileNo + "&text=")));
        } catch (ActivityNotFoundException ae) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://api.whatsapp.com/send?phone=+91" + mobileNo + "&text=")));
        }
    }

    /**
     * The message and the retry button always change together.
     */
    private void showhideTextReload(int visibility) {
        callResultCustomerList.setVisibility(visibility);
        reloadCustomerList.setVisibility(visibility);
    }

    /**
     * Used as the empty-list label: shown after an empty successful load, hidden at the start of
     * each load and when no shop is chosen.
     */
    private void showhideLabel(int visibility) {
        customerLabel.setVisibility(visibility);
    }
}
