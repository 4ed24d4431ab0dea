package com.tt.tr.tret.model.analytics;

/** Body of userGroupList: the shop whose groups are asked for. */
public class UserGroupListReq {
    public String shopId;
    public String retOrgId;
}
