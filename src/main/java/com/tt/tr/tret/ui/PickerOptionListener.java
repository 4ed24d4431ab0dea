package com.tt.tr.tret.ui;

/**
 * The choice made in ImagePickerDialog.
 */
public interface PickerOptionListener {

    void onTakeCameraSelected();

    void onChooseGallerySelected();
}
