package com.tt.tr.tret.model.skuchain;

import java.io.Serializable;

/** Verification data of a chain item; no screen uses its members. */
public class SkuChainItemVerf implements Serializable {
}
