package com.tt.tr.tret.model.order;

/** Answer of the order update calls. */
public class OrderAck {
    public String msg;
}
