package com.tt.tr.tret.server;

import com.tt.tr.tret.model.shop.Shop;
import com.tt.tr.tret.model.shop.UserAuthZShop;
import com.tt.tr.tret.model.staff.Staff;
import com.tt.tr.tret.model.staff.StaffAccess;
import com.tt.tr.tret.model.staff.StaffAccessList;
import com.tt.tr.tret.model.staff.StaffAck;
import com.tt.tr.tret.model.staff.StaffList;
import com.tt.tr.tret.model.staff.StaffUpdateAccess;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Part of the stand-in for the app's REST server: a shop's staff and which shops each staff member
 * may access. The access list of a staff member has one entry per shop the acting user is
 * authorised for, marked with whether the staff member has access to it. Every route first looks
 * up the shop it names ({@link Db#shop}). Its own small seed: when a shop first asks, two staff
 * members of that shop, the first with access to it.
 */
public class StaffApi {
    /** shopId → its staff, seeded when the shop first asks (see {@link #staffOf}). */
    public final Map<String, List<Staff>> staff = new ConcurrentHashMap<>();
    /** staffId → the shopIds that staff member may access. */
    public final Map<String, Set<String>> access = new ConcurrentHashMap<>();
    private final AtomicInteger nextStaff = new AtomicInteger(1);

    public StaffApi(TretServer server) {
        String base = "tret/v1/staff/tenantId/{tenantId}/shopId/{shopId}/retOrgId/{retOrgId}";
        server.route("GET", base + "/list", req -> {
            Shop shop = server.db.shop(req.path("shopId"), req.path("retOrgId"));
            StaffList list = new StaffList();
            list.staffList.addAll(staffOf(shop.shopId));
            return list;
        });
        server.route("POST", base + "/staffId/{staffId}/access/list", req -> {
            Shop shop = server.db.shop(req.path("shopId"), req.path("retOrgId"));
            Staff member = member(shop.shopId, req.path("staffId"));
            Set<String> allowed = accessOf(member.staffId);
            StaffAccessList list = new StaffAccessList();
            String mobileNo = server.users.mobiles.get(req.user);
            for (UserAuthZShop authZShop : Db.listOf(server.db.authZShops, String.valueOf(mobileNo))) {
                StaffAccess entry = new StaffAccess();
                entry.shopId = authZShop.shopId;
                entry.retOrgId = authZShop.retOrgId;
                entry.shopName = authZShop.shopName;
                entry.access = allowed.contains(authZShop.shopId);
                list.staffAccessList.add(entry);
            }
            return list;
        });
        server.route("PUT", base + "/staffId/{staffId}/access/update", req -> {
            Shop shop = server.db.shop(req.path("shopId"), req.path("retOrgId"));
            Staff member = member(shop.shopId, req.path("staffId"));
            StaffUpdateAccess update = req.body(StaffUpdateAccess.class);
            if (update.staffAccessList == null) {
                throw new TretServer.HttpError(400, "no access list");
            }
            Set<String> allowed = accessOf(member.staffId);
            for (StaffAccess entry : update.staffAccessList.staffAccessList) {
                if (entry.access) {
                    allowed.add(entry.shopId);
                } else {
                    allowed.remove(entry.shopId);
                }
            }
            StaffAck ack = new StaffAck();
            ack.msg = "Access updated for " + member.name + ".";
            return ack;
        });
    }

    /** The shop's staff; a shop's first request seeds two members, the first with access to that shop. */
    public List<Staff> staffOf(String shopId) {
        return staff.computeIfAbsent(shopId, id -> {
            Staff first = newStaff("Ravi");
            accessOf(first.staffId).add(shopId);
            return List.of(first, newStaff("Meena"));
        });
    }

    private Staff member(String shopId, String staffId) {
        for (Staff member : staffOf(shopId)) {
            if (member.staffId.equals(staffId)) {
                return member;
            }
        }
        throw new TretServer.HttpError(404, "no such staff member");
    }

    private Set<String> accessOf(String staffId) {
        return access.computeIfAbsent(staffId, k -> ConcurrentHashMap.newKeySet());
    }

    private Staff newStaff(String name) {
        Staff member = new Staff();
        member.staffId = "ST" + nextStaff.getAndIncrement();
        member.name = name;
        return member;
    }
}
