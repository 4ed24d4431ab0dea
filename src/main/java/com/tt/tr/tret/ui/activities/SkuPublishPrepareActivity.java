/*
 * Lets the user choose which SKU categories to publish for a shop, then hands that choice to the
 * review screen. onCreate reads the shop and the category list from the launching intent. Only
 * when both are present does it build the RecyclerView around SkuPublishPrepareAdapter and wire
 * the submit button. The submit handler asks the adapter for the categories selected at that
 * moment and forwards them, with the same shop, under the same extra keys this screen reads.
 * onCreateOptionsMenu adds a select-all checkbox and a text item that toggles it; both act through
 * the adapter, so the menu relies on onCreate having built the list first.
 */
package com.tt.tr.tret.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tt.tr.tret.R;
import com.tt.tr.tret.adapters.SkuPublishPrepareAdapter;
import com.tt.tr.tret.model.inventory.ShopSKUCatList;
import com.tt.tr.tret.model.shop.UserAuthZShop;

public class SkuPublishPrepareActivity extends AppCompatActivity {
    private static final String TAG = SkuPublishPrepareActivity.class.getSimpleName();

    private RecyclerView catPublishListRecycler;
    private SkuPublishPrepareAdapter skuPublishPrepareAdapter;
    private RelativeLayout submitButton;

    private ShopSKUCatList shopSKUCatList = null;
    private UserAuthZShop userAuthZShop = null;
    /**
     * Mirrors the select-all checkbox so the text menu item knows which way to flip it; both menu
     * listeners keep it in step.
     */
    private boolean selectAllChecked = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_sku_publish_prepare);

            Intent intent = getIntent();
            // A missing extra leaves the field null, and the check below turns that into an
            // "Invalid Data" message instead of building the list.
            if(null != intent.getSerializableExtra("userAuthZShop")){
                userAuthZShop = (UserAuthZShop) intent.getSerializableExtra("userAuthZShop");
            }
            if(null != intent.getSerializableExtra("shopSKUCatListObject")){
                shopSKUCatList = (ShopSKUCatList) intent.getSerializableExtra("shopSKUCatListObject");
            }

            //Action bar
            getSupportActionBar().setTitle("Prepare Publish List");
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            // With either extra missing the screen stays empty: no adapter or submit listener is
            // created, and onCreateOptionsMenu then hides the menu.
            if(userAuthZShop == null || shopSKUCatList == null){
                Toast toast = Toast.makeText(SkuPublishPrepareActivity.this,"Invalid Data", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }else{
                //Category list widget
                catPublishListRecycler = findViewById(R.id.catPublishListRecycler);
                catPublishListRecycler.setHasFixedSize(true);
                catPublishListRecycler.setItemAnimator(new DefaultItemAnimator());
                // The adapter owns the per-category checked state; this activity only reads it
                // back through getSelectedCategoryList and drives it through setSelectAllCategory.
                skuPublishPrepareAdapter = new SkuPublishPrepareAdapter(SkuPublishPrepareActivity.this,shopSKUCatList);
                catPublishListRecycler.setAdapter(skuPublishPrepareAdapter);
                LinearLayoutManager mLayoutManager = new LinearLayoutManager(SkuPublishPrepareActivity.this);
                catPublishListRecycler.setLayoutManager(mLayoutManager);

                submitButton = findViewById(R.id.catPublishSubmitButton);
                submitButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Builds a new list holding only the ticked categories, so the review
                        // screen gets the selection as it stands at the moment of the tap.
                        ShopSKUCatList shopSKUCatListNew = skuPublishPrepareAdapter.getSelectedCategoryList();
                        // Stops navigation when nothing is ticked, so the review screen is not
                        // opened with an empty category list.
                        if(shopSKUCatListNew.shopSKUCatList.isEmpty()){
                            Toast toast = Toast.makeText(SkuPublishPrepareActivity.this,"No Category Selected.", Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }else{
                            Intent intent = new Intent(SkuPublishPrepareActivity.this, SkuPublishReviewActivity.class);
                            // These keys match the ones this screen reads, and
                            // SkuPublishReviewActivity reads the same two keys.
                            intent.putExtra("userAuthZShop",userAuthZShop);
                            intent.putExtra("shopSKUCatListObject",shopSKUCatListNew);
                            startActivity(intent);
                        }
                    }
                });
            }
        }catch (Exception e){
            // Any setup exception is only printed, and the activity stays open in whatever state
            // it had reached.
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        try{
            // Reuses the staff_access menu resource; its select-all item must carry a CheckBox as
            // its action view for the cast below to work.
            getMenuInflater().inflate(R.menu.staff_access, menu);
            final MenuItem menuSelectAll = menu.findItem(R.id.staff_access_select_all);
            final CheckBox checkBox = (CheckBox) menuSelectAll.getActionView();
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The new state is stored first so that a later tap on the text item flips
                    // from the current value.
                    selectAllChecked = isChecked;
                    // Ticking or unticking applies to every category in the adapter at once.
                    skuPublishPrepareAdapter.setSelectAllCategory(isChecked);
                    if(isChecked){
                        Toast toast = Toast.makeText(SkuPublishPrepareActivity.this, "All Category Selected.", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }else{
                        Toast toast = Toast.makeText(SkuPublishPrepareActivity.this,"All Category Deselected." , Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                }
            });

            menu.findItem(R.id.staff_access_select_text).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    // Toggles the checkbox. When the value changes, setChecked fires the change
                    // listener above, which updates the adapter and shows the toast, so the
                    // assignment here repeats what that listener already stored.
                    if(selectAllChecked){
                        checkBox.setChecked(false);
                        selectAllChecked = false;
                    }else{
                        checkBox.setChecked(true);
                        selectAllChecked = true;
                    }
                    return true;
                }
            });

        }catch (Exception e){
            // A failure while wiring the menu is swallowed without any logging.
            e.getMessage();
        }
        // The menu is shown even if wiring it up threw, but only when the list was built: without
        // the extras there is no adapter for select-all to act on.
        return skuPublishPrepareAdapter != null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action-bar up arrow closes this screen and returns to the one that launched it.
        if (item.getItemId() == android.R.id.home) {
            this.finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
