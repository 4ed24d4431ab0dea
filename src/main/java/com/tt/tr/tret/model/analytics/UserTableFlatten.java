package com.tt.tr.tret.model.analytics;

/** Body of userTableFlatten; no screen uses its members. */
public class UserTableFlatten {
}
