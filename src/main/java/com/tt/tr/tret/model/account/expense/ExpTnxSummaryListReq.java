package com.tt.tr.tret.model.account.expense;

/** Expense summary request; no screen uses its members. */
public class ExpTnxSummaryListReq {
}
