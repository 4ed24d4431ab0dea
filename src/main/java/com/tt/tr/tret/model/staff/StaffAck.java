package com.tt.tr.tret.model.staff;

/** Answer of the staff calls. */
public class StaffAck {
    public String msg;
}
