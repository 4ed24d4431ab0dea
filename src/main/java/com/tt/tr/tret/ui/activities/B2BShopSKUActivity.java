/*
 * Shows one shop's product categories so the user can pick items to book. onCreate reads the shop
 * details from the launching Intent, fills the toolbar and shop image, and finds the views. It
 * then sends the category request, whose callbacks append results to itemList, a list shared by
 * reference with the adapter. A successful non-empty load reveals the order review card. Tapping
 * that card forwards the adapter's selected SKU items and the shop details to
 * B2BOrderConfirmActivity. The spinner, reload controls and empty label are toggled so that at
 * most the relevant state is visible after each request.
 */
package com.tt.tr.tret.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.tt.tr.tret.R;
import com.tt.tr.tret.adapters.B2BShopSKUItemsCatAdapter;
import com.tt.tr.tret.constants.ServerLinkConstants;
import com.tt.tr.tret.helper.BasicAuthClient;
import com.tt.tr.tret.helper.ViewUtils;
import com.tt.tr.tret.helper.glide.GlideApp;
import com.tt.tr.tret.helper.preferenceManager.PreferManagerUser;
import com.tt.tr.tret.model.supplier.shop.B2BShopSKUCatList;
import com.tt.tr.tret.service.TretTaleAPI;
import com.tt.tr.tret.views.CircularImageView;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * shopID, shopName, shopAddress, shopMsg pass into it
 * pass to orderConfirm page too
 */
public class B2BShopSKUActivity extends AppCompatActivity {
    private static final String TAG = B2BShopSKUActivity.class.getSimpleName();
    /**
     * Extra keys read in onCreate; SHOP_NAME, SHOP_ID, SHOP_ORG_ID, SHOP_MSG and DELIVERY_MODE are
     * reused as keys in the Intent built by addItemsToCart.
     */
    private static final String SHOP_ID = "shopId";
    private static final String SHOP_NAME = "shopName";
    private static final String SHOP_ORG_ID = "shopOrgId";
    private static final String TSUPPLIER_USER_ID = "tSupplierUserId";
    private static final String SHOP_MSG = "shopMsg";
    private static final String SHOP_SAddress = "SAddress";
    private static final String DELIVERY_MODE = "deliveryMode";

    /**
     * Filled from Intent extras in onCreate; each stays null when its extra is absent, and mShopID
     * and mShopOrgId are sent as request parameters.
     */
    private String mShopID, mShopName, mShopOrgId, tSupplierUserId, mShopMsg, pdURl, SAddress;
    /**
     * Replaced by getStringArrayListExtra in onCreate, which returns null when the extra is
     * missing, so the empty initial list only survives if getIntent returned null.
     */
    private ArrayList<String> deliveryMode = new ArrayList<>();

    private RecyclerView recyclerRetailerProductBooking;
    private B2BShopSKUItemsCatAdapter productCatBookingAdapter;
    private RelativeLayout orderReviewCard;
    /**
     * Same list instance the adapter holds; responses append to it, and its size decides whether
     * the reload controls and empty label appear.
     */
    private ArrayList itemList = new ArrayList();
    TextView skuShopMsg, totalCurrentPrice, totalCurrentItems;

    private Toolbar toolbar;
    private CircularImageView circularImageView;
    private ProgressBar shopSKULoad;
    Button reloadShopSKU;
    TextView shopSKULabel, callResultShopSKU;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_b2bshop_sku);

        //reference to toolbar
        toolbar = findViewById(R.id.toolbar_b2bshop);
        circularImageView = findViewById(R.id.retailerProfileImage);

        //setting up the toolbar
        setSupportActionBar(toolbar);
        try {
            //getting the previous activity intents string and setting up the title
            Intent i = getIntent();
            if (i != null) {
                mShopID = i.getStringExtra(SHOP_ID);
                mShopName = i.getStringExtra(SHOP_NAME);
                mShopOrgId = i.getStringExtra(SHOP_ORG_ID);
                tSupplierUserId = i.getStringExtra(TSUPPLIER_USER_ID);
                mShopMsg = i.getStringExtra(SHOP_MSG);
                SAddress = i.getStringExtra(SHOP_SAddress);
                deliveryMode = i.getStringArrayListExtra(DELIVERY_MODE);
            }

            //adding the title and address as subtitle
            getSupportActionBar().setTitle(mShopName + "");
            getSupportActionBar().setSubtitle(SAddress + "");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);        //this line shows back button
            getSupportActionBar().setDisplayShowHomeEnabled(true);

            //getting the image url
            String imgURl = i.getStringExtra("shopImageUrl");
            //only if the imgURl is not null load the image
            if (imgURl != null) {
                pdURl = imgURl;
                // The launcher icon serves both as placeholder while loading and as fallback when
                // Glide's load fails.
                RequestOptions requestOptions = new RequestOptions();
                requestOptions.placeholder(R.mipmap.ic_launcher);
                requestOptions.error(R.mipmap.ic_launcher);

                if (pdURl.startsWith("http://") || pdURl.startsWith("https://")) {
                    //loading the shop image
                    GlideApp.with(B2BShopSKUActivity.this)    //passing context
                            .setDefaultRequestOptions(requestOptions)
                            .load(String.valueOf(pdURl))    //passing the url of image
                            .diskCacheStrategy(DiskCacheStrategy.ALL)   //including cache
                            .into(circularImageView);     //passing image view to load
                } else {
                    circularImageView.setImageResource(R.mipmap.ic_launcher);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            skuShopMsg = findViewById(R.id.skuFragmentShopMsg);
            totalCurrentPrice = findViewById(R.id.totalCurrentPrice);
            totalCurrentItems = findViewById(R.id.totalCurrentItems);
            shopSKULabel = findViewById(R.id.shopSKULabel);
            callResultShopSKU = findViewById(R.id.callResultShopSKU);
            reloadShopSKU = findViewById(R.id.reloadShopSKU);

            //setting up the shop owners message
            if (TextUtils.isEmpty(mShopMsg))
                skuShopMsg.setVisibility(View.GONE);
            else {
                skuShopMsg.setVisibility(View.VISIBLE);
                skuShopMsg.setText("" + mShopMsg);
            }

            //setting onclick listener on reload button
            reloadShopSKU.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Hides the reload button and message before retrying; the request
                            // itself then hides the empty label and shows the spinner.
                            showhideTextReload(View.GONE);
                            getB2BShopSKUCatListReq();
                        }
                    }
            );

            shopSKULoad = findViewById(R.id.shopSKULoad);
            recyclerRetailerProductBooking = findViewById(R.id.retailer_product_items_recycler);
            recyclerRetailerProductBooking.setHasFixedSize(false);
            recyclerRetailerProductBooking.setItemAnimator(new DefaultItemAnimator());
            // The adapter gets itemList by reference, the shop identifiers, and this activity both
            // as context and as a second argument.
            productCatBookingAdapter = new B2BShopSKUItemsCatAdapter(B2BShopSKUActivity.this,
                    itemList,
                    mShopID, mShopName, mShopOrgId,
                    B2BShopSKUActivity.this
            );

            recyclerRetailerProductBooking.setAdapter(productCatBookingAdapter);
            LinearLayoutManager layoutManager = new LinearLayoutManager(B2BShopSKUActivity.this);
            recyclerRetailerProductBooking.setLayoutManager(layoutManager);
            orderReviewCard = findViewById(R.id.orderReviewCard);
            // Stays hidden until a response arrives with at least one category.
            orderReviewCard.setVisibility(View.GONE);       //set to gone

            orderReviewCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addItemsToCart();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Depends on the views found in the previous block; if any lookup failed, the
            // exception is caught here and the initial request is skipped too. The starting
            // display is "0 Items" and the currency string followed by 0.0.
            setCurrentPriceItems (0,0.0);

            getB2BShopSKUCatListReq();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // Back and the toolbar arrow both finish through supportFinishAfterTransition, so any
        // shared-element return transition plays.
        supportFinishAfterTransition();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            switch (item.getItemId()) {
                // android.R.id.home is the toolbar's up arrow enabled in onCreate.
                case android.R.id.home:
                    supportFinishAfterTransition();
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The superclass result is returned even after finishing has started.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds a new Retrofit instance with the basic-auth client on every call and asks for the
     * category list of mShopID and mShopOrgId on behalf of the user id stored in preferences. The
     * spinner is shown first; both callbacks hide it, and Retrofit delivers them on the main
     * thread, so they can touch views directly.
     */
    public void getB2BShopSKUCatListReq() {
        try {
            showhideLabel(View.GONE);       //Hide the empty list label
            showSKULoad();
            Log.i(TAG, "calling SKU Cat list");
            Retrofit retrofitBasicAuthAdapter = new Retrofit.Builder()
                    .baseUrl(ServerLinkConstants.BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(new BasicAuthClient().getClient(B2BShopSKUActivity.this))
                    .build();

            //Retrofit Adapter instance to pass through the call objects
            TretTaleAPI tretTaleServiceAPI = retrofitBasicAuthAdapter.create(TretTaleAPI.class);

            String currentTretUserId = new PreferManagerUser(B2BShopSKUActivity.this).getKeyUserTretId();
            Call<B2BShopSKUCatList> call = tretTaleServiceAPI
                    .getB2BShopSKUCatList(mShopID, mShopOrgId, currentTretUserId);

            Log.i(TAG, "Request Data : " + mShopID + " " + mShopOrgId + " " + currentTretUserId);
            call.enqueue(new Callback<B2BShopSKUCatList>() {
                @Override
                public void onResponse(Call<B2BShopSKUCatList> call, Response<B2BShopSKUCatList> response) {
                    hideSKULoad();
                    // For a non-2xx response, the reload controls appear only when nothing has
                    // been loaded yet, so an already shown list stays in place.
                    if (!response.isSuccessful()) {
                        try {
                            if (itemList.size() == 0)
                                showhideTextReload(View.VISIBLE);
                            Log.i(TAG, "Response unsuccessful");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            // Logs the whole body as pretty-printed JSON.
                            Gson g = new GsonBuilder().setPrettyPrinting().create();
                            Log.i(TAG, g.toJson(response.body()));
                            // If the body or its list is null, the exception is caught before the
                            // card becomes visible.
                            itemList.addAll(response.body().shopSKUCatList);
                            productCatBookingAdapter.settingCategoryHashMap(response.body().shopSKUCatList);
                            productCatBookingAdapter.notifyDataSetChanged();
                            // The card is shown first and hidden again together with the empty
                            // label when the accumulated list is still empty.
                            orderReviewCard.setVisibility(View.VISIBLE);
                            if (itemList.size() < 1) {
                                showhideLabel(View.VISIBLE);
                                orderReviewCard.setVisibility(View.GONE);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(Call<B2BShopSKUCatList> call, Throwable e) {
                    try {
                        Log.i(TAG, e.getMessage() + "");
                        hideSKULoad();
                        orderReviewCard.setVisibility(View.GONE);
                        if (itemList.size() == 0)
                            showhideTextReload(View.VISIBLE);
                        Toast.makeText(B2BShopSKUActivity.this, "Failed to reach the server !!", Toast.LENGTH_SHORT).show();
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the confirmation screen only when the adapter's nested shopSKUItemList.itemList has
     * entries. Otherwise it shows a centred prompt, and with no adapter it shows an error toast.
     */
    public void addItemsToCart() {
        try {
            if (productCatBookingAdapter != null) {
                //checking if not empty
                if (!productCatBookingAdapter.getSKUItems().shopSKUItemList.itemList.isEmpty()) {
                    Intent i = new Intent(B2BShopSKUActivity.this, B2BOrderConfirmActivity.class);
                    //passing the custom parcelable class in intent to another activity
                    i.putExtra("Object", productCatBookingAdapter.getSKUItems());
                    i.putExtra(SHOP_NAME, mShopName);
                    i.putExtra(SHOP_ID, mShopID);
                    i.putExtra(SHOP_ORG_ID, mShopOrgId);
                    i.putExtra(SHOP_MSG, mShopMsg);
                    i.putStringArrayListExtra(DELIVERY_MODE, deliveryMode);
                    startActivity(i);

                } else {
                    //if empty display error
                    Toast toast = Toast.makeText(B2BShopSKUActivity.this,
                            "Please add products for booking.", Toast.LENGTH_SHORT);
                    // Gravity.CENTER with zero offsets puts the toast in the middle of the screen
                    // instead of the default bottom position.
                    toast.setGravity(Gravity.CENTER, 0, 0); //to center the toast
                    toast.show();
                }

            } else {
                Toast.makeText(B2BShopSKUActivity.this,
                        "Cannot add products", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Scrolls the list smoothly up by one fifth of the screen height; on a screen 1920 px high, h
     * is 1920 / 5 = 384 px.
     */
    public void scrollRecycleView() {
        ViewUtils viewUtils = new ViewUtils();
        DisplayMetrics displayMetrics = viewUtils.getDisplayMetrics(B2BShopSKUActivity.this);

        int h = displayMetrics.heightPixels / 5;

        Log.i(TAG, "Height to scroll recycleView Up : " + h);

        recyclerRetailerProductBooking.smoothScrollBy(0, h);
    }

    /**
     * Both branches show both views and format the price the same way; only the noun differs: 0
     * gives "0 Items", 1 gives "1 Item", 3 gives "3 Items". The price is the R.string.Rs text
     * followed by Java's default double formatting, so 250.5 shows as 250.5 and 0 as 0.0.
     */
    public void setCurrentPriceItems(int currItems, double currPrice) {
        if (currItems == 0) {
            totalCurrentItems.setText("" + currItems + " Items");
            totalCurrentPrice.setText("" + getResources().getString(R.string.Rs) + currPrice);
            totalCurrentItems.setVisibility(View.VISIBLE);
            totalCurrentPrice.setVisibility(View.VISIBLE);
        } else {
            String itemOrItems = currItems == 1 ? "Item" : "Items";
            totalCurrentItems.setText("" + currItems + " " + itemOrItems);
            totalCurrentPrice.setText("" + getResources().getString(R.string.Rs) + currPrice);
            totalCurrentItems.setVisibility(View.VISIBLE);
            totalCurrentPrice.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Spinner shown while a category request is in flight.
     */
    void showSKULoad() {
        shopSKULoad.setVisibility(View.VISIBLE);
    }

    void hideSKULoad() {
        shopSKULoad.setVisibility(View.GONE);
    }

    /**
     * The reload button and the result message always share one visibility, either VISIBLE or
     * GONE.
     */
    private void showhideTextReload(int i) {
        callResultShopSKU.setVisibility(i);
        reloadShopSKU.setVisibility(i);
    }

    /**
     * Label for an empty category list, shown only after a successful response with no items.
     */
    private void showhideLabel(int i) {
        shopSKULabel.setVisibility(i);
    }
}
