/*
 * onCreate reads the order and the supplier details from the intent, lists the items, and shows
 * their count and summed price. It then adds one radio button per delivery mode and checks the
 * first. Tapping place order copies the checked mode into the ShopNewOrder and posts it with the
 * supplier's ids and the stored user id. The button stays disabled until the server refuses or
 * cannot be reached; on success the button is hidden and the returned order number and amount are
 * shown.
 */
package com.tt.tr.tret.ui.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tt.tr.tret.R;
import com.tt.tr.tret.adapters.B2BOrderDetailAdapter;
import com.tt.tr.tret.constants.ServerLinkConstants;
import com.tt.tr.tret.helper.BasicAuthClient;
import com.tt.tr.tret.helper.preferenceManager.PreferManagerUser;
import com.tt.tr.tret.model.inventory.ShopSKUItem;
import com.tt.tr.tret.model.supplier.order.OrderSummary;
import com.tt.tr.tret.model.supplier.order.ShopNewOrder;
import com.tt.tr.tret.service.TretTaleAPI;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Shows the cart B2BShopSKUActivity hands over (extra "Object", a ShopNewOrder) with its total, lets
 * the user choose one of the supplier's delivery modes and places the order with the supplier,
 * showing the order number and amount the server answers.
 */
public class B2BOrderConfirmActivity extends AppCompatActivity {
    private static final String TAG = B2BOrderConfirmActivity.class.getSimpleName();
    /**
     * The cart received from the intent; postB2BShopNewOrder writes the chosen delivery mode into
     * it before sending it.
     */
    private ShopNewOrder shopNewOrder;
    private String shopId, shopOrgId;
    /**
     * The supplier's delivery mode names, in the order their radio buttons are added.
     */
    private ArrayList<String> deliveryMode;
    private RadioGroup deliveryModes;
    private ProgressBar orderLoad;
    private TextView orderResult;
    private Button placeOrder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_b2b_order_confirm);
        try {
            setSupportActionBar((Toolbar) findViewById(R.id.toolbar_b2b_confirm));
            // The other extras are read together here; "Object" must hold a ShopNewOrder for the
            // item list and total below.
            shopNewOrder = (ShopNewOrder) getIntent().getSerializableExtra("Object");
            shopId = getIntent().getStringExtra("shopId");
            shopOrgId = getIntent().getStringExtra("shopOrgId");
            String shopMsg = getIntent().getStringExtra("shopMsg");
            deliveryMode = getIntent().getStringArrayListExtra("deliveryMode");
            getSupportActionBar().setTitle("Confirm Order");
            getSupportActionBar().setSubtitle("" + getIntent().getStringExtra("shopName"));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            TextView shopMessage = findViewById(R.id.confirmShopMsg);
            // The supplier message view is shown only for a non-empty message; otherwise it keeps
            // the visibility set in the layout.
            if (!TextUtils.isEmpty(shopMsg)) {
                shopMessage.setText(shopMsg);
                shopMessage.setVisibility(View.VISIBLE);
            }
            RecyclerView items = findViewById(R.id.confirmItemsRecycler);
            items.setLayoutManager(new LinearLayoutManager(this));
            items.setAdapter(new B2BOrderDetailAdapter(this, shopNewOrder.shopSKUItemList));
            // Each skuTotalPrice string is parsed and summed. For example, "100" and "50" give
            // 150.0, shown as "2 Items, Total " followed by the Rs string and 150.0.
            double total = 0;
            for (ShopSKUItem item : shopNewOrder.shopSKUItemList.itemList) {
                total += Double.parseDouble(item.skuTotalPrice);
            }
            int count = shopNewOrder.shopSKUItemList.itemList.size();
            ((TextView) findViewById(R.id.confirmTotal)).setText(count + (count == 1 ? " Item" : " Items")
                    + ", Total " + getString(R.string.Rs) + total);

            deliveryModes = findViewById(R.id.confirmDeliveryModes);
            if (deliveryMode != null) {
                for (String mode : deliveryMode) {
                    RadioButton button = new RadioButton(this);
                    // Each button gets a unique id so the RadioGroup can track which one is
                    // checked, and so postB2BShopNewOrder can find it by that id.
                    button.setId(View.generateViewId());
                    button.setText(mode);
                    deliveryModes.addView(button);
                }
                // The first mode is checked in advance. With a null or empty list no button
                // exists, and the order is sent with a null deliveryMode.
                if (!deliveryMode.isEmpty()) {
                    deliveryModes.check(deliveryModes.getChildAt(0).getId());
                }
            }
            orderLoad = findViewById(R.id.confirmOrderLoad);
            orderResult = findViewById(R.id.confirmOrderResult);
            placeOrder = findViewById(R.id.confirmPlaceOrder);
            placeOrder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    postB2BShopNewOrder();
                }
            });
        } catch (Exception e) {
            // An exception here ends set-up at that point; views wired earlier stay as they are.
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void postB2BShopNewOrder() {
        int checked = deliveryModes.getCheckedRadioButtonId();
        // NO_ID means nothing is checked, which gives null. Otherwise the value is the checked
        // button's text, which is the mode string exactly as received.
        shopNewOrder.deliveryMode = checked == View.NO_ID ? null
                : ((RadioButton) deliveryModes.findViewById(checked)).getText().toString();
        // Disabling the button stops a second order from starting while this one is in flight;
        // only the refusal and failure paths enable it again.
        placeOrder.setEnabled(false);
        orderLoad.setVisibility(View.VISIBLE);
        // A client is built per order from BASE_URL, the Gson converter and the basic-auth HTTP
        // client.
        TretTaleAPI api = new Retrofit.Builder().baseUrl(ServerLinkConstants.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .client(new BasicAuthClient().getClient(this)).build().create(TretTaleAPI.class);
        String tretUserId = new PreferManagerUser(this).getKeyUserTretId();
        api.postB2BShopNewOrder(shopId, shopOrgId, tretUserId, shopNewOrder).enqueue(new Callback<OrderSummary>() {
            @Override
            public void onResponse(Call<OrderSummary> call, Response<OrderSummary> response) {
                orderLoad.setVisibility(View.GONE);
                // A success needs both a 2xx status and a parsed body. The button is then hidden,
                // so this screen cannot place the same cart again.
                if (response.isSuccessful() && response.body() != null) {
                    String answer = "Order placed. Order No : " + response.body().orderNo + ", Amount "
                            + getString(R.string.Rs) + response.body().totalApproxiPrice;
                    orderResult.setText(answer);
                    orderResult.setVisibility(View.VISIBLE);
                    placeOrder.setVisibility(View.GONE);
                    Toast.makeText(B2BOrderConfirmActivity.this, answer, Toast.LENGTH_LONG).show();
                } else {
                    // A refusal logs the status code and makes the button usable again for a retry
                    // with the same cart and mode.
                    Log.i(TAG, "new order refused: " + response.code());
                    placeOrder.setEnabled(true);
                    Toast.makeText(B2BOrderConfirmActivity.this, "Unable to place the order.", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<OrderSummary> call, Throwable t) {
                // When the server cannot be reached the loader hides and the button returns, the
                // same as for a refusal.
                orderLoad.setVisibility(View.GONE);
                placeOrder.setEnabled(true);
                Toast.makeText(B2BOrderConfirmActivity.this, "Failed to reach the server !!", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
