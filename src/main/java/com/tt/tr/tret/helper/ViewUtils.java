package com.tt.tr.tret.helper;

import android.content.Context;
import android.util.DisplayMetrics;

public class ViewUtils {

    /**
     * Returns a copy of the display metrics of the given context (screen size in pixels, density).
     */
    public DisplayMetrics getDisplayMetrics(Context context) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        displayMetrics.setTo(context.getResources().getDisplayMetrics());
        return displayMetrics;
    }
}
