/*
 * Request holder of four strings naming a shop and one of its users.
 */
package com.tt.tr.tret.model.analytics;

/** Body of postGetUserLifeStatus. */
public class UserLifeStatus {
    public String shopId;
    public String retOrgId;
    public String mobileNo;
    public String trillId;
}
