/*
 * Shows a shop's inventory as one flat RecyclerView list that mixes category rows and SKU item
 * rows. Tapping a category expands it by inserting its SKUs just below it, and tapping again
 * collapses it by removing them. The list passed in is changed in place, and categorizedData
 * caches each category's SKUs by category name. The first expand of a category fetches its SKUs
 * with Retrofit and caches them, while later expands insert the cached list. Row buttons open
 * edit, add, reorder, image-slider and banner screens, through fragment transactions on the host
 * fragment's activity or through intents. settingCategoryHashMap and setCurrentShop need to run
 * before rows are tapped, because the expand and add/update paths read what they set.
 */
package com.tt.tr.tret.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;
import com.google.gson.GsonBuilder;
import com.tt.tr.tret.R;
import com.tt.tr.tret.constants.ServerLinkConstants;
import com.tt.tr.tret.helper.BasicAuthClient;
import com.tt.tr.tret.helper.RecyclerEmptyChild;
import com.tt.tr.tret.helper.glide.GlideApp;
import com.tt.tr.tret.helper.preferenceManager.PreferManagerUser;
import com.tt.tr.tret.model.inventory.ShopSKUCat;
import com.tt.tr.tret.model.inventory.ShopSKUItem;
import com.tt.tr.tret.model.inventory.ShopSKUItemList;
import com.tt.tr.tret.model.shop.UserAuthZShop;
import com.tt.tr.tret.service.TretTaleAPI;
import com.tt.tr.tret.ui.activities.BannerPrepareActivity;
import com.tt.tr.tret.ui.activities.ReorderingListActivity;
import com.tt.tr.tret.ui.activities.SKUImageSliderActivity;
import com.tt.tr.tret.ui.fragments.InventoryAddFragment;
import com.tt.tr.tret.ui.fragments.InventoryCatAddUpdateFragment;
import com.tt.tr.tret.ui.fragments.InventoryFragment;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class InventoryCatListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type for SKU item rows, kept distinct from the two category values so getItemViewType
     * and onCreateViewHolder can tell the three kinds apart.
     */
    private final static int VIEW_InventoryCurrentItem = 10003;
    private Context mContext;
    /**
     * Returned for categories whose isSubCatAvail is true, but onCreateViewHolder has no branch
     * for it, so such rows get a RecyclerEmptyChild holder and onBindViewHolder binds nothing into
     * them.
     */
    private final static int TYPE_CAT_PARENT = 10001;
    private final static int TYPE_CAT_CHILD = 10002;
    private static final String TAG = "InventoryCatListAdapter";
    private String select = "Select";
    /**
     * Compared case-insensitively with a category's backType in onBindViewHolder. "image" makes
     * backResource a drawable name, and "color" makes it a color string for Color.parseColor.
     */
    private final String IMAGE_TAG = "image";
    private final String COLOR_TAG = "color";
    /**
     * Set once in the constructor and true only when the stored user role equals "Admin" ignoring
     * case. It controls whether the push-image buttons on both category and SKU rows are shown.
     */
    private boolean haveAccess = false;

    /**
     * Holds ShopSKUCat and ShopSKUItem objects in display order. This is the caller's own list
     * instance, so the inserts and removals done on expand and collapse also change the caller's
     * list.
     */
    private ArrayList itemList;

    // SKU items cached per category name, filled when a category is expanded
    private HashMap<String, ArrayList<ShopSKUItem>> categorizedData = new HashMap<>();
    /**
     * Host fragment: it supplies the activity whose fragment manager runs the transactions, the
     * scrollRecycleView hook and the startReorderingActivity launcher.
     */
    private InventoryFragment inventoryFragment;
    /**
     * Set only through setCurrentShop. The add and update handlers read its shop id, org id, name
     * and level, and several intents carry it as the "userAuthZShop" extra.
     */
    private UserAuthZShop userAuthZShop;

    /**
     * The role is read once here, so a later role change only takes effect in a new adapter. Rows
     * are identified through getItemId, which uses each element's hashCode.
     */
    public InventoryCatListAdapter(@NonNull Context context, ArrayList itemList, @NonNull InventoryFragment inventoryFragment) {
        this.mContext = context;
        this.itemList = itemList;
        this.inventoryFragment = inventoryFragment;

        PreferManagerUser preferManagerUser = new PreferManagerUser(mContext);

        if (preferManagerUser.getKeyUserAccessRole().equalsIgnoreCase("Admin")) {
            haveAccess = true;
        }

        // With stable ids, RecyclerView matches rows across the notifyDataSetChanged calls in the
        // expand paths by getItemId rather than by position.
        setHasStableIds(true);
    }

    /**
     * Resets the cache to one empty list per category name. The expand path calls isEmpty on
     * categorizedData.get(cat), so a category whose name was never seeded here makes that call
     * throw. The exception is only caught and printed, which leaves the progress bar visible.
     * Categories that share a name share one cache entry, because a later put replaces the earlier
     * one.
     */
    public void settingCategoryHashMap(ArrayList<ShopSKUCat> categoryList){
        try {
            // Clearing drops every cached SKU list. Whether the next expand fetches again also
            // depends on the category's isServerCalled flag, which a successful fetch leaves true.
            if (!categorizedData.isEmpty()){
                categorizedData.clear();
            }
            for (ShopSKUCat item: categoryList
                 ) {
                categorizedData.put(item.cat, new ArrayList<>());
            }
        } catch (Exception e) {
            e.getMessage();
        }
    }

    /**
     * Needs to be called before the add or update buttons are tapped. Those handlers read fields
     * of this object, and a null value throws inside their try blocks, so the tap does nothing.
     */
    public void setCurrentShop(UserAuthZShop userAuthZShop) {
        this.userAuthZShop = userAuthZShop;
    }

    /**
     * Picks the view type from the runtime class of the element at that position. Any element that
     * is neither a category nor a SKU gets the superclass value 0, which also ends up in the empty
     * holder.
     */
    @Override
    public int getItemViewType(int position) {
        if (itemList.get(position) instanceof ShopSKUCat) {
            if (((ShopSKUCat)itemList.get(position)).isSubCatAvail){
                return TYPE_CAT_PARENT;
            } else {
                return TYPE_CAT_CHILD;
            }
        } else if (itemList.get(position) instanceof ShopSKUItem) {
            return VIEW_InventoryCurrentItem;
        } else {
            return super.getItemViewType(position);
        }
    }

    /**
     * Only child categories and SKU items get real layouts. The parent-category type and the
     * default type 0 both fall to the empty RecyclerEmptyChild layout.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_CAT_CHILD) {
            View childView = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_inventory_category_child, parent, false);
            return new ShopSKUCatChildHolder(childView);
        } else if (viewType == VIEW_InventoryCurrentItem) {
            View inventoryCurrentView = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_inventory_card, parent, false);
            return new InventoryListHolder(inventoryCurrentView);
        } else {
            View emptyView = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_empty_child, parent, false);
            return new RecyclerEmptyChild(emptyView);
        }
    }

    /**
     * Both branches read the element through getAdapterPosition instead of the position argument.
     * If the holder has no position, get(-1) throws and the outer catch returns without binding,
     * so the recycled views keep what they last showed.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        try {
            if (holder instanceof ShopSKUCatChildHolder) {
                ShopSKUCatChildHolder shopSKUCatChildHolder = (ShopSKUCatChildHolder) holder;
                shopSKUCatChildHolder.itemView.setLongClickable(true);
                try {
                    shopSKUCatChildHolder.productCatChildTitle.setText("" + ((ShopSKUCat) itemList.get(shopSKUCatChildHolder.getAdapterPosition())).catDispName);
                    // Picks the background from backType. An empty value or "default" gives a
                    // black title on the default card drawable, "image" resolves backResource as a
                    // drawable name, "color" parses backResource as a color, and any other value
                    // falls back to the default.
                    if (((ShopSKUCat) itemList.get(shopSKUCatChildHolder.getAdapterPosition())).backType.isEmpty() || ((ShopSKUCat) itemList.get(shopSKUCatChildHolder.getAdapterPosition())).backType.equalsIgnoreCase("default")){
                        shopSKUCatChildHolder.productCatChildTitle.setTextColor(Color.parseColor("#000000"));
                        shopSKUCatChildHolder.itemView.setBackgroundResource(R.drawable.sku_category_card_bg);
                    } else if (((ShopSKUCat) itemList.get(shopSKUCatChildHolder.getAdapterPosition())).backType.equalsIgnoreCase(IMAGE_TAG)){
                        try {
                            // Builds a "@drawable/<name>" string that getIdentifier resolves
                            // against this package, so a backResource of "card_a" looks up
                            // R.drawable.card_a. An unknown name resolves to 0, and
                            // setBackgroundResource(0) removes the background instead of throwing.
                            String drawableName = "@drawable/" + ((ShopSKUCat) itemList.get(shopSKUCatChildHolder.getAdapterPosition())).backResource;
                            Log.e(TAG, "Decoded URI String of Background Resource : " + drawableName);
                            int resourceId = mContext.getResources().getIdentifier(drawableName , null , mContext.getPackageName());
                            Log.e(TAG, "Decoded URI of Background Resource : " + resourceId);
                            shopSKUCatChildHolder.itemView.setBackgroundResource(resourceId);
                        } catch (Exception e) {
                            e.getMessage();
                            shopSKUCatChildHolder.itemView.setBackgroundResource(R.drawable.sku_category_card_bg);
                        }

                        // Color.parseColor throws IllegalArgumentException on a malformed
                        // catColor. That exception reaches the catch at the end of this block,
                        // which resets the title to black and the background to the default card.
                        if (((ShopSKUCat) itemList.get(shopSKUCatChildHolder.getAdapterPosition())).catColor.isEmpty() || ((ShopSKUCat) itemList.get(shopSKUCatChildHolder.getAdapterPosition())).catColor.equalsIgnoreCase("default")){
                            shopSKUCatChildHolder.productCatChildTitle.setTextColor(Color.parseColor("#000000"));
                        } else {
                            shopSKUCatChildHolder.productCatChildTitle.setTextColor(Color.parseColor(((ShopSKUCat) itemList.get(shopSKUCatChildHolder.getAdapterPosition())).catColor));
                        }

                    } else if (((ShopSKUCat) itemList.get(shopSKUCatChildHolder.getAdapterPosition())).backType.equalsIgnoreCase(COLOR_TAG)){
                        try {
                            // A backResource that Color.parseColor rejects is caught here, and the
                            // row falls back to the default card drawable while the title color is
                            // still chosen below.
                            shopSKUCatChildHolder.itemView.setBackgroundColor(Color.parseColor(((ShopSKUCat) itemList.get(shopSKUCatChildHolder.getAdapterPosition())).backResource));
                        } catch (Exception e) {
                            e.getMessage();
                            shopSKUCatChildHolder.itemView.setBackgroundResource(R.drawable.sku_category_card_bg);
                        }

                        if (((ShopSKUCat) itemList.get(shopSKUCatChildHolder.getAdapterPosition())).catColor.isEmpty() || ((ShopSKUCat) itemList.get(shopSKUCatChildHolder.getAdapterPosition())).catColor.equalsIgnoreCase("default")){
                            shopSKUCatChildHolder.productCatChildTitle.setTextColor(Color.parseColor("#000000"));
                        } else {
                            shopSKUCatChildHolder.productCatChildTitle.setTextColor(Color.parseColor(((ShopSKUCat) itemList.get(shopSKUCatChildHolder.getAdapterPosition())).catColor));
                        }


                    } else {
                        shopSKUCatChildHolder.productCatChildTitle.setTextColor(Color.parseColor("#000000"));
                        shopSKUCatChildHolder.itemView.setBackgroundResource(R.drawable.sku_category_card_bg);
                    }



                    // A skuItemsSize above zero marks the category as expanded. The zero duration
                    // snaps the arrow straight to its final angle, so a recycled holder shows the
                    // right state without a visible rotation.
                    if (((ShopSKUCat) itemList.get(shopSKUCatChildHolder.getAdapterPosition())).skuItemsSize > 0) {
                        animateExpand(shopSKUCatChildHolder.productCatChildImage, 0);
                    } else {
                        animateCollapse(shopSKUCatChildHolder.productCatChildImage, 0);
                    }


                    // Both branches set the title color, so this replaces any color chosen above
                    // from catColor. Unavailable categories get white text on red, and available
                    // ones black text on a transparent background.
                    if (!((ShopSKUCat) itemList.get(shopSKUCatChildHolder.getAdapterPosition())).availability) {
                        shopSKUCatChildHolder.productCatChildTitle.setTextColor(mContext.getResources().getColor(R.color.colorWhite));
                        shopSKUCatChildHolder.productCatChildTitle.setBackgroundColor(mContext.getResources().getColor(R.color.colorRed));
                    } else {
                        shopSKUCatChildHolder.productCatChildTitle.setTextColor(mContext.getResources().getColor(R.color.colorBlack));
                        shopSKUCatChildHolder.productCatChildTitle.setBackgroundColor(mContext.getResources().getColor(android.R.color.transparent));
                    }

                    // A remote image is loaded only when imageUrl is non-empty and starts with
                    // neither ServerLinkConstants.BUCKET_PREFIX nor "default". Otherwise the
                    // launcher icon is shown, and both branches apply a fully transparent color
                    // filter.
                    if (!((ShopSKUCat) itemList.get(shopSKUCatChildHolder.getAdapterPosition())).imageUrl.isEmpty()
                            && !((ShopSKUCat) itemList.get(shopSKUCatChildHolder.getAdapterPosition())).imageUrl.startsWith(ServerLinkConstants.BUCKET_PREFIX)
                            && !((ShopSKUCat) itemList.get(shopSKUCatChildHolder.getAdapterPosition())).imageUrl.startsWith("default")) {
                        GlideApp.with(mContext)
                                .load(((ShopSKUCat) itemList.get(shopSKUCatChildHolder.getAdapterPosition())).imageUrl)
                                .into(shopSKUCatChildHolder.catImgDp);
                        shopSKUCatChildHolder.catImgDp.setColorFilter(ContextCompat.getColor(mContext, android.R.color.transparent));
                    } else {
                        GlideApp.with(mContext)
                                .load(R.mipmap.ic_launcher)
                                .into(shopSKUCatChildHolder.catImgDp);
                        shopSKUCatChildHolder.catImgDp.setColorFilter(ContextCompat.getColor(mContext, android.R.color.transparent));
                    }

                    // Only admins see the banner push button. Its clicks reach onClick in
                    // ShopSKUCatChildHolder through the pushCategoryImage case.
                    shopSKUCatChildHolder.pushCategoryImage.setVisibility(haveAccess ? View.VISIBLE : View.GONE);
                } catch (Exception e) {
                    // Any failure above, such as an unexpected element type or a bad color string,
                    // leaves the row with a black title on the default card background.
                    e.getMessage();
                    shopSKUCatChildHolder.productCatChildTitle.setTextColor(Color.parseColor("#000000"));
                    shopSKUCatChildHolder.itemView.setBackgroundResource(R.drawable.sku_category_card_bg);
                }

            } else if (holder instanceof InventoryListHolder) {
                final InventoryListHolder inventoryListHolder = (InventoryListHolder) holder;
                // The item is captured at bind time and used by the image and banner listeners.
                // The update listener instead re-reads the element at click time, so those two can
                // differ if rows move without a rebind.
                final ShopSKUItem item = (ShopSKUItem) itemList.get(inventoryListHolder.getAdapterPosition());

                inventoryListHolder.fragmentInventoryName.setText("" + item.name);
                inventoryListHolder.fragmentInventoryCat.setText("Category: " + item.cat);
                inventoryListHolder.fragmentInventorySubCat.setText("SubCat: " + item.subCat);
                inventoryListHolder.fragmentInventoryAvailability.setText("Availability: " + item.availability);
                if (item.availability) {
                    inventoryListHolder.fragmentInventoryAvailability.setTextColor(mContext.getResources().getColor(R.color.greenColor));
                } else {
                    inventoryListHolder.fragmentInventoryAvailability.setTextColor(mContext.getResources().getColor(R.color.colorRed));
                }
                inventoryListHolder.fragmentInventoryBooking.setText("Booking: " + item.bookingType);
                // The three booking values "Stock Finished", "Out of Stock" and "No Supply", in
                // any letter case, show in red, and every other value shows in grey.
                if (item.bookingType.equalsIgnoreCase("Stock Finished") || item.bookingType.equalsIgnoreCase("Out of Stock") || item.bookingType.equalsIgnoreCase("No Supply")) {
                    inventoryListHolder.fragmentInventoryBooking.setTextColor(mContext.getResources().getColor(R.color.colorRed));
                } else {
                    inventoryListHolder.fragmentInventoryBooking.setTextColor(mContext.getResources().getColor(R.color.colorGrey));
                }

                // The price and the selling price are prefixed with the string resource Rs and
                // printed through string concatenation without formatting.
                inventoryListHolder.fragmentInventoryPrice.setText("MRP: " + mContext.getResources().getString(R.string.Rs) + item.price);
                inventoryListHolder.fragmentInventoryUnit.setText("Unit : " + item.unit);
                inventoryListHolder.fragmentInventoryDiscount.setText("Discount: " + item.discount);

                inventoryListHolder.fragmentInventoryDiscPrice.setText("Selling Price: " + mContext.getResources().getString(R.string.Rs) + item.discPrice);
                // Joins the quantity list with commas, so [1, 2, 5] is shown as "1,2,5". A null
                // list makes TextUtils.join throw, and the outer catch stops the rest of this
                // bind.
                inventoryListHolder.fragmentInventoryEditQuantity.setText("" + TextUtils.join(",", item.quntList));
                // Opens InventoryAddFragment in update mode in fragment_container_other with the
                // item, its current position and the shop. The transaction is added to the back
                // stack, so Back returns to the list, and any exception, such as a null
                // userAuthZShop, only cancels the tap.
                inventoryListHolder.fragmentinventoryUpdate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            FragmentTransaction fragmentTransaction = inventoryFragment.getActivity().getSupportFragmentManager().beginTransaction();
                            InventoryAddFragment inventoryAddFragment = InventoryAddFragment.newInstance("updateChain", true, ((ShopSKUItem) itemList.get(inventoryListHolder.getAdapterPosition())), inventoryListHolder.getAdapterPosition(),
                                    userAuthZShop.shopLevel, userAuthZShop, false);
                            fragmentTransaction.setCustomAnimations(R.anim.slide_up_filter, R.anim.slide_down_filter);
                            fragmentTransaction.replace(R.id.fragment_container_other, inventoryAddFragment, "fragment_inventory_update");
                            fragmentTransaction.addToBackStack("fragment_inventory_update");
                            fragmentTransaction.commit();
                        } catch (Exception e) {
                            e.getMessage();
                        }
                    }
                });
                // Same image rule as category rows: a remote load only for a non-empty URL outside
                // the bucket prefix and "default", otherwise the launcher icon.
                if (!((ShopSKUItem) itemList.get(inventoryListHolder.getAdapterPosition())).imageUrl.isEmpty()
                        && !((ShopSKUItem) itemList.get(inventoryListHolder.getAdapterPosition())).imageUrl.startsWith(ServerLinkConstants.BUCKET_PREFIX)
                        && !((ShopSKUItem) itemList.get(inventoryListHolder.getAdapterPosition())).imageUrl.startsWith("default")) {
                    GlideApp.with(mContext)
                            .load(((ShopSKUItem) itemList.get(inventoryListHolder.getAdapterPosition())).imageUrl)
                            .into(inventoryListHolder.fragmentInventoryImage);
                    inventoryListHolder.fragmentInventoryImage.setColorFilter(ContextCompat.getColor(mContext, android.R.color.transparent));
                } else {
                    GlideApp.with(mContext)
                            .load(R.mipmap.ic_launcher)
                            .into(inventoryListHolder.fragmentInventoryImage);
                    inventoryListHolder.fragmentInventoryImage.setColorFilter(ContextCompat.getColor(mContext, android.R.color.transparent));
                }

                // Opens the image slider for this SKU in view mode, with isUpdate set to false and
                // hasInitial set to true, passing its name, image URL, SKU id and the current
                // shop.
                inventoryListHolder.fragmentInventoryImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(mContext, SKUImageSliderActivity.class);
                        intent.putExtra("title", item.name);
                        intent.putExtra("imageUrl", item.imageUrl);
                        intent.putExtra("isUpdate", false);
                        intent.putExtra("hasInitial", true);
                        intent.putExtra("skuId", item.skuId);
                        intent.putExtra("userAuthZShop", userAuthZShop);
                        mContext.startActivity(intent);
                    }
                });

                // Admin-only button that opens BannerPrepareActivity with itemType "SKU" and the
                // item itself. openBannerPrepare does the same for categories with "CATEGORY".
                inventoryListHolder.pushSKUImage.setVisibility(haveAccess ? View.VISIBLE : View.GONE);
                inventoryListHolder.pushSKUImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(mContext, BannerPrepareActivity.class);
                        intent.putExtra("imageUrl", item.imageUrl);
                        intent.putExtra("itemType", "SKU");
                        intent.putExtra("userAuthZShop", userAuthZShop);
                        intent.putExtra("itemObject", item);
                        mContext.startActivity(intent);
                    }
                });

            }
        } catch (Exception e) {
            e.getMessage();
        }
    }

    /**
     * Holder for child-category rows. It is itself the click listener for the row and its four
     * buttons, and onClick dispatches on the clicked view's id. As an inner class it reaches
     * itemList, categorizedData and the host fragment directly.
     */
    private class ShopSKUCatChildHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView productCatChildTitle;
        AppCompatImageView productCatChildImage;
        AppCompatImageView productAddSKU;
        AppCompatImageView updateSKUCat;
        AppCompatImageView reorderCatSku;
        AppCompatImageView catImgDp;
        ProgressBar progressBarChild;
        MaterialCardView pushCategoryImage;

        /**
         * Every button found here gets a listener in the constructor, so each layout used for this
         * holder has to contain all of these ids, or findViewById returns null and the
         * setOnClickListener calls throw.
         */
        ShopSKUCatChildHolder(@NonNull View itemView) {
            super(itemView);
            productCatChildTitle = itemView.findViewById(R.id.productCatTitleChild);
            productCatChildImage = itemView.findViewById(R.id.product_cat_child_arrow);
            productAddSKU = itemView.findViewById(R.id.add_sku_cat);
            productAddSKU.setOnClickListener(this);
            updateSKUCat = itemView.findViewById(R.id.update_sku_cat);
            updateSKUCat.setOnClickListener(this);
            reorderCatSku = itemView.findViewById(R.id.reorder_cat_sku);
            reorderCatSku.setOnClickListener(this);
            progressBarChild = itemView.findViewById(R.id.product_cat_child_progress);
            itemView.setOnClickListener(this);
            catImgDp = itemView.findViewById(R.id.catImgDp);
            pushCategoryImage = itemView.findViewById(R.id.pushCategoryImage);
            pushCategoryImage.setOnClickListener(this);
        }

        /**
         * The position is read once at click time. A holder without a position gives -1, so
         * get(-1) throws and the outer catch turns the tap into a no-op.
         */
        @Override
        public void onClick(View view) {
            try {

                final int position = getAdapterPosition();

                switch (view.getId()) {
                    // Opens InventoryCatAddUpdateFragment in update mode for this category, on top
                    // of the list, with the slide animations and a back-stack entry.
                    case R.id.update_sku_cat:
                        if (itemList.get(position) instanceof ShopSKUCat) {
                            final ShopSKUCat shopSKUCat = (ShopSKUCat) itemList.get(getAdapterPosition());
                            FragmentTransaction fragmentTransaction = inventoryFragment.getActivity().getSupportFragmentManager().beginTransaction();
                            InventoryCatAddUpdateFragment categoryUpdateFragment = InventoryCatAddUpdateFragment.newInstance("updateCategory", true, shopSKUCat);
                            fragmentTransaction.setCustomAnimations(R.anim.slide_up_filter, R.anim.slide_down_filter);
                            fragmentTransaction.replace(R.id.fragment_container_other, categoryUpdateFragment, "fragment_inventory_category_update");
                            fragmentTransaction.addToBackStack("fragment_inventory_category_update");
                            fragmentTransaction.commit();

                        } else {
                            Toast toast = Toast.makeText(mContext, "Unable to open update Category page, please try again!", Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }

                        break;
                    // Opens InventoryAddFragment in add mode, preset with the shop's id, org, name
                    // and level and with this category's cat and subCat. A null userAuthZShop
                    // makes this throw, and the outer catch ignores it.
                    case R.id.add_sku_cat:
                        if (itemList.get(position) instanceof ShopSKUCat) {
                            final ShopSKUCat shopSKUCat = (ShopSKUCat) itemList.get(getAdapterPosition());
                            FragmentTransaction fragmentTransaction = inventoryFragment.getActivity().getSupportFragmentManager().beginTransaction();
                            InventoryAddFragment inventoryAddFragment = InventoryAddFragment.newInstance("addChain", true, userAuthZShop.shopId, userAuthZShop.retOrgId,
                                    userAuthZShop.shopName, shopSKUCat.cat, shopSKUCat.subCat, userAuthZShop.shopLevel);
                            fragmentTransaction.setCustomAnimations(R.anim.slide_up_filter, R.anim.slide_down_filter);
                            fragmentTransaction.replace(R.id.fragment_container_other, inventoryAddFragment, "fragment_inventory_add_update");
                            fragmentTransaction.addToBackStack("fragment_inventory_add_update");
                            fragmentTransaction.commit();
                        } else {
                            Toast toast = Toast.makeText(mContext, "Unable to open add SKU inventory page, please try again!", Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }

                        break;
                    case R.id.pushCategoryImage:
                        if (itemList.get(position) instanceof ShopSKUCat) {
                            openBannerPrepare(((ShopSKUCat) itemList.get(position)));
                        } else {
                            Toast toast = Toast.makeText(mContext, "Unable to open Prepare page, please try again!", Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                        break;

                    // Reordering works only on SKUs already in the cache, which are filled by the
                    // first successful expand. A category that was never expanded gets the toast,
                    // and a name missing from the cache gives null, which throws here and is
                    // printed.
                    case R.id.reorder_cat_sku:
                        if (itemList.get(position) instanceof ShopSKUCat) {
                            try {
                                final ShopSKUCat shopSKUCat = (ShopSKUCat) itemList.get(position);
                                final ShopSKUItemList shopSKUItemList = new ShopSKUItemList();
                                shopSKUItemList.itemList = categorizedData.get(shopSKUCat.cat);
                                if (!shopSKUItemList.itemList.isEmpty()) {

                                    Intent intent = new Intent(mContext, ReorderingListActivity.class);
                                    intent.putExtra("userAuthZShop", userAuthZShop);
                                    intent.putExtra("objects", shopSKUItemList);
                                    intent.putExtra("objectsType", "shopSKUItemList");
                                    // Launched through the fragment's startReorderingActivity
                                    // launcher rather than startActivity, so the result of the
                                    // reorder screen goes back to the fragment.
                                    inventoryFragment.startReorderingActivity.launch(intent);

                                } else {
                                    Toast.makeText(mContext, "No SKU available to reorder, please try to expand first!", Toast.LENGTH_LONG).show();
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        } else {
                            Toast toast = Toast.makeText(mContext, "Unable to open reorder Category page, please try again!", Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }

                        break;

                    // Every id other than the four button ids lands here, including a tap on the
                    // row itself, and toggles the category between expanded and collapsed.
                    default:
                        // Tapping the card toggles the category: expand loads SKUs (cached or from server), collapse removes them
                        try {
                            if (itemList.get(position) instanceof ShopSKUCat) {
                                final ShopSKUCat shopSKUCat = (ShopSKUCat) itemList.get(position);


                                // skuItemsSize of 0 means collapsed, so this branch expands. Any
                                // other value means the category's rows are currently inserted
                                // below it.
                                if (((ShopSKUCat) itemList.get(position)).skuItemsSize == 0) {
                                    try {
                                        // The spinner and the arrow rotation start before the data
                                        // is known. The server callbacks hide the spinner and, on
                                        // an unsuccessful response or a failure, rotate the arrow
                                        // back.
                                        progressBarChild.setVisibility(View.VISIBLE);
                                        animateExpand(productCatChildImage, 300);

                                        if (categorizedData.get(shopSKUCat.cat).isEmpty()) {
                                            // isServerCalled stops a second request for a category
                                            // while one is pending, so a repeat tap only logs. It
                                            // is reset on an empty response, an unsuccessful
                                            // response or a failure, so a later tap can retry.
                                            if (!((ShopSKUCat) itemList.get(position)).isServerCalled) {
                                                ((ShopSKUCat) itemList.get(position)).isServerCalled = true;

                                                getShopSKUItemsByCat(shopSKUCat, this);
                                            } else {
                                                Log.i(TAG, "Getting SKU List from server");
                                            }
                                        } else {
                                            // lastIndex is taken before the insert. With 8 rows, a
                                            // tap on row 7 gives 7 == 7, so the fragment is asked
                                            // to scroll to show the new rows.
                                            int lastIndex = itemList.size() - 1;
                                            Log.i(TAG, "Cached Adding SKU List : " + new GsonBuilder().setPrettyPrinting().create().toJson(categorizedData.get(shopSKUCat.cat)));
                                            // The cached objects themselves are inserted right
                                            // after the category. Collapse relies on this, because
                                            // it removes them by matching the same cached list.
                                            itemList.addAll(position + 1, categorizedData.get(shopSKUCat.cat));
                                            notifyItemRangeInserted(position + 1, categorizedData.get(shopSKUCat.cat).size());

                                            // After the ranged insert notice, the whole list is
                                            // also rebound. Stable ids let RecyclerView match the
                                            // existing rows across the change.
                                            notifyDataSetChanged();
                                            ((ShopSKUCat) itemList.get(position)).skuItemsSize = categorizedData.get(shopSKUCat.cat).size();
                                            progressBarChild.setVisibility(View.INVISIBLE);

                                            Log.i(TAG, "Current Position : " + position + " == later last item Position " + lastIndex);
                                            // Scrolls only when the expanded category was the last
                                            // row, where the inserted SKUs would otherwise start
                                            // below the visible area.
                                            if (position == lastIndex) {
                                                inventoryFragment.scrollRecycleView();
                                            }

                                        }


                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                } else {
                                    // Collapse: the arrow rotates back and skuItemsSize returns to
                                    // 0, so the next tap takes the expand branch and reads from
                                    // the cache.
                                    try {
                                        animateCollapse(productCatChildImage, 300);
                                        ((ShopSKUCat) itemList.get(position)).skuItemsSize = 0;
                                        Log.i(TAG, "ItemList Size : " + itemList.size() + ", Category Data : " + shopSKUCat.cat + ", Size : " + categorizedData.get(shopSKUCat.cat).size());
                                        Log.i(TAG, "Cached Removed SKU List : " + new GsonBuilder().setPrettyPrinting().create().toJson(categorizedData.get(shopSKUCat.cat)));

                                        // ArrayList.removeAll deletes every element that equals
                                        // any cached item. The same objects anywhere else in
                                        // itemList are removed as well, not just the rows under
                                        // this category.
                                        itemList.removeAll(categorizedData.get(shopSKUCat.cat));
                                        // The removal notice assumes the removed rows were the
                                        // cached list.size() rows directly after the category,
                                        // which is where both expand paths insert them.
                                        notifyItemRangeRemoved(position + 1, categorizedData.get(shopSKUCat.cat).size());

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                            } else {
                                Log.e(TAG, "error in data");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        break;

                }
            } catch (Exception e) {
                e.getMessage();
            }
        }
    }

    /**
     * Category version of the banner button. It sends the category's image URL, the type
     * "CATEGORY", the current shop and the category object, and only logs any exception.
     */
    private void openBannerPrepare(ShopSKUCat shopSKUCat) {
        try {
            Intent intent = new Intent(mContext, BannerPrepareActivity.class);
            intent.putExtra("imageUrl", shopSKUCat.imageUrl);
            intent.putExtra("itemType", "CATEGORY");
            intent.putExtra("userAuthZShop", userAuthZShop);
            intent.putExtra("itemObject", shopSKUCat);
            mContext.startActivity(intent);

        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * A null list reports zero rows, so RecyclerView never calls the bind or type methods that
     * read itemList directly.
     */
    @Override
    public int getItemCount() {
        return itemList == null ? 0 : itemList.size();
    }

    /**
     * Static holder for SKU rows that keeps no reference to the adapter. Its listeners are set in
     * onBindViewHolder on each bind, because they capture the bound item.
     */
    private static class InventoryListHolder extends RecyclerView.ViewHolder {

        TextView fragmentInventoryName;
        TextView fragmentInventoryCat;
        TextView fragmentInventorySubCat;
        TextView fragmentInventoryAvailability;
        TextView fragmentInventoryUnit;
        TextView fragmentInventoryBooking;
        TextView fragmentInventoryPrice;
        TextView fragmentInventoryDiscount;
        TextView fragmentInventoryDiscPrice;
        TextView fragmentInventoryQuantity;
        TextView fragmentInventoryEditQuantity;
        Button fragmentinventoryUpdate;
        AppCompatImageView fragmentInventoryImage;
        MaterialCardView pushSKUImage;


        /**
         * Looks up each view once per holder, so a rebind only changes text, colors, images and
         * listeners.
         */
        InventoryListHolder(@NonNull View itemView) {
            super(itemView);
            fragmentInventoryName = itemView.findViewById(R.id.fragmentInventoryName);
            fragmentInventoryCat = itemView.findViewById(R.id.fragmentInventoryCat);
            fragmentInventorySubCat = itemView.findViewById(R.id.fragmentInventorySubCat);
            fragmentInventoryAvailability = itemView.findViewById(R.id.fragmentInventoryAvailability);
            fragmentInventoryUnit = itemView.findViewById(R.id.fragmentInventoryUnit);
            fragmentInventoryBooking = itemView.findViewById(R.id.fragmentInventoryBooking);
            fragmentInventoryPrice = itemView.findViewById(R.id.fragmentInventoryPrice);
            fragmentInventoryDiscount = itemView.findViewById(R.id.fragmentInventoryDiscount);
            fragmentInventoryDiscPrice = itemView.findViewById(R.id.fragmentInventoryDiscPrice);
            fragmentInventoryQuantity = itemView.findViewById(R.id.fragmentInventoryQuantity);
            fragmentInventoryEditQuantity = itemView.findViewById(R.id.fragmentInventoryEditQuantity);
            fragmentinventoryUpdate = itemView.findViewById(R.id.fragmentInventoryUpdate);
            fragmentInventoryImage = itemView.findViewById(R.id.fragmentInventoryImage);
            pushSKUImage = itemView.findViewById(R.id.pushSKUImage);
        }
    }

    /**
     * Fetches the SKUs of one category asynchronously and inserts them under it. The category's
     * position is looked up when the response arrives, since rows may have moved and the holder
     * may show another row since the tap.
     */
    private void getShopSKUItemsByCat(final ShopSKUCat shopSKUCat, final ShopSKUCatChildHolder shopSKUCatChildHolder) {
        // Builds a new Retrofit client on each call, using BASE_URL, a Gson converter and the
        // OkHttp client from BasicAuthClient for this context.
        try {
            final Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(ServerLinkConstants.BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(new BasicAuthClient().getClient(mContext))
                    .build();
            TretTaleAPI retrofitService = retrofit.create(TretTaleAPI.class);
            PreferManagerUser preferManagerUser = new PreferManagerUser(mContext);
            final String userTretId = preferManagerUser.getKeyUserTretId();
            // The request carries the category's shop id and org id, the user id stored in
            // preferences and the category object itself.
            Call<ShopSKUItemList> shopSKUItemsCall = retrofitService.getPostInventorySKUItemsList(shopSKUCat.shopId, shopSKUCat.retOrgId, userTretId, shopSKUCat);


            // The call runs asynchronously. On Android, Retrofit delivers these callbacks on the
            // main thread, so they can change itemList and the holder's views directly.
            shopSKUItemsCall.enqueue(new Callback<ShopSKUItemList>() {
                @Override
                public void onResponse(Call<ShopSKUItemList> call, Response<ShopSKUItemList> response) {
                    try {
                        if (response.isSuccessful()) {
                            try {
                                Log.i(TAG, new GsonBuilder().setPrettyPrinting().create().toJson(response.body()));
                                // The holder's position is only logged. By the time the response
                                // arrives the holder may show another row, so the insert uses
                                // indexOf on the category instead.
                                Log.e(TAG, "index of viewHolder " + shopSKUCatChildHolder.getAdapterPosition());

                                // Both values are read before insertion. lastIndex is the last
                                // index of the list as it was. For example, 6 rows and a tap on
                                // row 5 gives 5 == 5, so the fragment is asked to scroll to the
                                // new rows.
                                int currentPosition = itemList.indexOf(shopSKUCat);
                                int lastIndex = itemList.size() - 1;


                                // A null body makes this line throw, and the inner catch prints
                                // it. An empty list resets isServerCalled so the next tap asks the
                                // server again, and skuItemsSize stays 0.
                                if (response.body().itemList.isEmpty()) {
                                    Toast toast = Toast.makeText(mContext, "No Items available !", Toast.LENGTH_SHORT);
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    toast.show();
                                    // Resetting the flag here is what lets a category whose server
                                    // list was empty be fetched again on a later tap.
                                    shopSKUCat.isServerCalled = false;
                                    shopSKUCatChildHolder.progressBarChild.setVisibility(View.INVISIBLE);

                                } else {
                                    ((ShopSKUCat) itemList.get(currentPosition)).skuItemsSize = response.body().itemList.size();

                                    // This is reached only when indexOf found the category. If it
                                    // is no longer in itemList, the -1 index makes the line above
                                    // throw, and nothing is cached or inserted. The response list
                                    // becomes the cache entry and is also the list inserted below,
                                    // so a later collapse removes these same objects.
                                    categorizedData.put(shopSKUCat.cat, response.body().itemList);

                                    // The SKUs go in at currentPosition + 1. For a category at
                                    // index 3 with 4 SKUs, rows 4 to 7 become the SKUs and the old
                                    // rows from 4 on shift down by 4.
                                    itemList.addAll(currentPosition + 1, response.body().itemList);

                                    notifyItemRangeInserted(currentPosition + 1, response.body().itemList.size());

                                    // Also rebinds every row, which updates this category's arrow
                                    // from its new skuItemsSize.
                                    notifyDataSetChanged();
                                    shopSKUCatChildHolder.progressBarChild.setVisibility(View.INVISIBLE);

                                    Log.i(TAG, "Current Position : " + currentPosition + " == later last item Position " + lastIndex);
                                    // Uses the lastIndex taken before the insert, so only a
                                    // category that was the final row triggers the scroll to its
                                    // new children.
                                    if (currentPosition == lastIndex) {
                                        inventoryFragment.scrollRecycleView();
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        } else {
                            try {
                                shopSKUCat.isServerCalled = false;
                                shopSKUCatChildHolder.progressBarChild.setVisibility(View.INVISIBLE);
                                animateCollapse(shopSKUCatChildHolder.productCatChildImage, 300);
                                Log.i(TAG, "Response unsuccessful");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }


                    } catch (Exception e) {
                        e.getMessage();
                    }
                }

                @Override
                public void onFailure(Call<ShopSKUItemList> call, Throwable t) {
                    try {
                        Log.i(TAG, "" + t.getMessage());
                        shopSKUCat.isServerCalled = false;
                        shopSKUCatChildHolder.progressBarChild.setVisibility(View.INVISIBLE);
                        animateCollapse(shopSKUCatChildHolder.productCatChildImage, 300);
                        Toast.makeText(mContext, "Failed to reach the server !!", Toast.LENGTH_SHORT).show();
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
     * Rotates the arrow about its centre from 360 to 180 degrees, and setFillAfter keeps the final
     * angle once the animation ends. Binding passes 0 ms so the arrow snaps into place, and taps
     * pass 300 ms.
     */
    private void animateExpand(AppCompatImageView appCompatImageView, long duration) {
        try {
            RotateAnimation rotate = new RotateAnimation(360, 180,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            rotate.setDuration(duration);
            rotate.setFillAfter(true);
            appCompatImageView.setAnimation(rotate);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reverse of animateExpand: rotates from 180 back to 360 degrees, which looks the same as the
     * starting orientation, and keeps that angle after the animation ends.
     */
    private void animateCollapse(AppCompatImageView appCompatImageView, long duration) {
        try {
            RotateAnimation rotate = new RotateAnimation(180, 360,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            rotate.setDuration(duration);
            rotate.setFillAfter(true);
            appCompatImageView.setAnimation(rotate);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Each row's id follows its object in itemList, not its index.
     */
    @Override
    public long getItemId(int i) {
        // The id is the element's hashCode. An element class that keeps Object's hashCode gives an
        // identity-based id, while a class that overrides it gives equal objects the same id.
        return itemList.get(i).hashCode();
    }
}
