package com.tt.tr.tret.model.shop;

import java.util.ArrayList;

/** The shops the user may work on. */
public class UserAuthZShopList {
    public ArrayList<UserAuthZShop> userAuthZShopList = new ArrayList<>();
}
