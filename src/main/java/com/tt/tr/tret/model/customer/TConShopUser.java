/*
 * Plain data holder for one shop customer: strings for identity, app version, login and status,
 * plus a last location and delivery addresses.
 */
package com.tt.tr.tret.model.customer;

import com.tt.tr.tret.model.common.TrillLocation;
import com.tt.tr.tret.model.user.TrillUserDeliveryAddress;

import java.util.ArrayList;

/** One customer of a shop. */
public class TConShopUser {
    public String mobileNo;
    public String name;
    public String androidAppVersion;
    public String lastLoginTime;
    public String referralByCode;
    public String status;
    public String verfStatus;
    public TrillLocation userLastLocation;
    /**
     * Starts empty, not null.
     */
    public ArrayList<TrillUserDeliveryAddress> deliveryAddrsList = new ArrayList<>();
}
