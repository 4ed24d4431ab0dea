package com.tt.tr.tret.model.supplier.order;

/** Body of postB2BOrderStatusUpdate; no screen uses its members. */
public class TretOrderStatus {
}
