/*
 * Lets the user drag a list of shop categories or shop items into a new order and saves that order
 * to the server. onCreate takes the shop authorization, a type tag and the list itself from the
 * launching intent. From then on, objectsType decides everywhere whether shopSKUCatList or
 * shopSKUItemList is in use. Drags swap entries in the held list. The update button calls
 * prepareUpdateList, which numbers the list in its current order and hands it to updateListSeq for
 * a single POST. On success the activity finishes with RESULT_OK.
 */
package com.tt.tr.tret.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDialog;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tt.tr.tret.R;
import com.tt.tr.tret.adapters.ReorderingListAdapter;
import com.tt.tr.tret.constants.ServerLinkConstants;
import com.tt.tr.tret.helper.BasicAuthClient;
import com.tt.tr.tret.model.inventory.SKUAck;
import com.tt.tr.tret.model.inventory.ShopSKUCat;
import com.tt.tr.tret.model.inventory.ShopSKUCatList;
import com.tt.tr.tret.model.inventory.ShopSKUItem;
import com.tt.tr.tret.model.inventory.ShopSKUItemList;
import com.tt.tr.tret.model.shop.UserAuthZShop;
import com.tt.tr.tret.service.TretTaleAPI;
import com.tt.tr.tret.views.ProgressUtil;

import java.util.Collections;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ReorderingListActivity extends AppCompatActivity {
    private static final String TAG = ReorderingListActivity.class.getSimpleName();
    private RecyclerView reorderListRecycler = null;
    private ReorderingListAdapter reorderingListAdapter;
    private RelativeLayout updateButton;

    private AppCompatDialog progressDialog = null;

    /**
     * Only the list that matches objectsType is filled; the other stays null, and both stay null
     * for an unknown type.
     */
    private ShopSKUCatList shopSKUCatList = null;
    private ShopSKUItemList shopSKUItemList = null;

    /**
     * The type tag from the intent, compared case-insensitively with the two constants below. Code
     * from the adapter setup onward runs only after a list was loaded, and loading one requires a
     * non-null type.
     */
    private String objectsType = null;
    /**
     * These two constants are the only values of objectsType that the code acts on.
     */
    private final String SKU_LIST_DATA = "shopSKUItemList";
    private final String CATEGORY_DATA = "shopSKUCatList";

    private UserAuthZShop userAuthZShop = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {

            setContentView(R.layout.activity_reordering_list);

            Intent intent = getIntent();

            if(intent.getSerializableExtra("userAuthZShop") != null){
                userAuthZShop = (UserAuthZShop) intent.getSerializableExtra("userAuthZShop");
            }

            // Without the type extra this block is skipped, and the null-list check below reports
            // invalid data. With a type but no objects, or a type that reads back null, onCreate
            // returns before the action bar and the list are set up.
            if (intent.getSerializableExtra("objectsType") != null) {
                objectsType = intent.getStringExtra("objectsType");
                if (intent.getSerializableExtra("objects") != null) {
                    if(objectsType != null) {
                        // A type that matches neither constant leaves both lists null, and the
                        // check below then rejects it.
                        if (objectsType.equalsIgnoreCase(CATEGORY_DATA)) {
                            shopSKUCatList = (ShopSKUCatList) intent.getSerializableExtra("objects");
                        } else if (objectsType.equalsIgnoreCase(SKU_LIST_DATA)) {
                            shopSKUItemList = (ShopSKUItemList) intent.getSerializableExtra("objects");
                        }
                    }
                    else {
                        return;
                    }
                }
                else{
                    return;
                }
            }

            getSupportActionBar().setTitle("Update Sequence");
            getSupportActionBar().setSubtitle("Hold item to Drag");

            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);


            // Both the shop authorization and one list are required, because the save request
            // sends the shop's shopId and retOrgId.
            if(userAuthZShop == null ||
                    (shopSKUCatList == null && shopSKUItemList == null)){
                Toast toast = Toast.makeText(this, "Invalid Data", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0,0);
                toast.show();
                return;
            }

            reorderListRecycler = findViewById(R.id.reorderListRecyclerView);

            reorderListRecycler.setHasFixedSize(true);
            reorderListRecycler.setItemAnimator(new DefaultItemAnimator());

            // The adapter gets the inner list of whichever wrapper was loaded, while the save
            // later sends the wrapper itself.
            if (objectsType.equalsIgnoreCase(CATEGORY_DATA)) {
                reorderingListAdapter = new ReorderingListAdapter(this, shopSKUCatList.shopSKUCatList);
            } else if (objectsType.equalsIgnoreCase(SKU_LIST_DATA)) {
                reorderingListAdapter = new ReorderingListAdapter(this, shopSKUItemList.itemList);
            }

            reorderListRecycler.setAdapter(reorderingListAdapter);

            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);

            reorderListRecycler.setLayoutManager(linearLayoutManager);

            // Dragging is allowed in all four directions. The zero second argument turns swiping
            // off, so onSwiped has nothing to handle.
            ItemTouchHelper.SimpleCallback simpleCallback = new ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.START | ItemTouchHelper.END, 0) {
                @Override
                public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {

                    // ItemTouchHelper calls onMove each time the dragged row crosses another row,
                    // so swapping the two positions moves the item one place at a time. For
                    // example, dragging row 0 down past rows 1 and 2 swaps (0,1) and then (1,2),
                    // which puts it at index 2.
                    int from = viewHolder.getAdapterPosition();
                    int to = target.getAdapterPosition();

                    if (objectsType.equalsIgnoreCase(CATEGORY_DATA)) {
                        // The swap changes the activity's own list, and that is the order
                        // prepareUpdateList later numbers and sends.
                        Collections.swap(shopSKUCatList.shopSKUCatList, from, to);
                        recyclerView.getAdapter().notifyItemMoved(from, to);
                    } else if (objectsType.equalsIgnoreCase(SKU_LIST_DATA)) {
                        Collections.swap(shopSKUItemList.itemList, from, to);
                        recyclerView.getAdapter().notifyItemMoved(from, to);
                    }


                    return false;
                }

                @Override
                public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {

                }
            };

            ItemTouchHelper itemTouchHelper = new ItemTouchHelper(simpleCallback);
            itemTouchHelper.attachToRecyclerView(reorderListRecycler);

            updateButton = findViewById(R.id.update_list_order);

            updateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    prepareUpdateList();
                }
            });

        }catch (Exception e){ e.printStackTrace(); }
    }

    /**
     * Numbers the current list in its on-screen order and starts the save. The loading dialog
     * opens before the request and is closed by updateListSeq's callbacks, or directly in the
     * unknown-type branch.
     */
    private void prepareUpdateList(){
        try{
            if(objectsType != null){
                showLoading();
                if (objectsType.equalsIgnoreCase(CATEGORY_DATA)) {

                    int i = 0;

                    // i is incremented inside get(i++) before seqNo is set, so numbering starts at
                    // 1: a dragged list of three gets "1", "2" and "3" in its new order. An empty
                    // list gets no numbering but is still sent.
                    for(;i<shopSKUCatList.shopSKUCatList.size();){
                        ShopSKUCat category = shopSKUCatList.shopSKUCatList.get(i++);
                        category.seqNo = String.valueOf(i);
                    }

                    // Exactly one argument is non-null, and updateListSeq uses that to choose the
                    // endpoint.
                    updateListSeq((shopSKUCatList), null);
                }

                else if (objectsType.equalsIgnoreCase(SKU_LIST_DATA)) {
                    int i = 0;
                    for(;i<shopSKUItemList.itemList.size();){
                        ShopSKUItem item = shopSKUItemList.itemList.get(i++);
                        item.seqNo = String.valueOf(i);
                    }
                    updateListSeq(null, shopSKUItemList);
                }
                else{
                    hideLoading();
                    Toast.makeText(this, "Unknown Data Type", Toast.LENGTH_SHORT).show();
                }
            }
            else {
                // No dialog was opened on this path, so there is nothing to hide.
                Toast.makeText(this, "Invalid Data Type", Toast.LENGTH_SHORT).show();
            }
        }catch (Exception e){ e.printStackTrace(); }
    }

    /**
     * Builds a fresh Retrofit client on each call, using Gson for the bodies and the HTTP client
     * from BasicAuthClient. It then posts the numbered list together with the shop's shopId and
     * retOrgId.
     */
    private void updateListSeq(ShopSKUCatList shopSKUCatList, ShopSKUItemList shopSKUItemList){
        try{
            TretTaleAPI apiService = new Retrofit.Builder()
                    .baseUrl(ServerLinkConstants.BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .client((new BasicAuthClient().getClient(this)))
                    .build()
                    .create(TretTaleAPI.class);

            Call<SKUAck> call;

            // If both lists are passed, the category list wins. If neither is passed, the method
            // ends with a toast and no request is made.
            if(shopSKUCatList != null){
                call = apiService.postUpdateCatSeqAll(userAuthZShop.shopId, userAuthZShop.retOrgId, shopSKUCatList);
            }
            else if(shopSKUItemList != null){
                call = apiService.postUpdateSkuSeqAll( userAuthZShop.shopId, userAuthZShop.retOrgId, shopSKUItemList);
            }
            else {
                hideLoading();
                Toast.makeText(this, "Failed : Invalid Call", Toast.LENGTH_SHORT).show();
                return;
            }

            // The request runs asynchronously. Both callbacks close the loading dialog before they
            // handle the outcome.
            call.enqueue(new Callback<SKUAck>() {
                @Override
                public void onResponse(@NonNull Call<SKUAck> call, @NonNull Response<SKUAck> response) {
                    try{
                        hideLoading();

                        // On success the msg field of the acknowledgement is shown, RESULT_OK is
                        // set for the launching screen, and this screen closes.
                        if (response.isSuccessful()) {
                            Toast.makeText(ReorderingListActivity.this, "" + response.body().msg, Toast.LENGTH_SHORT).show();
                            setResult(Activity.RESULT_OK);
                            finish();
                        }
                        else {
                            // An HTTP error only logs the status code and keeps the screen open
                            // with the reordered list, so the user can press update again.
                            Log.i(TAG, "" + response.code());
                            Toast.makeText(ReorderingListActivity.this, "server update failed", Toast.LENGTH_SHORT).show();
                        }
                    }catch (Exception e){ e.getMessage(); }
                }

                @Override
                public void onFailure(Call<SKUAck> call, Throwable t) {
                    try{
                        hideLoading();
                        Toast.makeText(ReorderingListActivity.this, "Failed to connect", Toast.LENGTH_SHORT).show();
                    }catch (Exception e){ e.getMessage(); }
                }
            });
        }catch (Exception e){ e.printStackTrace(); }
    }

    /**
     * Closes any dialog still showing before opening a new one, so repeated taps leave a single
     * dialog visible, and that dialog is the one held in progressDialog.
     */
    private void showLoading(){
        hideLoading();
        progressDialog = ProgressUtil.showLoadingDialog(this);
    }

    private void hideLoading(){
        // Does nothing when no dialog has been created or the current one is already closed.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.cancel();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Leaving through the up arrow sets no result, so the caller receives the default
        // RESULT_CANCELED and the new order is not saved.
        if (item.getItemId() == android.R.id.home) {
            ReorderingListActivity.this.finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
