/*
 * Fetches one order from the server and shows its header and item rows. onCreate reads the order
 * id and request path from the intent extras, binds the views, gives the adapter the item list
 * held by the orderDetails field, then calls getOrderDetailList. That method builds a Retrofit
 * client with basic auth and queues the request. The callback copies the response into the same
 * orderDetails object, so the adapter sees the new rows after notifyDataSetChanged. Helper methods
 * switch the progress bar, the empty label and the retry controls, and pressing retry repeats the
 * request with the same path.
 */
package com.tt.tr.tret.ui.activities;

import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.GsonBuilder;
import com.tt.tr.tret.R;
import com.tt.tr.tret.adapters.B2BOrderDetailAdapter;
import com.tt.tr.tret.constants.ServerLinkConstants;
import com.tt.tr.tret.helper.BasicAuthClient;
import com.tt.tr.tret.helper.preferenceManager.PreferManagerUser;
import com.tt.tr.tret.model.supplier.order.OrderDetails;
import com.tt.tr.tret.service.TretTaleAPI;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class B2BOrderDetailActivity extends AppCompatActivity {
    private final static String TAG=B2BOrderDetailActivity.class.getSimpleName();
    private RecyclerView recyclerOrderDetail;
    private String orderId, shopId, shopOrgId, ordState;
    private ProgressBar orderDetailLoad;
    private TextView orderDetailOrderId, orderDetailApproxPrice;
    private B2BOrderDetailAdapter orderDetailAdapter;
    /**
     * Created with the activity so that shopSKUItemList exists before the adapter is built in
     * onCreate; the callback fills this same instance and appends to its list instead of assigning
     * a new object.
     */
    private OrderDetails orderDetails=new OrderDetails();
    private RelativeLayout topLayout;
    /**
     * Passed unchanged to getB2BPreOrderDetailListByPath, both on the first load and on every
     * retry.
     */
    private String path;

    TextView callResultOrderDetail;
    Button reloadOrderDetail;
    TextView orderDetailLabel;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // One try wraps the whole setup, so if any step throws (for example a null action bar) the
        // later views stay unbound and no request is sent; the exception is only printed.
        try {
            setContentView(R.layout.activity_b2b_order_detail);
            // Without extras, orderId, path and the other fields stay null, and the request is
            // still sent with those null values.
            if (getIntent().getExtras()!=null){
                orderId=getIntent().getExtras().getString("orderId");
                shopId=getIntent().getExtras().getString("shopId");
                shopOrgId=getIntent().getExtras().getString("shopOrgId");
                ordState=getIntent().getExtras().getString("ordState");
                path=getIntent().getExtras().getString("path");
            }
            getSupportActionBar().setTitle("Order Details");
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            orderDetailLoad=findViewById(R.id.orderDetailLoad);
            orderDetailLabel=findViewById(R.id.orderDetailLabel);
            callResultOrderDetail=findViewById(R.id.callResultOrderDetail);
            reloadOrderDetail=findViewById(R.id.reloadOrderDetail);
            reloadOrderDetail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The message and retry button are hidden before the request goes out; the
                    // callback shows them again only if this attempt fails while no items are
                    // loaded.
                    showhideTextReload(View.GONE);
                    getOrderDetailList(path);
                }
            });
            orderDetailOrderId=findViewById(R.id.orderDetailOrderId);
            orderDetailApproxPrice=findViewById(R.id.orderDetailApproxPrice);
            topLayout=findViewById(R.id.topLayout);
            recyclerOrderDetail=findViewById(R.id.order_detail_recycler_view);
            recyclerOrderDetail.setHasFixedSize(true);
            recyclerOrderDetail.setItemAnimator(new DefaultItemAnimator());
            // The list is still empty here, so rows appear only after the callback appends to it
            // and notifies the adapter.
            orderDetailAdapter = new B2BOrderDetailAdapter(this,orderDetails.shopSKUItemList);
            recyclerOrderDetail.setAdapter(orderDetailAdapter);
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
            recyclerOrderDetail.setLayoutManager(mLayoutManager);
            // The first load runs last, after every view that the callbacks touch has been bound.
            getOrderDetailList(path);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            if (item.getItemId() == android.R.id.home) {
                finish();
                return true;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The parameter shadows the path field; both callers pass that field.
     */
    public void getOrderDetailList(String path){
        try {
            // Hides any empty label left by an earlier load, so it is not shown while the new
            // request is running.
            showhideLabel(View.GONE);
            showOrderDetailLoad();
            // client with basic auth
            TretTaleAPI service = new Retrofit.Builder()
                    .baseUrl(ServerLinkConstants.BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(new BasicAuthClient().getClient(this))
                    .build().create(TretTaleAPI.class);

            // The user id is read from stored preferences on each call and sent with the order id.
            String tretUserId=new PreferManagerUser(this).getKeyUserTretId();
            Log.i(TAG, "Path : "+path+", OrderId : "+orderId+", tretUserId : " + tretUserId);
            // enqueue runs the call in the background, and Retrofit on Android delivers the
            // callbacks on the main thread, so they can change views directly.
            service.getB2BPreOrderDetailListByPath(path, orderId, tretUserId).enqueue(new Callback<OrderDetails>() {
                @Override
                public void onResponse(Call<OrderDetails> call, Response<OrderDetails> response) {
                    // The progress bar is hidden for both successful and error HTTP responses
                    // before the branch is chosen.
                    hideOrderDetailLoad();
                    if (response.isSuccessful()) {
                        try {
                            Log.i(TAG, "" + new GsonBuilder().setPrettyPrinting().create().toJson(response.body()));
                            // If the body is null, this line throws and the catch below prints it,
                            // so the header stays hidden and the list stays empty.
                            orderDetails.orderId = response.body().orderId;
                            orderDetails.shopOrgId = response.body().shopOrgId;
                            orderDetails.orderNo = response.body().orderNo;
                            orderDetails.orderTS = response.body().orderTS;
                            orderDetails.ordStatus = response.body().ordStatus;
                            orderDetails.shopId = response.body().shopId;
                            orderDetails.shopMessage = response.body().shopMessage;
                            orderDetails.shopName = response.body().shopName;
                            orderDetails.totalApproxiPrice = response.body().totalApproxiPrice;
                            orderDetails.tretUserId = response.body().tretUserId;
                            orderDetails.ordState=response.body().ordState;
                            // Items are appended to the list the adapter already holds; replacing
                            // the list object would leave the adapter reading the old one.
                            orderDetails.shopSKUItemList.itemList.addAll(response.body().shopSKUItemList.itemList);
                            orderDetailAdapter.notifyDataSetChanged();
                            topLayout.setVisibility(View.VISIBLE);
                            getSupportActionBar().setTitle(orderDetails.shopName);
                            getSupportActionBar().setSubtitle("Order No : " + orderDetails.orderNo);
                            orderDetailOrderId.setText("Order No : " + orderDetails.orderNo);
                            // The price follows the currency string resource, so a
                            // totalApproxiPrice of 250 reads "Amount " + symbol + "250".
                            orderDetailApproxPrice.setText("Amount "+ getResources().getString(R.string.Rs)+ orderDetails.totalApproxiPrice);
                            // The empty label is shown only for a successful response with no
                            // items; the header and title are still filled in.
                            if (orderDetails.shopSKUItemList.itemList.size()==0){
                                showhideLabel(View.VISIBLE);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            // On an HTTP error, retry is offered only if nothing is displayed yet;
                            // otherwise the rows already shown stay and the error is only logged.
                            if (orderDetails.shopSKUItemList.itemList.size()==0) {
                                showhideTextReload(View.VISIBLE);
                            }
                            Log.i(TAG, "Order Details response fail"+response.errorBody());
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }
                @Override
                public void onFailure(Call<OrderDetails> call, Throwable t) {
                    try {
                        Log.i(TAG, t.getMessage() + "");
                        hideOrderDetailLoad();
                        // A network failure follows the same rule as an HTTP error, and the toast
                        // is shown either way.
                        if (orderDetails.shopSKUItemList.itemList.size() == 0) {
                            showhideTextReload(View.VISIBLE);
                        }
                        Toast.makeText(B2BOrderDetailActivity.this, "Failed to reach the server !!", Toast.LENGTH_SHORT).show();
                    }catch (Exception e1){
                        e1.printStackTrace();
                    }
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    void showOrderDetailLoad() {
        orderDetailLoad.setVisibility(View.VISIBLE);
    }
    void hideOrderDetailLoad() {
        orderDetailLoad.setVisibility(View.GONE);
    }

    /**
     * The message and its retry button always change visibility together.
     */
    private void showhideTextReload(int visibility){
        callResultOrderDetail.setVisibility(visibility);
        reloadOrderDetail.setVisibility(visibility);
    }
    private void showhideLabel(int visibility){
        orderDetailLabel.setVisibility(visibility);
    }
    }
