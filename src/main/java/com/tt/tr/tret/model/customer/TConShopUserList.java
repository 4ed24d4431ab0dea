/*
 * Wraps the customer list, which starts empty rather than null.
 */
package com.tt.tr.tret.model.customer;

import java.util.ArrayList;

/** Response of getPostTConUserList. */
public class TConShopUserList {
    public ArrayList<TConShopUser> tConShopUserList = new ArrayList<>();
}
