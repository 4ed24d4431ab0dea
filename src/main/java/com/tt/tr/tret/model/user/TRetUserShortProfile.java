package com.tt.tr.tret.model.user;

/** Response of getShortUserProfile: the user's refer code, shown and shared by ReferActivity. */
public class TRetUserShortProfile {
    public String referCode;
}
