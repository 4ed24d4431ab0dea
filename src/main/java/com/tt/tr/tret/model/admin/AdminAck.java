package com.tt.tr.tret.model.admin;

/** Answer of the admin shop update/remove calls. */
public class AdminAck {
    public String msg;
}
