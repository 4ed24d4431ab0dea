package com.tt.tr.tret.model.analytics;

/** Answer of the user group and life check calls. */
public class UserGroupAck {
    public String msg;
}
