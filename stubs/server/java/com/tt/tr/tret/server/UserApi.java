package com.tt.tr.tret.server;

import com.tt.tr.tret.BuildConfig;
import com.tt.tr.tret.model.shop.UserAuthZShop;
import com.tt.tr.tret.model.shop.UserAuthZShopList;
import com.tt.tr.tret.model.user.TRetUserShortProfile;
import com.tt.tr.tret.model.user.TretAppDevice;
import com.tt.tr.tret.model.user.TretNewUserFootFall;
import com.tt.tr.tret.model.user.TretUserSecret;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Part of the stand-in for the app's REST server: registration by footfall, new secrets, device
 * registration, the short profile (the user's refer code) and the shops a user is authorised for.
 * Its own small seed table marks one admin number and one blocked and one failed number; everyone
 * else is a Retailer whose login succeeds.
 */
public class UserApi {
    public static final String ADMIN_MOBILE = "9000000001";
    public static final String BLOCKED_MOBILE = "9000000002";
    public static final String FAILED_MOBILE = "9000000003";

    private final TretServer server;
    /** mobile number → tretUserId, and back. */
    public final Map<String, String> userIds = new ConcurrentHashMap<>();
    public final Map<String, String> mobiles = new ConcurrentHashMap<>();
    /** tretUserId → the devices registered for that user. */
    public final Map<String, List<TretAppDevice>> devices = new ConcurrentHashMap<>();
    /** tretUserId → the user's refer code, "TR" and the number of its tretUserId (TU1001 → TR1001). */
    public final Map<String, String> referCodes = new ConcurrentHashMap<>();

    public UserApi(TretServer server) {
        this.server = server;
        server.route("POST", "tret/v1/device/footfall", true, req -> {
            TretNewUserFootFall footFall = req.body(TretNewUserFootFall.class);
            if (footFall.mobileNo == null || footFall.mobileNo.isEmpty()) {
                throw new TretServer.HttpError(400, "mobileNo required");
            }
            String tretUserId = userIds.computeIfAbsent(footFall.mobileNo, m -> "TU" + (userIds.size() + 1001));
            mobiles.put(tretUserId, footFall.mobileNo);
            referCodes.putIfAbsent(tretUserId, "TR" + tretUserId.substring(2));
            return newSecret(tretUserId);
        });
        server.route("POST", "tret/v1/user/refootfall", req -> {
            if (!req.user.equals(req.query("tretUserId"))) {
                throw new TretServer.HttpError(401, "Unauthorized");
            }
            return newSecret(req.user);
        });
        server.route("GET", "tret/v1/user/{tretUserId}/sprofile", req -> {
            if (!referCodes.containsKey(req.path("tretUserId"))) {
                throw new TretServer.HttpError(404, "unknown user");
            }
            if (!req.user.equals(req.path("tretUserId"))) {
                throw new TretServer.HttpError(401, "Unauthorized");
            }
            TRetUserShortProfile profile = new TRetUserShortProfile();
            profile.referCode = referCodes.get(req.user);
            return profile;
        });
        server.route("POST", "tret/v1/user/subs1", true, req -> {
            TretAppDevice device = req.body(TretAppDevice.class);
            String tretUserId = req.query("tretUserId");
            if (tretUserId == null || !mobiles.containsKey(tretUserId)) {
                throw new TretServer.HttpError(404, "unknown user");
            }
            devices.computeIfAbsent(tretUserId, k -> new ArrayList<>()).add(device);
            return "{\"msg\":\"device registered\"}";
        });
        server.route("GET", "tret/v1/user/shops/list/mobileNo/{mobileNo}", req -> {
            UserAuthZShopList list = new UserAuthZShopList();
            list.userAuthZShopList = new ArrayList<>(Db.listOf(server.db.authZShops, req.path("mobileNo")));
            return list;
        });
    }

    /** A fresh secret for the user, with the status and roles of the seed table. */
    private TretUserSecret newSecret(String tretUserId) {
        String mobileNo = mobiles.get(tretUserId);
        TretUserSecret secret = new TretUserSecret();
        secret.tretUserId = tretUserId;
        secret.secret = UUID.randomUUID().toString();
        secret.status = BLOCKED_MOBILE.equals(mobileNo) ? "BLOCKED" : FAILED_MOBILE.equals(mobileNo) ? "FAILED" : "SUCCEED";
        secret.tenantIdList = new ArrayList<>(List.of(BuildConfig.TENANT_ID));
        secret.userRoles = new ArrayList<>(List.of(ADMIN_MOBILE.equals(mobileNo) ? "ADMIN" : "Retailer"));
        secret.userAuthZ = new ArrayList<>();
        for (UserAuthZShop shop : Db.listOf(server.db.authZShops, mobileNo)) {
            secret.userAuthZ.add(shop.shopId);
        }
        secret.changeLocation = false;
        server.secrets.put(tretUserId, secret.secret);
        return secret;
    }
}
