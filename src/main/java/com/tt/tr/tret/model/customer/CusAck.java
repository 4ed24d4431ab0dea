package com.tt.tr.tret.model.customer;

/** Answer of the customer tag and banner calls. */
public class CusAck {
    public String msg;
}
