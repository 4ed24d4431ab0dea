/*
 * Keeps one flat row list that holds ShopSKUCat and ShopSKUItem objects, with a category's SKU
 * rows inserted right after it while it is open; getItemViewType picks the holder by the row's
 * class. Opening a category first checks the categorizedData cache and calls the server through
 * getB2BShopSKUItemsByCat only when that cache is empty; a successful fetch stores the SKUs and
 * then calls expand. A category's skuItemsSize serves as its open flag: above zero means its SKUs
 * are in the list. Choosing a quantity, adding and removing each recompute the cart count and
 * total through calculateAndSetCurrentItemsPrice, which pushes them to B2BShopSKUActivity.
 */
package com.tt.tr.tret.adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.tt.tr.tret.R;
import com.tt.tr.tret.constants.ServerLinkConstants;
import com.tt.tr.tret.helper.BasicAuthClient;
import com.tt.tr.tret.helper.RecyclerEmptyChild;
import com.tt.tr.tret.helper.preferenceManager.PreferManagerUser;
import com.tt.tr.tret.model.inventory.ShopSKUCat;
import com.tt.tr.tret.model.inventory.ShopSKUItem;
import com.tt.tr.tret.model.supplier.order.ShopNewOrder;
import com.tt.tr.tret.model.supplier.shop.B2BShopSKUCat;
import com.tt.tr.tret.model.supplier.shop.B2BShopSKUItemList;
import com.tt.tr.tret.service.TretTaleAPI;
import com.tt.tr.tret.ui.activities.B2BShopSKUActivity;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * A supplier's categories and SKUs in one flat list, as OrderAddSKUItemsCatAdapter shows the shop's
 * own: tapping a category fetches its SKUs once (then reuses them) and shows them beneath it, tapping
 * again hides them. A SKU row takes a quantity from its quantity list into the cart; the activity's
 * footer gets the count and total of the cart.
 */
public class B2BShopSKUItemsCatAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = B2BShopSKUItemsCatAdapter.class.getSimpleName();
    /**
     * View type ids for category rows and SKU rows; any other row object gets 0 and an empty child
     * view.
     */
    private static final int TYPE_CAT = 20001;
    private static final int TYPE_ITEM = 20002;

    /** Category key → its SKUs, filled on the first successful fetch. */
    private final HashMap<String, ArrayList<ShopSKUItem>> categorizedData = new HashMap<>();
    /** The SKUs put into the cart, at most one per skuId; only those with isAdded count. */
    private final ArrayList<ShopSKUItem> cartItems = new ArrayList<>();
    /** The activity's flat row list of categories and SKUs, changed in place. */
    private final ArrayList itemList;
    private final Context mContext;
    private final String shopId;
    private final String shopName;
    private final String shopOrgId;
    private final B2BShopSKUActivity activity;

    public B2BShopSKUItemsCatAdapter(@NonNull Context mContext, @NonNull ArrayList itemList, String shopId,
                                     String shopName, String shopOrgId, @NonNull B2BShopSKUActivity activity) {
        this.mContext = mContext;
        this.itemList = itemList;
        this.shopId = shopId;
        this.shopName = shopName;
        this.shopOrgId = shopOrgId;
        this.activity = activity;
    }

    /** Registers an empty SKU cache per category. */
    public void settingCategoryHashMap(ArrayList<B2BShopSKUCat> catList) {
        // A duplicate category key keeps a single empty list. An empty list counts as "not fetched
        // yet" when the category is tapped.
        for (B2BShopSKUCat cat : catList) {
            categorizedData.put(cat.cat, new ArrayList<>());
        }
    }

    @Override
    public int getItemViewType(int position) {
        Object row = itemList.get(position);
        // For example, a ShopSKUCat gives TYPE_CAT, a ShopSKUItem gives TYPE_ITEM, and any other
        // object falls to 0.
        return row instanceof ShopSKUCat ? TYPE_CAT : row instanceof ShopSKUItem ? TYPE_ITEM : 0;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_CAT) {
            return new CatHolder(inflater.inflate(R.layout.b2b_sku_cat_row, parent, false));
        } else if (viewType == TYPE_ITEM) {
            return new ItemHolder(inflater.inflate(R.layout.b2b_sku_item_row, parent, false));
        }
        return new RecyclerEmptyChild(inflater.inflate(R.layout.recycler_empty_child, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        try {
            String rs = mContext.getString(R.string.Rs);
            // Holders were created by row class, so the casts match the row. Any exception is
            // printed and the row keeps its old views.
            if (holder instanceof CatHolder) {
                ShopSKUCat cat = (ShopSKUCat) itemList.get(position);
                ((CatHolder) holder).title.setText("" + cat.catDispName);
                ((CatHolder) holder).arrow.setText(cat.skuItemsSize > 0 ? "-" : "+");
            } else if (holder instanceof ItemHolder) {
                ItemHolder itemHolder = (ItemHolder) holder;
                ShopSKUItem sku = (ShopSKUItem) itemList.get(position);
                itemHolder.name.setText("" + sku.name);
                // A discount is shown only when it differs from the list price: discPrice "45",
                // price "50" and unit "kg" give rs + "45 / kg  (" + rs + "50)", while equal prices
                // show just one figure.
                if (!TextUtils.isEmpty(sku.discPrice) && !sku.discPrice.equals(sku.price)) {
                    itemHolder.price.setText(rs + sku.discPrice + " / " + sku.unit + "  (" + rs + sku.price + ")");
                } else {
                    itemHolder.price.setText(rs + sku.price + " / " + sku.unit);
                }
                // Until a quantity is chosen, the quantity field shows the select string.
                itemHolder.quantity.setText(TextUtils.isEmpty(sku.selQunt) ? mContext.getString(R.string.select) : sku.selQunt);
                // The line total is visible only for SKUs in the cart. Its text is set either way,
                // so a recycled view never keeps another row's total.
                itemHolder.total.setVisibility(sku.isAdded ? View.VISIBLE : View.GONE);
                itemHolder.total.setText(rs + sku.skuTotalPrice);
                itemHolder.add.setText(sku.isAdded ? "Remove" : "Add");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return itemList == null ? 0 : itemList.size();
    }

    /** The cart as the body of a new B2B order: the added SKUs, in the order they were added. */
    public ShopNewOrder getSKUItems() {
        ShopNewOrder shopNewOrder = new ShopNewOrder();
        // Removed SKUs stay in cartItems with isAdded false, so only the ones still added go into
        // the order.
        for (ShopSKUItem item : cartItems) {
            if (item.isAdded) {
                shopNewOrder.shopSKUItemList.itemList.add(item);
            }
        }
        return shopNewOrder;
    }

    private static double unitPrice(ShopSKUItem sku) {
        // Uses the discounted price when there is one; for example, price "50" and discPrice "45"
        // give 45.0. A non-numeric price throws NumberFormatException to the caller.
        return Double.parseDouble(TextUtils.isEmpty(sku.discPrice) ? sku.price : sku.discPrice);
    }

    /** Puts the SKU into the cart with the chosen quantity, replacing an earlier entry of the same SKU. */
    private void addSKUToCart(ShopSKUItem sku, String quantity) {
        // The SKU object itself is the cart entry. Its fields hold the quantity and line total, so
        // the row binding and the order body read the same values.
        sku.selQunt = quantity;
        sku.spinnerValue = quantity;
        // Example: quantity "3" at unit price 45 gives skuTotalPrice "135.0". A non-numeric
        // quantity throws before isAdded is set, so the SKU stays out of the cart.
        sku.skuTotalPrice = String.valueOf(Double.parseDouble(quantity) * unitPrice(sku));
        sku.isAdded = true;
        // Walks backwards so that removals don't shift indexes not yet visited. Dropping earlier
        // entries with the same skuId keeps one entry per SKU, even when a reload has produced a
        // new object for it.
        for (int i = cartItems.size() - 1; i >= 0; i--) {
            if (cartItems.get(i).skuId.equals(sku.skuId)) {
                cartItems.remove(i);
            }
        }
        // Appending moves the SKU to the end, so the order body lists it at its latest addition.
        cartItems.add(sku);
        calculateAndSetCurrentItemsPrice();
    }

    private void calculateAndSetCurrentItemsPrice() {
        int count = 0;
        double price = 0;
        // Sums only added entries; for example, two added SKUs at 135.0 and 50.0 report count 2
        // and price 185.0.
        for (ShopSKUItem item : cartItems) {
            if (item.isAdded) {
                count++;
                price += Double.parseDouble(item.skuTotalPrice);
            }
        }
        activity.setCurrentPriceItems(count, price);
    }

    private void centredToast(String text) {
        Toast toast = Toast.makeText(mContext, text, Toast.LENGTH_SHORT);
        // Moves the toast from its default place to the centre of the screen.
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    private void getB2BShopSKUItemsByCat(final ShopSKUCat cat, final CatHolder holder) {
        // A new Retrofit client is built for each fetch, using the client returned by
        // BasicAuthClient.
        TretTaleAPI api = new Retrofit.Builder().baseUrl(ServerLinkConstants.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .client(new BasicAuthClient().getClient(mContext)).build().create(TretTaleAPI.class);
        // The body names the category, shop and retail org; the same shop ids are also passed as
        // separate arguments together with the user's id.
        B2BShopSKUCat body = new B2BShopSKUCat();
        body.cat = cat.cat;
        body.shopId = shopId;
        body.retOrgId = shopOrgId;
        String tretUserId = new PreferManagerUser(mContext).getKeyUserTretId();
        Log.i(TAG, "SKUs of " + cat.cat + " at " + shopName);
        // Retrofit delivers these callbacks on Android's main thread, so they may change views and
        // the row list directly.
        api.getPostB2BShopSKUItemsList(shopId, shopOrgId, tretUserId, body).enqueue(new Callback<B2BShopSKUItemList>() {
            @Override
            public void onResponse(@NonNull Call<B2BShopSKUItemList> call, @NonNull Response<B2BShopSKUItemList> response) {
                // The in-flight flag is cleared and the spinner hidden on every answer, so the
                // category can be tapped again.
                cat.isServerCalled = false;
                holder.progress.setVisibility(View.INVISIBLE);
                try {
                    if (!response.isSuccessful()) {
                        centredToast("Unable to load the products.");
                    } else if (response.body().itemList.isEmpty()) {
                        centredToast("No Items available !");
                    } else {
                        // The SKUs are cached before expand runs because expand reads them from
                        // categorizedData.
                        categorizedData.put(cat.cat, response.body().itemList);
                        expand(cat);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(@NonNull Call<B2BShopSKUItemList> call, @NonNull Throwable t) {
                // As on success, clearing the flag lets the category be tapped again after a
                // network failure.
                cat.isServerCalled = false;
                holder.progress.setVisibility(View.INVISIBLE);
                Toast.makeText(mContext, "Failed to reach the server !!", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /** Shows the cached SKUs of the category beneath it; scrolls when it was the last row. */
    private void expand(ShopSKUCat cat) {
        // The category is looked up again because rows may have moved while the fetch was running.
        // A category no longer in the list, or already open, is left alone.
        int position = itemList.indexOf(cat);
        if (position < 0 || cat.skuItemsSize > 0) {
            return;
        }
        // Recorded before the insert, since after it the category is no longer the last row.
        boolean wasLast = position == itemList.size() - 1;
        ArrayList<ShopSKUItem> skus = categorizedData.get(cat.cat);
        // Example: a category at position 2 with 3 cached SKUs puts them at positions 3, 4 and 5
        // and sets skuItemsSize to 3.
        itemList.addAll(position + 1, skus);
        cat.skuItemsSize = skus.size();
        notifyDataSetChanged();
        if (wasLast) {
            activity.scrollRecycleView();
        }
    }

    class CatHolder extends RecyclerView.ViewHolder {
        TextView title, arrow;
        ProgressBar progress;

        CatHolder(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.b2bCatTitle);
            arrow = itemView.findViewById(R.id.b2bCatArrow);
            progress = itemView.findViewById(R.id.b2bCatProgress);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    // The position is re-read at tap time, and the row there must still be a
                    // category.
                    if (position == RecyclerView.NO_POSITION || !(itemList.get(position) instanceof ShopSKUCat)) {
                        return;
                    }
                    ShopSKUCat cat = (ShopSKUCat) itemList.get(position);
                    // An open category closes: every row equal to one of its cached SKUs is
                    // removed, then it is marked closed.
                    if (cat.skuItemsSize > 0) {
                        itemList.removeAll(categorizedData.get(cat.cat));
                        cat.skuItemsSize = 0;
                        notifyDataSetChanged();
                    } else if (categorizedData.containsKey(cat.cat) && !categorizedData.get(cat.cat).isEmpty()) {
                        expand(cat);
                    } else if (!cat.isServerCalled) {
                        cat.isServerCalled = true;
                        progress.setVisibility(View.VISIBLE);
                        getB2BShopSKUItemsByCat(cat, CatHolder.this);
                    }
                }
            });
        }
    }

    class ItemHolder extends RecyclerView.ViewHolder {
        TextView name, price, total, quantity;
        Button add;

        ItemHolder(@NonNull View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.b2bSkuName);
            price = itemView.findViewById(R.id.b2bSkuPrice);
            total = itemView.findViewById(R.id.b2bSkuTotal);
            quantity = itemView.findViewById(R.id.b2bSkuQuantity);
            add = itemView.findViewById(R.id.b2bSkuAdd);
            quantity.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    chooseQuantity();
                }
            });
            add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleCart();
                }
            });
        }

        private ShopSKUItem sku() {
            int position = getAdapterPosition();
            // Returns null when the holder has no position, such as during removal. The cast holds
            // because ItemHolders are only created for ShopSKUItem rows.
            return position == RecyclerView.NO_POSITION ? null : (ShopSKUItem) itemList.get(position);
        }

        private void chooseQuantity() {
            final ShopSKUItem sku = sku();
            if (sku == null) {
                return;
            }
            // A SKU with no quantity options can't be added, since the dialog would have nothing
            // to offer.
            if (sku.quntList == null || sku.quntList.isEmpty()) {
                centredToast("Stock is not available now.");
                return;
            }
            // The array is kept so the dialog's index maps back to the value that was shown.
            final String[] quantities = sku.quntList.toArray(new String[0]);
            new AlertDialog.Builder(mContext).setTitle("Select Quantity")
                    .setItems(quantities, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                // Adds the SKU straight from the dialog. A bad quantity throws
                                // inside addSKUToCart, is printed, and skips the toast.
                                addSKUToCart(sku, quantities[which]);
                                centredToast("Product added into your cart.");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Rebinds all rows in either case, so the quantity, the total and the
                            // button text show the new state.
                            notifyDataSetChanged();
                        }
                    }).show();
        }

        private void toggleCart() {
            ShopSKUItem sku = sku();
            if (sku == null) {
                return;
            }
            try {
                // Removing only clears isAdded. The SKU keeps its quantity and its cart entry, so
                // a later Add reuses selQunt.
                if (sku.isAdded) {
                    sku.isAdded = false;
                    calculateAndSetCurrentItemsPrice();
                    centredToast("Product removed from your cart.");
                } else if (TextUtils.isEmpty(sku.selQunt)) {
                    centredToast("Please select Quantity");
                } else {
                    // Re-adding with the remembered quantity also recomputes the line total.
                    addSKUToCart(sku, sku.selQunt);
                    centredToast("Product added into your cart.");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            notifyDataSetChanged();
        }
    }
}
