/*
 * A delivery address: a name, the address text, a landmark, a preference value and a location that
 * starts as a new TrillLocation rather than null.
 */
package com.tt.tr.tret.model.user;

import com.tt.tr.tret.model.common.TrillLocation;

import java.io.Serializable;

/** A delivery address with its location. */
public class TrillUserDeliveryAddress implements Serializable {
    public String name;
    public String address;
    public String landmark;
    public String selPrefrence;
    public TrillLocation location = new TrillLocation();
}
