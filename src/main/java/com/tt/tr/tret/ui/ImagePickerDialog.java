/*
 * Shows a list dialog with two choices and passes the tap to a PickerOptionListener: the first
 * item calls onTakeCameraSelected and the second calls onChooseGallerySelected.
 */
package com.tt.tr.tret.ui;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

/**
 * Asks where an image comes from: the camera or the gallery.
 */
public class ImagePickerDialog {

    public static void showImagePickerOptions(Context context, final PickerOptionListener listener) {
        String[] options = {"Take a picture", "Choose from gallery"};

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Set image");
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is the index of the tapped entry in options, so that array's order must
                // match these cases.
                switch (which) {
                    case 0:
                        listener.onTakeCameraSelected();
                        break;
                    case 1:
                        listener.onChooseGallerySelected();
                        break;
                }
            }
        });
        // The cancel button has a null listener, so it only closes the dialog and the
        // PickerOptionListener is never called.
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.create().show();
    }
}
