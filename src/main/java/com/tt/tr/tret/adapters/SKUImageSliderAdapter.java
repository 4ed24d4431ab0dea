/*
 * Feeds a ViewPager one inflated page per SkuChainItem. Each item becomes an image page or a text
 * page depending on whether its chainItemType matches IMAGE_ITEM, ignoring case. instantiateItem
 * adds each page to the container and destroyItem removes it; the page view itself is the pager's
 * key object. A page's update button builds a chain form from the shop's shopId and retOrgId, the
 * skuId, the item and its position, then pushes that form onto the back stack.
 */
package com.tt.tr.tret.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;

import com.tt.tr.tret.R;
import com.tt.tr.tret.constants.ServerLinkConstants;
import com.tt.tr.tret.helper.glide.GlideApp;
import com.tt.tr.tret.model.shop.UserAuthZShop;
import com.tt.tr.tret.model.skuchain.SkuChainItem;
import com.tt.tr.tret.model.skuchain.SkuChainItemList;
import com.tt.tr.tret.ui.fragments.SkuChainImageFragment;
import com.tt.tr.tret.ui.fragments.SkuChainTextFragment;

/**
 * One page per chain item of a SKU: the image of an image item, the title and description of a
 * text item. In update mode each page offers an update button that opens the matching chain form
 * over the slider, in the activity's fragment_container_other.
 */
public class SKUImageSliderAdapter extends PagerAdapter {
    /**
     * Compared ignoring case, so any casing of this value counts as an image. Every other type,
     * including null, gives a text page.
     */
    public static final String IMAGE_ITEM = "ChainItemImage";

    private final Context mContext;
    private final AppCompatActivity activity;
    private final UserAuthZShop userAuthZShop;
    private final String skuId;
    /** The activity's own list: it changes it in place and notifies this adapter. */
    private final SkuChainItemList skuChainItemList;
    /**
     * Shows or hides each page's update button. It is unboxed when a page is built.
     */
    private final Boolean isUpdate;

    public SKUImageSliderAdapter(Context context, AppCompatActivity activity, UserAuthZShop userAuthZShop, String skuId,
                                 SkuChainItemList skuChainItemList, Boolean isUpdate) {
        this.mContext = context;
        this.activity = activity;
        this.userAuthZShop = userAuthZShop;
        this.skuId = skuId;
        this.skuChainItemList = skuChainItemList;
        this.isUpdate = isUpdate;
    }

    @Override
    public int getCount() {
        return skuChainItemList.skuChainItemList.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // instantiateItem returns the page view as its key object, so matching by identity is
        // enough.
        return view == object;
    }

    /** Every page is rebuilt on notifyDataSetChanged, so an item replaced in place is redrawn. */
    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, final int position) {
        // attachToRoot is false because the page has to be added to the container explicitly
        // further down, as the pager expects.
        View page = LayoutInflater.from(mContext).inflate(R.layout.sku_image_slider_item, container, false);
        final SkuChainItem item = skuChainItemList.skuChainItemList.get(position);
        AppCompatImageView image = page.findViewById(R.id.sliderImage);
        View textPage = page.findViewById(R.id.sliderTextPage);
        Button update = page.findViewById(R.id.sliderUpdateButton);
        // The same test decides which part is visible, so a page shows either its image or its
        // text, never both.
        boolean isImage = IMAGE_ITEM.equalsIgnoreCase(item.chainItemType);
        image.setVisibility(isImage ? View.VISIBLE : View.GONE);
        textPage.setVisibility(isImage ? View.GONE : View.VISIBLE);
        if (isImage) {
            // Only a non-empty URL outside the bucket is handed to Glide. Bucket paths and null or
            // empty URLs show the error drawable at once, and a Glide load that fails falls back
            // to the same drawable through error().
            if (item.imageUrl != null && !item.imageUrl.isEmpty() && !item.imageUrl.startsWith(ServerLinkConstants.BUCKET_PREFIX)) {
                GlideApp.with(mContext).load(item.imageUrl).error(R.drawable.load_error).into(image);
            } else {
                image.setImageResource(R.drawable.load_error);
            }
        } else {
            ((TextView) page.findViewById(R.id.sliderTextTitle)).setText(item.title);
            ((TextView) page.findViewById(R.id.sliderTextDescription)).setText(item.description);
        }
        // The click listener is attached even when the button is hidden; a hidden button simply
        // cannot be tapped.
        update.setVisibility(isUpdate ? View.VISIBLE : View.GONE);
        update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The item and position are the ones captured when this page was built, and they
                // are passed on unchanged to the form.
                openUpdate(item, position);
            }
        });
        container.addView(page);
        return page;
    }

    private void openUpdate(SkuChainItem item, int position) {
        // Uses the same type test as the page, so image items open the image form and every other
        // item opens the text form. Both forms are created in update mode.
        Fragment form = IMAGE_ITEM.equalsIgnoreCase(item.chainItemType)
                ? SkuChainImageFragment.newInstance("updateChain", true, userAuthZShop.shopId, userAuthZShop.retOrgId, skuId, item, position)
                : SkuChainTextFragment.newInstance("updateChain", true, userAuthZShop.shopId, userAuthZShop.retOrgId, skuId, item, position);
        // replace swaps whatever is in fragment_container_other for the form. The back-stack entry
        // lets Back undo the replace and bring the slider back.
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container_other, form, "fragment_sku_chain_update")
                .addToBackStack("fragment_sku_chain_update")
                .commit();
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // Removes the view that instantiateItem added; object is that page view.
        container.removeView((View) object);
    }
}
