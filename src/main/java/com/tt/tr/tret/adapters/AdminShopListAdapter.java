/*
 * Binds each shop of a ShopList to an admin card in a RecyclerView, showing its name, address, tag
 * line, picture and three status badges coloured green or red. getItemViewType returns
 * VIEW_SHOP_ITEM for every position, so in practice onCreateViewHolder inflates the shop card each
 * time. The card's icons pass the shop's mobile number or coordinates to other apps through
 * intents. The update button opens AdminShopUpdateFragment using the activity of the AdminFragment
 * given to the constructor. The row count and each bound row both read itemList.shopList, so
 * changes to that list must be reported to the adapter.
 */
package com.tt.tr.tret.adapters;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.tt.tr.tret.R;
import com.tt.tr.tret.helper.RecyclerEmptyChild;
import com.tt.tr.tret.helper.glide.GlideApp;
import com.tt.tr.tret.model.shop.Shop;
import com.tt.tr.tret.model.shop.ShopList;
import com.tt.tr.tret.ui.fragments.AdminFragment;
import com.tt.tr.tret.ui.fragments.AdminShopUpdateFragment;

public class AdminShopListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = "AdminShopListAdapter";
    /**
     * The only view type getItemViewType returns, and the one onCreateViewHolder matches to
     * inflate the shop card.
     */
    private final int VIEW_SHOP_ITEM = 0;
    private ShopList itemList;
    private Context mContext;
    /**
     * The launcher icon serves as the fallback picture and as Glide's placeholder and error image.
     */
    private int image = R.mipmap.ic_launcher;
    /**
     * Its activity supplies the fragment manager used when a card's update button is pressed.
     */
    private AdminFragment adminFragment;


    public AdminShopListAdapter(@NonNull Context mContext, @NonNull ShopList itemList, AdminFragment adminFragment) {
        this.mContext = mContext;
        this.itemList = itemList;
        this.adminFragment = adminFragment;

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Any other view type gets a RecyclerEmptyChild holder, which onBindViewHolder leaves as
        // inflated because it binds only AdminShopItemHolder.
        switch (viewType) {
            case (VIEW_SHOP_ITEM):
                View viewShopItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.admin_shop_card, parent, false);
                return new AdminShopItemHolder(viewShopItem);

            default:
                View viewEmptyItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_empty_child, parent, false);
                return new RecyclerEmptyChild(viewEmptyItem);

        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof AdminShopItemHolder) {
            final AdminShopItemHolder adminShopItemHolder = (AdminShopItemHolder) holder;
            // The shop is read at the holder's adapter position rather than the position argument,
            // and the click listeners below capture this same item.
            final Shop item = itemList.shopList.get(adminShopItemHolder.getAdapterPosition());
            adminShopItemHolder.shopAdminItemName.setText(item.shopName + "");
            // The address and pincode are joined by a bare comma, so "12 Main Rd" and 560001 show
            // as "12 Main Rd,560001".
            adminShopItemHolder.shopAdminItemAddress.setText(item.shopAddress.address + "," + item.shopAddress.pincode);
            adminShopItemHolder.shopAdminItemTagLine.setText(item.tagLine + "");
            adminShopItemHolder.shopAdminItemWhatsapp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!item.mobileNo.isEmpty()) {
                        try {
                            mContext.startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("whatsapp://send?phone=+91" + item.mobileNo + "&text=Hello%20from%20Acme,\n")));
                        } catch (ActivityNotFoundException e) {
                            mContext.startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("https://api.whatsapp.com/send?phone=+91" + item.mobileNo + "&text=Hello%20from%20Acme,\n")));

                        }

                    } else {
                        Toast toast = Toast.makeText(mContext, "Mobile No not available", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();

                    }

                }
            });
            adminShopItemHolder.shopAdminItemCall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // ACTION_DIAL only opens the dialer with the number filled in; the user still
                    // has to place the call.
                    if (!item.mobileNo.isEmpty()) {
                        Intent dialIntent = new Intent(Intent.ACTION_DIAL);
                        dialIntent.setData(Uri.parse("tel:" + item.mobileNo));
                        mContext.startActivity(dialIntent);
                    } else {
                        Toast toast = Toast.makeText(mContext, "Mobile number not available.", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                }
            });
            adminShopItemHolder.shopAdminItemDirection.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Coordinates count as missing only when both are exactly zero: lat 12.97 with
                    // lon 0 still starts navigation.
                    if (item.shopLocation.lat == 0d && item.shopLocation.lon == 0d) {
                        Toast toast = Toast.makeText(mContext, "No Location available.", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    } else {
                        // The intent is pinned to the Maps package, so if that app is absent
                        // startActivity throws and the catch below shows a toast instead.
                        Uri gmmIntentUri = Uri.parse("google.navigation:q=" + item.shopLocation.lat + "," + item.shopLocation.lon);
                        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                        mapIntent.setPackage("com.google.android.apps.maps");
                        try {
                            mContext.startActivity(mapIntent);
                        } catch (Exception ex) {
                            Toast.makeText(mContext, "Sorry Google map not found!", Toast.LENGTH_SHORT).show();

                        }
                    }


                }
            });
            if (item.pdUrl.equals("default")) {
                adminShopItemHolder.shopAdminItemImage.setImageResource(image);

            } else {
                // These options become Glide's defaults for this request: the icon is shown while
                // loading and if loading fails.
                RequestOptions requestOptions = new RequestOptions();
                requestOptions.placeholder(image);
                requestOptions.error(image);
                if (item.pdUrl.startsWith("http://") || item.pdUrl.startsWith("https://")) {
                    // DiskCacheStrategy.ALL keeps both the downloaded source and the
                    // center-cropped result on disk, so rebinding a recycled row can reuse the
                    // cached picture.
                    GlideApp.with(mContext)
                            .setDefaultRequestOptions(requestOptions)
                            .load(String.valueOf(item.pdUrl))
                            .centerCrop()
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(adminShopItemHolder.shopAdminItemImage);

                } else {
                    adminShopItemHolder.shopAdminItemImage.setImageResource(image);


                }
            }
            // The badge shows the raw boolean, e.g. "Verified : true", on green; false shows on
            // red.
            adminShopItemHolder.shopAdminItemVerified.setText("Verified : "+item.verified);
            if(item.verified){
                adminShopItemHolder.shopAdminItemVerified.setBackgroundColor(mContext.getResources()
                        .getColor(R.color.greenColor));
            }else{
                adminShopItemHolder.shopAdminItemVerified.setBackgroundColor(mContext.getResources()
                        .getColor(R.color.colorRed));
            }
            // The visibility badge follows the same rule: green when true, red when false.
            adminShopItemHolder.shopAdminItemVisibility.setText("Visibility : "+item.visibility);
            if(item.visibility){
                adminShopItemHolder.shopAdminItemVisibility.setBackgroundColor(mContext.getResources()
                        .getColor(R.color.greenColor));
            }else{
                adminShopItemHolder.shopAdminItemVisibility.setBackgroundColor(mContext.getResources()
                        .getColor(R.color.colorRed));
            }
            adminShopItemHolder.shopAdminItemVisiDist.setText("Distance : "+item.visiDist);
            // The distance badge is green only for values above zero: 2.5 shows "Distance : 2.5"
            // on green, while 0.0 or any negative value is red.
            if(item.visiDist>0d){
                adminShopItemHolder.shopAdminItemVisiDist.setBackgroundColor(mContext.getResources()
                        .getColor(R.color.greenColor));
            }else{
                adminShopItemHolder.shopAdminItemVisiDist.setBackgroundColor(mContext.getResources()
                        .getColor(R.color.colorRed));
            }

            adminShopItemHolder.shopAdminItemUpdate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The transaction comes from the support fragment manager of the activity
                    // hosting the AdminFragment.
                    final FragmentTransaction fragmentTransaction = adminFragment
                            .getActivity().getSupportFragmentManager().beginTransaction();
                    // The shop and its position are read again at click time, so the update screen
                    // receives the row the card currently shows along with its index.
                    AdminShopUpdateFragment shopUpdateFragment = AdminShopUpdateFragment.newInstance(itemList.shopList.get(adminShopItemHolder.getAdapterPosition()), adminShopItemHolder.getAdapterPosition());
                    fragmentTransaction.setCustomAnimations(R.anim.slide_up_filter, R.anim.slide_down_filter);
                    // Replacing the container and adding the transaction to the back stack under
                    // the same tag lets the back button return to the list.
                    fragmentTransaction.replace(R.id.fragment_container_other, shopUpdateFragment, "fragment_admin_shop_update");
                    fragmentTransaction.addToBackStack("fragment_admin_shop_update");
                    fragmentTransaction.commit();

                }
            });
        }


    }

    @Override
    public int getItemCount() {
        // One row per shop, with no header or extra row.
        return itemList.shopList.size();
    }

    @Override
    public int getItemViewType(int position) {
        return VIEW_SHOP_ITEM;
    }


    /**
     * Looks up each card view once when the holder is created, so onBindViewHolder can set text,
     * images and listeners without searching the layout again.
     */
    class AdminShopItemHolder extends RecyclerView.ViewHolder {
        AppCompatTextView shopAdminItemName, shopAdminItemAddress, shopAdminItemTagLine, shopAdminItemVerified,
                shopAdminItemVisibility, shopAdminItemVisiDist;

        AppCompatButton shopAdminItemUpdate;
        AppCompatImageView shopAdminItemWhatsapp, shopAdminItemCall, shopAdminItemDirection, shopAdminItemImage;


        AdminShopItemHolder(View v) {
            super(v);
            shopAdminItemName = v.findViewById(R.id.shopAdminItemName);
            shopAdminItemAddress = v.findViewById(R.id.shopAdminItemAddress);
            shopAdminItemTagLine = v.findViewById(R.id.shopAdminItemTagLine);
            shopAdminItemVerified = v.findViewById(R.id.shopAdminItemVerified);
            shopAdminItemVisibility = v.findViewById(R.id.shopAdminItemVisibility);
            shopAdminItemVisiDist = v.findViewById(R.id.shopAdminItemVisiDist);
            shopAdminItemWhatsapp = v.findViewById(R.id.shopAdminItemWhatsapp);
            shopAdminItemCall = v.findViewById(R.id.shopAdminItemCall);
            shopAdminItemDirection = v.findViewById(R.id.shopAdminItemDirection);
            shopAdminItemImage = v.findViewById(R.id.shopAdminItemImage);
            shopAdminItemUpdate = v.findViewById(R.id.shopAdminItemUpdate);

        }

    }
}
