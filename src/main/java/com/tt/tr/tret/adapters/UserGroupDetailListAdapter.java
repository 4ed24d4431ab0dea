/*
 * Shows user analytics records as cards in a RecyclerView. Each card has contact details, coloured
 * status lines, the user's own address and a collapsible list of delivery addresses.
 * onCreateViewHolder inflates the card, UserGroupDetailsHolder caches its views, and
 * onBindViewHolder fills them from the record at that position and wires the card's buttons. Call,
 * map and more/less clicks are handled here, while WhatsApp, grant and life-check clicks pass the
 * record to the listener given to the constructor. The bind step and the more/less click share
 * mExpandedPosition, so one remembered row is drawn open after a rebind.
 */
package com.tt.tr.tret.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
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
import androidx.recyclerview.widget.RecyclerView;

import com.tt.tr.tret.R;
import com.tt.tr.tret.helper.DateTimeFormatUtils;
import com.tt.tr.tret.helper.RecyclerEmptyChild;
import com.tt.tr.tret.model.analytics.UserAnalyticsDetail;
import com.tt.tr.tret.model.analytics.UserAnalyticsDetailList;
import com.tt.tr.tret.model.user.TrillUserDeliveryAddress;
import com.tt.tr.tret.ui.activities.UserGroupListActivity;

/**
 * Keeps one record list and one click listener for its whole life, and builds every row from the
 * same card layout.
 */
public class UserGroupDetailListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    /**
     * View type of a group card. getItemViewType returns it for every position, so
     * onCreateViewHolder always takes the first case.
     */
    private final int VIEW_USER_GROUP_ITEM = 1;
    private Context mContext;
    private UserAnalyticsDetailList itemList;
    private UserGroupListActivity.OnUserGroupItemClickListener userGroupItemClickListener;
    /**
     * Adapter position of the one row whose delivery addresses are open, or -1 when none is.
     * onBindViewHolder reads it and the more/less click writes it.
     */
    private int mExpandedPosition = -1;
    private static final String TAG = "UserGroupDetailListAdapter";


    /**
     * The list and the listener are kept by reference, so rows show the list's contents at the
     * time RecyclerView asks for them. setHasStableIds may only be called before the adapter has
     * observers, which is why it runs in the constructor.
     */
    public UserGroupDetailListAdapter(@NonNull Context context, @NonNull UserAnalyticsDetailList list, @NonNull UserGroupListActivity.OnUserGroupItemClickListener userGroupItemClickListener)
    {
        this.mContext = context;
        this.itemList = list;
        this.userGroupItemClickListener = userGroupItemClickListener;
        this.setHasStableIds(true);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // A type other than VIEW_USER_GROUP_ITEM gets an empty placeholder row, which
        // onBindViewHolder leaves untouched because of its instanceof check.
        switch (viewType)
        {
            case VIEW_USER_GROUP_ITEM:
                View userGroupLayout = LayoutInflater.from(parent.getContext()).inflate(R.layout.user_analytics_group_list_card, parent, false);
                return new UserGroupDetailsHolder(userGroupLayout);
            default:
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_empty_child, parent, false);
                return new RecyclerEmptyChild(view);
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int adPosition)
    {
        // An exception anywhere in this bind stops it at that step and lands in the catch at the
        // end, and the views set before it keep their values. A null userLastLocation or
        // deliveryAddrsList is one way this happens.
        try
        {
            if (holder instanceof UserGroupDetailsHolder)
            {
                final UserGroupDetailsHolder userGroupDetailsHolder = (UserGroupDetailsHolder) holder;
                // The record is read by the position passed in. Every listener below captures this
                // final item, so rebinding a recycled holder replaces them with listeners for the
                // new record.
                final UserAnalyticsDetail item = itemList.userAnalyticsDetailList.get(adPosition);

                // Fields are joined as plain text, so mobileNo 123 and version 4 give "Mobile No :
                // 123 ( v4 )", and a null field is printed as "null".
                String mobile = "" + "Mobile No : " + item.mobileNo + " " + "( v" + item.androidAppVersion + " )";
                userGroupDetailsHolder.mobileNo.setText(mobile);

                // A new DateTimeFormatUtils is made on each bind, and its formatDateTimeLocal
                // turns lastLoginTime into the shown text.
                String time = "" + "Last login/register : " + new DateTimeFormatUtils(). formatDateTimeLocal(item.lastLoginTime);
                userGroupDetailsHolder.lastTs.setText(time);

                // Longitude is shown before latitude here, the reverse of the order used in the
                // navigation link further down.
                String lastLoc = "" + "Last Location : " + "( Lon : " + item.userLastLocation.lon + ", " + "Lat : " + item.userLastLocation.lat + " )";
                userGroupDetailsHolder.lastLocation.setText(lastLoc);

                String statusVarf = "" + "Status : " + item.status + ", " + "VerfStatus : " + item.verfStatus;
                userGroupDetailsHolder.userStatusVerf.setText(statusVarf);
                // The check ignores case, so "blocked" is also shown in red. Every other status,
                // null included, is grey.
                if("BLOCKED".equalsIgnoreCase(item.status))
                {
                    userGroupDetailsHolder.userStatusVerf.setTextColor(mContext.getResources().getColor(R.color.colorRed));
                }
                else
                {
                    userGroupDetailsHolder.userStatusVerf.setTextColor(mContext.getResources().getColor(R.color.colorGrey));
                }

                String userLifeStatus = "" + "User Life : "+ item.userLifeStatus;
                userGroupDetailsHolder.userLifeStatus.setText(userLifeStatus);
                // Only "ACTIVE", in any case, is green. Every other life status, null included, is
                // grey.
                if("ACTIVE".equalsIgnoreCase(item.userLifeStatus))
                {
                    userGroupDetailsHolder.userLifeStatus.setTextColor(mContext.getResources().getColor(R.color.greenColor));
                }
                else
                {
                    userGroupDetailsHolder.userLifeStatus.setTextColor(mContext.getResources().getColor(R.color.colorGrey));
                }

                userGroupDetailsHolder.trillId.setText("" + "Trill Id : "+ item.trillId);

                // Each part is added only when it is neither null nor empty. For example, name "N",
                // address "X" and landmark "Y" give "Name : N\nAddress : X, Y". If all three are
                // empty, or the user has no address, the label "Address : " is shown alone.
                StringBuilder userAddrs = new StringBuilder();
                String name = item.userAddress == null || TextUtils.isEmpty(item.userAddress.name)? "" : "Name : "+ item.userAddress.name +"\n";
                userAddrs.append(name);
                String addrs = item.userAddress == null || TextUtils.isEmpty(item.userAddress.address)? "" : "Address : "+ item.userAddress.address;
                userAddrs.append(addrs);
                String landMark = item.userAddress == null || TextUtils.isEmpty(item.userAddress.landmark)? "" : ", "+ item.userAddress.landmark;
                userAddrs.append(landMark);
                String userAdds = !userAddrs.toString().isEmpty()? userAddrs.toString() : "Address : ";
                userGroupDetailsHolder.userGrpAddress.setText(userAdds);

                // The adapter only checks that a number exists and shows a centred toast when it
                // does not. The WhatsApp action itself is left to the listener's onItemClick.
                userGroupDetailsHolder.whatsApp.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        if (!item.mobileNo.isEmpty())
                        {
                            userGroupItemClickListener.onItemClick(item);
                        }
                        else
                        {
                            Toast toast = Toast.makeText(mContext,
                                    "Mobile No not available", Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                    }
                });

                // Grant SC click
                userGroupDetailsHolder.userGrantSc.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // The record goes to the listener unchanged, with no check on its fields
                        // first.
                        userGroupItemClickListener.onGrantSCClick(item);
                    }
                });

                // User life check
                userGroupDetailsHolder.userLifeCheck.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        userGroupItemClickListener.onUserLifeCheckClick(item);
                    }
                });

                userGroupDetailsHolder.phoneCall.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        if (!item.mobileNo.isEmpty())
                        {
                            // ACTION_DIAL opens the dialer with the number already filled in, and
                            // the user still has to press call. startActivity throws when no app
                            // handles the intent, and the catch turns that into a toast.
                            Intent intent = new Intent(Intent.ACTION_DIAL);
                            intent.setData(Uri.parse("tel:" + item.mobileNo));
                            try
                            {
                                mContext.startActivity(intent);
                            }
                            catch(Exception e)
                            {
                                Toast.makeText(mContext, "Sorry dialer not found!", Toast.LENGTH_SHORT).show();
                            }
                        }
                        else
                        {
                            Toast toast = Toast.makeText(mContext,
                                    "Mobile number not available.", Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                    }
                });

                userGroupDetailsHolder.direction.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // Only exactly 0.0 for both coordinates counts as no location. Any other
                        // pair goes to navigation, even one with a single zero.
                        if(item.userLastLocation.lat == 0.0 && item.userLastLocation.lon == 0.0)
                        {
                            Toast toast = Toast.makeText(mContext,
                                    "No Location available.", Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                        else
                        {
                            // The google.navigation URI takes latitude first, then longitude.
                            // setPackage limits the intent to Google Maps, so on a device without
                            // that app startActivity throws and the toast below is shown.
                            Uri gmmIntentUri = Uri.parse("google.navigation:q="+item.userLastLocation.lat+","+item.userLastLocation.lon);
                            Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                            mapIntent.setPackage("com.google.android.apps.maps");

                            try
                            {
                                mContext.startActivity(mapIntent);
                            }
                            catch(Exception e)
                            {
                                Toast.makeText(mContext, "Sorry Google map not found!", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });

                // A recycled holder still holds the address rows of its previous record. Without
                // clearing them first, addresses of several users would pile up in one card.
                userGroupDetailsHolder.addressLayout.removeAllViews();

                // deliveryAddrsList must not be null, because isEmpty on null throws and the bind
                // ends in the outer catch.
                if (item.deliveryAddrsList.isEmpty())
                {
                    TextView addText = new TextView(mContext);
                    LinearLayout.LayoutParams addParams = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    addParams.gravity = Gravity.CENTER;
                    addText.setLayoutParams(addParams);
                    addText.setText("" + "No Address Available.");
                    addText.setPadding(4, 4, 4, 4);
                    userGroupDetailsHolder.addressLayout.addView(addText);
                }
                else
                {
                    // sl numbers the entries from 1 in list order. Two addresses give entries
                    // starting "1. " and "2. ", each with name, address and landmark on separate
                    // lines, and null fields are printed as "null".
                    int sl = 1;
                    for (TrillUserDeliveryAddress deliveryAddrs : item.deliveryAddrsList)
                    {
                        TextView addText = new TextView(mContext);
                        LinearLayout.LayoutParams addParams = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        addText.setLayoutParams(addParams);
                        addText.setText("" + sl + ". " + deliveryAddrs.name + "\n" + deliveryAddrs.address + "\n" + deliveryAddrs.landmark);
                        addText.setPadding(4, 4, 4, 4);

                        userGroupDetailsHolder.addressLayout.addView(addText);
                        sl++;
                    }
                }

                // Only the row whose position equals mExpandedPosition binds open. Every other row
                // binds closed with the label MORE, including one that was opened earlier and then
                // scrolled away.
                boolean isExpanded = (adPosition == mExpandedPosition);
                userGroupDetailsHolder.addressLayout.setVisibility(isExpanded? View.VISIBLE : View.GONE);

                if (isExpanded)
                {
                    userGroupDetailsHolder.moreLess.setText("" + "LESS");
                }
                else
                {
                    userGroupDetailsHolder.moreLess.setText("" + "MORE");
                }

                userGroupDetailsHolder.moreLess.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // The button's own label is the toggle state, so the labels set here and
                        // at bind time must stay exactly "MORE" and "LESS". A label other than
                        // these two makes a click do nothing. mExpandedPosition keeps the state for
                        // a later rebind.
                        if (userGroupDetailsHolder.moreLess.getText().toString().equalsIgnoreCase("MORE"))
                        {
                            // getAdapterPosition can return -1 when the holder has no position,
                            // and then every row binds closed on the next bind. Opening a second
                            // row does not hide one that is already on screen and open; that row
                            // closes only when it is rebound.
                            mExpandedPosition = userGroupDetailsHolder.getAdapterPosition();
                            userGroupDetailsHolder.addressLayout.setVisibility(View.VISIBLE);
                            userGroupDetailsHolder.moreLess.setText("" + "LESS");
                        }
                        else if(userGroupDetailsHolder.moreLess.getText().toString().equalsIgnoreCase("LESS"))
                        {
                            mExpandedPosition = -1;
                            userGroupDetailsHolder.addressLayout.setVisibility(View.GONE);
                            userGroupDetailsHolder.moreLess.setText("" + "MORE");
                        }
                    }
                });
            }
        }
        catch(Exception ex)
        {
            // The message is fetched and discarded, so a failed bind ends here and has no further
            // effect.
            ex.getMessage();
        }
    }

    @Override
    public int getItemCount()
    {
        // The inner list is counted on each call, so the count follows changes to that list once
        // RecyclerView is notified.
        return itemList.userAnalyticsDetailList.size();
    }

    @Override
    public long getItemId(int position)
    {
        // Ids are the positions. With stable ids turned on in the constructor, RecyclerView uses
        // these values to pair views with rows during changes.
        return position;
    }

    @Override
    public int getItemViewType(int position)
    {
        return VIEW_USER_GROUP_ITEM;
    }

    /**
     * Finds every card view once when the holder is created, so a bind only sets text, colours,
     * visibility and listeners.
     */
    class UserGroupDetailsHolder extends RecyclerView.ViewHolder
    {
        TextView trillId, mobileNo, lastTs, lastLocation, userGrpAddress, userStatusVerf, userLifeStatus;
        AppCompatImageView whatsApp, phoneCall, direction, userGrantSc, userLifeCheck;
        AppCompatButton moreLess, analyticUpdateButton;
        LinearLayout addressLayout;

        UserGroupDetailsHolder(View itemView)
        {
            super(itemView);
            trillId = itemView.findViewById(R.id.user_ana_grp_trillId);
            mobileNo = itemView.findViewById(R.id.user_ana_grp_mobile);
            lastTs = itemView.findViewById(R.id.user_ana_grp_last_login);
            lastLocation = itemView.findViewById(R.id.user_ana_grp_last_location);
            userGrpAddress = itemView.findViewById(R.id.user_ana_grp_address);
            userStatusVerf = itemView.findViewById(R.id.user_ana_grp_status_verf);
            userLifeStatus = itemView.findViewById(R.id.user_ana_grp_user_life);
            whatsApp = itemView.findViewById(R.id.user_ana_grp_whatsapp);
            phoneCall = itemView.findViewById(R.id.user_ana_grp_call);
            direction = itemView.findViewById(R.id.user_ana_grp_direction);
            userGrantSc = itemView.findViewById(R.id.user_ana_grp_grant_sc);
            userLifeCheck = itemView.findViewById(R.id.user_ana_grp_user_life_check);
            moreLess = itemView.findViewById(R.id.user_ana_grp_more_less);
            analyticUpdateButton = itemView.findViewById(R.id.user_ana_grp_update_button);
            addressLayout = itemView.findViewById(R.id.user_ana_grp_address_layout);
        }
    }
}
