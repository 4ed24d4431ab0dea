package com.tt.tr.tret.model.user;

/** Body of userFootFall: a user who signed in by phone. */
public class TretNewUserFootFall {
    public String mobileNo;
    public String countryCode;
    public String userType;
    public String userDisplayName;
    public String userEmail;
    public String providerId;
    public String gUid;
    public String photoUrl;
    public String gIdToken;
    public String verfStatus;
}
