package com.tt.tr.tret.model.account.expense;

/** Expense summary list; no screen uses its members. */
public class ExpTnxSummaryList {
}
