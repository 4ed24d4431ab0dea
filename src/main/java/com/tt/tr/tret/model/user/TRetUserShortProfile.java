package com.tt.tr.tret.model.user;

/** Response of getShortUserProfile; no screen uses its members. */
public class TRetUserShortProfile {
}
