package com.tt.tr.tret;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.tt.tr.tret.constants.ServerLinkConstants;
import com.tt.tr.tret.helper.preferenceManager.PreferManagerOTP;
import com.tt.tr.tret.helper.preferenceManager.PreferManagerUser;
import com.tt.tr.tret.model.shop.Shop;
import com.tt.tr.tret.model.shop.UserAuthZShop;
import com.tt.tr.tret.model.user.TretNewUserFootFall;
import com.tt.tr.tret.model.user.TretUserSecret;
import com.tt.tr.tret.server.Db;
import com.tt.tr.tret.server.TretServer;
import com.tt.tr.tret.service.TretTaleAPI;
import com.tt.tr.tret.ui.activities.MainActivity;

import org.robolectric.Robolectric;

import java.util.function.BooleanSupplier;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/** What the job tests share: the server replacement in-process, a logged-in user, a shop, waiting on calls. */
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

    /** A shop held by the server that the given number is authorised for. */
    public static UserAuthZShop addShop(TretServer server, String mobileNo, String shopId, String name) {
        Shop shop = new Shop();
        shop.shopId = shopId;
        shop.retOrgId = "ORG-" + shopId;
        shop.shopName = name;
        shop.mobileNo = mobileNo;
        shop.tretUserId = server.users.userIds.get(mobileNo);
        shop.visibility = true;
        shop.verified = true;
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
        idle(300);
        return activity;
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
