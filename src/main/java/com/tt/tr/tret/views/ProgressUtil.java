package com.tt.tr.tret.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatDialog;

/**
 * A blocking loading spinner.
 */
public class ProgressUtil {

    /** Shows a non-cancelable dialog holding a spinner and returns it, so the caller can dismiss it. */
    public static AppCompatDialog showLoadingDialog(Context context) {
        AppCompatDialog progressDialog = new AppCompatDialog(context);
        progressDialog.setContentView(new ProgressBar(context));
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        if (progressDialog.getWindow() != null) {
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        progressDialog.show();
        return progressDialog;
    }
}
