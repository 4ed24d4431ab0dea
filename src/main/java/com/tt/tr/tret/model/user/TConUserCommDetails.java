package com.tt.tr.tret.model.user;

/** Response of getUserCommDetails. */
public class TConUserCommDetails {
    public String gender;
}
