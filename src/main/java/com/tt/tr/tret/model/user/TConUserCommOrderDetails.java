package com.tt.tr.tret.model.user;

/** Response of getUserOrderCommDetails; no screen uses its members. */
public class TConUserCommOrderDetails {
}
