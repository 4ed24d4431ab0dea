package com.tt.tr.tret.model.promo;

/** Answer of the promo calls. */
public class PromotionAck {
    public String msg;
}
