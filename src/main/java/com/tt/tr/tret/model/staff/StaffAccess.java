package com.tt.tr.tret.model.staff;

/** One shop a staff member may or may not access. */
public class StaffAccess {
    public String shopId;
    public String retOrgId;
    public String shopName;
    public boolean access;
}
