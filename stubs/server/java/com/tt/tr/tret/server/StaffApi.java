package com.tt.tr.tret.server;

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

/**
 * Part of the stand-in for the app's REST server: a shop's staff and which shops each staff member
 * may access. The access list of a staff member has one entry per shop the acting user is
 * authorised for, marked with whether the staff member has access to it. Its own small seed: two
 * staff members of the shop {@link CustomerApi#SEED_SHOP_ID}, the first with access to that shop.
 */
public class StaffApi {
    /** shopId → its staff. */
    public final Map<String, List<Staff>> staff = new ConcurrentHashMap<>();
    /** staffId → the shopIds that staff member may access. */
    public final Map<String, Set<String>> access = new ConcurrentHashMap<>();

    public StaffApi(TretServer server) {
        addStaff("ST1", "Ravi", "9000000031", CustomerApi.SEED_SHOP_ID);
        addStaff("ST2", "Meena", "9000000032");
        String base = "tret/v1/staff/tenantId/{tenantId}/shopId/{shopId}/retOrgId/{retOrgId}";
        server.route("GET", base + "/list", req -> {
            StaffList list = new StaffList();
            list.staffList.addAll(Db.listOf(staff, req.path("shopId")));
            return list;
        });
        server.route("POST", base + "/staffId/{staffId}/access/list", req -> {
            Staff member = member(req.path("shopId"), req.path("staffId"));
            Set<String> allowed = accessOf(member.staffId);
            StaffAccessList list = new StaffAccessList();
            String mobileNo = server.users.mobiles.get(req.user);
            for (UserAuthZShop shop : Db.listOf(server.db.authZShops, String.valueOf(mobileNo))) {
                StaffAccess entry = new StaffAccess();
                entry.shopId = shop.shopId;
                entry.retOrgId = shop.retOrgId;
                entry.shopName = shop.shopName;
                entry.access = allowed.contains(shop.shopId);
                list.staffAccessList.add(entry);
            }
            return list;
        });
        server.route("PUT", base + "/staffId/{staffId}/access/update", req -> {
            Staff member = member(req.path("shopId"), req.path("staffId"));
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

    private Staff member(String shopId, String staffId) {
        for (Staff member : Db.listOf(staff, shopId)) {
            if (member.staffId.equals(staffId)) {
                return member;
            }
        }
        throw new TretServer.HttpError(404, "no such staff member");
    }

    private Set<String> accessOf(String staffId) {
        return access.computeIfAbsent(staffId, k -> ConcurrentHashMap.newKeySet());
    }

    private void addStaff(String staffId, String name, String mobileNo, String... shopIds) {
        Staff member = new Staff();
        member.staffId = staffId;
        member.name = name;
        member.mobileNo = mobileNo;
        Db.listOf(staff, CustomerApi.SEED_SHOP_ID).add(member);
        accessOf(staffId).addAll(List.of(shopIds));
    }
}
