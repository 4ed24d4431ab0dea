package com.tt.tr.tret.model.analytics;

import java.io.Serializable;

/** A user group of a shop. */
public class UserGroup implements Serializable {
    public String name;
    public String shopId;
    public String retOrgId;
}
