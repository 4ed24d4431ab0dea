package com.tt.tr.tret.model.staff;

import java.io.Serializable;

/** A staff member of a shop. */
public class Staff implements Serializable {
    public String staffId;
    public String name;
}
