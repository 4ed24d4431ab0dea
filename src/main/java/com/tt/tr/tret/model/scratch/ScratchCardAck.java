package com.tt.tr.tret.model.scratch;

/** Answer of postUserScratchCardPublish; no screen reads its members. */
public class ScratchCardAck {
}
