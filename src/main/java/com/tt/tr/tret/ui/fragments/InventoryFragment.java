/*
 * Shows the active shop's inventory categories in a list and keeps them in step with the server.
 * The shop comes from the hosting MainActivity, and when its shopId is non-empty a Retrofit
 * request fetches the category list. A successful response refills two collections: itemList,
 * which backs the adapter, and shopSKUCatList, which is passed to the publish and reorder screens.
 * Buttons reload the list, open an add-category fragment, start publish preparation or start
 * reordering, and a successful return from reordering triggers a new request. The views bound in
 * onCreateView are used by onViewCreated and by every request, so onCreateView must run before
 * either.
 */
package com.tt.tr.tret.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.tt.tr.tret.R;
import com.tt.tr.tret.adapters.InventoryCatListAdapter;
import com.tt.tr.tret.constants.ServerLinkConstants;
import com.tt.tr.tret.helper.BasicAuthClient;
import com.tt.tr.tret.helper.ViewUtils;
import com.tt.tr.tret.helper.preferenceManager.PreferManagerUser;
import com.tt.tr.tret.model.inventory.ShopSKUCatList;
import com.tt.tr.tret.model.inventory.ShopSKUItem;
import com.tt.tr.tret.model.shop.UserAuthZShop;
import com.tt.tr.tret.service.TretTaleAPI;
import com.tt.tr.tret.ui.activities.MainActivity;
import com.tt.tr.tret.ui.activities.ReorderingListActivity;
import com.tt.tr.tret.ui.activities.SkuPublishPrepareActivity;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link InventoryFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class InventoryFragment extends Fragment {

    /**
     * Bundle keys under which newInstance stores its two strings and onCreate reads them back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * This message and the reloadInventoryList button always change visibility together through
     * showhideTextReload; they appear only when a request fails while no categories are loaded.
     */
    TextView callResultInventoryList;
    Button reloadInventoryList;
    TextView inventoryLabel;
    /**
     * Shown instead of the add and reload buttons when the active shop has an empty shopId.
     */
    private AppCompatTextView noShopLabel;

    private RecyclerView recyclerInventoryList;
    private ProgressBar inventoryListLoad;

    /**
     * Built once in onCreateView over itemList, so changes to itemList reach the screen only
     * through the notify calls made in this class.
     */
    private  InventoryCatListAdapter inventoryCatListAdapter ;

    /**
     * shopSKUAdd and shopReloadSKU are toggled by showHideNoShop, while reorderCat and
     * preparePublishSku act only when shopSKUCatList holds categories.
     */
    private FloatingActionButton shopReloadSKU, reorderCat, preparePublishSku, shopSKUAdd;

    private  int position = 0;
    /**
     * Backs the adapter: each successful response replaces its whole content, and
     * updateItemDataNotify replaces a single entry in place.
     */
    private ArrayList itemList  = new ArrayList<>();
    /**
     * Holds the same categories as itemList; its inner list is cleared and refilled on each
     * success, so this object is passed as an extra to the publish and reorder screens.
     */
    private ShopSKUCatList shopSKUCatList = new ShopSKUCatList();
    private String TAG = InventoryFragment.class.getSimpleName();
    /**
     * A default instance until setUserAuthZShopData replaces it with MainActivity's shop; its
     * shopId and retOrgId become the request parameters.
     */
    private UserAuthZShop userAuthZShop = new UserAuthZShop();

    /**
     * Registered in a field initializer, because registerForActivityResult must be called before
     * the fragment is created.
     */
    public ActivityResultLauncher<Intent> startReorderingActivity = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    // Only RESULT_OK reloads the categories; a cancelled reorder leaves the shown
                    // list as it is.
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        // There are no request codes
                        Log.i(TAG, "ok");
                        refreshInventory();
                    }
                }
            });

    private String mParam1;
    private String mParam2;

    public InventoryFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment InventoryFragment.
     */
    public static InventoryFragment newInstance(String param1, String param2) {
        InventoryFragment fragment = new InventoryFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment is built with the public constructor instead of
        // newInstance.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View view = inflater.inflate(R.layout.fragment_inventory, container, false);

        try{
            noShopLabel = view.findViewById(R.id.noShopLabel);
            inventoryLabel = view.findViewById(R.id.inventoryLabel);
            callResultInventoryList=view.findViewById(R.id.callResultInventoryList);
            reloadInventoryList = view.findViewById(R.id.reloadInventoryList);
            // The handler hides the failure message and button first; the request then hides them
            // again and shows them only if it fails once more with the list still empty.
            reloadInventoryList.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try{
                        showhideTextReload(View.GONE);
                        refreshInventory();
                    }catch(Exception ex){
                        ex.getMessage();
                    }
                }
            });
            inventoryListLoad = view.findViewById(R.id.inventoryListLoad);
            recyclerInventoryList = view.findViewById(R.id.fragmentInventoryRecyclerView);
            recyclerInventoryList.setHasFixedSize(true);

            recyclerInventoryList.setItemAnimator(new DefaultItemAnimator());
            inventoryCatListAdapter = new InventoryCatListAdapter(getActivity(), itemList,InventoryFragment.this);
            recyclerInventoryList.setAdapter(inventoryCatListAdapter);
            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
            recyclerInventoryList.setLayoutManager(mLayoutManager);

            shopReloadSKU = view.findViewById(R.id.reload_sku);
            // Re-reads the shop from MainActivity before requesting, so a change of the active
            // shop is picked up and not just the old shop reloaded.
            shopReloadSKU.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setUserAuthZShopData();

                }
            });

            // Listeners for these three buttons are set in onViewCreated, which runs after
            // onCreateView returns the view.
            shopSKUAdd = view.findViewById(R.id.add_sku);
            preparePublishSku = view.findViewById(R.id.prepare_publish_sku);
            reorderCat = view.findViewById(R.id.reorder_cat);

        }catch(Exception e){
            e.printStackTrace();
        }

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try{
           // Initial load; it also sets the add and reload buttons' visibility through
           // showHideNoShop.
           setUserAuthZShopData();

            // The new fragment goes into fragment_container_other, and because the back stack
            // entry carries the same name as the tag, a back press removes it.
            shopSKUAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                    InventoryCatAddUpdateFragment inventoryCatAddUpdateFragment = InventoryCatAddUpdateFragment.newInstance("addCategory", true, userAuthZShop);
                    fragmentTransaction.setCustomAnimations(R.anim.slide_up_filter, R.anim.slide_down_filter);
                    fragmentTransaction.replace(R.id.fragment_container_other, inventoryCatAddUpdateFragment, "fragment_inventory_category_add_update");
                    fragmentTransaction.addToBackStack("fragment_inventory_category_add_update");
                    fragmentTransaction.commit();
                }
            });

            preparePublishSku.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try{
                        // Publishing needs at least one category, so an empty list only shows a
                        // centred toast.
                        if(!shopSKUCatList.shopSKUCatList.isEmpty()){
                            Intent intent = new Intent(getActivity(), SkuPublishPrepareActivity.class);
                            intent.putExtra("userAuthZShop", userAuthZShop);
                            intent.putExtra("shopSKUCatListObject", shopSKUCatList);
                            startActivity(intent);
                        }else{
                            Toast toast = Toast.makeText(getActivity(), "No Category available !", Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                    }catch(Exception e){
                        e.getMessage();
                    }
                }
            });

            reorderCat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try{
                        // The reorder screen is started through startReorderingActivity so its
                        // result comes back to the callback; the list travels under "objects",
                        // with "objectsType" naming its kind.
                        if (!shopSKUCatList.shopSKUCatList.isEmpty()) {
                            Intent intent = new Intent(getActivity(), ReorderingListActivity.class);
                            intent.putExtra("userAuthZShop", userAuthZShop);
                            intent.putExtra("objects", shopSKUCatList);
                            intent.putExtra("objectsType", "shopSKUCatList");
                            startReorderingActivity.launch(intent);
                        } else {
                            Toast.makeText(getActivity(),"No Category available to reorder!", Toast.LENGTH_LONG).show();
                        }
                    }catch(Exception ex){
                        ex.getMessage();
                    }
                }
            });
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When the fragment is shown again after being hidden, the shop is re-read and the list
        // refreshed; hiding it does nothing.
        if(!hidden){
            try{
               setUserAuthZShopData();
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Uses whatever userAuthZShop is current; called from the reorder result, the reload button
     * and setUserAuthZShopData.
     */
    public void refreshInventory(){
        try{
            getSKUCatListReq(userAuthZShop.shopId, userAuthZShop.retOrgId, userAuthZShop);
        }catch(Exception e){
            e.printStackTrace();
        }
    }
    /**
     * position must be in 0..itemList.size()-1; an index outside it makes set throw, the exception
     * is caught, and neither the list nor the row changes. Only that one row is redrawn.
     */
    public void updateItemDataNotify(ShopSKUItem shopSKUItem, int position){
        try{
            itemList.set(position, shopSKUItem);
            inventoryCatListAdapter.notifyItemChanged(position);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    public void setUserAuthZShopData(){
        try{
            // The host must be MainActivity; with any other host the cast throws, the catch logs
            // it, and userAuthZShop keeps its previous value.
            userAuthZShop = ((MainActivity)getActivity()).getUserAuthZShop();
            // An empty shopId shows the no-shop label and sends no request.
            if(!userAuthZShop.shopId.isEmpty()){
                showHideNoShop(View.GONE);
                refreshInventory();
            }else showHideNoShop(View.VISIBLE);
        }catch(Exception e){
            e.printStackTrace();
        }

    }

    public void getSKUCatListReq(String shopId, String retOrgId, UserAuthZShop userAuthZShop){
        try{
            // The empty label and the reload controls are hidden before every request. The label
            // comes back only if a successful response holds no categories, and the reload controls
            // only if the request fails while the list is still empty.
            showhideLabel(View.GONE);
            showhideTextReload(View.GONE);
            showInventoryListLoad();
            Log.i(TAG, "calling SKU Cat list");
            final Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(ServerLinkConstants.BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(new BasicAuthClient().getClient(getActivity()))
                    .build();
            TretTaleAPI tretTaleAPI = retrofit.create(TretTaleAPI.class);
            // The third argument is the user's id read from preferences.
            Call<ShopSKUCatList> shopSKUCatListCall = tretTaleAPI.getInventorySKUCatList(shopId, retOrgId,
                    (new PreferManagerUser(getActivity()).getKeyUserTretId()));
            // enqueue runs the request in the background, and Retrofit on Android delivers both
            // callbacks on the main thread, so they can touch the views.
            shopSKUCatListCall.enqueue(new Callback<ShopSKUCatList>() {
                @Override
                public void onResponse(Call<ShopSKUCatList> call, Response<ShopSKUCatList> response) {
                    try{
                        hideInventoryListLoad();
                        if(response.isSuccessful()){
                            try{
                                // The old rows are cleared and the adapter notified before the new
                                // ones are added.
                                if(!itemList.isEmpty()){
                                    itemList.clear();
                                    inventoryCatListAdapter.notifyDataSetChanged();
                                }
                                itemList.addAll(response.body().shopSKUCatList);
                                // Clearing before addAll keeps this copy equal to the response, so
                                // repeated reloads do not append duplicates.
                                if(!shopSKUCatList.shopSKUCatList.isEmpty()) shopSKUCatList.shopSKUCatList.clear();
                                shopSKUCatList.shopSKUCatList.addAll(response.body().shopSKUCatList);
                                // The adapter receives the categories and the current shop before
                                // the final notify, so the redraw uses them.
                                inventoryCatListAdapter.settingCategoryHashMap(response.body().shopSKUCatList);
                                inventoryCatListAdapter.setCurrentShop(userAuthZShop);
                                inventoryCatListAdapter.notifyDataSetChanged();
                                // The empty label appears only when the server returned zero
                                // categories.
                                if(itemList.size()<1) showhideLabel(View.VISIBLE);
                            }catch(Exception e){
                                e.printStackTrace();
                            }
                        }else{
                            try{
                                // With categories already shown, an unsuccessful response keeps
                                // them on screen and adds no reload button.
                                if(itemList.size()==0)showhideTextReload(View.VISIBLE);
                                Log.i(TAG, "Response unsuccessful");
                            }catch(Exception e){
                                e.printStackTrace();
                            }
                        }
                    }catch(Exception e){
                        e.getMessage();
                    }
                }

                @Override
                public void onFailure(Call<ShopSKUCatList> call, Throwable t) {
                    try{
                        Log.i(TAG, ""+t.getMessage());
                        hideInventoryListLoad();
                        // Same rule as an unsuccessful response: the reload controls appear only
                        // if nothing is loaded, but the toast shows in every case.
                        if(itemList.size()==0)showhideTextReload(View.VISIBLE);
                        Toast.makeText(getActivity(), "Failed to reach the server !!", Toast.LENGTH_SHORT).show();
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }
            });
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Scrolls the list by a fifth of the display height with integer division; a 1920-pixel-tall
     * display gives 1920/5 = 384 pixels.
     */
    public void scrollRecycleView(){
        try{
            DisplayMetrics displayMetrics = new ViewUtils().getDisplayMetrics(getActivity());
            int height = displayMetrics.heightPixels;
            int scrollUpBy = height/5;
            Log.i(TAG, "Height to scroll recycleView Up : "+scrollUpBy);
            recyclerInventoryList.smoothScrollBy(0,scrollUpBy);
        }catch(Exception e){
            e.getMessage();
        }
    }

    /**
     * Shown at the start of every request and hidden in both onResponse and onFailure.
     */
    void showInventoryListLoad(){
        inventoryListLoad.setVisibility(View.VISIBLE);
    }

    void hideInventoryListLoad(){
        inventoryListLoad.setVisibility(View.GONE);
    }

    private void showhideTextReload(int status){
        callResultInventoryList.setVisibility(status);
        reloadInventoryList.setVisibility(status);
    }

    private void showhideLabel(int status){
        inventoryLabel.setVisibility(status);
    }

    // The add and reload buttons are shown only while the "no shop" label is hidden
    private void showHideNoShop(int status){
        noShopLabel.setVisibility(status);
        // Any status other than VISIBLE, such as GONE or INVISIBLE, shows both buttons.
        shopSKUAdd.setVisibility(status==View.VISIBLE ? View.GONE : View.VISIBLE);
        shopReloadSKU.setVisibility(status!=View.VISIBLE ? View.VISIBLE : View.GONE);
    }

}
