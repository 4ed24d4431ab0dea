package com.tt.tr.tret.model.account.expense;

/** One expense transaction; no screen uses its members. */
public class ExpenseTnx {
}
