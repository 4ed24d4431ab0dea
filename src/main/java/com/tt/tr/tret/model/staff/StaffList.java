/*
 * Wraps a staff list that starts empty rather than null.
 */
package com.tt.tr.tret.model.staff;

import java.util.ArrayList;

/** Response of getOrgStaffList. */
public class StaffList {
    public ArrayList<Staff> staffList = new ArrayList<>();
}
