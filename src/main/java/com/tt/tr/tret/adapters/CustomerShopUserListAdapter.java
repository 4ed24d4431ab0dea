/*
 * Binds a list of shop customers to RecyclerView cards, one card per TConShopUser in itemList.
 * Each bind fills text rows (mobile and app version, last login, referral code, status, name) and
 * rebuilds a collapsible list of delivery addresses. The WhatsApp and update buttons hand the item
 * to the CustomerFragment listener, while the call and direction icons start the dialer or Google
 * Maps navigation. The mExpandedPosition field is shared between binds and the MORE/LESS toggle,
 * so a rebound row keeps its expanded or collapsed state.
 */
package com.tt.tr.tret.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.tt.tr.tret.R;
import com.tt.tr.tret.helper.DateTimeFormatUtils;
import com.tt.tr.tret.helper.RecyclerEmptyChild;
import com.tt.tr.tret.model.customer.TConShopUser;
import com.tt.tr.tret.model.customer.TConShopUserList;
import com.tt.tr.tret.model.user.TrillUserDeliveryAddress;
import com.tt.tr.tret.ui.fragments.CustomerFragment;

public class CustomerShopUserListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * getItemViewType returns only this value, so onCreateViewHolder always takes its first case
     * for this adapter's own rows.
     */
    private final int VIEW_USER_CUS_SHOP_ITEM = 1;
    private TConShopUserList itemList;
    private Context mContext;
    private CustomerFragment.OnCusShopUserItemClickListener onCusShopUserItemClickListener;
    private static final String TAG = "CustomerShopUserListAdapter";
    /**
     * -1 means no row is expanded; it can never match a real position, because positions start at
     * 0.
     */
    private int mExpandedPosition = -1;

    public CustomerShopUserListAdapter(@NonNull Context context,
                                       @NonNull TConShopUserList itemList,
                                       @NonNull CustomerFragment.OnCusShopUserItemClickListener listener) {
        this.mContext = context;
        this.itemList = itemList;
        this.onCusShopUserItemClickListener = listener;
        // Ids come from getItemId, which follows the item rather than its position.
        setHasStableIds(true);

    }



    @NonNull

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        // The default case inflates an empty placeholder row so that onCreateViewHolder still
        // returns a holder for any other view type.
        switch (viewType) {
            case VIEW_USER_CUS_SHOP_ITEM:
                View view = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.customer_user_shop_item_card, viewGroup, false);
                return new CustomerShopUserListAdapter.UserGroupDetailsHolder(view);
            default:
                view = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.recycler_empty_child, viewGroup, false);
                return new RecyclerEmptyChild(view);

        }

    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        try {

            if (holder instanceof CustomerShopUserListAdapter.UserGroupDetailsHolder) {
                // The constructor keeps the caller's list object itself, so the caller must notify
                // the adapter after changing it; position indexes that same list.
                TConShopUser item = this.itemList.tConShopUserList.get(position);
                final CustomerShopUserListAdapter.UserGroupDetailsHolder userGroupDetailsHolder = (CustomerShopUserListAdapter.UserGroupDetailsHolder) holder;

                StringBuilder mobile_appVersion = new StringBuilder();
                // The leading empty append adds nothing. For example, mobileNo "12345" and
                // androidAppVersion 7 give "Mobile No : 12345 ( v7 )".
                mobile_appVersion.append("").append("Mobile No : ")
                        .append(item.mobileNo).append(" ").append("( v").append(item.androidAppVersion).append(" )");
                userGroupDetailsHolder.mobileNo.setText(mobile_appVersion);

                StringBuilder lastLogin = new StringBuilder();
                // A new DateTimeFormatUtils is created on every bind to format lastLoginTime.
                lastLogin.append("").append("Last login/register : ")
                        .append(new DateTimeFormatUtils().formatDateTimeLocal(item.lastLoginTime));
                userGroupDetailsHolder.lastTs.setText(lastLogin);

                StringBuilder addedBy = new StringBuilder();
                addedBy.append("Added By : ").append(item.referralByCode);
                userGroupDetailsHolder.referedBy.setText(addedBy);

                StringBuilder userStatusVerfStr = new StringBuilder();
                userStatusVerfStr.append("").append("Status : ").append(item.status)
                        .append(", VerfStatus : ")
                        .append(item.verfStatus);
                userGroupDetailsHolder.userStatusVerf.setText(userStatusVerfStr);

                // "BLOCKED" in any letter case shows in red, and every other value, null included,
                // shows in grey.
                if ("BLOCKED".equalsIgnoreCase(item.status)) {
                    userGroupDetailsHolder.userStatusVerf.setTextColor(mContext.getResources().getColor(R.color.colorRed));
                } else {
                    userGroupDetailsHolder.userStatusVerf.setTextColor(mContext.getResources().getColor(R.color.colorGrey));
                }

                StringBuilder userName = new StringBuilder();
                userName.append("")
                        .append("Name : ")
                        .append(item.name);
                userGroupDetailsHolder.name.setText(userName);

                // Listeners are set again on every bind, so each one captures the item from the
                // current bind and a recycled holder never acts on its previous user.
                userGroupDetailsHolder.whatsApp.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // An empty number shows a toast centered on screen instead of calling the
                        // listener.
                        if (!item.mobileNo.isEmpty()) {
                            onCusShopUserItemClickListener.onWhatsClick(item);
                        } else {
                            Toast mToast = Toast.makeText(mContext, "Mobile No not available", Toast.LENGTH_SHORT);
                            mToast.setGravity(Gravity.CENTER, 0, 0);
                            mToast.show();
                        }
                    }
                });

                userGroupDetailsHolder.phoneCall.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!item.mobileNo.isEmpty()) {
                            // ACTION_DIAL only opens the dialer with the number filled in and does
                            // not place the call, so no call permission is needed.
                            Intent intent = new Intent(Intent.ACTION_DIAL);
                            intent.setData(Uri.parse("tel:" + item.mobileNo));
                            try {
                                // startActivity throws when no app can handle the intent, and the
                                // catch turns that into a toast.
                                mContext.startActivity(intent);
                            } catch (Exception e) {
                                Toast.makeText(mContext, "Sorry dialer not found!", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast mToast = Toast.makeText(mContext, "Mobile number not available.", Toast.LENGTH_SHORT);
                            mToast.setGravity(Gravity.CENTER, 0, 0);
                            mToast.show();
                        }
                    }
                });

                userGroupDetailsHolder.direction.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A location of exactly (0, 0) counts as "no location". userLastLocation
                        // itself is read without a null check.
                        if (item.userLastLocation.lat == 0D && item.userLastLocation.lon == 0D) {
                            Toast mToast = Toast.makeText(mContext, "No Location available.", Toast.LENGTH_SHORT);
                            mToast.setGravity(Gravity.CENTER, 0, 0);
                            mToast.show();
                        } else {
                            // For example, lat 12.5 and lon 77.25 give
                            // "google.navigation:q=12.5,77.25".
                            Uri gmmIntentUri = Uri.parse("google.navigation:q="
                                    + item.userLastLocation.lat + ","
                                    + item.userLastLocation.lon);
                            Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                            // setPackage limits the intent to the Google Maps app. If that app is
                            // absent, startActivity throws and the catch below shows a toast.
                            mapIntent.setPackage("com.google.android.apps.maps");
                            try {
                                mContext.startActivity(mapIntent);
                            } catch (Exception e) {
                                Toast.makeText(mContext, "Sorry Google map not found!", Toast.LENGTH_SHORT).show();
                            }
                        }

                    }
                });


                // Holders are recycled, so without this clear the address views from earlier binds
                // would pile up under the new ones.
                userGroupDetailsHolder.addressLayout.removeAllViews();

                // With no addresses, the layout gets one centered placeholder line in place of the
                // numbered entries.
                if (item.deliveryAddrsList.isEmpty()) {
                    TextView addrs = new TextView(mContext);

                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
                    );

                    layoutParams.gravity = Gravity.CENTER;
                    addrs.setLayoutParams(layoutParams);

                    StringBuilder address = new StringBuilder();
                    address.append("No Address Available.");
                    addrs.setText(address);
                    // setPadding takes pixels, not dp.
                    addrs.setPadding(4, 4, 4, 4);

                    userGroupDetailsHolder.addressLayout.addView(addrs);

                } else {
                    // Numbering starts at 1. Two addresses give "1. <name>", then the address and
                    // landmark on their own lines, then "2. …". A null field is appended as the
                    // text "null".
                    int count = 1;
                    for (TrillUserDeliveryAddress addr : item.deliveryAddrsList) {

                        TextView addrs = new TextView(mContext);
                        addrs.setLayoutParams(new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
                        ));

                        StringBuilder address = new StringBuilder();
                        address.append(count).append(". ").append(addr.name).append("\n");
                        address.append(addr.address).append("\n");
                        address.append(addr.landmark);
                        addrs.setText(address);
                        addrs.setPadding(4, 4, 4, 4);

                        userGroupDetailsHolder.addressLayout.addView(addrs);
                        count++;
                    }

                }


                // A row starts expanded only when its position equals mExpandedPosition.
                final boolean isExpanded = position == mExpandedPosition ? true : false;
                // Visibility and the button label are set on every bind, because a recycled holder
                // may still show the state of the row it last held.
                userGroupDetailsHolder.addressLayout.setVisibility(isExpanded ? View.VISIBLE : View.GONE);

                if (isExpanded) {
                    userGroupDetailsHolder.moreLess.setText(new StringBuilder().append("LESS"));
                } else {
                    userGroupDetailsHolder.moreLess.setText(new StringBuilder().append("MORE"));
                }

                userGroupDetailsHolder.moreLess.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // The toggle reads the button label, changes this holder's views and keeps
                        // mExpandedPosition, so a later rebind shows the same state.
                        if (userGroupDetailsHolder.moreLess.getText().toString().equalsIgnoreCase("MORE")) {
                            // The position is read at click time rather than from the bind's
                            // position parameter, so it stays correct after earlier rows shift.
                            mExpandedPosition = userGroupDetailsHolder.getAdapterPosition();
                            userGroupDetailsHolder.addressLayout.setVisibility(View.VISIBLE);
                            userGroupDetailsHolder.moreLess.setText(new StringBuilder().append("LESS"));

                        } else if (userGroupDetailsHolder.moreLess.getText().toString().equalsIgnoreCase("LESS")) {
                            // Collapsing clears the shared field, so after a rebind no row is
                            // shown expanded.
                            mExpandedPosition = -1;
                            userGroupDetailsHolder.addressLayout.setVisibility(View.GONE);
                            userGroupDetailsHolder.moreLess.setText(new StringBuilder().append("MORE"));
                        }
                    }
                });

                userGroupDetailsHolder.userShopUpdate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The listener receives the item from this bind together with the holder's
                        // current adapter position.
                        onCusShopUserItemClickListener.onUpdateClick(item,userGroupDetailsHolder.getAdapterPosition());
                    }
                });

            }

        } catch (Exception e) {
            // Any exception thrown during binding is caught here and its message is read and
            // dropped. The row keeps whatever was set before the failing step, and nothing is
            // rethrown.
            e.getMessage();
        }

    }

    @Override
    public int getItemCount() {
        // The count, getItemId and onBindViewHolder all read the same tConShopUserList, so they
        // stay consistent with one another.
        return itemList.tConShopUserList.size();
    }


    @Override
    public long getItemId(int position) {
        // The item's own hash is the stable id, as required by setHasStableIds in the
        // constructor, so an id stays with its user when rows are inserted or removed.
        return itemList.tConShopUserList.get(position).hashCode();
    }

    @Override
    public int getItemViewType(int position) {
        // There is a single card type for every position.
        return VIEW_USER_CUS_SHOP_ITEM;
    }

    /**
     * Looks up the card's child views once when the view is inflated, so each bind reuses these
     * references.
     */
    class UserGroupDetailsHolder extends RecyclerView.ViewHolder {

        AppCompatTextView name;
        AppCompatTextView mobileNo;
        AppCompatTextView lastTs;
        AppCompatTextView referedBy;
        AppCompatTextView userAddress;
        AppCompatTextView userStatusVerf;
        AppCompatImageView whatsApp;
        AppCompatImageView phoneCall;
        AppCompatImageView direction;
        AppCompatButton moreLess;
        AppCompatButton userShopUpdate;

        /**
         * A container that onBindViewHolder clears and refills with one TextView per address, and
         * whose visibility the MORE/LESS toggle controls.
         */
        LinearLayout addressLayout;

        /**
         * Each findViewById looks up an id that must exist in customer_user_shop_item_card, the
         * only layout this holder is built from.
         */
        UserGroupDetailsHolder(@NonNull View itemView) {
            super(itemView);

            name = itemView.findViewById(R.id.user_cus_shop_name);
            mobileNo = itemView.findViewById(R.id.user_cus_shop_mobile_appV);
            lastTs = itemView.findViewById(R.id.user_cus_shop_last_login);
            referedBy = itemView.findViewById(R.id.user_cus_shop_referedBy);
            userAddress = itemView.findViewById(R.id.user_cus_shop_address);
            userStatusVerf = itemView.findViewById(R.id.user_cus_shop_status_verf);

            whatsApp = itemView.findViewById(R.id.user_cus_shop_whatsapp);
            phoneCall = itemView.findViewById(R.id.user_cus_shop_call);
            direction = itemView.findViewById(R.id.user_cus_shop_direction);

            moreLess = itemView.findViewById(R.id.user_cus_shop_more_less);
            userShopUpdate = itemView.findViewById(R.id.user_cus_shop_update_button);

            addressLayout = itemView.findViewById(R.id.user_cus_shop_address_layout);

        }
    }
}
