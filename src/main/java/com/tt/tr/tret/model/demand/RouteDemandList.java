/*
 * Wraps the per-route demands in a list that starts empty rather than null.
 */
package com.tt.tr.tret.model.demand;

import java.util.ArrayList;

/** Response of postCalculateRouteDemand. */
public class RouteDemandList {
    public ArrayList<RouteDemand> routeDemandList = new ArrayList<>();
}
