package com.tt.tr.tret.server;

import com.tt.tr.tret.model.analytics.UserAnalyticsDetail;
import com.tt.tr.tret.model.analytics.UserAnalyticsDetailList;
import com.tt.tr.tret.model.analytics.UserGroup;
import com.tt.tr.tret.model.analytics.UserGroupAck;
import com.tt.tr.tret.model.analytics.UserGroupList;
import com.tt.tr.tret.model.analytics.UserGroupListReq;
import com.tt.tr.tret.model.analytics.UserLifeStatus;
import com.tt.tr.tret.model.common.TrillLocation;
import com.tt.tr.tret.model.customer.CusAck;
import com.tt.tr.tret.model.customer.TConShopUser;
import com.tt.tr.tret.model.customer.TConShopUserList;
import com.tt.tr.tret.model.customer.TConShopUserTagging;
import com.tt.tr.tret.model.scratch.ScratchCard;
import com.tt.tr.tret.model.scratch.ScratchCardAck;
import com.tt.tr.tret.model.scratch.ScratchCardList;
import com.tt.tr.tret.model.scratch.ScratchCardUserPublish;
import com.tt.tr.tret.model.shop.Shop;
import com.tt.tr.tret.model.user.TrillUserDeliveryAddress;

import java.time.Duration;
import java.time.Instant;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Part of the stand-in for the app's REST server: a shop's customers (read from the shared
 * {@link Db#customers}) and their tagging, the shop's user groups with their users' analytics and
 * life check, and the scratch cards a shop grants to a user. Every route first looks up the shop
 * it names ({@link Db#shop}). Its own small seed: three users, and for each shop, when it first
 * asks, two user groups of those users and two scratch cards.
 */
public class CustomerApi {
    /** A user counts as ACTIVE when last seen within this many days. */
    static final long ACTIVE_DAYS = 30;

    /** One user group of a shop: the group as the app sees it and the trillIds of its users. */
    public static class Group {
        public final UserGroup userGroup = new UserGroup();
        public final List<String> trillIds = new ArrayList<>();
    }

    /** trillId → that user's analytics. */
    public final Map<String, UserAnalyticsDetail> users = new ConcurrentHashMap<>();
    /** shopId → its user groups, seeded when the shop first asks. */
    public final Map<String, List<Group>> groups = new ConcurrentHashMap<>();
    /** shopId → the scratch cards it can grant, seeded when the shop first asks. */
    public final Map<String, List<ScratchCard>> scratchCards = new ConcurrentHashMap<>();
    /** shopId → the cards it granted, in order. */
    public final Map<String, List<ScratchCardUserPublish>> grants = new ConcurrentHashMap<>();

    public CustomerApi(TretServer server) {
        seedUsers();
        server.route("POST", "tret/v1/customer/shopId/{shopId}/retOrgId/{retOrgId}/user/list", req -> {
            Shop shop = server.db.shop(req.path("shopId"), req.path("retOrgId"));
            TConShopUserList list = new TConShopUserList();
            list.tConShopUserList.addAll(Db.listOf(server.db.customers, shop.shopId));
            return list;
        });
        server.route("PUT", "tret/v1/customer/shopId/{shopId}/retOrgId/{retOrgId}/user/tag", req -> {
            Shop shop = server.db.shop(req.path("shopId"), req.path("retOrgId"));
            TConShopUserTagging tagging = req.body(TConShopUserTagging.class);
            TConShopUser customer = null;
            for (TConShopUser c : Db.listOf(server.db.customers, shop.shopId)) {
                if (c.mobileNo != null && c.mobileNo.equals(tagging.mobileNo)) {
                    customer = c;
                }
            }
            if (customer == null) {
                throw new TretServer.HttpError(404, "not a customer of this shop");
            }
            customer.name = tagging.name;
            CusAck ack = new CusAck();
            ack.msg = "Customer updated.";
            return ack;
        });
        server.route("POST", "tret/v1/analytic/user/group/list", req -> {
            UserGroupListReq body = req.body(UserGroupListReq.class);
            UserGroupList list = new UserGroupList();
            for (Group group : groupsOf(server.db.shop(body.shopId, body.retOrgId))) {
                list.userGroupList.add(group.userGroup);
            }
            return list;
        });
        server.route("POST", "tret/v1/analytic/user/group/loc/list", req -> {
            UserGroup userGroup = req.body(UserGroup.class);
            Group group = group(server.db.shop(userGroup.shopId, userGroup.retOrgId), userGroup.name);
            UserAnalyticsDetailList list = new UserAnalyticsDetailList();
            for (String trillId : group.trillIds) {
                list.userAnalyticsDetailList.add(users.get(trillId));
            }
            return list;
        });
        server.route("POST", "tret/v1/analytic/user/life/check", req -> {
            UserLifeStatus body = req.body(UserLifeStatus.class);
            server.db.shop(body.shopId, body.retOrgId);
            UserAnalyticsDetail user = users.get(String.valueOf(body.trillId));
            if (user == null) {
                throw new TretServer.HttpError(404, "unknown user");
            }
            user.userLifeStatus = lifeOf(user.lastLoginTime);
            UserGroupAck ack = new UserGroupAck();
            ack.msg = user.userLifeStatus;
            return ack;
        });
        server.route("GET", "tret/v1/sc/shopId/{shopId}/retOrgId/{retOrgId}/user/grant/list", req -> {
            Shop shop = server.db.shop(req.path("shopId"), req.path("retOrgId"));
            ScratchCardList list = new ScratchCardList();
            list.scratchCardList.addAll(cardsOf(shop));
            return list;
        });
        server.route("POST", "tret/v1/sc/shopId/{shopId}/retOrgId/{retOrgId}/user/grant/publish", req -> {
            Shop shop = server.db.shop(req.path("shopId"), req.path("retOrgId"));
            ScratchCardUserPublish publish = req.body(ScratchCardUserPublish.class);
            boolean known = false;
            for (ScratchCard card : cardsOf(shop)) {
                known |= publish.scratchCard != null && card.scId.equals(publish.scratchCard.scId);
            }
            if (!known || !users.containsKey(String.valueOf(publish.trillId))) {
                throw new TretServer.HttpError(404, "unknown scratch card or user");
            }
            Db.listOf(grants, shop.shopId).add(publish);
            return new ScratchCardAck();
        });
    }

    /** The shop's user groups; a shop's first request seeds two groups of the seeded users. */
    private List<Group> groupsOf(Shop shop) {
        return groups.computeIfAbsent(shop.shopId, id -> List.of(
                newGroup(shop, "Regular buyers", "TR2001", "TR2002"),
                newGroup(shop, "Dormant users", "TR2003")));
    }

    /** The shop's scratch cards; a shop's first request seeds two cards. */
    private List<ScratchCard> cardsOf(Shop shop) {
        return scratchCards.computeIfAbsent(shop.shopId, id -> List.of(newCard("SC1", "FLAT 10 PERCENT"), newCard("SC2", "Rs. 50 OFF")));
    }

    /** The shop's group of that name. */
    private Group group(Shop shop, String name) {
        for (Group group : groupsOf(shop)) {
            if (group.userGroup.name.equals(name)) {
                return group;
            }
        }
        throw new TretServer.HttpError(404, "no such user group");
    }

    /** ACTIVE when the last login lies within ACTIVE_DAYS, else INACTIVE. */
    static String lifeOf(String lastLoginTime) {
        try {
            long days = Duration.between(Instant.parse(lastLoginTime), Instant.now()).toDays();
            return days <= ACTIVE_DAYS ? "ACTIVE" : "INACTIVE";
        } catch (DateTimeParseException | NullPointerException e) {
            return "INACTIVE";
        }
    }

    private void seedUsers() {
        String recent = TretServer.ts(Instant.now().minus(2, ChronoUnit.DAYS));
        addUser("TR2001", "9000000021", "ACTIVE", recent, "Asha", "12 MG Road", "Near the park");
        addUser("TR2002", "", "ACTIVE", "2020-01-05T10:00:00Z", "Bala", "4 Lake View", "");
        addUser("TR2003", "9000000023", "BLOCKED", "2020-03-01T09:30:00Z", "Chitra", "7 Hill Street", "Opp. temple");
    }

    private void addUser(String trillId, String mobileNo, String status, String lastLogin, String name,
                         String address, String landmark) {
        UserAnalyticsDetail user = new UserAnalyticsDetail();
        user.trillId = trillId;
        user.mobileNo = mobileNo;
        user.androidAppVersion = "1.1.27";
        user.lastLoginTime = lastLogin;
        user.userLastLocation = new TrillLocation(12.97, 77.59);
        user.status = status;
        user.verfStatus = "VERIFIED";
        user.userLifeStatus = lifeOf(lastLogin);
        user.userAddress = new TrillUserDeliveryAddress();
        user.userAddress.name = name;
        user.userAddress.address = address;
        user.userAddress.landmark = landmark;
        user.userAddress.location = new TrillLocation(12.97, 77.59);
        user.deliveryAddrsList.add(user.userAddress);
        users.put(trillId, user);
    }

    private static Group newGroup(Shop shop, String name, String... trillIds) {
        Group group = new Group();
        group.userGroup.name = name;
        group.userGroup.shopId = shop.shopId;
        group.userGroup.retOrgId = shop.retOrgId;
        group.trillIds.addAll(List.of(trillIds));
        return group;
    }

    private static ScratchCard newCard(String scId, String scType) {
        ScratchCard card = new ScratchCard();
        card.scId = scId;
        card.scType = scType;
        return card;
    }
}
