/*
 * onCreate reads the item type, image URL, shop and item from the intent. It takes the item's id
 * and display name from whichever of the two item types it holds, and previews the image. Submit
 * builds a TypeItemAsBanner from those values and the shop's ids. It posts it with the stored user
 * id and the shop's tenant id, then shows the reply's message or a failure text in bannerResult
 * while a progress bar runs.
 */
package com.tt.tr.tret.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;

import com.tt.tr.tret.R;
import com.tt.tr.tret.constants.ServerLinkConstants;
import com.tt.tr.tret.helper.BasicAuthClient;
import com.tt.tr.tret.helper.glide.GlideApp;
import com.tt.tr.tret.helper.preferenceManager.PreferManagerUser;
import com.tt.tr.tret.model.customer.CusAck;
import com.tt.tr.tret.model.home.TypeItemAsBanner;
import com.tt.tr.tret.model.inventory.ShopSKUCat;
import com.tt.tr.tret.model.inventory.ShopSKUItem;
import com.tt.tr.tret.model.shop.UserAuthZShop;
import com.tt.tr.tret.service.TretTaleAPI;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Shows a category or a SKU of the shop (extras "itemType" CATEGORY/SKU, "itemObject", "imageUrl",
 * "userAuthZShop") and makes it a home banner with postAddTypeItemAsBanner, showing the server's
 * answer.
 */
public class BannerPrepareActivity extends AppCompatActivity {
    private static final String TAG = BannerPrepareActivity.class.getSimpleName();
    /**
     * The shop the banner belongs to; it supplies shopId, retOrgId and the tenant id for the
     * request.
     */
    private UserAuthZShop userAuthZShop;
    /**
     * Starts as "" so a missing extra leaves an empty string rather than null; imageUrl.isEmpty()
     * below depends on that.
     */
    private String itemType = "";
    private String imageUrl = "";
    /**
     * The category's cat or the SKU's skuId, whichever the item is; it stays null for any other
     * object.
     */
    private String itemId;
    private TextView bannerResult;
    private ProgressBar bannerLoad;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_banner_prepare);
        try {
            Toolbar toolbar = findViewById(R.id.bannerToolbar);
            toolbar.setTitle("Home Banner");
            toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            bannerResult = findViewById(R.id.bannerResult);
            bannerLoad = findViewById(R.id.bannerLoad);

            Intent intent = getIntent();
            userAuthZShop = (UserAuthZShop) intent.getSerializableExtra("userAuthZShop");
            // An extra overwrites the default only when it is present.
            if (intent.getStringExtra("itemType") != null) {
                itemType = intent.getStringExtra("itemType");
            }
            if (intent.getStringExtra("imageUrl") != null) {
                imageUrl = intent.getStringExtra("imageUrl");
            }
            Object item = intent.getSerializableExtra("itemObject");
            String name = null;
            // A ShopSKUCat gives cat and catDispName, and a ShopSKUItem gives skuId and name. With
            // any other object or none, the name view gets null and the request is sent with a
            // null itemId.
            if (item instanceof ShopSKUCat) {
                itemId = ((ShopSKUCat) item).cat;
                name = ((ShopSKUCat) item).catDispName;
            } else if (item instanceof ShopSKUItem) {
                itemId = ((ShopSKUItem) item).skuId;
                name = ((ShopSKUItem) item).name;
            }
            ((TextView) findViewById(R.id.bannerItemName)).setText(name);
            ((TextView) findViewById(R.id.bannerItemType)).setText(itemType);
            AppCompatImageView image = findViewById(R.id.bannerImage);
            // Only a non-empty URL that does not start with BUCKET_PREFIX is loaded, with
            // load_error shown if loading fails. An empty URL or a bucket-prefixed one shows the
            // launcher icon instead.
            if (!imageUrl.isEmpty() && !imageUrl.startsWith(ServerLinkConstants.BUCKET_PREFIX)) {
                GlideApp.with(this).load(imageUrl).error(R.drawable.load_error).into(image);
            } else {
                GlideApp.with(this).load(R.mipmap.ic_launcher).into(image);
            }
            Button submit = findViewById(R.id.bannerSubmitButton);
            submit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each tap sends its own request; the button stays enabled throughout.
                    addItemAsBanner();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void addItemAsBanner() {
        try {
            // The loader shows before the request is built and is hidden again in both callbacks.
            bannerLoad.setVisibility(View.VISIBLE);
            TretTaleAPI tretTaleAPI = new Retrofit.Builder()
                    .baseUrl(ServerLinkConstants.BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(new BasicAuthClient().getClient(this))
                    .build()
                    .create(TretTaleAPI.class);
            // imageUrl is sent exactly as received, even when the preview showed the launcher icon
            // instead.
            TypeItemAsBanner banner = new TypeItemAsBanner();
            banner.shopId = userAuthZShop.shopId;
            banner.retOrgId = userAuthZShop.retOrgId;
            banner.itemType = itemType;
            banner.itemId = itemId;
            banner.imageUrl = imageUrl;
            String tretUserId = new PreferManagerUser(this).getKeyUserTretId();
            // The user id comes from stored preferences, while the tenant id comes from the shop
            // passed in the intent.
            tretTaleAPI.postAddTypeItemAsBanner(tretUserId, userAuthZShop.tenantId, banner).enqueue(new Callback<CusAck>() {
                @Override
                public void onResponse(Call<CusAck> call, Response<CusAck> response) {
                    try {
                        bannerLoad.setVisibility(View.GONE);
                        if (response.isSuccessful()) {
                            // A successful reply shows the server's msg; the empty-string prefix
                            // turns it into text for setText.
                            bannerResult.setText("" + response.body().msg);
                        } else {
                            // For a non-2xx reply only the status code is logged, and the screen
                            // shows a fixed failure text.
                            Log.i(TAG, "" + response.code());
                            bannerResult.setText("Banner request failed.");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<CusAck> call, Throwable t) {
                    try {
                        bannerLoad.setVisibility(View.GONE);
                        // A connection failure shows a toast only; bannerResult keeps whatever
                        // text it had before.
                        Toast.makeText(BannerPrepareActivity.this, "Failed to connect", Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
