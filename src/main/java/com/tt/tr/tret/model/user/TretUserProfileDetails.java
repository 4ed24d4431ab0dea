package com.tt.tr.tret.model.user;

/** A user's complete profile; no screen uses its members. */
public class TretUserProfileDetails {
}
