/*
 * Plain Serializable data holder for one user's analytics record: string fields plus a last
 * location, one address and a list of delivery addresses.
 */
package com.tt.tr.tret.model.analytics;

import com.tt.tr.tret.model.common.TrillLocation;
import com.tt.tr.tret.model.user.TrillUserDeliveryAddress;

import java.io.Serializable;
import java.util.ArrayList;

/** One user of a user group, as the analytics calls return it. */
public class UserAnalyticsDetail implements Serializable {
    public String mobileNo;
    public String trillId;
    public String androidAppVersion;
    public String lastLoginTime;
    public TrillLocation userLastLocation;
    public String status;
    public String verfStatus;
    public String userLifeStatus;
    public TrillUserDeliveryAddress userAddress;
    /**
     * Initialised empty, so it is not null on a new instance.
     */
    public ArrayList<TrillUserDeliveryAddress> deliveryAddrsList = new ArrayList<>();
}
