package com.tt.tr.tret.model.demand;

import java.io.Serializable;

/** Body of postCalculateRouteDemand: the shop whose route demand is computed. */
public class CalculateRouteDemand implements Serializable {
    public String shopId;
    public String retOrgId;
}
