package com.tt.tr.tret.model.user;

/** Response of getB2BUserAddressList; no screen uses its members. */
public class TretUserDeliveryAddressList {
}
