package com.tt.tr.tret.model.scratch;

/** A scratch card a shop can grant. */
public class ScratchCard {
    public String scId;
    public String scType;
}
