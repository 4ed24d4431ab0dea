package com.tt.tr.tret.model.account.expense;

/** Answer of the expense add/update calls; no screen uses its members. */
public class ExpenseStatusAck {
}
