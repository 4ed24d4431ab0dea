/*
 * Home screen activity. onCreate builds one fragment per section in fragment_container, each with
 * a tab in sectionTabs. The first section is shown and the rest are hidden, and sections are
 * switched by show/hide so they stay alive. The current shop is kept in PreferManagerUser. The
 * authorised shop list fetched from the server is stored as JSON in UniversalPreferManager and
 * read back by chooseShop, and its arrival re-shows the visible section so that section loads.
 * Menu actions that need a shop do nothing while none is chosen; the list-based ones go through
 * PickFromList, which turns the server's answer into a dialog of names and starts the screen
 * picked.
 */
package com.tt.tr.tret.ui.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.tt.tr.tret.R;
import com.tt.tr.tret.constants.ServerLinkConstants;
import com.tt.tr.tret.helper.BasicAuthClient;
import com.tt.tr.tret.helper.preferenceManager.PreferManagerOTP;
import com.tt.tr.tret.helper.preferenceManager.PreferManagerUser;
import com.tt.tr.tret.helper.preferenceManager.UniversalPreferManager;
import com.tt.tr.tret.model.demand.CalculateRouteDemand;
import com.tt.tr.tret.model.shop.Shop;
import com.tt.tr.tret.model.shop.UserAuthZShop;
import com.tt.tr.tret.model.analytics.UserGroup;
import com.tt.tr.tret.model.analytics.UserGroupList;
import com.tt.tr.tret.model.analytics.UserGroupListReq;
import com.tt.tr.tret.model.shop.UserAuthZShopList;
import com.tt.tr.tret.model.skuchain.SkuChainItem;
import com.tt.tr.tret.ui.fragments.InventoryFragment;
import com.tt.tr.tret.ui.fragments.SkuChainImageFragment;
import com.tt.tr.tret.ui.fragments.SkuChainTextFragment;
import com.tt.tr.tret.model.staff.Staff;
import com.tt.tr.tret.model.staff.StaffList;
import com.tt.tr.tret.model.subscription.SubCellDetailsSummary;
import com.tt.tr.tret.model.subscription.SubCellDetailsSummaryList;
import com.tt.tr.tret.model.subscription.SubCellDetailsSummaryReq;
import com.tt.tr.tret.model.supplier.shop.B2BShopList;
import com.tt.tr.tret.model.user.TRetUserShortProfile;
import com.tt.tr.tret.service.TretTaleAPI;
import com.tt.tr.tret.ui.fragments.PromoFragment;
import com.tt.tr.tret.ui.fragments.CustomerFragment;
import com.tt.tr.tret.ui.fragments.orderlist.NewOrderFragment;
import com.tt.tr.tret.ui.fragments.AdminFragment;
import com.tt.tr.tret.ui.fragments.NewShopCreateFragment;
import com.tt.tr.tret.ui.fragments.ShopFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Home screen. Loads the shops the user is authorised for, keeps the chosen one, and hosts the main
 * sections, kept alive and switched by show/hide, with the add/edit screens on top of them in
 * fragment_container_other.
 */
public class MainActivity extends AppCompatActivity implements NewShopCreateFragment.OnNewShopCreateListener,
        SkuChainImageFragment.OnImageChangeInteractionListener, SkuChainTextFragment.OnTextChangeInteractionListener {
    private static String TAG = MainActivity.class.getSimpleName();
    /**
     * The order tabs; showSection makes them visible only while the orders section is shown, and
     * getTabLayout hands them to that section.
     */
    private TabLayout tabLayout;
    /**
     * One tab per section; a tab's position is the index of that section's tag in sectionTags.
     */
    private TabLayout sectionTabs;
    private PreferManagerUser preferManagerUser;
    private UniversalPreferManager universalPreferManager;
    /**
     * Section tags in tab order. onTabSelected turns a tab position into the tag through this
     * list.
     */
    private final List<String> sectionTags = new ArrayList<>();
    /**
     * The section currently shown. showSection hides it before showing another one, and
     * refreshCurrentSection re-shows it.
     */
    private Fragment currentSection;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        try {
            Toolbar toolbar = findViewById(R.id.toolbarMain);
            setSupportActionBar(toolbar);
            tabLayout = findViewById(R.id.tabLayout);
            sectionTabs = findViewById(R.id.sectionTabs);
            preferManagerUser = new PreferManagerUser(this);
            universalPreferManager = new UniversalPreferManager(this);

            // Splash and LoginActivity hand over what the server said of the user; nothing here depends on it.
            String[] userAuthZ = getIntent().getStringArrayExtra("userAuthZ");
            Bundle extras = getIntent().getExtras();
            // changeLocation is read through extras.get, so any stored type is logged, and null is
            // logged when there are no extras at all.
            Log.i(TAG, "userAuthZ " + (userAuthZ == null ? "[]" : Arrays.toString(userAuthZ))
                    + ", changeLocation " + (extras == null ? null : extras.get("changeLocation")));

            // Sections are added before the listener is registered. The first tab, which TabLayout
            // selects as it is added, therefore does not trigger showSection during set-up.
            addSections();
            sectionTabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    // The tab position indexes sectionTags; this works because addSection appends
                    // the tag and the tab together.
                    showSection(sectionTags.get(tab.getPosition()));
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                }
            });
            // The title comes from the stored shop straight away. The shop list and the profile
            // then load in the background, in no fixed order.
            setShopTitle();
            loadUserAuthZShopList();
            loadUserShortProfile();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** The main sections, in the order of their tabs. */
    private void addSections() {
        // The orders section waits for the shop list before it loads (see NewOrderFragment.onViewCreated).
        universalPreferManager.setFirstTabName("new_order");
        // The order of these calls sets both the order of the tabs and which section is shown
        // first: Orders.
        addSection("Orders", new NewOrderFragment(), "new_order");
        addSection("Inventory", new InventoryFragment(), "inventory");
        addSection("Promotions", new PromoFragment(), "promo");
        addSection("My Shop", new ShopFragment(), "my_shop");
        addSection("Customers", new CustomerFragment(), "customers");
        String accessRole = preferManagerUser.getKeyUserAccessRole();
        // The Admin section is added only for the exact roles ADMIN or Super_ADMIN; any other
        // value gets no Admin tab.
        if (accessRole.equals("ADMIN") || accessRole.equals("Super_ADMIN")) {
            addSection("Admin", new AdminFragment(), "admin");
        }
    }

    private void addSection(String title, Fragment fragment, String tag) {
        // When a fragment with this tag already exists, for example one restored by the
        // FragmentManager after the activity is recreated, it is reused and the new instance is
        // dropped. Its tag and tab are still recorded.
        if (getSupportFragmentManager().findFragmentByTag(tag) == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, fragment, tag);
            // The first section shows; the others wait hidden until their tab is chosen.
            if (!sectionTags.isEmpty()) {
                transaction.hide(fragment);
            }
            // commitNow applies the transaction at once, so the lookup just below finds the
            // fragment just added.
            transaction.commitNow();
        }
        // The first section added becomes currentSection, whether it was just added or already
        // existed.
        if (sectionTags.isEmpty()) {
            currentSection = getSupportFragmentManager().findFragmentByTag(tag);
        }
        sectionTags.add(tag);
        sectionTabs.addTab(sectionTabs.newTab().setText(title));
    }

    private void showSection(String tag) {
        Fragment section = getSupportFragmentManager().findFragmentByTag(tag);
        // Nothing happens for an unknown tag or for the section already shown.
        if (section == null || section == currentSection) {
            return;
        }
        // The order tabs belong to the orders section alone.
        tabLayout.setVisibility(tag.equals("new_order") ? View.VISIBLE : View.GONE);
        if (currentSection != null) {
            // Both transactions use commitNow, so the switch is complete by the time
            // currentSection is updated.
            getSupportFragmentManager().beginTransaction().hide(currentSection).commitNow();
        }
        getSupportFragmentManager().beginTransaction().show(section).commitNow();
        currentSection = section;
    }

    /** The visible section reloads for the current shop: hiding and showing it runs its onHiddenChanged. */
    private void refreshCurrentSection() {
        if (currentSection != null) {
            // Hiding and showing are two separate commits, so the fragment goes through both
            // changes and onHiddenChanged runs first with true, then with false.
            getSupportFragmentManager().beginTransaction().hide(currentSection).commitNow();
            getSupportFragmentManager().beginTransaction().show(currentSection).commitNow();
        }
    }

    /** The chosen shop, or a shop whose shopId is "" when none is chosen. */
    public UserAuthZShop getUserAuthZShop() {
        return preferManagerUser.getCurrentShop();
    }

    public TabLayout getTabLayout() {
        return tabLayout;
    }

    private void setShopTitle() {
        UserAuthZShop shop = getUserAuthZShop();
        // An empty shopId shows the no_shop_selected text; otherwise the shop's name is shown.
        getSupportActionBar().setTitle(shop.shopId.isEmpty() ? getString(R.string.no_shop_selected) : shop.shopName);
    }

    private void loadUserAuthZShopList() {
        try {
            // The mobile number is the one stored by PreferManagerOTP; the request also sends the
            // stored user id.
            String mobileNo = new PreferManagerOTP(this).getMobileNumber();
            tretTaleAPI().getUserAuthZShopList(mobileNo, preferManagerUser.getKeyUserTretId()).enqueue(new Callback<UserAuthZShopList>() {
                @Override
                public void onResponse(Call<UserAuthZShopList> call, Response<UserAuthZShopList> response) {
                    try {
                        if (response.isSuccessful()) {
                            // The whole body is stored as JSON, replacing the previous list;
                            // chooseShop reads this copy.
                            universalPreferManager.setJsonUserAuthZShopList(new Gson().toJson(response.body()));
                            // The first section waited for this list; showing it again, once the section's
                            // pages are laid out, loads it.
                            findViewById(R.id.fragment_container).post(new Runnable() {
                                @Override
                                public void run() {
                                    refreshCurrentSection();
                                }
                            });
                        } else {
                            // On a refusal the list stored earlier, if any, stays as it is, and so
                            // the chooser still offers it.
                            Toast.makeText(MainActivity.this, "Could not load your shops.", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<UserAuthZShopList> call, Throwable t) {
                    Log.e(TAG, "shop list failed", t);
                    Toast.makeText(MainActivity.this, "Could not load your shops.", Toast.LENGTH_SHORT).show();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Stores the user's refer code, which ReferActivity shows; a failed load keeps what is stored. */
    private void loadUserShortProfile() {
        try {
            tretTaleAPI().getShortUserProfile(preferManagerUser.getKeyUserTretId()).enqueue(new Callback<TRetUserShortProfile>() {
                @Override
                public void onResponse(Call<TRetUserShortProfile> call, Response<TRetUserShortProfile> response) {
                    if (response.isSuccessful() && response.body() != null) {
                        // Only a successful reply with a body replaces the stored refer code.
                        preferManagerUser.setKeyUserReferCode(response.body().referCode);
                    }
                }

                @Override
                public void onFailure(Call<TRetUserShortProfile> call, Throwable t) {
                    Log.e(TAG, "short profile failed", t);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** A plain dialog of the authorised shops; the one picked becomes the current shop. */
    private void chooseShop() {
        // The list stored by loadUserAuthZShopList; it is null when that has never succeeded.
        String json = universalPreferManager.getJsonUserAuthZShopList();
        UserAuthZShopList userAuthZShopList = json == null ? null : new Gson().fromJson(json, UserAuthZShopList.class);
        // A missing list, a null inner list and an empty list all give the same toast, and no
        // dialog opens.
        if (userAuthZShopList == null || userAuthZShopList.userAuthZShopList == null
                || userAuthZShopList.userAuthZShopList.isEmpty()) {
            Toast.makeText(this, "No shop available.", Toast.LENGTH_SHORT).show();
            return;
        }
        final List<UserAuthZShop> shops = userAuthZShopList.userAuthZShopList;
        // names[i] is shops.get(i)'s name, so the tapped index picks the shop directly.
        String[] names = new String[shops.size()];
        for (int i = 0; i < shops.size(); i++) {
            names[i] = shops.get(i).shopName;
        }
        new AlertDialog.Builder(this)
                .setTitle("Choose shop")
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The shop is stored before the title is set and the section is refreshed,
                        // since both of those read the stored shop.
                        preferManagerUser.setCurrentShop(shops.get(which));
                        setShopTitle();
                        refreshCurrentSection();
                    }
                })
                .show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // These act on the current shop.
        if ((id == R.id.menu_subscriptions || id == R.id.menu_route_demand || id == R.id.menu_user_groups
                || id == R.id.menu_staff_access) && getUserAuthZShop().shopId.isEmpty()) {
            Toast.makeText(this, getString(R.string.no_shop_selected), Toast.LENGTH_SHORT).show();
            return true;
        }
        switch (id) {
            case R.id.menu_choose_shop:
                chooseShop();
                return true;
            case R.id.menu_subscriptions:
                chooseSubscription();
                return true;
            case R.id.menu_b2b_orders:
                startActivity(new Intent(this, B2BOrderListActivity.class));
                return true;
            case R.id.menu_b2b_buy:
                chooseSupplier();
                return true;
            case R.id.menu_route_demand:
                openRouteDemand();
                return true;
            case R.id.menu_refer:
                openRefer();
                return true;
            case R.id.menu_user_groups:
                openUserGroups();
                return true;
            case R.id.menu_staff_access:
                openStaffAccess();
                return true;
        }
        // Any other item is passed to the superclass unhandled.
        return super.onOptionsItemSelected(item);
    }

    /**
     * The chain forms opened from the SKU edit screen report an updated chain item here. No view of
     * this activity shows chain items, so there is nothing to redraw; the slider, which shows them,
     * handles its own forms.
     */
    @Override
    public void onImageInteraction(SkuChainItem skuChainItem, int itemPosition) {
        Log.i(TAG, "chain image item " + skuChainItem.chainItemId + " saved");
    }

    @Override
    public void onTextInteraction(SkuChainItem skuChainItem, int itemPosition) {
        Log.i(TAG, "chain text item " + skuChainItem.chainItemId + " saved");
    }

    /** Loads the supplier shops and opens the one picked from a plain dialog to buy from it. */
    private void chooseSupplier() {
        // A new PickFromList is created for every request, so the names and screens of earlier
        // loads never carry over.
        tretTaleAPI().getB2BSuppliersShopList(preferManagerUser.getKeyUserTretId()).enqueue(new PickFromList<B2BShopList>("suppliers", "supplier") {
            @Override
            void fill(B2BShopList body) {
                for (Shop supplier : body.shopList) {
                    add(supplier.shopName, supplierIntent(supplier));
                }
            }
        });
    }

    /**
     * Packs one supplier for B2BShopSKUActivity. SAddress is null when the shop has no address,
     * and the delivery modes are passed on as a string list.
     */
    private Intent supplierIntent(Shop supplier) {
        Intent intent = new Intent(this, B2BShopSKUActivity.class);
        intent.putExtra("shopId", supplier.shopId);
        intent.putExtra("shopName", supplier.shopName);
        intent.putExtra("shopOrgId", supplier.retOrgId);
        intent.putExtra("tSupplierUserId", supplier.tretUserId);
        intent.putExtra("shopMsg", supplier.shopMsg);
        intent.putExtra("SAddress", supplier.shopAddress == null ? null : supplier.shopAddress.address);
        intent.putExtra("shopImageUrl", supplier.pdUrl);
        intent.putStringArrayListExtra("deliveryMode", supplier.deliveryMode);
        return intent;
    }

    /** The route demand of the current shop. */
    private void openRouteDemand() {
        // The route demand request carries only the current shop's shopId and retOrgId; the shop
        // itself also goes along.
        UserAuthZShop shop = getUserAuthZShop();
        CalculateRouteDemand calculateRouteDemand = new CalculateRouteDemand();
        calculateRouteDemand.shopId = shop.shopId;
        calculateRouteDemand.retOrgId = shop.retOrgId;
        Intent intent = new Intent(this, RouteDemandActivity.class);
        intent.putExtra("userAuthZShop", shop);
        intent.putExtra("calculateRouteDemand", calculateRouteDemand);
        startActivity(intent);
    }

    /**
     * A shop created in NewShopCreateFragment: the fragment has already appended it to the stored
     * list the chooser reads, so it is offered the next time the chooser opens.
     */
    @Override
    public void onNewShopInteraction(UserAuthZShop userAuthZShop) {
        Log.i(TAG, "new shop " + userAuthZShop.shopId + " joins the chooser");
    }

    private void openRefer() {
        startActivity(new Intent(this, ReferActivity.class));
    }

    /**
     * Builds a new client for every request from BASE_URL, the Gson converter and the basic-auth
     * HTTP client.
     */
    private TretTaleAPI tretTaleAPI() {
        return new Retrofit.Builder()
                .baseUrl(ServerLinkConstants.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .client(new BasicAuthClient().getClient(this))
                .build().create(TretTaleAPI.class);
    }

    /** Loads the current shop's user groups; the one picked opens UserGroupListActivity. */
    private void openUserGroups() {
        UserAuthZShop shop = getUserAuthZShop();
        UserGroupListReq userGroupListReq = new UserGroupListReq();
        userGroupListReq.shopId = shop.shopId;
        userGroupListReq.retOrgId = shop.retOrgId;
        // The request body holds the shop's ids, and the call also sends the stored user id and
        // the shop's tenant id.
        tretTaleAPI().userGroupList(userGroupListReq, preferManagerUser.getKeyUserTretId(), shop.tenantId).enqueue(new PickFromList<UserGroupList>("user groups", "user group") {
            @Override
            void fill(UserGroupList body) {
                for (UserGroup group : body.userGroupList) {
                    add(group.name, new Intent(MainActivity.this, UserGroupListActivity.class).putExtra("userGroup", group));
                }
            }
        });
    }

    /** Loads the current shop's staff; the one picked opens StaffAccessActivity for this shop. */
    private void openStaffAccess() {
        // Declared final because the anonymous callback below puts the shop into every
        // StaffAccessActivity intent.
        final UserAuthZShop shop = getUserAuthZShop();
        tretTaleAPI().getOrgStaffList(shop.tenantId, shop.shopId, shop.retOrgId, preferManagerUser.getKeyUserTretId()).enqueue(new PickFromList<StaffList>("staff", "staff") {
            @Override
            void fill(StaffList body) {
                for (Staff staff : body.staffList) {
                    add(staff.name, new Intent(MainActivity.this, StaffAccessActivity.class)
                            .putExtra("userAuthZShop", shop).putExtra("staffObject", staff));
                }
            }
        });
    }

    /** The current shop's subscriptions, one picked from a plain dialog and shown in SubscriptionDetailsListActvity. */
    private void chooseSubscription() {
        UserAuthZShop shop = getUserAuthZShop();
        SubCellDetailsSummaryReq req = new SubCellDetailsSummaryReq();
        req.shopId = shop.shopId;
        req.retOrgId = shop.retOrgId;
        tretTaleAPI().getCurrentSubCellDetailsSummaryList(shop.shopId, shop.retOrgId, preferManagerUser.getKeyUserTretId(), req).enqueue(new PickFromList<SubCellDetailsSummaryList>("subscriptions", "subscription") {
            @Override
            void fill(SubCellDetailsSummaryList body) {
                for (SubCellDetailsSummary sub : body.subCellDetailsSummaryList) {
                    // Each entry reads subNo, then " - ", then the delivery name; for example,
                    // subscription 12 delivered to "Home" becomes "12 - Home".
                    add(sub.subNo + " - " + sub.deliveryAddress.name,
                            new Intent(MainActivity.this, SubscriptionDetailsListActvity.class).putExtra("subCellDetailsSummary", sub));
                }
            }
        });
    }

    /**
     * Answers a menu action that loads a list: fill adds each item's name and the screen it opens, and
     * the one picked from a plain dialog of the names is opened. "items" and "item" name the list in
     * the messages and the title.
     */
    private abstract class PickFromList<B> implements Callback<B> {
        /**
         * items is the plural used in the load-error text, and item is the singular used in the
         * empty text and the dialog title.
         */
        private final String items;
        private final String item;
        /**
         * names and intents are filled in step by add, so the name at index i opens the screen at
         * intents index i.
         */
        private final List<String> names = new ArrayList<>();
        private final List<Intent> intents = new ArrayList<>();

        PickFromList(String items, String item) {
            this.items = items;
            this.item = item;
        }

        abstract void fill(B body);

        void add(String name, Intent intent) {
            names.add(name);
            intents.add(intent);
        }

        @Override
        public void onResponse(Call<B> call, Response<B> response) {
            // For example, in chooseSupplier a non-2xx reply or an empty body shows "Could not
            // load the suppliers." and no dialog opens.
            if (!response.isSuccessful() || response.body() == null) {
                Toast.makeText(MainActivity.this, "Could not load the " + items + ".", Toast.LENGTH_SHORT).show();
                return;
            }
            fill(response.body());
            // A successful reply whose list yields no entries shows, for example, "No supplier
            // available." instead of an empty dialog.
            if (names.isEmpty()) {
                Toast.makeText(MainActivity.this, "No " + item + " available.", Toast.LENGTH_SHORT).show();
                return;
            }
            new AlertDialog.Builder(MainActivity.this)
                    .setTitle("Choose " + item)
                    .setItems(names.toArray(new String[0]), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // which is the tapped name's index, and the intent at that same index
                            // is started.
                            startActivity(intents.get(which));
                        }
                    })
                    .show();
        }

        @Override
        public void onFailure(Call<B> call, Throwable t) {
            // A network failure shows the same text for every list, with nothing logged.
            Toast.makeText(MainActivity.this, "Failed to reach the server !!", Toast.LENGTH_SHORT).show();
        }
    }
}
