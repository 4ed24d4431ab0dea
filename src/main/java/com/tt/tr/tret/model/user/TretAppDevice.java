package com.tt.tr.tret.model.user;

/** Body of the device registration calls. */
public class TretAppDevice {
    public String mobileNo;
    public String tretUserId;
    public String appDeviceId;
}
