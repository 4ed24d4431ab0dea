/*
 * Shows a shop's SKU categories in a RecyclerView: tapping a category row fetches its items from
 * the server once, keeps them in a per-category cache, and inserts them into the flat list right
 * after the category, while a second tap takes them out again. The list mixes ShopSKUCat and
 * ShopSKUItem objects, and getItemViewType picks a layout from each object's class. On item rows
 * the user picks a quantity from a dialog and adds or removes the item. Additions pass through
 * addSKUToCart into cartItems, and each change recomputes the count and total and pushes them to
 * the AddSKUFragment. settingCategoryHashMap has to put a cache entry for each category key before
 * a tap on that category can load anything, and getSKUItems and getSKUTotalPrice read only cart
 * entries whose isAdded is still true.
 */
package com.tt.tr.tret.adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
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
import com.tt.tr.tret.service.TretTaleAPI;
import com.tt.tr.tret.ui.fragments.AddSKUFragment;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Works with the base ViewHolder type because three holder classes are bound here, and
 * onBindViewHolder tells them apart with instanceof checks.
 */
public class OrderAddSKUItemsCatAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = OrderAddSKUItemsCatAdapter.class.getSimpleName();
    /**
     * Cache of loaded items keyed by ShopSKUCat.cat. An empty list means the category has not been
     * loaded yet. A non-empty list is reinserted on later expands without a network call, and its
     * objects are the same ones placed into itemList.
     */
    private HashMap<String, ArrayList<ShopSKUItem>> categorizedData = new HashMap<>();
    /**
     * Categories with isSubCatAvail get this type. They share the default branch of
     * onCreateViewHolder, so they render as an empty placeholder row.
     */
    private static final int TYPE_CAT_PARENT = 10001;
    private static final int TYPE_CAT_CHILD = 10002;
    private static final int TYPE_CAT_ITEM = 10003;

    /**
     * Holds at most one entry per skuId, because addSKUToCart replaces any entry that matches.
     * Entries removed with the row's button stay here with isAdded false, and every total skips
     * them.
     */
    public ArrayList<ShopSKUItem> cartItems = new ArrayList<>();

    /**
     * The caller's list itself, since the constructor keeps the reference it is given. Expanding
     * and collapsing insert into it and remove from it in place, so the caller sees those changes.
     */
    private ArrayList itemList;
    private Context mContext;
    private String shopId;
    private String shopName;
    private String retOrgId;
    private AddSKUFragment addSKUFragment;
    private int totalSizeToMinimize;
    /**
     * Both are matched against ShopSKUCat.backType without regard to case.
     */
    private final String IMAGE_TAG = "image";
    private final String COLOR_TAG = "color";

    public OrderAddSKUItemsCatAdapter(@NonNull final Context mContext,
                                      @NonNull final ArrayList categoryItemList,
                                      @NonNull final String shopId,
                                      @NonNull final String shopName,
                                      @NonNull final String retOrgId,
                                      @NonNull final AddSKUFragment addSKUFragment) {
        this.mContext = mContext;
        this.itemList = categoryItemList;
        this.shopId = shopId;
        this.shopName = shopName;
        this.retOrgId = retOrgId;
        this.addSKUFragment = addSKUFragment;
        // Row ids come from getItemId. RecyclerView rejects this call once the adapter has
        // observers, so it has to happen here, before the adapter is attached.
        setHasStableIds(true);
    }

    /**
     * Puts a new empty list under each category key. Duplicate keys end up as one entry, and
     * calling this again resets the cache for the keys passed in, so the next expand of those
     * categories goes to the server again. A failure such as a null list is swallowed.
     */
    public void settingCategoryHashMap(final ArrayList<ShopSKUCat> catList) {
        try {
            for (ShopSKUCat shopSKUCat : catList) {
                categorizedData.put(shopSKUCat.cat, new ArrayList<ShopSKUItem>());
            }
        } catch (final Exception ex) {
            ex.getMessage();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The class of the object decides the row. A ShopSKUCat becomes a parent or a child
        // depending on isSubCatAvail, and a ShopSKUItem becomes an item row.
        if (itemList.get(position) instanceof ShopSKUCat) {
            if (((ShopSKUCat) itemList.get(position)).isSubCatAvail) {
                return TYPE_CAT_PARENT;
            } else {
                return TYPE_CAT_CHILD;
            }
        } else if (itemList.get(position) instanceof ShopSKUItem) {
            return TYPE_CAT_ITEM;
        }
        // Any other object falls back to the base view type, which onCreateViewHolder sends to the
        // empty placeholder layout.
        return super.getItemViewType(position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_CAT_CHILD: {
                final View catItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_category_child, parent, false);
                return new ShopSKUCatChildHolder(catItem);
            }
            case TYPE_CAT_ITEM: {
                final View skuItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.retailer_product_item_booking_card, parent, false);
                return new ShopSKUItemHolder(skuItem);
            }
            // Parent categories and unknown types both inflate the empty child layout, and that
            // holder is never bound below.
            case TYPE_CAT_PARENT:
            default: {
                final View tempItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_empty_child, parent, false);
                return new RecyclerEmptyChild(tempItem);
            }
        }
    }

    /**
     * Binds category rows and item rows in place. Each row reads its model again through
     * getAdapterPosition rather than the position argument, and any exception thrown while binding
     * is caught and ignored.
     */
    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
        try {
            if (holder instanceof ShopSKUCatChildHolder) {
                final ShopSKUCatChildHolder shopSKUCatChildHolder = ((ShopSKUCatChildHolder) holder);
                try {

                    shopSKUCatChildHolder.productCatChildTitle.setText("" + ((ShopSKUCat) itemList.get(shopSKUCatChildHolder.getAdapterPosition())).catDispName);

                    // Picks the background from backType. Empty or "default" gives the card
                    // drawable with black text. "image" looks up a drawable by name, "color"
                    // parses a colour string, and any other value also gets the card drawable.
                    if (!((ShopSKUCat) itemList.get(shopSKUCatChildHolder.getAdapterPosition())).backType.isEmpty() && !((ShopSKUCat) itemList.get(shopSKUCatChildHolder.getAdapterPosition())).backType.equalsIgnoreCase("default")) {
                        if (((ShopSKUCat) itemList.get(shopSKUCatChildHolder.getAdapterPosition())).backType.equalsIgnoreCase(IMAGE_TAG)) {
                            try {
                                // getIdentifier resolves "@drawable/<backResource>" inside this
                                // package and returns 0 when no drawable has that name. Passing 0
                                // to setBackgroundResource removes the background instead of
                                // throwing.
                                String drawableName = "@drawable/" + ((ShopSKUCat) itemList.get(shopSKUCatChildHolder.getAdapterPosition())).backResource;
                                Log.e(TAG, "Decoded URI String of Background Resource : " + drawableName);
                                int drawableResourceId = mContext.getResources().getIdentifier(drawableName, null, mContext.getPackageName());
                                Log.e(TAG, "Decoded URI of Background Resource : " + drawableResourceId);
                                shopSKUCatChildHolder.itemView.setBackgroundResource(drawableResourceId);
                            } catch (final Exception e) {
                                e.getMessage();
                                shopSKUCatChildHolder.itemView.setBackgroundResource(R.drawable.sku_category_card_bg);
                            }
                            // Color.parseColor throws on an unknown colour string. That has no
                            // local catch, so it reaches the catch at the end of this block, which
                            // resets the text to black and the background to the card drawable.
                            if (!((ShopSKUCat) itemList.get(shopSKUCatChildHolder.getAdapterPosition())).catColor.isEmpty() && !((ShopSKUCat) itemList.get(shopSKUCatChildHolder.getAdapterPosition())).catColor.equalsIgnoreCase("default")) {
                                shopSKUCatChildHolder.productCatChildTitle.setTextColor(Color.parseColor(((ShopSKUCat) itemList.get(shopSKUCatChildHolder.getAdapterPosition())).catColor));
                            } else {
                                shopSKUCatChildHolder.productCatChildTitle.setTextColor(Color.parseColor("#000000"));
                            }
                        } else if (((ShopSKUCat) itemList.get(shopSKUCatChildHolder.getAdapterPosition())).backType.equalsIgnoreCase(COLOR_TAG)) {
                            try {
                                // A backResource that does not parse as a colour falls back to the
                                // card drawable.
                                shopSKUCatChildHolder.itemView.setBackgroundColor(Color.parseColor(((ShopSKUCat) itemList.get(shopSKUCatChildHolder.getAdapterPosition())).backResource));
                            } catch (final Exception e) {
                                e.getMessage();
                                shopSKUCatChildHolder.itemView.setBackgroundResource(R.drawable.sku_category_card_bg);
                            }
                            if (!((ShopSKUCat) itemList.get(shopSKUCatChildHolder.getAdapterPosition())).catColor.isEmpty() && !((ShopSKUCat) itemList.get(shopSKUCatChildHolder.getAdapterPosition())).catColor.equalsIgnoreCase("default")) {
                                shopSKUCatChildHolder.productCatChildTitle.setTextColor(Color.parseColor(((ShopSKUCat) itemList.get(shopSKUCatChildHolder.getAdapterPosition())).catColor));
                            } else {
                                shopSKUCatChildHolder.productCatChildTitle.setTextColor(Color.parseColor("#000000"));
                            }
                        } else {
                            shopSKUCatChildHolder.productCatChildTitle.setTextColor(Color.parseColor("#000000"));
                            shopSKUCatChildHolder.itemView.setBackgroundResource(R.drawable.sku_category_card_bg);
                        }
                    } else {
                        shopSKUCatChildHolder.productCatChildTitle.setTextColor(Color.parseColor("#000000"));
                        shopSKUCatChildHolder.itemView.setBackgroundResource(R.drawable.sku_category_card_bg);
                    }

                    // skuItemsSize above zero means the category's items are currently inserted
                    // below it. The arrow is set to match with duration 0, so a recycled row snaps
                    // to the right angle without animating.
                    if (((ShopSKUCat) itemList.get(shopSKUCatChildHolder.getAdapterPosition())).skuItemsSize > 0) {
                        animateExpand(shopSKUCatChildHolder.productCatChildImage, 0);
                    } else {
                        animateCollapse(shopSKUCatChildHolder.productCatChildImage, 0);
                    }
                    // The category image is loaded only when the URL is non-empty and starts
                    // neither with BUCKET_PREFIX nor with "default". Otherwise the launcher icon
                    // is shown, and both branches clear the tint with a transparent colour filter.
                    if (!((ShopSKUCat) itemList.get(shopSKUCatChildHolder.getAdapterPosition())).imageUrl.isEmpty() && !((ShopSKUCat) itemList.get(shopSKUCatChildHolder.getAdapterPosition())).imageUrl.startsWith(ServerLinkConstants.BUCKET_PREFIX) && !((ShopSKUCat) itemList.get(shopSKUCatChildHolder.getAdapterPosition())).imageUrl.startsWith("default")) {
                        GlideApp.with(mContext).load(((ShopSKUCat) itemList.get(shopSKUCatChildHolder.getAdapterPosition())).imageUrl).into(shopSKUCatChildHolder.catImgDp);
                        shopSKUCatChildHolder.catImgDp.setColorFilter(ContextCompat.getColor(mContext, android.R.color.transparent));
                    } else {
                        GlideApp.with(mContext).load(R.mipmap.ic_launcher).into(shopSKUCatChildHolder.catImgDp);
                        shopSKUCatChildHolder.catImgDp.setColorFilter(ContextCompat.getColor(mContext, android.R.color.transparent));
                    }
                } catch (final Exception ex) {
                    ex.getMessage();
                    shopSKUCatChildHolder.productCatChildTitle.setTextColor(Color.parseColor("#000000"));
                    shopSKUCatChildHolder.itemView.setBackgroundResource(R.drawable.sku_category_card_bg);
                }
            } else if (holder instanceof ShopSKUItemHolder) {
                final ShopSKUItemHolder shopSKUItemHolder = ((ShopSKUItemHolder) holder);
                // This label is the sentinel for "no quantity chosen". The dialog, the add button
                // and the quantity text all compare against it.
                String selectLabel = mContext.getResources().getString(R.string.select);
                final ShopSKUItem shopSKUItem = (ShopSKUItem) itemList.get(shopSKUItemHolder.getAdapterPosition());
                if (TextUtils.isEmpty(shopSKUItem.bookingType)) {
                    shopSKUItemHolder.bookingType.setVisibility(View.GONE);
                } else {
                    // The three sold-out wordings are shown in red and "Booking Open" in blue,
                    // matched without regard to case. Any other non-empty booking type is shown in
                    // green.
                    if (shopSKUItem.bookingType.equalsIgnoreCase("Stock Finished") || shopSKUItem.bookingType.equalsIgnoreCase("Out of Stock") || shopSKUItem.bookingType.equalsIgnoreCase("No Supply")) {
                        shopSKUItemHolder.bookingType.setTextColor(mContext.getResources().getColor(android.R.color.holo_red_dark));
                    } else if (shopSKUItem.bookingType.equalsIgnoreCase("Booking Open")) {
                        shopSKUItemHolder.bookingType.setTextColor(mContext.getResources().getColor(android.R.color.holo_blue_dark));
                    } else {
                        shopSKUItemHolder.bookingType.setTextColor(mContext.getResources().getColor(R.color.greenColor));
                    }
                    shopSKUItemHolder.bookingType.setVisibility(View.VISIBLE);
                    shopSKUItemHolder.bookingType.setText(shopSKUItem.bookingType);
                }
                shopSKUItemHolder.retailerProductBookingItemUnit.setText("" + shopSKUItem.unit);
                RequestOptions options = new RequestOptions();
                options.placeholder(R.mipmap.ic_launcher);
                options.error(R.mipmap.ic_launcher);
                // Only http or https URLs go through Glide, with the launcher icon as placeholder
                // and on error. "default" and every other value show the launcher icon straight
                // away.
                if (shopSKUItem.imageUrl.equals("default")) {
                    shopSKUItemHolder.skuThumb.setImageResource(R.mipmap.ic_launcher);
                } else if (shopSKUItem.imageUrl.startsWith("http://") || shopSKUItem.imageUrl.startsWith("https://")) {
                    GlideApp.with(mContext)
                            .setDefaultRequestOptions(options)
                            .load(String.valueOf(shopSKUItem.imageUrl))
                            .fitCenter().diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(shopSKUItemHolder.skuThumb);
                } else {
                    shopSKUItemHolder.skuThumb.setImageResource(R.mipmap.ic_launcher);
                }
                shopSKUItemHolder.retailerProductBookingName.setText("" + shopSKUItem.name);
                if (!shopSKUItem.price.isEmpty() && !shopSKUItem.discPrice.isEmpty()) {
                    shopSKUItemHolder.retailerProductBookingPriceOriginal.setVisibility(View.VISIBLE);
                    // Prices are parsed as decimals. Price "120" with discPrice "99.50" shows
                    // 120 struck through and 99.50 as the paying price.
                    if (Double.parseDouble(shopSKUItem.price) > Double.parseDouble(shopSKUItem.discPrice)) {
                        shopSKUItemHolder.retailerProductBookingPriceOriginal.setVisibility(View.VISIBLE);
                        shopSKUItemHolder.retailerProductBookingPriceOriginal.setText("" + mContext.getResources().getString(R.string.Rs) + shopSKUItem.price);
                        shopSKUItemHolder.retailerProductBookingPriceOriginal.setTextColor(mContext.getResources().getColor(R.color.greenColor));
                        shopSKUItemHolder.retailerProductBookingPriceOriginal.setPaintFlags(shopSKUItemHolder.retailerProductBookingPriceOriginal.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                        shopSKUItemHolder.retailerProductBookingPriceDiscount.setText("" + mContext.getResources().getString(R.string.Rs) + shopSKUItem.discPrice);
                    } else {
                        // When discPrice is not below price, only price is shown. With price "99"
                        // and discPrice "120" the row shows the Rs string followed by 99, and the
                        // struck-through view is hidden.
                        shopSKUItemHolder.retailerProductBookingPriceDiscount.setText("" + mContext.getResources().getString(R.string.Rs) + shopSKUItem.price);
                        shopSKUItemHolder.retailerProductBookingPriceOriginal.setVisibility(View.GONE);
                    }
                } else {
                    // When either price string is empty, price alone is shown as the paying price.
                    shopSKUItemHolder.retailerProductBookingPriceDiscount.setText("" + mContext.getResources().getString(R.string.Rs) + shopSKUItem.price);
                    shopSKUItemHolder.retailerProductBookingPriceOriginal.setVisibility(View.GONE);
                }

                // The discount text is shown as given, followed by " off", so "10%" displays as
                // "10% off".
                if (TextUtils.isEmpty(shopSKUItem.discount)) {
                    shopSKUItemHolder.retailerProductBookingDiscount.setVisibility(View.GONE);
                } else {
                    shopSKUItemHolder.retailerProductBookingDiscount.setVisibility(View.VISIBLE);
                    shopSKUItemHolder.retailerProductBookingDiscount.setText("" + shopSKUItem.discount + " off");
                }

                // Opens a dialog that lists the item's quntList entries. An empty list shows a
                // stock toast instead of the dialog.
                shopSKUItemHolder.selectQuantity.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final String[] quantityList = shopSKUItem.quntList.toArray(new String[0]);
                        if (quantityList.length > 0) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                            builder.setTitle("Select Quantity")
                                    .setItems(quantityList, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                            try {
                                                ((ShopSKUItem) itemList.get(shopSKUItemHolder.getAdapterPosition())).spinnerValue = quantityList[which];
                                                // Picking the entry equal to the "select" label
                                                // takes the item out of the cart, as the remove
                                                // button does. spinnerValue has already been set to
                                                // that label.
                                                if (quantityList[which].equals(selectLabel)) {
                                                    ((ShopSKUItem) itemList.get(shopSKUItemHolder.getAdapterPosition())).isAdded = false;
                                                    calculateAndSetCurrentItemsPrice();
                                                    shopSKUItemHolder.skuTotalPrice.setVisibility(View.GONE);
                                                    shopSKUItemHolder.retailerProductBookingAddItems.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(mContext, R.color.greenColor)));
                                                    shopSKUItemHolder.retailerProductBookingAddItems.setTag(R.drawable.ic_add_white);
                                                    shopSKUItemHolder.retailerProductBookingAddItems.setImageResource(R.drawable.ic_add_white);
                                                } else {
                                                    double price = 0.0;
                                                    try {
                                                        // The total is quantity times discPrice. Quantity
                                                        // "3" with discPrice "99.50" gives 298.5. If either
                                                        // value fails to parse, price stays 0 and the
                                                        // quantity text keeps its previous value.
                                                        price = (Double.parseDouble(quantityList[which]) * Double.parseDouble(shopSKUItem.discPrice));
                                                        shopSKUItemHolder.selectedSKUQuantity.setText(quantityList[which]);
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                        price = 0;
                                                        //if error then make price 0
                                                    }
                                                    shopSKUItemHolder.retailerProductBookingAddItems.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(mContext, R.color.greenColor)));
                                                    shopSKUItemHolder.retailerProductBookingAddItems.setTag(R.drawable.ic_add_white);
                                                    shopSKUItemHolder.retailerProductBookingAddItems.setImageResource(R.drawable.ic_add_white);
                                                    shopSKUItemHolder.skuTotalPrice.setVisibility(View.VISIBLE);
                                                    shopSKUItemHolder.skuTotalPrice.setText(mContext.getResources().getString(R.string.Rs) + String.valueOf(price));
                                                    ((ShopSKUItem) itemList.get(shopSKUItemHolder.getAdapterPosition())).selQunt = shopSKUItemHolder.selectedSKUQuantity.getText().toString();
                                                    // Recomputes the same product from the text just
                                                    // stored. Whatever this branch does, the assignment
                                                    // after it stores price.
                                                    try {
                                                        double quantity = Double.parseDouble(shopSKUItemHolder.selectedSKUQuantity.getText().toString());
                                                        price = (Double.parseDouble(shopSKUItem.discPrice) * quantity);
                                                        ((ShopSKUItem) itemList.get(shopSKUItemHolder.getAdapterPosition())).skuTotalPrice = String.valueOf(price);
                                                    } catch (Exception e) {
                                                        shopSKUItem.skuTotalPrice = "0";
                                                        e.printStackTrace();
                                                    }
                                                    ((ShopSKUItem) itemList.get(shopSKUItemHolder.getAdapterPosition())).skuTotalPrice = String.valueOf(price);
                                                    // The red close icon and the ic_close tag switch the
                                                    // add button into its remove branch on the next
                                                    // click.
                                                    shopSKUItemHolder.retailerProductBookingAddItems.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(mContext, R.color.colorRed)));
                                                    shopSKUItemHolder.retailerProductBookingAddItems.setTag(R.drawable.ic_close);
                                                    shopSKUItemHolder.retailerProductBookingAddItems.setImageResource(R.drawable.ic_close);
                                                    ((ShopSKUItem) itemList.get(shopSKUItemHolder.getAdapterPosition())).isAdded = true;
                                                    Toast toast = Toast.makeText(mContext, "Product added into your cart.", Toast.LENGTH_SHORT);
                                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                                    toast.show();
                                                    // Puts the item into cartItems and refreshes the
                                                    // fragment's count and total, as the add button does.
                                                    addSKUToCart((ShopSKUItem) itemList.get(shopSKUItemHolder.getAdapterPosition()));
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            // The dialog is dismissed whatever happened inside the
                                            // try, including a swallowed exception.
                                            dialog.dismiss();
                                        }
                                    });
                            builder.create();
                            builder.show();
                        } else {
                            try {
                                Toast toast = Toast.makeText(mContext, "Stock is not available now.", Toast.LENGTH_SHORT);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    }
                });
                // Restores the chosen quantity from the model, or shows the sentinel label when
                // nothing has been chosen, so recycled rows do not carry over another item's text.
                shopSKUItemHolder.selectedSKUQuantity.setText("" + (TextUtils.isEmpty(shopSKUItem.selQunt) ? selectLabel : shopSKUItem.selQunt));
                // The button's tag, an Integer drawable id set during bind, chooses the action.
                // The add icon adds the item and anything else removes it. The tag is always set
                // by the binding below before the user can click.
                shopSKUItemHolder.retailerProductBookingAddItems.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            if (shopSKUItemHolder.retailerProductBookingAddItems.getTag().equals(R.drawable.ic_add_white)) {
                                try {
                                    // While the text still equals the sentinel label no quantity
                                    // has been chosen, so adding is refused with a toast.
                                    if (shopSKUItemHolder.selectedSKUQuantity.getText().toString().equals(selectLabel)) {
                                        Toast toast = Toast.makeText(mContext, "Please select Quantity", Toast.LENGTH_SHORT);
                                        toast.setGravity(Gravity.CENTER, 0, 0);
                                        toast.show();
                                    } else {
                                        try {
                                            ((ShopSKUItem) itemList.get(shopSKUItemHolder.getAdapterPosition())).selQunt = shopSKUItemHolder.selectedSKUQuantity.getText().toString();
                                            double price = 0;
                                            try {
                                                // Total is quantity times discPrice. Quantity "2"
                                                // with discPrice "45" stores "90.0" as
                                                // skuTotalPrice. A parse failure leaves price 0, and
                                                // the assignment below stores "0.0".
                                                double quantity = Double.parseDouble(shopSKUItemHolder.selectedSKUQuantity.getText().toString());
                                                price = (Double.parseDouble(shopSKUItem.discPrice) * quantity);
                                                ((ShopSKUItem) itemList.get(shopSKUItemHolder.getAdapterPosition())).skuTotalPrice = String.valueOf(price);
                                            } catch (Exception e) {
                                                shopSKUItem.skuTotalPrice = "0";
                                                e.printStackTrace();
                                            }
                                            try {
                                                ((ShopSKUItem) itemList.get(shopSKUItemHolder.getAdapterPosition())).skuTotalPrice = String.valueOf(price);
                                                shopSKUItemHolder.retailerProductBookingAddItems.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(mContext, R.color.colorRed)));
                                                shopSKUItemHolder.retailerProductBookingAddItems.setTag(R.drawable.ic_close);
                                                shopSKUItemHolder.retailerProductBookingAddItems.setImageResource(R.drawable.ic_close);
                                                ((ShopSKUItem) itemList.get(shopSKUItemHolder.getAdapterPosition())).isAdded = true;
                                                Toast toast = Toast.makeText(mContext, "Product added into your cart.", Toast.LENGTH_SHORT);
                                                toast.setGravity(Gravity.CENTER, 0, 0);
                                                toast.show();
                                                addSKUToCart((ShopSKUItem) itemList.get(shopSKUItemHolder.getAdapterPosition()));
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            } else {
                                // Removing resets the row to the add state and clears isAdded. The
                                // object stays in cartItems with its selQunt and spinnerValue
                                // kept, and the totals below skip it.
                                try {
                                    shopSKUItemHolder.retailerProductBookingAddItems.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(mContext, R.color.greenColor)));
                                    shopSKUItemHolder.retailerProductBookingAddItems.setTag(R.drawable.ic_add_white);
                                    shopSKUItemHolder.retailerProductBookingAddItems.setImageResource(R.drawable.ic_add_white);
                                    shopSKUItemHolder.skuTotalPrice.setVisibility(View.GONE);
                                    shopSKUItemHolder.selectedSKUQuantity.setText(selectLabel);
                                    ((ShopSKUItem) itemList.get(shopSKUItemHolder.getAdapterPosition())).isAdded = false;
                                    Toast toast = Toast.makeText(mContext, "Product removed from your cart.", Toast.LENGTH_SHORT);
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    toast.show();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // Runs outside the inner try, so the fragment's count and total
                                // are updated even when one of the view updates throws.
                                calculateAndSetCurrentItemsPrice();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                // Restores the button and total from the model's state, because a recycled holder
                // may still show another item's state. Added items show spinnerValue and the
                // stored total, and the rest show the add icon with the total hidden.
                try {
                    if (((ShopSKUItem) itemList.get(shopSKUItemHolder.getAdapterPosition())).isAdded) {
                        shopSKUItemHolder.skuTotalPrice.setVisibility(View.VISIBLE);
                        shopSKUItemHolder.skuTotalPrice.setText(mContext.getResources().getString(R.string.Rs) + ((ShopSKUItem) itemList.get(shopSKUItemHolder.getAdapterPosition())).skuTotalPrice);
                        shopSKUItemHolder.selectedSKUQuantity.setText(((ShopSKUItem) itemList.get(shopSKUItemHolder.getAdapterPosition())).spinnerValue);
                        shopSKUItemHolder.retailerProductBookingAddItems.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(mContext, R.color.colorRed)));
                        shopSKUItemHolder.retailerProductBookingAddItems.setTag(R.drawable.ic_close);
                        shopSKUItemHolder.retailerProductBookingAddItems.setImageResource(R.drawable.ic_close);
                    } else {
                        shopSKUItemHolder.retailerProductBookingAddItems.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(mContext, R.color.greenColor)));
                        shopSKUItemHolder.retailerProductBookingAddItems.setTag(R.drawable.ic_add_white);
                        shopSKUItemHolder.retailerProductBookingAddItems.setImageResource(R.drawable.ic_add_white);
                        shopSKUItemHolder.skuTotalPrice.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The SKU type and custom message are optional and are hidden when empty.
                if (TextUtils.isEmpty(shopSKUItem.skuType)) {
                    shopSKUItemHolder.shopProductBookingSKUType.setVisibility(View.GONE);
                } else {
                    shopSKUItemHolder.shopProductBookingSKUType.setText("" + shopSKUItem.skuType);
                    shopSKUItemHolder.shopProductBookingSKUType.setVisibility(View.VISIBLE);
                }

                if (TextUtils.isEmpty(shopSKUItem.customMsg)) {
                    shopSKUItemHolder.shopProductBookingCustomMsg.setVisibility(View.GONE);
                } else {
                    shopSKUItemHolder.shopProductBookingCustomMsg.setText("" + shopSKUItem.customMsg);
                    shopSKUItemHolder.shopProductBookingCustomMsg.setVisibility(View.VISIBLE);
                }
            }
        } catch (final Exception ex) {
            ex.getMessage();
        }
    }

    @Override
    public int getItemCount() {
        // A null list is reported as zero rows.
        return itemList == null ? 0 : itemList.size();
    }

    /**
     * Ids follow the row's object, so a row keeps its id when rows are inserted or removed above it.
     */
    @Override
    public long getItemId(int position) {
        return itemList.get(position).hashCode();
    }

    /**
     * Builds a Retrofit client with basic-auth for each request and posts the category along with
     * shopId, retOrgId and the user's tretId from preferences. The call is enqueued, and on
     * Android Retrofit delivers the callbacks on the main thread, so the adapter and views can be
     * touched from them.
     */
    private void getShopSKUItemsByCat(final ShopSKUCat shopSKUCat, final ShopSKUCatChildHolder shopSKUCatChildHolder) {
        try {
            Log.i(TAG, "calling SKU list by Cat" + new GsonBuilder().setPrettyPrinting().create().toJson(shopSKUCat));
            final TretTaleAPI tretTaleAPI = new Retrofit.Builder().baseUrl(ServerLinkConstants.BASE_URL).addConverterFactory(GsonConverterFactory.create()).client(new BasicAuthClient().getClient(mContext)).build().create(TretTaleAPI.class);
            final String tretId = new PreferManagerUser(mContext).getKeyUserTretId();
            final Call<ShopSKUItemList> call = tretTaleAPI.getPostOrderSKUItemsList(shopId, retOrgId, tretId, shopSKUCat);
            Log.i(TAG, "Request Data : " + shopId + " " + retOrgId + " " + tretId);
            call.enqueue(new Callback<ShopSKUItemList>() {
                @Override
                public void onResponse(@NonNull Call<ShopSKUItemList> call, @NonNull Response<ShopSKUItemList> response) {
                    if (response.isSuccessful()) {
                        try {
                            Log.i(TAG, new GsonBuilder().setPrettyPrinting().create().toJson(response.body()));
                            Log.e(TAG, "index of viewHolder " + shopSKUCatChildHolder.getAdapterPosition());
                            // The category's position is looked up when the response arrives, as
                            // rows may have moved and the holder may show another row by then.
                            int currentPosition = itemList.indexOf(shopSKUCat);
                            int lastIndex = itemList.size() - 1;
                            // An empty result clears isServerCalled and leaves the cache empty, so
                            // the next tap asks the server again. skuItemsSize stays 0, so the row
                            // still counts as collapsed.
                            if (response.body().itemList.isEmpty()) {
                                final Toast toast = Toast.makeText(mContext, "No Items available !", Toast.LENGTH_SHORT);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                                shopSKUCat.isServerCalled = false;
                                shopSKUCatChildHolder.progressBarChild.setVisibility(View.INVISIBLE);
                            } else {
                                ((ShopSKUCat) itemList.get(currentPosition)).skuItemsSize = response.body().itemList.size();
                                categorizedData.put(shopSKUCat.cat, response.body().itemList);

                                // The items go right after the category. A category at index 4
                                // with 3 items puts them at 5, 6 and 7, and every row below moves
                                // down by 3.
                                itemList.addAll(currentPosition + 1, response.body().itemList);
                                notifyItemRangeInserted(currentPosition + 1, response.body().itemList.size());
                                notifyDataSetChanged();
                                shopSKUCatChildHolder.progressBarChild.setVisibility(View.INVISIBLE);

                                //to set the focus of item extended from sub category.
                                Log.i(TAG, "Current Position : " + currentPosition + " == later last item Position " + lastIndex);
                                // currentPosition and lastIndex were read before the insert, so
                                // equality means the tapped category was the last row.
                                // scrollRecycleView is called only in that case.
                                if (currentPosition == lastIndex) {
                                    addSKUFragment.scrollRecycleView();
                                }
                            }
                        } catch (final Exception ex) {
                            ex.printStackTrace();
                        }
                    } else {
                        // On an unsuccessful status the flag is cleared, so a later tap retries,
                        // and the row shows collapsed again.
                        try {
                            shopSKUCat.isServerCalled = false;
                            shopSKUCatChildHolder.progressBarChild.setVisibility(View.INVISIBLE);
                            animateCollapse(shopSKUCatChildHolder.productCatChildImage, 300);
                            Log.i(TAG, "Response unsuccessful");
                        } catch (final Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(@NonNull Call<ShopSKUItemList> call, @NonNull Throwable t) {
                    // On a network failure the flag is cleared for a retry, the row shows collapsed
                    // again and a toast is shown.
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
        } catch (final Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Holder for a category row that has no sub-categories. The whole row is the click target that
     * expands or collapses the category's items.
     */
    class ShopSKUCatChildHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView productCatChildTitle;
        AppCompatImageView productCatChildImage;
        ProgressBar progressBarChild;
        AppCompatImageView catImgDp;

        ShopSKUCatChildHolder(@NonNull View itemView) {
            super(itemView);
            productCatChildTitle = itemView.findViewById(R.id.productCatTitleChild);
            productCatChildImage = itemView.findViewById(R.id.product_cat_child_arrow);
            progressBarChild = itemView.findViewById(R.id.product_cat_child_progress);
            itemView.setOnClickListener(this);
            catImgDp = itemView.findViewById(R.id.catImgDp);
        }

        @Override
        public void onClick(View v) {
            // Read once here and used for every later lookup in this handler.
            final int currentPosition = getAdapterPosition();
            try {
                if (itemList.get(currentPosition) instanceof ShopSKUCat) {
                    final ShopSKUCat shopSKUCat = (ShopSKUCat) itemList.get(currentPosition);
                    // skuItemsSize 0 means the items are not in the list, so this tap expands. Any
                    // other value collapses.
                    if (((ShopSKUCat) itemList.get(currentPosition)).skuItemsSize == 0) {
                        try {
                            progressBarChild.setVisibility(View.VISIBLE);

                            animateExpand(productCatChildImage, 300);

                            // An empty cache means a fetch is needed. isServerCalled blocks a
                            // second request while one is in flight, and that tap only logs.
                            if (categorizedData.get(shopSKUCat.cat).isEmpty()) {
                                if (!((ShopSKUCat) itemList.get(currentPosition)).isServerCalled) {
                                    ((ShopSKUCat) itemList.get(currentPosition)).isServerCalled = true;
                                    getShopSKUItemsByCat(shopSKUCat, this);
                                } else {
                                    Log.i(TAG, "Getting SKU List from server");
                                }
                            } else {
                                // Read before the insert, so it equals currentPosition only when
                                // the category was the last row.
                                int lastIndex = itemList.size() - 1;
                                Log.i(TAG, "Cached Adding SKU List : " + new GsonBuilder().setPrettyPrinting().create().toJson(categorizedData.get(shopSKUCat.cat)));
                                // The cached objects are reinserted themselves, so isAdded,
                                // selQunt and totals set before a collapse are still there after
                                // the next expand.
                                itemList.addAll(currentPosition + 1, categorizedData.get(shopSKUCat.cat));
                                notifyItemRangeInserted(currentPosition + 1, categorizedData.get(shopSKUCat.cat).size());
                                ((ShopSKUCat) itemList.get(currentPosition)).skuItemsSize = categorizedData.get(shopSKUCat.cat).size();
                                progressBarChild.setVisibility(View.INVISIBLE);

                                //to set the focus of item extended from sub category.
                                Log.i(TAG, "Current Position : " + currentPosition + " == later last item Position " + lastIndex);
                                if (currentPosition == lastIndex) {
                                    addSKUFragment.scrollRecycleView();
                                }
                            }
                        } catch (final Exception ex) {
                            ex.printStackTrace();
                        }
                    } else {
                        try {
                            // Collapse branch: resets the arrow and marks the category collapsed
                            // before its items are taken out of the list.
                            animateCollapse(productCatChildImage, 300);
                            ((ShopSKUCat) itemList.get(currentPosition)).skuItemsSize = 0;
                            Log.i(TAG, "ItemList Size : " + itemList.size() + ", Category Data : " + shopSKUCat.cat + ", Size : " + categorizedData.get(shopSKUCat.cat).size());
                            Log.i(TAG, "Cached Removed SKU List : " + new GsonBuilder().setPrettyPrinting().create().toJson(categorizedData.get(shopSKUCat.cat)));
                            // removeAll drops every element of itemList that equals one of the
                            // cached items. The notify call reports them as one block right after
                            // the category, which matches how the expand inserted them.
                            itemList.removeAll(categorizedData.get(shopSKUCat.cat));
                            notifyItemRangeRemoved(currentPosition + 1, categorizedData.get(shopSKUCat.cat).size());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    Log.e(TAG, "error in data");
                }
            } catch (final Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Rotates the arrow from 360 to 180 degrees about its centre. fillAfter keeps the end angle
     * after the animation, and duration 0 is used to snap during binding.
     */
    private void animateExpand(final AppCompatImageView imageView, final long duration) {
        try {
            RotateAnimation rotate = new RotateAnimation(360, 180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            rotate.setDuration(duration);
            rotate.setFillAfter(true);
            imageView.setAnimation(rotate);
        } catch (final Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Reverse of animateExpand: from 180 back to 360 degrees, with the end angle held by
     * fillAfter.
     */
    private void animateCollapse(final AppCompatImageView imageView, final long duration) {
        try {
            RotateAnimation rotate = new RotateAnimation(180, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            rotate.setDuration(duration);
            rotate.setFillAfter(true);
            imageView.setAnimation(rotate);
        } catch (final Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns a new list holding the cart entries still flagged isAdded. The entries are the same
     * objects that the rows and the cache use.
     */
    public ShopSKUItemList getSKUItems() {
        ShopSKUItemList shopSKUItemList = new ShopSKUItemList();
        for (ShopSKUItem shopSKUItem : cartItems) {
            if (shopSKUItem.isAdded) {
                shopSKUItemList.itemList.add(shopSKUItem);
            }
        }
        return shopSKUItemList;
    }

    /**
     * Holder for an item row. It looks up the name, prices, discount, unit, total, booking type,
     * thumbnail, quantity picker and add or remove button, and onBindViewHolder wires the
     * listeners.
     */
    class ShopSKUItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        LinearLayout selectQuantity;
        TextView selectedSKUQuantity;
        CardView cardViewContent;
        TextView retailerProductBookingName, retailerProductBookingPriceOriginal, retailerProductBookingPriceDiscount, retailerProductBookingDiscount, retailerProductBookingItemUnit, skuTotalPrice, bookingType;
        ImageView skuThumb;
        FloatingActionButton retailerProductBookingAddItems;
        TextView shopProductBookingSKUType, shopProductBookingCustomMsg;

        ShopSKUItemHolder(@NonNull View itemView) {
            super(itemView);
            try {
                selectQuantity = itemView.findViewById(R.id.retailerProductBookingItemQuantitySelectLayout);
                selectedSKUQuantity = itemView.findViewById(R.id.selectedQuntSKUtext);
                cardViewContent = itemView.findViewById(R.id.cardOfContent);
                retailerProductBookingName = itemView.findViewById(R.id.retailerProductBookingItemName);
                retailerProductBookingPriceOriginal = itemView.findViewById(R.id.retailerProductBookingItemPriceOriginal);
                retailerProductBookingPriceDiscount = itemView.findViewById(R.id.retailerProductBookingItemPriceDiscounted);
                retailerProductBookingDiscount = itemView.findViewById(R.id.retailerProductBookingItemDiscount);
                retailerProductBookingItemUnit = itemView.findViewById(R.id.retailerProductBookingItemUnit);
                skuTotalPrice = itemView.findViewById(R.id.skuTotalPrice);
                bookingType = itemView.findViewById(R.id.bookingType);
                skuThumb = itemView.findViewById(R.id.skuThumb);
                retailerProductBookingAddItems = itemView.findViewById(R.id.retailerProductBookingItemBookAdd);
                shopProductBookingSKUType = itemView.findViewById(R.id.shopProductBookingSKUType);
                shopProductBookingCustomMsg = itemView.findViewById(R.id.shopProductBookingCustomMsg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onClick(View v) {
        }
    }

    /**
     * Puts an item in the cart, replacing an earlier entry with the same skuId. The scan keeps the
     * last match, and the new object is appended, so with [A(sku1), B(sku2)] adding sku1 again
     * gives [B, A']. A null skuId throws inside the try and the item is not added.
     */
    public void addSKUToCart(final ShopSKUItem selectedItem) {
        boolean isAvail = false;
        ShopSKUItem cartItem = null;
        try {
            for (ShopSKUItem shopSKUItem : cartItems) {
                if (shopSKUItem.skuId.equals(selectedItem.skuId)) {
                    isAvail = true;
                    cartItem = shopSKUItem;
                }
            }

            if (isAvail && (cartItem != null)) {
                cartItems.remove(cartItem);
            }
            cartItems.add(selectedItem);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Outside the try, so the fragment is refreshed even when the cart update failed.
        calculateAndSetCurrentItemsPrice();
    }

    /**
     * Sums skuTotalPrice over cart entries with isAdded true and counts them. Totals "90.0" and
     * "298.5" give count 2 and 388.5. If any total fails to parse, the catch reports 0 items and 0
     * to the fragment.
     */
    private void calculateAndSetCurrentItemsPrice() {
        try {
            double price = 0;
            int itemCount = 0;
            for (ShopSKUItem shopSKUItem : cartItems) {
                if (shopSKUItem.isAdded) {
                    itemCount++;
                    price += Double.parseDouble(shopSKUItem.skuTotalPrice);
                }
            }
            addSKUFragment.setCurrentPriceItems(itemCount, price);
        } catch (Exception e) {
            e.printStackTrace();
            addSKUFragment.setCurrentPriceItems(0, 0);
        }
    }

    /**
     * Same sum as calculateAndSetCurrentItemsPrice, but with no catch. A skuTotalPrice that is not
     * a number makes Double.parseDouble throw to the caller, and a null one throws
     * NullPointerException.
     */
    public double getSKUTotalPrice() {
        double price = 0;
        for (ShopSKUItem shopSKUItem : cartItems) {
            if (shopSKUItem.isAdded) {
                price += Double.parseDouble(shopSKUItem.skuTotalPrice);
            }
        }
        return price;
    }
}
