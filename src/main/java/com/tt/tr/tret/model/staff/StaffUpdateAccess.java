/*
 * Pairs one staff member with their access list; both fields start null.
 */
package com.tt.tr.tret.model.staff;

/** Body of putUpdateStaffAccessList. */
public class StaffUpdateAccess {
    public StaffAccessList staffAccessList;
    public Staff staff;
}
