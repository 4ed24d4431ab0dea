/*
 * Request holder that wraps a promo together with the sending shop, the sending user and targeting
 * settings.
 */
package com.tt.tr.tret.model.promo;

import com.tt.tr.tret.model.common.TrillLocation;

/** Body of postPromoAsNTSPush: a promo pushed as a notification. */
public class ShopPushPromoNTS {
    public ShopPromo shopPromo;
    public String shopId;
    public String retOrgId;
    public String shopName;
    public String mobileNo;
    public String tretUserId;
    public boolean addToNts;
    public String senderType;
    public TrillLocation trillLocation;
    /**
     * A primitive double, so it is 0.0 unless set.
     */
    public double maxDistance;
    public String userTargetType;
    public String areaType;
}
