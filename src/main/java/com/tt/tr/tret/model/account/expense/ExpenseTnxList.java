package com.tt.tr.tret.model.account.expense;

/** Expense transaction list; no screen uses its members. */
public class ExpenseTnxList {
}
