package com.tt.tr.tret.model.analytics;

/** Body of userTableFlattern; no screen uses its members. */
public class UserTableFlatten {
}
