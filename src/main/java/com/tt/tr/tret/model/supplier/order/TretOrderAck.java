package com.tt.tr.tret.model.supplier.order;

/** Answer of postB2BOrderStatusUpdate; no screen uses its members. */
public class TretOrderAck {
}
