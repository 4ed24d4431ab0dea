package com.tt.tr.tret;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.tt.tr.tret.constants.ServerLinkConstants;
import com.tt.tr.tret.helper.preferenceManager.PreferManagerOTP;
import com.tt.tr.tret.helper.preferenceManager.PreferManagerUser;
import com.tt.tr.tret.helper.preferenceManager.UniversalPreferManager;
import com.tt.tr.tret.model.common.TrillLocation;
import com.tt.tr.tret.model.shop.Shop;
import com.tt.tr.tret.model.shop.UserAuthZShop;
import com.tt.tr.tret.model.user.TretNewUserFootFall;
import com.tt.tr.tret.model.user.TretUserSecret;
import com.tt.tr.tret.server.Db;
import com.tt.tr.tret.server.TretServer;
import com.tt.tr.tret.service.TretTaleAPI;
import com.tt.tr.tret.ui.activities.MainActivity;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/** What the job tests share: the server replacement in-process, a logged-in user, a shop, waiting on calls, screen steps. */
public final class TestSupport {
    public static final String MOBILE = "9876543210";

    private TestSupport() {
    }

    /** Starts the server replacement on a free port and points the app at it. */
    public static TretServer startServer() throws Exception {
        TretServer server = new TretServer(0).start();
        ServerLinkConstants.BASE_URL = server.url();
        ServerLinkConstants.IMAGE_BASE_URL = server.url();
        forgetFileProviderRoots();
        return server;
    }

    /**
     * FileProvider caches its roots statically, taken from the first test's files dir, while every
     * test gets its own dir: a later test's camera file would then lie outside every root.
     */
    private static void forgetFileProviderRoots() throws Exception {
        java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** The app's API as the screens build it, with the stored credentials. */
    public static TretTaleAPI api() {
        return new Retrofit.Builder().baseUrl(ServerLinkConstants.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .client(new com.tt.tr.tret.helper.BasicAuthClient().getClient(context()))
                .build().create(TretTaleAPI.class);
    }

    /** Registers the number with the server and stores what the app stores after its login. */
    public static TretUserSecret login(String mobileNo) throws Exception {
        TretNewUserFootFall footFall = new TretNewUserFootFall();
        footFall.mobileNo = mobileNo;
        new PreferManagerUser(context()).setUserLogin(false);
        TretUserSecret secret = api().userFootFall(footFall).execute().body();
        PreferManagerUser user = new PreferManagerUser(context());
        user.setKeyUserTretId(secret.tretUserId);
        user.setKeyUserSecret(secret.secret);
        user.setKeyUserStatus(secret.status);
        user.setKeyUserTenantList(secret.tenantIdList);
        user.setKeyUserAccessRole(secret.userRoles.get(0));
        user.setUserLogin(true);
        new PreferManagerOTP(context()).setMobileNumber(mobileNo);
        return secret;
    }

    /** A shop held by the server, complete as one onboarded through the app, that the given number is authorised for. */
    public static UserAuthZShop addShop(TretServer server, String mobileNo, String shopId, String name) {
        Shop shop = new Shop();
        shop.shopId = shopId;
        shop.retOrgId = "ORG-" + shopId;
        shop.shopName = name;
        shop.mobileNo = mobileNo;
        shop.tretUserId = server.users.userIds.get(mobileNo);
        shop.visibility = true;
        shop.verified = true;
        shop.shopAddress.address = "1 Market Road";
        shop.shopAddress.pincode = "560001";
        shop.tagLine = "Fresh every day";
        shop.shopMsg = "";
        shop.shopOffer = "";
        shop.status = "OPEN";
        shop.pdUrl = "default";
        shop.shopLocation = new TrillLocation(12.97, 77.59);
        shop.deliveryMode = new ArrayList<>(List.of("Home Delivery"));
        server.db.shops.put(shopId, shop);
        UserAuthZShop authZShop = new UserAuthZShop();
        authZShop.shopId = shopId;
        authZShop.retOrgId = shop.retOrgId;
        authZShop.shopName = name;
        authZShop.shopLevel = "SHOP";
        authZShop.tenantId = BuildConfig.TENANT_ID;
        Db.listOf(server.db.authZShops, mobileNo).add(authZShop);
        return authZShop;
    }

    /** MainActivity as a user reaches it, with the given shop chosen (null: none), after its shop list loaded. */
    public static MainActivity launchMain(UserAuthZShop shop) {
        if (shop != null) {
            new PreferManagerUser(context()).setCurrentShop(shop);
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        UniversalPreferManager prefs = new UniversalPreferManager(activity);
        idleUntil(() -> prefs.getJsonUserAuthZShopList() != null);
        return activity;
    }

    /** Selects the section tab with this title and returns the section shown. */
    public static Fragment showSection(MainActivity activity, String title) {
        TabLayout tabs = activity.findViewById(R.id.sectionTabs);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            if (title.contentEquals(tabs.getTabAt(i).getText())) {
                tabs.getTabAt(i).select();
            }
        }
        idle(100);
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment.isVisible() && fragment.getId() == R.id.fragment_container) {
                return fragment;
            }
        }
        throw new AssertionError("no section " + title);
    }

    /** Lays a view out now, on a tall screen, so lists and pagers bind their rows and pages. */
    public static <T extends View> T layout(T view) {
        view.requestLayout();
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 6000);
        return view;
    }

    /** The row at a position, after laying the list out. */
    public static View row(RecyclerView list, int position) {
        return layout(list).findViewHolderForAdapterPosition(position).itemView;
    }

    /** Waits for a list dialog on screen and picks its entry at the position. */
    public static void pickDialogItem(int which) {
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        items.performItemClick(items.getAdapter().getView(which, null, items), which, which);
        idle(100);
    }

    /** Runs the main looper until the condition holds (Retrofit answers on it), for at most 10 s. */
    public static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            sleep(20);
        }
        throw new AssertionError("condition not reached in 10 s");
    }

    /** Runs the main looper for a while, letting pending calls answer. */
    public static void idle(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            sleep(20);
        } while (System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
