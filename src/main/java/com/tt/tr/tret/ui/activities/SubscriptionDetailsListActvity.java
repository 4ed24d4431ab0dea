/*
 * Shows one subscription's details from a SubCellDetailsSummary passed as an Intent extra, with a
 * RecyclerView of its SKU items. The text views show customer name, phone, address, delivery
 * frequency, bill number, item count and total amount. Icons hand off to other apps: Google Maps
 * navigation to the delivery coordinates, the dialer with the mobile number, and WhatsApp with a
 * prefilled message. Views are filled and icon listeners set only when the summary was received;
 * without it they keep their layout defaults. The update button's listener does nothing.
 */
package com.tt.tr.tret.ui.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tt.tr.tret.R;
import com.tt.tr.tret.adapters.SubscriptionDetailsAdapter;
import com.tt.tr.tret.model.subscription.SubCellDetailsSummary;

public class SubscriptionDetailsListActvity extends AppCompatActivity {

    private static final String TAG = SubscriptionDetailsListActvity.class.getSimpleName();

    private SubscriptionDetailsAdapter subscriptionDetailsAdapter;
    private RecyclerView recyclerShopSubscriptionList;
    private TextView subscriptionUserName,subscriptionUserPhone,subscriptionUserBAdress,subscriptionUserGender,
            userSubscriptionDeliveryMode,subscriptionDetailOrderId,subscriptionDetailApproxPrice,subscriptionDetailBillNo;
    private AppCompatImageView userLocationGo;
    private AppCompatImageView userCallGo;
    private AppCompatImageView whatsappGo;
    private AppCompatButton updateSubscriptionSummary;

    /**
     * Set once in onCreate and read later by the click listeners, which expect its nested address,
     * location and number fields to be present.
     */
    private SubCellDetailsSummary subCellDetailsSummary;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_subscription_details_list_actvity);
            getSupportActionBar().setTitle("Subscription & User Details");
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            // A bundle exists whenever any extra was set, so it can still lack this key;
            // getSerializable then returns null, and the null check below skips all filling.
            if(getIntent().getExtras()!=null) {
                subCellDetailsSummary = (SubCellDetailsSummary)getIntent().getExtras().getSerializable("subCellDetailsSummary");
            }
            else{
                Log.e(TAG,"Subscription intent is null");
                Toast toast = Toast.makeText(this, "Subscription Intent is null", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }

            subscriptionUserName = findViewById(R.id.userSubscriptionName);
            subscriptionUserPhone = findViewById(R.id.userSubscriptionPhoneNo);
            subscriptionUserBAdress = findViewById(R.id.userSubscriptionBaseAddress);
            subscriptionUserGender = findViewById(R.id.subscriptionUserGender);
            userSubscriptionDeliveryMode = findViewById(R.id.userSubscriptionDeliveryMode);
            userLocationGo = findViewById(R.id.userSubscriptionLocationDirection);
            userCallGo = findViewById(R.id.userSubscriptionPhoneCall);
            whatsappGo = findViewById(R.id.userSubscriptionWhatsapp);
            subscriptionDetailOrderId = findViewById(R.id.subscriptionDetailOrderId);
            subscriptionDetailApproxPrice = findViewById(R.id.subscriptionDetailApproxPrice);
            subscriptionDetailBillNo = findViewById(R.id.subscriptionDetailBillNo);
            updateSubscriptionSummary = findViewById(R.id.updateSubscriptionSummary);

            updateSubscriptionSummary.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // No action on click.
                }
            });

            recyclerShopSubscriptionList = findViewById(R.id.subscriptionDetailList);
            recyclerShopSubscriptionList.setHasFixedSize(true);
            RecyclerView.ItemAnimator itemAnimator = new DefaultItemAnimator();
            recyclerShopSubscriptionList.setItemAnimator(itemAnimator);
            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
            recyclerShopSubscriptionList.setLayoutManager(mLayoutManager);

            if(subCellDetailsSummary!=null) {
                // The adapter receives the SKU item list object. Its subSkuItemArr size also
                // drives the Total Items count below.
                subscriptionDetailsAdapter = new SubscriptionDetailsAdapter(this, subCellDetailsSummary.subCellDetails.subSkuItemList);
                recyclerShopSubscriptionList.setAdapter(subscriptionDetailsAdapter);
                // Gender gets only its label; no value is appended.
                subscriptionUserGender.setText("Gender : ");
                subscriptionDetailBillNo.setText("Bill No : "+subCellDetailsSummary.subBillNo);
                subscriptionUserPhone.setText("Mobile : " + subCellDetailsSummary.mobileNo);
                userLocationGo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Builds a navigation URI from the delivery coordinates. For example, lat
                        // 12.9 and lon 77.6 give "google.navigation:q=12.9,77.6".
                        Uri gmmIntentUri = Uri.parse("google.navigation:q="+subCellDetailsSummary.deliveryAddress.location.lat+","+
                                subCellDetailsSummary.deliveryAddress.location.lon);
                        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                        // Limiting the Intent to the Maps package makes startActivity throw when
                        // that app is absent, and the catch turns that into a toast.
                        mapIntent.setPackage("com.google.android.apps.maps");
                        try {
                            startActivity(mapIntent);
                        } catch (Exception e) {
                            Toast.makeText(SubscriptionDetailsListActvity.this,"Sorry Google map not found!",Toast.LENGTH_SHORT).show();
                        }
                    }
                });


                userCallGo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // An empty number skips the action. ACTION_DIAL only opens the dialer with
                        // the number filled in, so no call permission is needed.
                        if(!subCellDetailsSummary.mobileNo.isEmpty()) {
                            Intent intent = new Intent(Intent.ACTION_DIAL);
                            intent.setData(Uri.parse("tel:" + subCellDetailsSummary.mobileNo));
                            startActivity(intent);
                        }
                    }
                });

                whatsappGo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(!subCellDetailsSummary.mobileNo.isEmpty()) {
                            try {
                                startActivity(new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("whatsapp://send?phone=+91" + subCellDetailsSummary.mobileNo
                                                + "&text=Hello%20from%20Trill,\nYour order has been confirmed.\nYour Bill no. is " + subCellDetailsSummary.subBillNo)));
                            } catch (ActivityNotFoundException e) {
                                startActivity(new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("https://api.whatsapp.com/send?phone=+91" + subCellDetailsSummary.mobileNo
                                                + "&text=Hello%20from%20Trill,\nYour order has been confirmed.\nYour Bill no. is " + subCellDetailsSummary.subBillNo)));
                            }
                        }
                    }
                });

                userSubscriptionDeliveryMode.setText("Mode : "+subCellDetailsSummary.deliveryFrequency);
                // The address and its landmark share one view on two lines.
                subscriptionUserBAdress.setText("Address : " + subCellDetailsSummary.deliveryAddress.address +
                        "\nLandmark : " + subCellDetailsSummary.deliveryAddress.landmark);
                // Replaces the generic title set earlier with the shop name, and adds the
                // subscription number as the subtitle.
                getSupportActionBar().setTitle(subCellDetailsSummary.shopName);
                getSupportActionBar().setSubtitle("Subscription No : "+subCellDetailsSummary.subNo);
                subscriptionUserName.setText("Name : " + subCellDetailsSummary.deliveryAddress.name);
                subscriptionDetailOrderId.setText("Total Items : "+
                        subCellDetailsSummary.subCellDetails.subSkuItemList.subSkuItemArr.size());
                // The currency symbol comes from the Rs string resource and precedes the raw total
                // amount.
                subscriptionDetailApproxPrice.setText("Amount "+ getResources().getString(R.string.Rs)+subCellDetailsSummary.subCellDetails.subCellSummary.totalAmount);
            }
        }
        catch(Exception e){
            // A failure while filling views, such as a missing nested field, is printed and leaves
            // the remaining views unset.
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            // The up arrow closes the screen, and other items fall through to the default
            // handling.
            if (item.getItemId() == android.R.id.home) {
                finish();
                return true;
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
        return super.onOptionsItemSelected(item);
    }
}
