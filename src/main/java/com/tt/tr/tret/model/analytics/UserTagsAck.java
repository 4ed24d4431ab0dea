package com.tt.tr.tret.model.analytics;

/** Answer of postUpdateUserAnalytics; no screen uses its members. */
public class UserTagsAck {
}
