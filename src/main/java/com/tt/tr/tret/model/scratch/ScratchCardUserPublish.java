package com.tt.tr.tret.model.scratch;

import com.tt.tr.tret.model.common.TrillLocation;

/** Body of postUserScratchCardPublish: a card granted to a user. */
public class ScratchCardUserPublish {
    public ScratchCard scratchCard;
    public String trillId;
    public String mobileNo;
    public TrillLocation trillLocation;
}
