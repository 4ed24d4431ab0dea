/*
 * Lets a user view and change which shop accesses a staff member holds. It reads the shop
 * authorization and staff records from the launching Intent, fetches the staff member's access
 * list from the server and shows it in a RecyclerView through StaffAccessAdapter. On submit it
 * sends the adapter's edited list back. The activity's staffAccessList object is handed to the
 * adapter at creation, and the fetch callback later fills it in place, so both work on the same
 * data. Both server calls dereference userAuthZShop and staff, and onCreate starts the fetch only
 * when both are present. A menu checkbox toggles select-all through the adapter, while a progress
 * bar, an empty label and a reload prompt report request state.
 */
package com.tt.tr.tret.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tt.tr.tret.R;
import com.tt.tr.tret.adapters.StaffAccessAdapter;
import com.tt.tr.tret.constants.ServerLinkConstants;
import com.tt.tr.tret.helper.BasicAuthClient;
import com.tt.tr.tret.helper.preferenceManager.PreferManagerUser;
import com.tt.tr.tret.model.shop.UserAuthZShop;
import com.tt.tr.tret.model.staff.Staff;
import com.tt.tr.tret.model.staff.StaffAccessList;
import com.tt.tr.tret.model.staff.StaffAck;
import com.tt.tr.tret.model.staff.StaffUpdateAccess;
import com.tt.tr.tret.service.TretTaleAPI;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class StaffAccessActivity extends AppCompatActivity {

    private static final String TAG = StaffAccessActivity.class.getSimpleName();


    /**
     * Passed to the adapter at creation. The fetch callback adds results into its inner list and
     * then notifies the adapter, instead of assigning a new list object to this field.
     */
    private StaffAccessList staffAccessList = new StaffAccessList();
    private StaffAccessAdapter staffAccessListAdapter;

    private TextView callResultStaffAccessList,staffAccessLabel;
    private Button reloadStaffAccessList;
    private RecyclerView recyclerStaffAccessList;
    private ProgressBar staffAccessListLoad;
    private RelativeLayout submitButton;

    /**
     * Both stay null unless the launching Intent carries them under "staffObject" and
     * "userAuthZShop". The fetch and update calls read their ids, so both must be set before
     * either call runs.
     */
    private Staff staff = null;
    private UserAuthZShop userAuthZShop = null;
    /**
     * Mirrors the select-all checkbox so the menu text item can flip it. Both the checkbox
     * listener and the text item's handler write it.
     */
    private boolean selectAllChecked=false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_staff_access);
            Intent in = getIntent();
            // Each extra is optional. A missing one leaves its field null, and the check before
            // the first fetch catches that.
            if(in.getSerializableExtra("userAuthZShop")!=null) {
                this.userAuthZShop = (UserAuthZShop) in.getSerializableExtra("userAuthZShop");
            }
            if(in.getSerializableExtra("staffObject")!=null) {
                this.staff = (Staff) in.getSerializableExtra("staffObject");
            }

            getSupportActionBar().setTitle("Add/Update Access");
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            callResultStaffAccessList = findViewById(R.id.callResultStaffAccessList);
            staffAccessLabel = findViewById(R.id.staffAccessLabel);
            reloadStaffAccessList = findViewById(R.id.reloadStaffAccessList);
            reloadStaffAccessList.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Hides the reload prompt before retrying, so it reappears only if this
                    // attempt also ends with an empty list.
                    showhideTextReload(View.GONE);
                    postGetStaffAccessList();
                }
            });
            staffAccessListLoad = findViewById(R.id.staffAccessListLoad);
            recyclerStaffAccessList = findViewById(R.id.staffAccessListRecycler);

            recyclerStaffAccessList.setHasFixedSize(true);
            RecyclerView.ItemAnimator itemAnimator = new DefaultItemAnimator();
            recyclerStaffAccessList.setItemAnimator(itemAnimator);

            // The adapter is created over the still-empty list. Rows appear once the fetch
            // callback fills it and calls notifyDataSetChanged.
            staffAccessListAdapter = new StaffAccessAdapter(this,staffAccessList);
            recyclerStaffAccessList.setAdapter(staffAccessListAdapter);
            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
            recyclerStaffAccessList.setLayoutManager(mLayoutManager);
            // Fetches only when both records are present. Otherwise the user sees a toast and the
            // list stays empty, though the submit button below is still wired.
            if(this.userAuthZShop!=null && this.staff!=null) {
                postGetStaffAccessList();
            }
            else{
                Toast toast = Toast.makeText(this, "Unable to get Shop Access List", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }

            submitButton = findViewById(R.id.staffAccessSubmitButton);
            submitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Checks the adapter's list rather than the activity field, because that list
                    // is what putUpdateStaffAccessList sends. An empty list produces a toast and
                    // no request.
                    if(!staffAccessListAdapter.getStaffAccessList().staffAccessList.isEmpty()) {
                        putUpdateStaffAccessList();
                    }
                    else{
                        Toast toast = Toast.makeText(StaffAccessActivity.this, "No shop access to update.", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                }
            });
        }
        catch(Exception e){
            // A failure anywhere in setup is only printed, so every step after the failing line is
            // skipped and the screen stays partly wired.
            e.printStackTrace();
        }
    }

    /**
     * Wires two menu entries to one shared state: the checkbox action view drives the adapter's
     * select-all, and the text item toggles that checkbox. It returns true, so the menu is shown
     * even if wiring fails inside the try.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        try {
            getMenuInflater().inflate(R.menu.staff_access, menu);
            MenuItem menuSelectAll = menu.findItem(R.id.staff_access_select_all);
            MenuItem staff_access_select_text = menu.findItem(R.id.staff_access_select_text);

            CheckBox checkBox = (CheckBox)menuSelectAll.getActionView();
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Every change reaches the adapter through this listener, whether the user
                    // taps the box directly or the text item sets it.
                    selectAllChecked = isChecked;
                    staffAccessListAdapter.setSelectAllShop(isChecked);
                    if(isChecked){
                        Toast toast = Toast.makeText(StaffAccessActivity.this, "All Shop Selected.", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                    else{
                        Toast toast = Toast.makeText(StaffAccessActivity.this, "All Shop Deselected.", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                }
            });
            staff_access_select_text.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    // setChecked fires the checkbox listener above whenever the state actually
                    // changes, and that listener updates the adapter and selectAllChecked; the
                    // assignment after it repeats the same value. Example: with selectAllChecked
                    // false, a tap checks the box, the adapter selects all and the "All Shop
                    // Selected." toast appears.
                    if(selectAllChecked){
                        checkBox.setChecked(false);
                        selectAllChecked = false;
                    }
                    else {
                        checkBox.setChecked(true);
                        selectAllChecked = true;
                    }
                    return true;
                }
            });
        }
        catch(Exception e){
            e.getMessage();
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's up arrow simply closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true; }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Requests the staff member's current access list for the shop and appends the returned
     * entries into the shared list. It hides the empty label and shows the progress bar first, and
     * each callback path hides the bar again. It requires userAuthZShop and staff to be non-null.
     */
    public void postGetStaffAccessList(){
        try{
            showhideLabel(View.GONE);
            showStaffAccessLoad();
            // Builds a new Retrofit client for each call, with the base URL, Gson conversion and
            // the HTTP client returned by BasicAuthClient.
            TretTaleAPI retrofitAPI = new Retrofit.Builder()
                    .baseUrl(ServerLinkConstants.BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(new BasicAuthClient().getClient(this))
                    .build().create(TretTaleAPI.class);
            PreferManagerUser preferManagerUser = new PreferManagerUser(this);
            // The acting user's id comes from stored preferences and is sent alongside the tenant,
            // shop, organisation and staff ids.
            String userId=preferManagerUser.getKeyUserTretId();

            Call<StaffAccessList> call = retrofitAPI.postGetStaffAccessList(this.userAuthZShop.tenantId, this.userAuthZShop.shopId, this.userAuthZShop.retOrgId,
                    this.staff.staffId, userId, this.staff);

            // On Android, enqueue runs the request in the background and delivers its callbacks on
            // the main thread, which is why the callbacks can update views directly.
            call.enqueue(new Callback<StaffAccessList>() {
                @Override
                public void onResponse(Call<StaffAccessList> call, Response<StaffAccessList> response) {
                    hideStaffAccessLoad();
                    if(response.isSuccessful()){
                        // Appends rather than replaces. The reload prompt is offered only while
                        // the list is empty, so a retry appends into an empty list.
                        staffAccessList.staffAccessList.addAll(response.body().staffAccessList);
                        staffAccessListAdapter.notifyDataSetChanged();
                        // An empty successful result shows the no-access label instead of the
                        // reload prompt.
                        if(staffAccessList.staffAccessList.size()==0){
                            showhideLabel(View.VISIBLE);
                        }
                    }
                    else {
                        // The reload prompt is offered only when nothing is on screen. A failure
                        // after data has loaded keeps the existing rows.
                        if(staffAccessList.staffAccessList.size()==0) {
                            showhideTextReload(View.VISIBLE);
                        }
                        Log.i(TAG,"Unable to get the response");
                    }
                }

                @Override
                public void onFailure(Call<StaffAccessList> call, Throwable t) {
                    try {
                        hideStaffAccessLoad();
                        if(staffAccessList.staffAccessList.size()==0) {
                            showhideTextReload(View.VISIBLE);
                        }
                        Toast toast = Toast.makeText(StaffAccessActivity.this, "Failed to reach the server !!", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }
            });
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Sends the adapter's current list together with the staff record as one StaffUpdateAccess
     * body, and closes the screen on success. On an error response or a network failure the screen
     * stays open, so the user can submit again.
     */
    public void putUpdateStaffAccessList(){
        try {
            showStaffAccessLoad();
            TretTaleAPI retrofitAPI = new Retrofit.Builder()
                    .baseUrl(ServerLinkConstants.BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(new BasicAuthClient().getClient(this))
                    .build().create(TretTaleAPI.class);
            PreferManagerUser preferManagerUser = new PreferManagerUser(this);
            String userId=preferManagerUser.getKeyUserTretId();
            StaffUpdateAccess staffUpdateAccess = new StaffUpdateAccess();
            // Carries whatever selections the adapter holds, including changes made through
            // select-all.
            staffUpdateAccess.staffAccessList = staffAccessListAdapter.getStaffAccessList();
            staffUpdateAccess.staff = this.staff;
            Call<StaffAck> call = retrofitAPI.putUpdateStaffAccessList(this.userAuthZShop.tenantId, this.userAuthZShop.shopId, this.userAuthZShop.retOrgId,
                    this.staff.staffId, userId, staffUpdateAccess);

            call.enqueue(new Callback<StaffAck>() {
                @Override
                public void onResponse(Call<StaffAck> call, Response<StaffAck> response) {
                    try {
                        hideStaffAccessLoad();
                        if (response.isSuccessful()) {
                            // The server's message is shown before the screen closes.
                            // Concatenating with an empty string turns a null msg into the text
                            // "null" rather than throwing.
                            Toast toast = Toast.makeText(StaffAccessActivity.this, "" + response.body().msg, Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            finish();
                        } else {
                            Toast toast = Toast.makeText(StaffAccessActivity.this, "Unable to update Access", Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                    }
                    catch(Exception e){
                        e.getMessage();
                    }

                }

                @Override
                public void onFailure(Call<StaffAck> call, Throwable t) {
                    try {
                        hideStaffAccessLoad();
                        Toast toast = Toast.makeText(StaffAccessActivity.this, "Failed to reach the server !!", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                    catch(Exception e){
                        e.printStackTrace();
                    }
                }
            });
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The same progress bar serves both the fetch and the update request.
     */
    void  showStaffAccessLoad(){
        staffAccessListLoad.setVisibility(View.VISIBLE);
    }
    void hideStaffAccessLoad(){
        staffAccessListLoad.setVisibility(View.GONE);
    }

    /**
     * The result text and the reload button always change visibility together.
     */
    private void showhideTextReload(int visibility){
        callResultStaffAccessList.setVisibility(visibility);
        reloadStaffAccessList.setVisibility(visibility);
    }
    private void showhideLabel(int visibility){
        staffAccessLabel.setVisibility(visibility);
    }
}
