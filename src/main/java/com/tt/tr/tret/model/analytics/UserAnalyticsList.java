package com.tt.tr.tret.model.analytics;

/** Response of getUserAnalyticsList; no screen uses its members. */
public class UserAnalyticsList {
}
