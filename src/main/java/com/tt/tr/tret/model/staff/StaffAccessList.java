package com.tt.tr.tret.model.staff;

import java.util.ArrayList;

/** A staff member's shop access list. */
public class StaffAccessList {
    public ArrayList<StaffAccess> staffAccessList = new ArrayList<>();
}
