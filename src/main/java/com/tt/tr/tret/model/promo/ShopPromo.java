/*
 * Serializable data holder for one promotion; every value is a string except the deactivate flag.
 */
package com.tt.tr.tret.model.promo;

import java.io.Serializable;

/** A promotion of a shop. */
public class ShopPromo implements Serializable {
    public String promoId;
    public String promoName;
    public String promoType;
    public String promoContent;
    public String promoImageUrl;
    public String tretUserId;
    public String status;
    public String retOrgId;
    /**
     * The only boolean field; it defaults to false, so a new promo is not deactivated.
     */
    public boolean deactivate;
    public String promoVideoUrl;
    public String promoTillDate;
    public String promoItemName;
    public String promoItemValue;
    public String promoTotalLike;
    public String shopId;
}
