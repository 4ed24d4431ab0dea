package com.tt.tr.tret.model.analytics;

/** Body of postUpdateUserAnalytics; no screen uses its members. */
public class UserTags {
}
