package com.tt.tr.tret.model.home;

/** Response of getTypeItemConfig; no screen uses its members. */
public class TypeItemConfig {
}
