/*
 * Lists the scratch cards available to a user group and lets the operator grant one of them to a
 * single user after confirming. onCreate needs both the userGroup and UserAnalyticsDetail extras.
 * Only then does it set the action bar, bind views through init, and call updateView, which
 * attaches the adapter and starts the first load through refreshView and getUserGrantSCList.
 * Tapping a card goes through the item click listener to a confirmation dialog, and a Yes posts
 * the grant in postGrantUserSCCard. Both network calls take their tenant from the first entry of
 * the stored tenant list, falling back to Trill when that entry is empty.
 */
package com.tt.tr.tret.ui.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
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

import com.google.gson.GsonBuilder;
import com.tt.tr.tret.R;
import com.tt.tr.tret.adapters.ScratchCardGrantListAdapter;
import com.tt.tr.tret.constants.ServerLinkConstants;
import com.tt.tr.tret.helper.BasicAuthClient;
import com.tt.tr.tret.helper.preferenceManager.PreferManagerUser;
import com.tt.tr.tret.model.analytics.UserAnalyticsDetail;
import com.tt.tr.tret.model.analytics.UserGroup;
import com.tt.tr.tret.model.scratch.ScratchCard;
import com.tt.tr.tret.model.scratch.ScratchCardAck;
import com.tt.tr.tret.model.scratch.ScratchCardList;
import com.tt.tr.tret.model.scratch.ScratchCardUserPublish;
import com.tt.tr.tret.service.TretTaleAPI;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ScratchCardGrantActivity extends AppCompatActivity {

    private String TAG = ScratchCardGrantActivity.class.getSimpleName();

    private RecyclerView userGrSCListRecycler;
    /**
     * The empty-list label, and the failure text shown with the reload button.
     */
    private AppCompatTextView userGrSCListLabel,callResultUserGrSCList;

    private AppCompatButton reloadUserGrSCList;
    private ProgressBar userGrSCListLoad;
    private ScratchCardGrantListAdapter scratchCardGrantListAdapter;
    private PreferManagerUser preferManagerUser;
    /**
     * Both come from the intent: userGroup supplies the shop and org ids for both requests, and
     * userAnalyticsDetail supplies the grant recipient.
     */
    private UserGroup userGroup;
    private UserAnalyticsDetail userAnalyticsDetail;

    /**
     * Owned by this activity and handed to the adapter. Each successful load clears and refills
     * its inner list in place.
     */
    private ScratchCardList scratchCardList = new ScratchCardList();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_scratch_card_grant);
            Intent intent = getIntent();
            // Without both extras the layout is shown, but no views are bound and nothing is
            // loaded.
            if(intent!=null){
                if(intent.getSerializableExtra("userGroup")!=null){
                    userGroup = (UserGroup) intent.getSerializableExtra("userGroup");
                    if(intent.getSerializableExtra("UserAnalyticsDetail")!=null) {
                        userAnalyticsDetail=(UserAnalyticsDetail)intent.getSerializableExtra("UserAnalyticsDetail");
                        // The title shows the recipient's mobile number and the subtitle the group
                        // name.
                        getSupportActionBar().setTitle("User : " + userAnalyticsDetail.mobileNo);
                        getSupportActionBar().setSubtitle("Group : " + userGroup.name);
                        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                        getSupportActionBar().setDisplayShowHomeEnabled(true);
                        init();
                        updateView();
                    }
                }
            }
        } catch (Exception e) {
            e.getMessage();
        }
    }

    private void init() {
        try {
            userGrSCListRecycler = findViewById(R.id.userGrSCListRecycler);
            userGrSCListLabel = findViewById(R.id.userGrSCListLabel);
            callResultUserGrSCList = findViewById(R.id.callResultUserGrSCList);
            reloadUserGrSCList = findViewById(R.id.reloadUserGrSCList);
            userGrSCListLoad = findViewById(R.id.userGrSCListLoad);
        } catch (Exception e) {
            e.getMessage();
        }
    }

    private void updateView() {
        try {
            // Created here before the first refreshView, because refreshView and
            // postGrantUserSCCard read ids from it.
            preferManagerUser = new PreferManagerUser(this);
            userGrSCListRecycler.setHasFixedSize(true);
            RecyclerView.ItemAnimator itemAnimator = new DefaultItemAnimator();
            userGrSCListRecycler.setItemAnimator(itemAnimator);

            // The click listener is a field initialised at construction, so it already exists when
            // onCreate reaches this point.
            scratchCardGrantListAdapter = new ScratchCardGrantListAdapter(ScratchCardGrantActivity.this, scratchCardList, onGrantSCItemClickListener);
            userGrSCListRecycler.setAdapter(scratchCardGrantListAdapter);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(ScratchCardGrantActivity.this);
            userGrSCListRecycler.setLayoutManager(linearLayoutManager);
            // Reload hides the failure text and button before retrying, so they reappear only if
            // the retry fails again while the list is empty.
            reloadUserGrSCList.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //setting the visibility of the reload text and button
                    showhideTextReload(View.GONE);
                    refreshView();
                }
            });
            // First load of the card list.
            refreshView();
        } catch (Exception e) {
            e.getMessage();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            // The up arrow finishes the activity, and the call still falls through to super.
            if (item.getItemId() == android.R.id.home) {
                supportFinishAfterTransition();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.onOptionsItemSelected(item);
    }

    private void refreshView() {
        try {
            //Take the tret user Id and the tenant list from the Preference Manager
            String tretUserId = preferManagerUser.getKeyUserTretId();//Tret user Id
            //make the tenant ID as Trill by default
            List<String> tenantListKeyUser = preferManagerUser.getKeyUserTenantList();
            // An empty tenant list makes get(0) throw. The catch below then skips the request and
            // shows the failure text and reload button, as a failed load does.
            String tenantId = tenantListKeyUser.get(0);//tenantId
            // An empty first entry becomes Trill, and any other value is sent as it is.
            if (tenantId.isEmpty())
                tenantId = "Trill";

            getUserGrantSCList(userGroup,tretUserId, tenantId);
        } catch (Exception e) {
            e.getMessage();
            showhideTextReload(View.VISIBLE);
        }
    }

    //getting the scratch card list of the group
    private void getUserGrantSCList( UserGroup userGroup, String tretUserId, String tenantId) {
        try {
            //hiding the empty list label
            showhideLabel(View.GONE);
            showUserGrSCListLoad();
            Retrofit retrofit;
            retrofit = new Retrofit.Builder()
                    .baseUrl(ServerLinkConstants.BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(new BasicAuthClient().getClient(this))
                    .build();

            TretTaleAPI retrofitAPI = retrofit.create(TretTaleAPI.class);
            // Only the group's shop and org ids, the operator's tret id and the tenant are sent.
            // The user being granted is not part of this query.
            Call<ScratchCardList> getUserScratchCardList = retrofitAPI.getUserScratchCardList(userGroup.shopId,userGroup.retOrgId,tretUserId,tenantId);
            getUserScratchCardList.enqueue(new Callback<ScratchCardList>() {
                @Override
                public void onResponse(Call<ScratchCardList> call, Response<ScratchCardList> response) {
                    try {
                        hideUserGrSCListLoad();
                        if (response.isSuccessful()) {
                            Log.i(TAG, "" + new GsonBuilder().create().toJson(response.body()));
                            //Clearing the scratchCardList if the list is not empty already
                            if (!scratchCardList.scratchCardList.isEmpty()) {
                                scratchCardList.scratchCardList.clear();
                                //removing the views
                                userGrSCListRecycler.removeAllViews();
                                Log.e(TAG, "Removed the items and notify the adapter");
                            }
                            // A null body throws here and is swallowed by the outer catch, after
                            // the spinner has already been hidden.
                            scratchCardList.scratchCardList.addAll(response.body().scratchCardList);
                            scratchCardGrantListAdapter.notifyDataSetChanged();
                            // An empty result shows the empty label instead of the reload
                            // controls.
                            if(scratchCardList.scratchCardList.size()==0){
                                showhideLabel(View.VISIBLE);
                            }
                        } else {
                            // On an error status, cards from an earlier load stay on screen, and
                            // the reload controls appear only when nothing is listed.
                            if(scratchCardList.scratchCardList.size()==0){
                                showhideTextReload(View.VISIBLE);
                            }
                            Log.i(TAG, "Unable to get the response");
                        }
                    } catch (Exception e) {
                        e.getMessage();
                    }
                }

                @Override
                public void onFailure(Call<ScratchCardList> call, Throwable t) {
                    try {
                        Log.i(TAG, "" + t.getMessage());
                        hideUserGrSCListLoad();
                        // The same rule applies to a network failure, which also shows a toast in
                        // every case.
                        if (scratchCardList.scratchCardList.size()==0) {
                            showhideTextReload(View.VISIBLE);
                        }
                        Toast.makeText(ScratchCardGrantActivity.this, "Failed to reach the server !!", Toast.LENGTH_SHORT).show();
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
     * The spinner is used for the list request only; the grant request has none.
     */
    void showUserGrSCListLoad() {
        userGrSCListLoad.setVisibility(View.VISIBLE);
    }

    void hideUserGrSCListLoad() {
        userGrSCListLoad.setVisibility(View.GONE);
    }

    /**
     * The failure text and reload button always change visibility together.
     */
    private void showhideTextReload(int type) {
        callResultUserGrSCList.setVisibility(type);
        reloadUserGrSCList.setVisibility(type);
    }

    private void showhideLabel(int type) {
        userGrSCListLabel.setVisibility(type);
    }

/**
 * Handed to the adapter in updateView. Each tap opens the confirmation dialog for that card.
 */
OnGrantSCItemClickListener onGrantSCItemClickListener = new OnGrantSCItemClickListener() {
    @Override
    public void onItemClick(ScratchCard scratchCard) {
        try{
            showWarningDialog(scratchCard);
        }catch(Exception e){
           e.getMessage();
        }
    }
};


    /**
     * The confirmation names the card type and the user's mobile number. Yes sends the grant, and
     * No only closes the dialog.
     */
    private void showWarningDialog(final ScratchCard scratchCard) {
        try {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(ScratchCardGrantActivity.this);
            dialogBuilder.setTitle("Please Confirm ?");
            dialogBuilder.setMessage("You are trying to give Scratch Card of " + scratchCard.scType+" to user ("+userAnalyticsDetail.mobileNo+") ?");
            dialogBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    // The post is asynchronous, so the wait toast appears straight after the
                    // request is queued, and the result toast from postGrantUserSCCard follows
                    // later.
                    postGrantUserSCCard(scratchCard);
                    //toast message
                    Toast toast = Toast.makeText(ScratchCardGrantActivity.this, "Please wait, sending request...", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            });
            dialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    //Logic to decline the request
                    dialog.cancel();
                }
            });
            AlertDialog alertDialog = dialogBuilder.create();
            alertDialog.show();
        } catch (Exception e) {
            e.getMessage();
        }
    }

    /**
     * Sends one grant of the given card to the user from the intent and reports the outcome with a
     * toast. The card list is not reloaded afterwards.
     */
    private void postGrantUserSCCard(ScratchCard scratchCard) {
        try {
            Retrofit retrofit;
            retrofit = new Retrofit.Builder()
                    .baseUrl(ServerLinkConstants.BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(new BasicAuthClient().getClient(this))
                    .build();

            TretTaleAPI retrofitAPI = retrofit.create(TretTaleAPI.class);

                // The grant body carries the chosen card plus the recipient's trill id, mobile
                // number and, when known, location.
                ScratchCardUserPublish scratchCardUserPublish = new ScratchCardUserPublish();
                scratchCardUserPublish.scratchCard = scratchCard;
                scratchCardUserPublish.trillId = userAnalyticsDetail.trillId;
                scratchCardUserPublish.mobileNo = userAnalyticsDetail.mobileNo;
                // A user without an address is granted without a location.
                scratchCardUserPublish.trillLocation = userAnalyticsDetail.userAddress == null ? null : userAnalyticsDetail.userAddress.location;

                //Take the tret user Id and the tenant list from the Preference Manager
                String tretUserId = preferManagerUser.getKeyUserTretId();//Tret user Id
                //make the tenant ID as Trill by default
                List<String> tenantListKeyUser = preferManagerUser.getKeyUserTenantList();
                // Same tenant rule as refreshView. An empty tenant list throws here, the outer
                // catch prints it and no request is sent, although the wait toast is still shown.
                String tenantId = tenantListKeyUser.get(0);//tenantId
                if (tenantId.isEmpty())
                    tenantId = "Trill";

            Call<ScratchCardAck> addUserScratchCardPublish = retrofitAPI.postUserScratchCardPublish(scratchCardUserPublish,userGroup.shopId,userGroup.retOrgId,tretUserId,tenantId);
            addUserScratchCardPublish.enqueue(new Callback<ScratchCardAck>() {
                @Override
                public void onResponse(Call<ScratchCardAck> call, Response<ScratchCardAck> response) {
                    try {
                        // Any 2xx status counts as granted, and the ack body is not read.
                        if (response.isSuccessful()) {
                            Toast toast = Toast.makeText(ScratchCardGrantActivity.this, "Scratch Card Granted.", Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                        else {
                            Toast toast = Toast.makeText(ScratchCardGrantActivity.this, "Failed to give Scratch Card.", Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                    } catch (Exception e) {
                        e.getMessage();
                    }
                }

                @Override
                public void onFailure(Call<ScratchCardAck> call, Throwable t) {
                    try {
                        Log.i(TAG, "" + t.getMessage());
                        // A network failure on the grant only logs and shows a toast. No retry is
                        // offered.
                        Toast.makeText(ScratchCardGrantActivity.this, "Failed to reach the server !!", Toast.LENGTH_SHORT).show();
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
     * Implemented by onGrantSCItemClickListener and passed to the list adapter as its click
     * callback.
     */
    public interface OnGrantSCItemClickListener{
        void onItemClick(ScratchCard scratchCard);
    }

}
