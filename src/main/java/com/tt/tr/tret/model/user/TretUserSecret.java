package com.tt.tr.tret.model.user;

import java.util.ArrayList;

/** Answer of userFootFall and postGetNewSecret: the user's id, secret, status and rights. */
public class TretUserSecret {
    public String tretUserId;
    public String secret;
    public String status;
    public ArrayList<String> tenantIdList;
    public ArrayList<String> userRoles;
    public ArrayList<String> userAuthZ;
    public boolean changeLocation;
}
