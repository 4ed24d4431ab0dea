package com.tt.tr.tret.model.promo;

import java.util.ArrayList;

/** Response of the promo list calls. */
public class ShopPromoListReq {
    public ArrayList<ShopPromo> shopPromoList = new ArrayList<>();
}
