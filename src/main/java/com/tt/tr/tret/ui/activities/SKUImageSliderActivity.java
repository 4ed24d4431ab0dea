/*
 * Shows a SKU's chain items as swipeable pages with a row of indicator dots and a title that
 * follows the current page. onCreate reads the intent extras. init then wires the pager and
 * adapter, optionally adds one placeholder item built from the intent's image and title, and
 * starts the server fetch. Every item source (the placeholder, the server response and the
 * fragment edit callbacks) changes the one skuChainItemList field and then notifies the adapter,
 * so that list, the dots and the pager positions must stay index-aligned. The fetch is
 * asynchronous, so server items are appended after any placeholder when the response arrives.
 */
package com.tt.tr.tret.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager.widget.ViewPager;

import com.tt.tr.tret.R;
import com.tt.tr.tret.adapters.SKUImageSliderAdapter;
import com.tt.tr.tret.constants.ServerLinkConstants;
import com.tt.tr.tret.helper.BasicAuthClient;
import com.tt.tr.tret.helper.preferenceManager.PreferManagerUser;
import com.tt.tr.tret.model.common.TrillLocation;
import com.tt.tr.tret.model.shop.UserAuthZShop;
import com.tt.tr.tret.model.skuchain.SkuChainItem;
import com.tt.tr.tret.model.skuchain.SkuChainItemList;
import com.tt.tr.tret.model.skuchain.SkuChainItemVerf;
import com.tt.tr.tret.model.skuchain.SkuChainRetrival;
import com.tt.tr.tret.service.TretTaleAPI;
import com.tt.tr.tret.ui.fragments.SkuChainImageFragment;
import com.tt.tr.tret.ui.fragments.SkuChainTextFragment;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class SKUImageSliderActivity extends AppCompatActivity implements SkuChainTextFragment.OnTextChangeInteractionListener,SkuChainImageFragment.OnImageChangeInteractionListener {

    private static final String TAG = SKUImageSliderActivity.class.getSimpleName();
    public ConstraintLayout fragmentContainer;
    private ViewPager skuImagePager;
    private AppCompatTextView productTitle;
    private AppCompatImageView closeButton;
    private LinearLayout dotsLayout;
    /**
     * One dot per item appended through updatePagerAdapter, in the same order as skuChainItemList,
     * so a pager position indexes both lists.
     */
    private ArrayList<AppCompatImageView> dotsArray = new ArrayList<>();
    /**
     * These default to empty strings, and onCreate overwrites each one only when the matching
     * extra is present.
     */
    private String initialPic = "";
    private String skuTitle = "";
    private String skuId = "";
    private SKUImageSliderAdapter skuImageSliderAdapter;
    /**
     * Stays null unless the intent carries it. getSkuChainItemList then throws on its first field
     * read, and the catch there skips the request.
     */
    private UserAuthZShop userAuthZShop = null;
    /**
     * Only passed through to the adapter.
     */
    private Boolean isUpdate = false;
    /**
     * True when the caller already has a picture to show: init adds it as the first page, and
     * getSkuChainItemList then asks for the display list instead of the main list.
     */
    private Boolean hasInitial = false;
    /**
     * The instance given to the adapter at construction. All later changes are made to its inner
     * list in place, followed by notifyDataSetChanged.
     */
    private SkuChainItemList skuChainItemList = new SkuChainItemList();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_image_slider);
        // Any exception while reading extras or building the UI is swallowed, leaving the activity
        // with whatever part of the setup finished.
        try {
            final Intent intent = getIntent();
            isUpdate = intent.getBooleanExtra("isUpdate", false);
            hasInitial = intent.getBooleanExtra("hasInitial", false);
            if (intent.getStringExtra("imageUrl") != null) {
                initialPic = intent.getStringExtra("imageUrl");
            }
            if (intent.getStringExtra("title") != null) {
                skuTitle = intent.getStringExtra("title");
            }
            if (intent.getStringExtra("skuId") != null) {
                skuId = intent.getStringExtra("skuId");
            }
            if (intent.getSerializableExtra("userAuthZShop") != null) {
                userAuthZShop = (UserAuthZShop) intent.getSerializableExtra("userAuthZShop");
            }
            init();
        } catch (Exception e) {
            e.getMessage();
        }
    }

    private void init() {
        skuImagePager = findViewById(R.id.sku_image_pager);
        productTitle = findViewById(R.id.product_title);
        closeButton = findViewById(R.id.close_button);
        dotsLayout = findViewById(R.id.dots);
        fragmentContainer = findViewById(R.id.fragment_container_other);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SKUImageSliderActivity.this.finish();
            }
        });
        // Created before any items exist, and the list fills later through updatePagerAdapter.
        skuImageSliderAdapter = new SKUImageSliderAdapter(this, this, userAuthZShop, skuId, skuChainItemList, isUpdate);
        skuImagePager.setAdapter(skuImageSliderAdapter);
        skuImagePager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
                // Resets every dot, then marks the selected one. This relies on dotsArray holding
                // a dot for each page, since get(i) throws otherwise.
                for (int j = 0; j < dotsArray.size(); j++) {
                    dotsArray.get(j).setImageResource(R.drawable.nonselected_drawable);
                }
                dotsArray.get(i).setImageResource(R.drawable.selected_drawable);
                updateTitle(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
        if (hasInitial) {
            // This local list shadows the field. It only carries the placeholder into
            // updatePagerAdapter, which copies its item into the field list.
            SkuChainItemList skuChainItemList = new SkuChainItemList();
            SkuChainItem skuChainItem = new SkuChainItem();
            skuChainItem.chainItemId = "";
            skuChainItem.seqNo = 0;
            skuChainItem.title = skuTitle;
            skuChainItem.description = skuTitle;
            // Typed as an image item built from the intent's image URL and title, with empty ids
            // and links and read-only access.
            skuChainItem.chainItemType = "ChainItemImage";
            skuChainItem.imageUrl = initialPic;
            skuChainItem.videoUrl = "";
            skuChainItem.webUrl = "";
            skuChainItem.visibility = true;
            skuChainItem.isRemoved = false;
            skuChainItem.mobileNo = "";
            skuChainItem.createdLocation = new TrillLocation(0.0, 0.0);
            SkuChainItemVerf skuChainItemVerf = new SkuChainItemVerf();
            skuChainItem.skuChainItemVerf = skuChainItemVerf;
            skuChainItem.userAccess = "READ";
            skuChainItem.approvalStatus = "Private";
            skuChainItem.createdById = "";
            skuChainItem.createdTS = "";
            skuChainItem.updatedTS = "";
            skuChainItem.updatedById = "";
            skuChainItem.nextChainItemId = "";
            skuChainItem.prevChainItemId = "";
            skuChainItemList.skuChainItemList.add(skuChainItem);
            updatePagerAdapter(skuChainItemList);
            updateTitle(0);
        }
        // Runs in both cases, and with a placeholder the server items are appended after it.
        getSkuChainItemList();
    }

    /**
     * Reads the item at the given position of the shared list. An index outside the list throws,
     * so callers pass pager positions or positions they have just set.
     */
    private void updateTitle(int index) {
        productTitle.setText(new StringBuilder().append(skuChainItemList.skuChainItemList.get(index).title));
    }

    /**
     * Appends the given items to the shared list rather than replacing it, adds a dot for each new
     * item, then selects dot 0 and shows item 0's title. Example: a placeholder plus a response of
     * 3 items gives 4 items and 4 dots, with dot 0 selected and the placeholder's title shown.
     */
    private void updatePagerAdapter(SkuChainItemList skuChainItemListTemp) {
        skuChainItemList.skuChainItemList.addAll(skuChainItemListTemp.skuChainItemList);
        skuImageSliderAdapter.notifyDataSetChanged();
        for (int i = 0; i < skuChainItemListTemp.skuChainItemList.size(); i++) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(5, 0, 5, 0);
            AppCompatImageView appCompatImageView = new AppCompatImageView(this);
            appCompatImageView.setLayoutParams(layoutParams);
            appCompatImageView.setImageResource(R.drawable.nonselected_drawable);
            dotsArray.add(appCompatImageView);
            dotsLayout.addView(appCompatImageView);
            // Raises the dot row above its siblings in the parent so it stays visible.
            dotsLayout.bringToFront();
        }
        // Marks the first dot even if the pager has moved to another page, because the pager's own
        // selection is not changed here.
        if (dotsArray.size() > 0) {
            dotsArray.get(0).setImageResource(R.drawable.selected_drawable);
        }
        // An empty response leaves the title as it was.
        if( skuChainItemListTemp.skuChainItemList.size()>0 ){
            updateTitle(0);
        }
    }

    private void getSkuChainItemList() {
        // Any exception while building the request, such as a null userAuthZShop, is printed and
        // no request is sent.
        try {
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(ServerLinkConstants.BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(new BasicAuthClient().getClient(this))
                    .build();

            TretTaleAPI retrofitAPI = retrofit.create(TretTaleAPI.class);

            PreferManagerUser preferManagerUser = new PreferManagerUser(this);
            String tretId = preferManagerUser.getKeyUserTretId();
            SkuChainRetrival skuChainRetrival = new SkuChainRetrival();
            skuChainRetrival.shopId = userAuthZShop.shopId;
            skuChainRetrival.retOrgId = userAuthZShop.retOrgId;
            // Fields the request has no value for are sent as NA.
            skuChainRetrival.tenantId = "NA";
            skuChainRetrival.skuId = skuId;
            skuChainRetrival.masterSkuId = "NA";
            skuChainRetrival.masterShopId = userAuthZShop.masterShopId;
            skuChainRetrival.chainId = "NA";
            skuChainRetrival.tretUserId = tretId;
            Call<SkuChainItemList> getSKUChainItemList;
            // The placeholder case fetches the display item list, and otherwise the main item list
            // is fetched. Both endpoints take the same ids and body.
            if (hasInitial) {
                getSKUChainItemList = retrofitAPI.getSkuChainDispItemList(userAuthZShop.shopId, userAuthZShop.retOrgId, skuId, tretId, skuChainRetrival);
            } else {
                getSKUChainItemList = retrofitAPI.getSkuChainMainItemList(userAuthZShop.shopId, userAuthZShop.retOrgId, skuId, tretId, skuChainRetrival);
            }
            getSKUChainItemList.enqueue(new Callback<SkuChainItemList>() {
                @Override
                public void onResponse(Call<SkuChainItemList> call, Response<SkuChainItemList> response) {
                    try {
                        if (response.isSuccessful()) {
                            try {
                                // A null body makes updatePagerAdapter throw. The catch prints the
                                // error and the pager keeps its current items.
                                updatePagerAdapter(response.body());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            // A non-2xx response is only logged, so the pager keeps the
                            // placeholder or stays empty.
                            try {
                                Log.i(TAG,"Response unsuccessful");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (Exception e) {
                        e.getMessage();
                    }
                }

                @Override
                public void onFailure(Call<SkuChainItemList> call, Throwable t) {
                    try {
                        Log.i(TAG, "" + t.getMessage());
                        Toast.makeText(SKUImageSliderActivity.this, "Failed to reach the server !!", Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called by a text fragment after an edit. It replaces the item at that position in place, so
     * the list length and dots are unchanged, then refreshes the adapter and title. The position
     * must already exist in the list.
     */
    public void onTextInteraction(SkuChainItem skuChainItem,int position){
        skuChainItemList.skuChainItemList.set(position,skuChainItem);
        skuImageSliderAdapter.notifyDataSetChanged();
        updateTitle(position);
    }


    /**
     * Same replacement as onTextInteraction, for edits coming from an image fragment.
     */
    public void onImageInteraction(SkuChainItem skuChainItem,int position){
        skuChainItemList.skuChainItemList.set(position,skuChainItem);
        skuImageSliderAdapter.notifyDataSetChanged();
        updateTitle(position);
    }

}
