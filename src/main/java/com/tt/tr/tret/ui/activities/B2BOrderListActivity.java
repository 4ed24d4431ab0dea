/*
 * Lists the user's orders, which come from two kinds of request that share one list. onCreate
 * binds the views, builds the adapter from the orderSummaryList object and requests the "current"
 * orders. A successful "current" response tags each order "current", appends the orders and then
 * appends a null entry. A "history" response first removes the last entry, then appends its orders
 * tagged "history". The list is changed in place and the adapter is notified, and the empty label
 * or retry controls depend on what the list holds after each call.
 */
package com.tt.tr.tret.ui.activities;

import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.GsonBuilder;
import com.tt.tr.tret.R;
import com.tt.tr.tret.adapters.B2BOrderListAdapter;
import com.tt.tr.tret.constants.ServerLinkConstants;
import com.tt.tr.tret.helper.BasicAuthClient;
import com.tt.tr.tret.helper.preferenceManager.PreferManagerUser;
import com.tt.tr.tret.model.supplier.order.OrderSummary;
import com.tt.tr.tret.model.supplier.order.OrderSummaryList;
import com.tt.tr.tret.service.TretTaleAPI;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class B2BOrderListActivity extends AppCompatActivity {
    private final static String TAG= B2BOrderListActivity.class.getSimpleName();
    private RecyclerView recyclerOrderList;
    private B2BOrderListAdapter b2BOrderListAdapter;
    private ProgressBar orderListLoad;
    TextView callResultOrderList;
    Button reloadOrderList;
    TextView orderLabel;
    /**
     * Every load changes this object's orderSummaryList in place, never replacing it, so the
     * adapter built from it in onCreate sees the changes after notifyDataSetChanged.
     */
    private OrderSummaryList orderSummaryList=new OrderSummaryList();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_b2b_order_list);
            getSupportActionBar().setTitle("My Orders");
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            orderLabel=findViewById(R.id.orderLabel);
            callResultOrderList=findViewById(R.id.callResultOrderList);
            reloadOrderList=findViewById(R.id.reloadOrderList);
            reloadOrderList.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showhideTextReload(View.GONE);
                    // Retry always asks for the "current" orders again.
                    getB2BPreBookingList("current");
                }
            });
            orderListLoad = findViewById(R.id.orderListLoad);
            recyclerOrderList = this.findViewById(R.id.orderSummaryListRecycler);
            recyclerOrderList.setHasFixedSize(true);
            recyclerOrderList.setItemAnimator(new DefaultItemAnimator());
            b2BOrderListAdapter = new B2BOrderListAdapter(this, orderSummaryList);
            recyclerOrderList.setAdapter(b2BOrderListAdapter);
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
            recyclerOrderList.setLayoutManager(mLayoutManager);
            // The first request is sent only after the adapter and all the views the callbacks use
            // are set up.
            getB2BPreBookingList("current");
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home)
        {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * path is final because the anonymous callback reads it to choose between the "current" and
     * "history" handling.
     */
    public  void getB2BPreBookingList(final String path){
        try {
            showhideLabel(View.GONE);
            showOrderListLoad();
            TretTaleAPI service = new Retrofit.Builder()
                    .baseUrl(ServerLinkConstants.BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(new BasicAuthClient().getClient(this))
                    .build().create(TretTaleAPI.class);
            String tretUserId=new PreferManagerUser(B2BOrderListActivity.this).getKeyUserTretId();
            Log.i(TAG,"TrillID :"+tretUserId + " Path "+path);
            service.getB2BPreOrderSummaryListByPath(path, tretUserId).enqueue(new Callback<OrderSummaryList>() {
                @Override
                public void onResponse(Call<OrderSummaryList> call, Response<OrderSummaryList> response) {
                    hideOrderListLoad();
                    if (response.isSuccessful()) {
                        Log.i(TAG, new GsonBuilder().setPrettyPrinting().create().toJson(response.body()));
                        // A "history" response expects the list to end with the null entry left by
                        // an earlier "current" success, and it removes that entry before adding
                        // history orders.
                        if (path.equals("history")){
                            //removing the null from the arraylist
                            orderSummaryList.orderSummaryList.remove(orderSummaryList.orderSummaryList.size()-1);
                        }
                        Log.i(TAG, new GsonBuilder().setPrettyPrinting().create().toJson(response.body()));
                        // Worked example: a "current" response with 3 orders gives [c1, c2, c3,
                        // null]; a later "history" response with 2 orders removes the null, giving
                        // [c1, c2, c3, h1, h2].
                        orderSummaryList.orderSummaryList.addAll(path.equals("current") ?
                                setOrderStatus(response.body().orderSummaryList, "current") : setOrderStatus(response.body().orderSummaryList, "history"));
                        if (path.equals("current")) {
                            orderSummaryList.orderSummaryList.add(null);
                        }
                        b2BOrderListAdapter.notifyDataSetChanged();
                        // Size 0 can happen after a "history" load that removed the null and got
                        // no orders; a "current" load with no orders leaves just [null], which the
                        // next check also treats as empty.
                        if (orderSummaryList.orderSummaryList.size()==0) {
                            showhideLabel(View.VISIBLE);
                        }else {
                            if (orderSummaryList.orderSummaryList.size()==1 && orderSummaryList.orderSummaryList.get(0)==null){
                                showhideLabel(View.VISIBLE);
                            }
                        }
                    } else {
                        // Retry is offered only when the list is completely empty; after any
                        // "current" success the list still holds the null entry, so an error then
                        // is only logged.
                        if (orderSummaryList.orderSummaryList.size()==0){
                            showhideTextReload(View.VISIBLE);
                        }
                        Log.i(TAG, "Unable to get the response");
                    }
                }
                @Override
                public void onFailure(Call<OrderSummaryList> call, Throwable t) {
                    try {
                        Log.i(TAG, t.getMessage() + "");
                        hideOrderListLoad();
                        if (orderSummaryList.orderSummaryList.size() == 0) {
                            showhideTextReload(View.VISIBLE);
                        }
                        Toast.makeText(B2BOrderListActivity.this, "Failed to reach the server !!", Toast.LENGTH_SHORT).show();
                    }catch (Exception e1){
                        e1.printStackTrace();
                    }
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Sets the group tag on each element in place and returns the same list, so every entry
     * records which request it came from.
     */
    private ArrayList<OrderSummary> setOrderStatus(ArrayList<OrderSummary> orderSummaryList, String orderClientStatusType){
        for (OrderSummary orderSummary: orderSummaryList){
            orderSummary.orderClientStatusType=orderClientStatusType;
        }
        return orderSummaryList;
    }
    void showOrderListLoad() {
        orderListLoad.setVisibility(View.VISIBLE);
    }
    void hideOrderListLoad() {
        orderListLoad.setVisibility(View.GONE);
    }


    /**
     * The message and its retry button always change visibility together.
     */
    private void showhideTextReload(int visibility){
        callResultOrderList.setVisibility(visibility);
        reloadOrderList.setVisibility(visibility);
    }
    private void showhideLabel(int i) {
        orderLabel.setVisibility(i);
    }
}
