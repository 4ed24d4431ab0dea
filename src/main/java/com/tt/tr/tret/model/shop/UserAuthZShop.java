package com.tt.tr.tret.model.shop;

import java.io.Serializable;

/** A shop the user may work on; shopId "" means no shop. */
public class UserAuthZShop implements Serializable {
    public String shopId = "";
    public String retOrgId;
    public String shopName;
    public String shopLevel;
    public String shopPermission;
    public String empType;
    public String empRole;
    public String masterShopId;
    public String tenantId;
}
