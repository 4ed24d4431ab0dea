/*
 * Asks the server to calculate route demand from a given input and lists the results; tapping one
 * opens a detail screen. onCreate reads the shop authorization and the CalculateRouteDemand input
 * from the launching intent. Only when both are present does it wire the views in init and call
 * postCalculateRouteDemand. That call shows a progress bar while the request runs and passes a
 * successful reply to updateView. On an unsuccessful reply or a failed request it reveals a
 * message with a reload button, and the button repeats the request.
 */
package com.tt.tr.tret.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tt.tr.tret.R;
import com.tt.tr.tret.adapters.RouteDemandAdapter;
import com.tt.tr.tret.constants.ServerLinkConstants;
import com.tt.tr.tret.helper.BasicAuthClient;
import com.tt.tr.tret.helper.preferenceManager.PreferManagerUser;
import com.tt.tr.tret.model.demand.CalculateRouteDemand;
import com.tt.tr.tret.model.demand.RouteDemand;
import com.tt.tr.tret.model.demand.RouteDemandList;
import com.tt.tr.tret.model.shop.UserAuthZShop;
import com.tt.tr.tret.service.TretTaleAPI;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RouteDemandActivity extends AppCompatActivity {
    private RouteDemandAdapter routeDemandAdapter;

    private RecyclerView routeDemandListRecycleview;
    private ProgressBar routeDemandLoad;
    private AppCompatTextView callResultRouteDemand;
    private AppCompatButton reloadRouteDemand;

    private String TAG = RouteDemandActivity.class.getSimpleName();

    private UserAuthZShop userAuthZShop = null;
    /**
     * The request body for the calculate call. It is set once in onCreate and reused by every
     * reload.
     */
    private CalculateRouteDemand calculateRouteDemand = null;
    /**
     * Created up front so the adapter has a list before any reply arrives. Replies are appended
     * into its inner routeDemandList.
     */
    private RouteDemandList routeDemandList = new RouteDemandList();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try{
            setContentView(R.layout.activity_route_demand);

            getSupportActionBar().setTitle("Select Demand to View Detail");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);

            Intent intent = getIntent();

            // If either extra is missing, init and the request are both skipped, so the views are
            // never looked up and the reload button gets no listener.
            if(intent != null &&
                    intent.getSerializableExtra("userAuthZShop") != null){
                userAuthZShop = (UserAuthZShop) intent.getSerializableExtra("userAuthZShop");

                if(intent.getSerializableExtra("calculateRouteDemand") != null){
                    calculateRouteDemand = (CalculateRouteDemand) intent.getSerializableExtra("calculateRouteDemand");
                    // init must run first, because postCalculateRouteDemand and its callbacks use
                    // the progress bar, message and reload views that init looks up.
                    init();
                    postCalculateRouteDemand();
                }
            }

        }catch (Exception e){ e.getMessage(); }
    }

    private void init(){
        try{

            callResultRouteDemand = findViewById(R.id.callResultRouteDemand);
            reloadRouteDemand = findViewById(R.id.reloadRouteDemand);
            routeDemandLoad = findViewById(R.id.routeDemandLoad);
            routeDemandListRecycleview = findViewById(R.id.routeDemandListRecycler);

            // Reload hides the message and the button before retrying, and the request path shows
            // them again if it fails.
            reloadRouteDemand.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try{
                        showhideTextReload(View.GONE);
                        postCalculateRouteDemand();
                    }catch (Exception e){ e.getMessage(); }
                }
            });

            routeDemandListRecycleview.setHasFixedSize(true);
            routeDemandListRecycleview.setItemAnimator(new DefaultItemAnimator());

            // The adapter gets the routeDemandList field. updateView later adds to that object's
            // inner list and calls notifyDataSetChanged.
            routeDemandAdapter = new RouteDemandAdapter(this, routeDemandList);

            routeDemandListRecycleview.setAdapter(routeDemandAdapter);

            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);

            routeDemandListRecycleview.setLayoutManager(linearLayoutManager);

        }catch (Exception e){ e.getMessage(); }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try{
            // supportFinishAfterTransition closes the screen and runs any shared-element exit
            // transition first. The method then still returns the superclass result instead of
            // true.
            if (item.getItemId() == android.R.id.home) {
                this.supportFinishAfterTransition();
            }
        } catch (Exception e){
            e.printStackTrace();
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Starts one asynchronous request. It needs init to have run, because the first thing it does
     * is show the progress bar.
     */
    public void postCalculateRouteDemand() {
        try{
            showRouteDemandLoad();

            Log.i(TAG, "calling postCalculateRouteDemand");

            TretTaleAPI apiService = new Retrofit
                    .Builder()
                    .baseUrl(ServerLinkConstants.BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .client((new BasicAuthClient().getClient(RouteDemandActivity.this)))
                    .build()
                    .create(TretTaleAPI.class);

            // The user's id from preferences is sent with the request, alongside the stored
            // calculation input.
            String userTretId = (new PreferManagerUser(RouteDemandActivity.this)).getKeyUserTretId();

            // Without a calculation input no request is sent, and a centred toast says so.
            if(calculateRouteDemand == null){
                Toast toast = Toast.makeText(RouteDemandActivity.this, "Unable to call Calculate route!!", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0,0);
                toast.show();
                return;
            }

            apiService.postCalculateRouteDemand(
                    userTretId, calculateRouteDemand
            ).enqueue(new Callback<RouteDemandList>() {

                @Override
                public void onResponse(Call<RouteDemandList> call, Response<RouteDemandList> response) {
                    try{
                        hideRouteDemandLoad();

                        // A successful HTTP status passes the body to updateView. Any other status
                        // reveals the reload controls without a toast, while a network failure
                        // below shows one as well.
                        if (response.isSuccessful()) {
                            try{
                                updateView(response.body());
                            }
                            catch (Exception ex_data){ ex_data.printStackTrace(); }
                        }
                        else {
                            try{
                                showhideTextReload(View.VISIBLE);
                                Log.i(TAG, "Response unsuccessful");
                            }
                            catch (Exception ex_data){ ex_data.printStackTrace(); }
                        }
                    }catch (Exception ex){ ex.getMessage(); }
                }

                @Override
                public void onFailure(Call<RouteDemandList> call, Throwable t) {
                    // Runs for network errors or a reply that cannot be read. It clears the
                    // progress bar, offers reload and shows a toast.
                    try{
                        Log.i(TAG, "" + t.getMessage());
                        hideRouteDemandLoad();
                        showhideTextReload(View.VISIBLE);
                        Toast.makeText(RouteDemandActivity.this, "Failed to reach the server !!", Toast.LENGTH_SHORT).show();
                    }
                    catch (Exception ex_data){ ex_data.printStackTrace(); }
                }
            });

        }catch(Exception e){ e.printStackTrace();}
    }

    private void updateView(RouteDemandList fetchedRouteDemandList){
        try{
            // Adds the fetched entries after any already listed instead of replacing them. A null
            // body throws here, and the catch then reveals the reload controls.
            routeDemandList.routeDemandList.addAll(fetchedRouteDemandList.routeDemandList);
            routeDemandAdapter.notifyDataSetChanged();
            //Add item click listener
            RouteDemandAdapter.OnItemClickListener onItemClickListener = (routeDemand) -> {
                // Each tap opens the detail screen and passes the tapped RouteDemand under the
                // "routeDemand" extra key.
                Intent intent = new Intent(RouteDemandActivity.this, RouteDemandDetailActivity.class);
                intent.putExtra("routeDemand", routeDemand);
                startActivity(intent);
            };
            routeDemandAdapter.setOnItemClickListener(onItemClickListener);
        }catch (Exception e){ e.getMessage(); showhideTextReload(View.VISIBLE); }
    }

    private void showRouteDemandLoad(){
        routeDemandLoad.setVisibility(View.VISIBLE);
    }

    private void hideRouteDemandLoad(){
        routeDemandLoad.setVisibility(View.GONE);
    }

    /**
     * Shows or hides the result message and the reload button together. viewStat is a View
     * visibility constant, here either VISIBLE or GONE.
     */
    private void showhideTextReload(int viewStat){
        callResultRouteDemand.setVisibility(viewStat);
        reloadRouteDemand.setVisibility(viewStat);
    }
}
