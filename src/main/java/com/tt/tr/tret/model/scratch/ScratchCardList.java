/*
 * Wraps the scratch card list, which starts empty, not null.
 */
package com.tt.tr.tret.model.scratch;

import java.util.ArrayList;

/** Response of getUserScratchCardList. */
public class ScratchCardList {
    public ArrayList<ScratchCard> scratchCardList = new ArrayList<>();
}
