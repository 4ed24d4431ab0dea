/*
 * Wraps a list of user groups, initialised empty rather than null.
 */
package com.tt.tr.tret.model.analytics;

import java.util.ArrayList;

/** Response of userGroupList. */
public class UserGroupList {
    public ArrayList<UserGroup> userGroupList = new ArrayList<>();
}
