/*
 * Turns the selected shop categories into a shareable text list of items and prices. onCreate
 * reads the shop and categories from the intent, wires the reload, reset and copy buttons, then
 * starts getPostPublishShopSKUList. That request posts the categories plus the stored user id to
 * the server and fills publishShopSKUList from the reply. preparePublishList renders that list
 * into the editable text field, and the copy button puts whatever the field currently holds,
 * including user edits, on the clipboard. The show/hide helpers switch between the loading
 * spinner, the empty label, the reload prompt and the main editor, and each one needs the views
 * that onCreate looks up.
 */
package com.tt.tr.tret.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;

import com.tt.tr.tret.R;
import com.tt.tr.tret.constants.ServerLinkConstants;
import com.tt.tr.tret.helper.BasicAuthClient;
import com.tt.tr.tret.helper.preferenceManager.PreferManagerUser;
import com.tt.tr.tret.model.inventory.PublishShopSKUItem;
import com.tt.tr.tret.model.inventory.PublishShopSKUList;
import com.tt.tr.tret.model.inventory.PublishShopSKUListReq;
import com.tt.tr.tret.model.inventory.ShopSKUCatList;
import com.tt.tr.tret.model.inventory.ShopSKUItem;
import com.tt.tr.tret.model.shop.UserAuthZShop;
import com.tt.tr.tret.service.TretTaleAPI;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class SkuPublishReviewActivity extends AppCompatActivity {
    private static final String TAG = SkuPublishReviewActivity.class.getSimpleName();
    private ProgressBar publishListLoad;
    private TextView callResultPublishList;
    private Button reloadPublishList;
    private AppCompatEditText publishListEditText;
    private TextView publishListLabel;
    private ShopSKUCatList shopSKUCatList = null;
    private UserAuthZShop userAuthZShop = null;
    private AppCompatButton resetPublishList;
    private AppCompatButton copyPublishList;
    /**
     * Holds the server reply. It starts empty and each successful response is appended to it; the
     * size checks in the callbacks use it to tell whether anything has loaded yet.
     */
    private PublishShopSKUList publishShopSKUList = new PublishShopSKUList();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_sku_publish_review);

            Intent intent = getIntent();
            if(null != intent.getSerializableExtra("userAuthZShop")){
                userAuthZShop = (UserAuthZShop) intent.getSerializableExtra("userAuthZShop");
            }
            if(null != intent.getSerializableExtra("shopSKUCatListObject")){
                shopSKUCatList = (ShopSKUCatList) intent.getSerializableExtra("shopSKUCatListObject");
            }

            //Action bar
            getSupportActionBar().setTitle("Review Publish List");
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            // Without both extras no views are looked up and no request is made, so the view
            // helpers below are not reached on this path.
            if(userAuthZShop == null || shopSKUCatList == null){
                Toast toast = Toast.makeText(SkuPublishReviewActivity.this,"Invalid Data", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }else{
                publishListLoad = findViewById(R.id.publishListLoad);
                publishListLabel = findViewById(R.id.publishListLabel);
                callResultPublishList = findViewById(R.id.callResultPublishList);
                reloadPublishList = findViewById(R.id.reloadPublishList);
                reloadPublishList.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Hides the failure prompt before retrying; the request itself turns the
                        // spinner back on.
                        showhideTextReload(View.GONE);
                        getPostPublishShopSKUList();
                    }
                });
                publishListEditText = findViewById(R.id.publishListEditText);
                resetPublishList = findViewById(R.id.resetPublishList);
                copyPublishList = findViewById(R.id.copyPublishList);

                resetPublishList.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Toast.makeText(SkuPublishReviewActivity.this,"Resetting Product List to Initial State.", Toast.LENGTH_SHORT).show();
                        // Rebuilds the text from publishShopSKUList, discarding any edits the user
                        // typed into the field.
                        preparePublishList();
                    }
                });

                copyPublishList.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Copies the field as it is now, so manual edits made after rendering are
                        // kept.
                        setClipboard(SkuPublishReviewActivity.this,publishListEditText.getText().toString());
                    }
                });

                // The editor and its buttons stay hidden until a non-empty reply arrives and
                // onResponse reveals them.
                mainUI(View.GONE);

                showUILoad();
                getPostPublishShopSKUList();
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            this.finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void getPostPublishShopSKUList(){
        try{
            // Puts the screen into the loading state: editor and empty label hidden, spinner
            // shown. This is why the reload handler only needs to hide the failure prompt.
            mainUI(View.GONE);
            showhideLabel(View.GONE);
            showUILoad();
            // A new Retrofit instance is built for each request, with BasicAuthClient supplying
            // the HTTP client from this activity's context and Gson converting the JSON body.
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(ServerLinkConstants.BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(new BasicAuthClient().getClient(SkuPublishReviewActivity.this))
                    .build();
            TretTaleAPI tretTaleAPI = retrofit.create(TretTaleAPI.class);
            PreferManagerUser preferManagerUser = new PreferManagerUser(SkuPublishReviewActivity.this);
            // The user id comes from stored preferences, while shop, organisation and tenant come
            // from the shop passed in the intent.
            String tretUserId = preferManagerUser.getKeyUserTretId();
            PublishShopSKUListReq publishShopSKUListReq = new PublishShopSKUListReq();
            publishShopSKUListReq.shopId = userAuthZShop.shopId;
            publishShopSKUListReq.retOrgId = userAuthZShop.retOrgId;
            // Sends every category received from the prepare screen, which are only the ones the
            // user ticked there.
            publishShopSKUListReq.shopSKUCatList = shopSKUCatList.shopSKUCatList;
            publishShopSKUListReq.tretUserId = tretUserId;
            publishShopSKUListReq.tenantId = userAuthZShop.tenantId;

            // shopId and retOrgId are passed both as call arguments and inside the request body.
            Call<PublishShopSKUList> postPublishShopSKUListCall = tretTaleAPI.getPostPublishShopSKUList(userAuthZShop.shopId,userAuthZShop.retOrgId, publishShopSKUListReq);
            // enqueue runs the request off the main thread, and on Android Retrofit delivers the
            // callbacks on the main thread, so they can update views directly.
            postPublishShopSKUListCall.enqueue(new Callback<PublishShopSKUList>() {
                @Override
                public void onResponse(@NonNull Call<PublishShopSKUList> call, @NonNull Response<PublishShopSKUList> response) {
                    // The spinner is hidden for any HTTP response, successful or not.
                    hideUILoad();
                    if(response.isSuccessful()) {
                        // Appends rather than replaces. Starting from an empty list, a reply with
                        // three category entries leaves three entries.
                        publishShopSKUList.publishList.addAll(response.body().publishList);
                        // An empty reply shows the "nothing to publish" label instead of the
                        // editor.
                        if(publishShopSKUList.publishList.size()==0){
                            mainUI(View.GONE);
                            showhideLabel(View.VISIBLE);
                        }else{
                            mainUI(View.VISIBLE);
                            preparePublishList();
                        }
                    }else{
                        // The reload prompt appears only if nothing has been loaded so far; either
                        // way the response is only logged.
                        if(publishShopSKUList.publishList.size()==0) {
                            showhideTextReload(View.VISIBLE);
                        }
                        Log.i(TAG,"Unable to get the response");
                    }
                }
                @Override
                public void onFailure(@NonNull Call<PublishShopSKUList> call, @NonNull Throwable t) {
                    try{
                        hideUILoad();
                        mainUI(View.GONE);
                        if(publishShopSKUList.publishList.size()==0) {
                            showhideTextReload(View.VISIBLE);
                        }
                        Toast toast = Toast.makeText(SkuPublishReviewActivity.this,
                                "Failed to reach the server !!", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void preparePublishList(){
        try{
            // Output is a fixed header, then one block per category titled with its display name
            // and listing its items, then a fixed footer. For example, a category with items A and
            // B produces the lines "1. A : ₹ <discPrice>/-  <unit>" and "2. B : ₹ <discPrice>/-
            // <unit>".
            StringBuilder builder = new StringBuilder();
            builder.append("Trill").append("\n");
            builder.append("Flat 10% Discount on order above ₹ 1000/-").append("\n").append("\n");
            for (PublishShopSKUItem publishShopSKUItem : publishShopSKUList.publishList) {
                builder.append("==== ").append(publishShopSKUItem.shopSKUCat.catDispName).append(" ====").append("\n").append("\n");
                // Numbering restarts at 1 for each category.
                int number = 1;
                for (ShopSKUItem shopSKUItem : publishShopSKUItem.itemList){
                    builder.append(number).append(". ").append(shopSKUItem.name).append(" : ₹ ").append(shopSKUItem.discPrice).append("/-")
                            .append("  ").append(shopSKUItem.unit).append("\n");
                    number++;
                }
                builder.append("\n").append("\n");
            }
            builder.append("\n").append("\n").append("Order in Group or \nIn Trill App (for Better Tracking)").
                    append("\n").append("https://app.shop.example/app");
            // Replaces the whole field, so calling this again after edits restores the generated
            // text.
            publishListEditText.setText(builder.toString());
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void setClipboard(Context context, String text) {
        try{
            // Uses the system clipboard of the given context; the first argument of newPlainText
            // is the clip's label and the second is the copied text.
            android.content.ClipboardManager clipboard = (android.content.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            android.content.ClipData clip = android.content.ClipData.newPlainText("Trill Product List", text);
            clipboard.setPrimaryClip(clip);
            Toast.makeText(context,"Product List Copied to Clipboard", Toast.LENGTH_SHORT).show();
        }catch (Exception e){
            // If anything fails, the exception is swallowed and no confirmation toast appears,
            // because the toast comes after setPrimaryClip.
            e.getMessage();
        }
    }

    private void showUILoad() {
        publishListLoad.setVisibility(View.VISIBLE);
    }

    private void hideUILoad(){
        publishListLoad.setVisibility(View.GONE);
    }

    /**
     * The error message and the reload button always change visibility together; value is a View
     * visibility constant such as View.GONE.
     */
    private void showhideTextReload(int value) {
        callResultPublishList.setVisibility(value);
        reloadPublishList.setVisibility(value);
    }

    private void showhideLabel(int value) {
        publishListLabel.setVisibility(value);
    }

    /**
     * The editor and its reset and copy buttons always change visibility together.
     */
    private void mainUI(int value){
        publishListEditText.setVisibility(value);
        resetPublishList.setVisibility(value);
        copyPublishList.setVisibility(value);
    }
}
