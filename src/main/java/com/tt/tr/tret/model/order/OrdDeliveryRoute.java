package com.tt.tr.tret.model.order;

import com.tt.tr.tret.model.user.TrillUserDeliveryAddress;

import java.io.Serializable;

/** The delivery route of an order. */
public class OrdDeliveryRoute implements Serializable {
    public TrillUserDeliveryAddress routeDeliveryAddress;
}
