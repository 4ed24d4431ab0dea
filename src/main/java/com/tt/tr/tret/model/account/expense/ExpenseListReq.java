package com.tt.tr.tret.model.account.expense;

/** Expense list request; no screen uses its members. */
public class ExpenseListReq {
}
