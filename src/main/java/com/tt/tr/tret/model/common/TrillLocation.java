/*
 * Mutable coordinate pair with boxed Double fields that default to 0.0.
 */
package com.tt.tr.tret.model.common;

import java.io.Serializable;

/** A latitude/longitude pair; 0,0 means not picked. */
public class TrillLocation implements Serializable {
    public Double lat = 0.0;
    public Double lon = 0.0;

    public TrillLocation() {
    }

    /**
     * The primitive doubles passed in are autoboxed into the Double fields.
     */
    public TrillLocation(double lat, double lon) {
        this.lat = lat;
        this.lon = lon;
    }
}
