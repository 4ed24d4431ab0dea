/*
 * Shows the users of one user group, passed in through the launching intent, as a server-loaded
 * list, and lets the operator act on each row. onCreate reads the group, then init binds the views
 * and updateView wires the adapter and reload button before making the first refreshView call.
 * refreshView reads the stored user id and first tenant and hands them to
 * getUserAnalyticsDetailList, which enqueues a Retrofit call and, on success, refills the shared
 * userAnalyticsDetailList that the adapter renders. Row taps arrive through
 * onUserGroupItemClickListener and lead to a WhatsApp message picker, the scratch card grant
 * screen, or a life-status post whose reply is shown as a toast. The progress bar, the empty label
 * and the failure text with its reload button are toggled by small visibility helpers.
 */
package com.tt.tr.tret.ui.activities;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.tt.tr.tret.R;
import com.tt.tr.tret.adapters.UserGroupDetailListAdapter;
import com.tt.tr.tret.constants.ServerLinkConstants;
import com.tt.tr.tret.helper.BasicAuthClient;
import com.tt.tr.tret.helper.preferenceManager.PreferManagerUser;
import com.tt.tr.tret.model.analytics.UserAnalyticsDetail;
import com.tt.tr.tret.model.analytics.UserAnalyticsDetailList;
import com.tt.tr.tret.model.analytics.UserGroup;
import com.tt.tr.tret.model.analytics.UserGroupAck;
import com.tt.tr.tret.model.analytics.UserLifeStatus;
import com.tt.tr.tret.service.TretTaleAPI;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class UserGroupListActivity extends AppCompatActivity {
    /**
     * Used as the log tag by the request callbacks.
     */
    private String TAG = UserGroupListActivity.class.getSimpleName();
    private RecyclerView userGroupListRecycler;
    private AppCompatTextView userGroupListLabel, callResultUserGroupList;
    private AppCompatButton reloadUserGroupList;
    private ProgressBar userGroupListLoad;
    private PreferManagerUser preferManagerUser;
    /**
     * One instance is handed to the adapter in updateView; the load callback clears and refills
     * its inner list in place and then notifies the adapter, instead of assigning a new object.
     */
    private UserAnalyticsDetailList userAnalyticsDetailList = new UserAnalyticsDetailList();
    private UserGroupDetailListAdapter userGroupDetailListAdapter;
    /**
     * Set only in onCreate when the intent carries it; read by refreshView, the grant click and
     * the life-status post.
     */
    private UserGroup userGroup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_user_group_list);
            Intent intent = getIntent();
            // Without the "userGroup" extra nothing past the layout is set up: no title, no
            // adapter and no request.
            if (intent != null && intent.getSerializableExtra("userGroup") != null) {
                userGroup = (UserGroup) intent.getSerializableExtra("userGroup");
                getSupportActionBar().setTitle("Users in " + userGroup.name);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
                // init must run before updateView, because updateView dereferences the views that
                // init looks up.
                init(); //Initialize with id
                updateView();
            }
        }catch (Exception e){
            e.getMessage();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try{
            if(item.getItemId() == android.R.id.home)
            {
                // Up closes this screen, but the method still falls through and returns the
                // superclass result.
                supportFinishAfterTransition();
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
        return super.onOptionsItemSelected(item);
    }
    private void init(){
        try {
            userGroupListRecycler = findViewById(R.id.userGroupListRecycler);
            userGroupListLabel = findViewById(R.id.userGroupListLabel);
            callResultUserGroupList = findViewById(R.id.callResultUserGroupList);
            reloadUserGroupList = findViewById(R.id.reloadUserGroupList);
            userGroupListLoad = findViewById(R.id.userGroupListLoad);
        }catch (Exception e){
            e.getMessage();
        }
    }
    private void updateView(){
        try {
            preferManagerUser = new PreferManagerUser(UserGroupListActivity.this);
            // Lets the RecyclerView skip re-measuring itself when rows change.
            userGroupListRecycler.setHasFixedSize(true);
            userGroupListRecycler.setItemAnimator(new DefaultItemAnimator());
            // The listener field is an instance initializer, so it is already non-null here even
            // though it is declared further down.
            userGroupDetailListAdapter = new UserGroupDetailListAdapter(UserGroupListActivity.this, userAnalyticsDetailList, onUserGroupItemClickListener);
            userGroupListRecycler.setAdapter(userGroupDetailListAdapter);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(UserGroupListActivity.this);
            userGroupListRecycler.setLayoutManager(linearLayoutManager);
            //on reload click
            reloadUserGroupList.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The failure text is hidden before retrying; a failed retry shows it again
                    // through refreshView or the request callbacks.
                    showhideTextReload(View.GONE);

                    refreshView();
                }
            });
            // First load of the list, right after the adapter and layout manager are attached.
            this.refreshView();
        }catch (Exception e){
            e.getMessage();
        }
    }


    /**
     * Receives the three row actions from the adapter; each handler swallows its own exceptions so
     * a bad row cannot crash the screen.
     */
    OnUserGroupItemClickListener onUserGroupItemClickListener = new OnUserGroupItemClickListener() {
        @Override
        public void onItemClick(UserAnalyticsDetail userAnalyticsDetail) {
            try {
                // The row's mobile number is what the message picker uses both as the chat phone
                // number and as the code inside the refer message.
                setWhatsappGo(userAnalyticsDetail.mobileNo);
            }catch (Exception ex){
            }
        }

        @Override
        public void onGrantSCClick(UserAnalyticsDetail userAnalyticsDetail) {
            try {
                // Guards the grant screen, which receives both the group and the tapped row as
                // serializable extras.
                if(userGroup != null){
                    Intent intent = new Intent(UserGroupListActivity.this, ScratchCardGrantActivity.class);
                    intent.putExtra("userGroup", userGroup);
                    intent.putExtra("UserAnalyticsDetail", userAnalyticsDetail);
                    startActivity(intent);
                }else{
                    Toast.makeText(UserGroupListActivity.this, "User Group is invalid.", Toast.LENGTH_SHORT).show();
                }
            }catch (Exception ex){

            }
        }

        @Override
        public void onUserLifeCheckClick(UserAnalyticsDetail userAnalyticsDetail) {
            try {
                // Sends the row's identifiers to the server; the outcome is reported only as a
                // toast.
                postGetUserLifeStatus(userAnalyticsDetail);
            }catch (Exception ex){
                ex.getMessage();
            }
        }
    };

    public interface OnUserGroupItemClickListener{
        void onItemClick(UserAnalyticsDetail userAnalyticsDetail);

        void onGrantSCClick(UserAnalyticsDetail userAnalyticsDetail);

        void onUserLifeCheckClick(UserAnalyticsDetail userAnalyticsDetail);
    }

    /**
     * Builds a dialog of message choices whose labels and texts are kept in two parallel arrays;
     * the picked text is sent to the given number through openWhatsappGo.
     */
    private void setWhatsappGo(String referCode){
        //13 messages
        String startText = "*Hello%20from%20Trill*,\n";

        // The parameter is placed here as the refer code, so the refer message carries the same
        // value that is used as the phone number.
        String shareMsg = "Now refer your *friend/family/colleague* and get *Rs. 50/- off* on next order.\nShare your Refer Code : "+ referCode +"\n\n";

        String appLinkLabel = "Trill App : ";

        final  String appOpenMsg = "";

        // Assembled once per dialog, before the user picks, like every other message text.
        String referFriendText = appOpenMsg + startText + shareMsg + appLinkLabel;


        final String todayDelText = startText + "*Today*, there is free home delivery of Natural/ZBNF/Organic *Vegetables, Fruits and Grocery*.\nIf required, please place your order on Trill App.";
        final String tomDelText = startText + "*Tomorrow*, there is free home delivery of Natural/ZBNF/Organic *Vegetables, Fruits and Grocery*.\nIf required, please place your order on Trill App.";
        final String todayOpenDelText = startText + "*Today*, there is delivery in your area.\nPlease book your *Vegetables, Fruits and Grocery*.";
        final String tomOpenDelText = startText + "*Tomorrow*, there is delivery in your area.\nPlease book your *Vegetables, Fruits and Grocery*.";
        final String newArriveText = startText + "*New Arrivals* of produces are available.\nPlease place your order.";
        final String bulkSaleText = startText + "We have received below produce in *Bulk*.\n*Huge Discount* is going on.\nPlease place your order.";
        final String flatTenPerText = startText + "For any *Booking* now you will get flat *10 percent discount*.\nPlease book your *Vegetables, Fruits and Grocery*.";
        final String flatFifteenPerText = startText + "For any *Booking* now you will get flat *15 percent discount*.\nPlease book your *Vegetables, Fruits and Grocery*.";
        final String flatTwentyPerText = startText + "For any *Booking* now you will get flat *20 percent discount*.\nPlease book your *Vegetables, Fruits and Grocery*.";
        final String scratchRemindText = startText + "Scratch your scratch card and find out what's inside.\nCheck your *Scratch Cards* in *'My Rewards'*";
        final String updateApp = startText + "Please update your Trill app, new features have been added.";

        // itemArray and messageList must stay the same length and in the same order, because the
        // dialog's clicked index is used directly on messageList; both hold 13 entries.
        final String[] itemArray = new String[] {"Open Chat",
                "Today Free Delivery",
                "Tomorrow Free Delivery",
                "Today Delivery",
                "Tomorrow delivery",
                "New Arrival",
                "Bulk Sale",
                "Refer Friend",
                "10% Discount",
                "15% Discount",
                "20% Discount",
                "Scratch Reminder",
                "Update Trill App"
        };
        final String[] messageList = new String[] {
                "",
                todayDelText,
                tomDelText,
                todayOpenDelText,
                tomOpenDelText,
                newArriveText,
                bulkSaleText,
                referFriendText,
                flatTenPerText,
                flatFifteenPerText,
                flatTwentyPerText,
                scratchRemindText,
                updateApp
        };

        // Final copy so the anonymous dialog listener can capture it.
        final String mobNo = referCode;
        AlertDialog.Builder builder = new AlertDialog.Builder(UserGroupListActivity.this);
        builder.setTitle("Select Message");
        builder.setItems(itemArray, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Index 0, "Open Chat", sends the empty first entry so the chat opens without
                // prefilled text; every other index gets the store link and the scratch card line
                // appended, e.g. "Bulk Sale" is index 6 and yields bulkSaleText plus that suffix.
                if(which == 0){
                    String usrMessage = messageList[which];
                    openWhatsappGo(mobNo, usrMessage);
                }else{
                    String usrMessage = messageList[which] + "\nhttps://play.google.com/store/apps/details?id=com.tt.tr.tapp.prd\n\n*Guaranteed Scratch Card* is available on each order above *Rs. 250/-*.";
                    openWhatsappGo(mobNo, usrMessage);
                }
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Tries the app's own URI scheme first; when no installed app handles it, startActivity throws
     * ActivityNotFoundException and the web send URL is opened instead. The number is prefixed
     * with +91, so it is expected without a country code, and the message is appended to the query
     * as given.
     */
    private void openWhatsappGo(String mobileNo, String message){
        try {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("whatsapp://send" + "?phone=+91" + mobileNo + "&text=" + message)));
        }catch (ActivityNotFoundException ae){
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://api.whatsapp.com/send" + "?phone=+91" + mobileNo + "&text=" + message)));
        }
    }
    //on refresh view and run
    private void refreshView() {
        try {
            // The same stored user id is sent with both the list request and the life-status post.
            String tretUserId = preferManagerUser.getKeyUserTretId();
            // Only the first tenant in the stored list is used. If that list is empty, get(0)
            // throws and the catch shows the failure text and reload button, as a failed load does.
            String userTenant = preferManagerUser.getKeyUserTenantList().get(0);

            // An empty first tenant is replaced by a fixed default tenant name before the request.
            if (userTenant.isEmpty()) {
                userTenant = "Trill";
            }
            // The group object itself is passed to the API call along with the user and tenant
            // ids.
            getUserAnalyticsDetailList(userGroup, tretUserId, userTenant);
        }catch (Exception e){
            e.getMessage();
            showhideTextReload(View.VISIBLE);
        }
    }


    private void getUserAnalyticsDetailList(UserGroup userGroup, String tretUserId, String tenantId){
        try {
            // Hides the "no users" label and shows the progress bar before the request starts, so
            // a reload never shows both.
            showhideLabel(View.GONE);
            showUserGroupListLoad();

            // A new Retrofit instance is built for each request, using the authenticating client
            // that BasicAuthClient provides for this context.
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(ServerLinkConstants.BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(new BasicAuthClient().getClient(UserGroupListActivity.this))
                    .build();

            TretTaleAPI tretTaleAPI = retrofit.create(TretTaleAPI.class);
            Call<UserAnalyticsDetailList> userAnalyticsDetailListCall = tretTaleAPI.userAnalyticsDetailList(userGroup, tretUserId, tenantId);

            // enqueue runs the request off the main thread; on Android, Retrofit delivers these
            // callbacks on the main thread, so they can touch the views directly.
            userAnalyticsDetailListCall.enqueue(new Callback<UserAnalyticsDetailList>() {
                @Override
                public void onResponse(Call<UserAnalyticsDetailList> call, Response<UserAnalyticsDetailList> response) {
                    try {
                        // The progress bar is hidden first, whether the HTTP status is a success
                        // or not.
                        hideUserGroupListLoad();
                        if (response.isSuccessful()) {

                            GsonBuilder gsonBuilder = new GsonBuilder();
                            Gson gson = gsonBuilder.create();
                            // The body is turned back into JSON only to be logged.
                            String resultView = gson.toJson(response.body());
                            Log.i(TAG, "" + resultView);

                            //Remove all the data
                            if (!userAnalyticsDetailList.userAnalyticsDetailList.isEmpty()) {
                                // Clearing before addAll keeps repeated reloads from stacking the
                                // same users twice.
                                userAnalyticsDetailList.userAnalyticsDetailList.clear();
                                userGroupListRecycler.removeAllViews();
                                Log.e(TAG,"Removed the items and notify the adapter");
                            }
                            // The server's rows are appended to the list the adapter already
                            // holds, then the adapter is told the whole data set changed.
                            userAnalyticsDetailList.userAnalyticsDetailList.addAll(response.body().userAnalyticsDetailList);
                            userGroupDetailListAdapter.notifyDataSetChanged();
                            // A successful but empty reply shows the empty label rather than the
                            // reload button.
                            if (userAnalyticsDetailList.userAnalyticsDetailList.size() == 0) {
                                showhideLabel(View.VISIBLE);
                            }

                        } else {
                            // On an error status the reload button appears only when no rows are
                            // shown; with, say, 5 rows from an earlier load, those rows stay and
                            // only a log line is written.
                            if (userAnalyticsDetailList.userAnalyticsDetailList.size() == 0) {
                                showhideTextReload(View.VISIBLE);
                            }
                            Log.i(TAG, "Unable to get the response");
                        }
                    }catch (Exception e){
                        e.getMessage();
                    }
                }

                @Override
                public void onFailure(Call<UserAnalyticsDetailList> call, Throwable t) {
                    try {
                        Log.i(TAG, "" + t.getMessage());
                        hideUserGroupListLoad();
                        // Same rule as an error status: rows from an earlier load stay visible and
                        // the reload button appears only for an empty list; the toast is shown in
                        // either case.
                        if (userAnalyticsDetailList.userAnalyticsDetailList.size() == 0) {
                            showhideTextReload(View.VISIBLE);
                        }

                        Toast.makeText(UserGroupListActivity.this, "Failed to reach the server !!", Toast.LENGTH_SHORT).show();
                    }catch (Exception e){
                        e.getMessage();
                    }
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Builds a UserLifeStatus from the group's shopId and retOrgId plus the row's mobileNo and
     * trillId, and posts it together with the stored user id; it reads userGroup without a null
     * check.
     */
    private void postGetUserLifeStatus(UserAnalyticsDetail userAnalyticsDetail){
        try {
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(ServerLinkConstants.BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(new BasicAuthClient().getClient(UserGroupListActivity.this))
                    .build();

            TretTaleAPI tretTaleAPI = retrofit.create(TretTaleAPI.class);

            // preferManagerUser is created in updateView, so this needs the list screen to have
            // been set up first.
            String keyUserTretId = preferManagerUser.getKeyUserTretId();

            UserLifeStatus userLifeStatus = new UserLifeStatus();
            userLifeStatus.shopId = userGroup.shopId;
            userLifeStatus.retOrgId = userGroup.retOrgId;
            userLifeStatus.mobileNo = userAnalyticsDetail.mobileNo;
            userLifeStatus.trillId = userAnalyticsDetail.trillId;

            Call<UserGroupAck> userLife = tretTaleAPI.postGetUserLifeStatus(userLifeStatus, keyUserTretId);
            userLife.enqueue(new Callback<UserGroupAck>() {
                @Override
                public void onResponse(Call<UserGroupAck> call, Response<UserGroupAck> response) {
                    try {
                        if (response.isSuccessful()) {
                            // The reply's msg field is shown as is in the toast.
                            Toast.makeText(UserGroupListActivity.this, "Response : " + response.body().msg, Toast.LENGTH_SHORT).show();
                        } else {
                            // A non-success status shows a generic toast; the error body is not
                            // read.
                            Toast.makeText(UserGroupListActivity.this, "Unable to get the response.", Toast.LENGTH_SHORT).show();
                        }
                    }catch (Exception e){
                        e.getMessage();
                    }
                }

                @Override
                public void onFailure(Call<UserGroupAck> call, Throwable t) {
                    try {
                        Log.i(TAG, "" + t.getMessage());
                        // Network failures are logged with their message and reported by a short
                        // toast.
                        Toast.makeText(UserGroupListActivity.this, "Failed to connect it !", Toast.LENGTH_SHORT).show();
                    }catch (Exception e){
                        e.getMessage();
                    }

                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Shown only while the list request is in flight.
     */
    void showUserGroupListLoad(){
        userGroupListLoad.setVisibility(View.VISIBLE);
    }

    /**
     * Called from both request callbacks before any other view change.
     */
    void hideUserGroupListLoad(){
        userGroupListLoad.setVisibility(View.GONE);
    }

    /**
     * The failure text and the reload button always share one visibility, so the user sees the
     * message exactly when a retry is offered.
     */
    private void showhideTextReload(int showhide){
        callResultUserGroupList.setVisibility(showhide);
        reloadUserGroupList.setVisibility(showhide);
    }

    /**
     * Controls the label shown when a successful load returns no users.
     */
    private void showhideLabel(int visibility){
        userGroupListLabel.setVisibility(visibility);
    }
}
