/*
 * Wraps the user list, whose field starts as an empty list rather than null.
 */
package com.tt.tr.tret.model.analytics;

import java.util.ArrayList;

/** Response of userAnalyticsDetailList. */
public class UserAnalyticsDetailList {
    public ArrayList<UserAnalyticsDetail> userAnalyticsDetailList = new ArrayList<>();
}
