/*
 * Lets a user add a new image-based content item to a SKU chain, or edit an existing one, through
 * a form with a title, a description, a visibility spinner and an image. Picking an image first
 * passes an EasyPermissions check, then opens the camera or gallery. The result arrives in
 * onActivityResult and is cropped by UCrop into the app cache. The crop is previewed, its file Uri
 * is stored in uploadUri and isFileUpload is set. On submit the form is validated: a pending image
 * is posted as multipart to the image server and the returned URL is written into the item before
 * the add or update call; an update with no new image goes straight to the update endpoint. The
 * mode flags read from the arguments in onCreate decide which submit handler onViewCreated wires
 * and which endpoint follows the upload, and a successful update is reported to the host activity
 * through OnImageChangeInteractionListener before the screen is popped.
 */
package com.tt.tr.tret.ui.fragments;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.GsonBuilder;
import com.tt.tr.tret.R;
import com.tt.tr.tret.constants.ServerLinkConstants;
import com.tt.tr.tret.helper.BasicAuthClient;
import com.tt.tr.tret.helper.KeyBoardUtils;
import com.tt.tr.tret.helper.glide.GlideApp;
import com.tt.tr.tret.helper.preferenceManager.PreferManagerOTP;
import com.tt.tr.tret.helper.preferenceManager.PreferManagerUser;
import com.tt.tr.tret.model.common.TrillLocation;
import com.tt.tr.tret.model.request.ImageUploadBody;
import com.tt.tr.tret.model.request.ProgressRequestBody;
import com.tt.tr.tret.model.skuchain.SkuChainAck;
import com.tt.tr.tret.model.skuchain.SkuChainItem;
import com.tt.tr.tret.model.skuchain.SkuChainItemVerf;
import com.tt.tr.tret.service.TretTaleAPI;
import com.tt.tr.tret.ui.ImagePickerDialog;
import com.tt.tr.tret.ui.PickerOptionListener;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import static android.app.Activity.RESULT_OK;

/**
 * The host activity must implement OnImageChangeInteractionListener. Permission outcomes come in
 * through EasyPermissions.PermissionCallbacks after onRequestPermissionsResult forwards the raw
 * result.
 */
public class SkuChainImageFragment extends Fragment implements EasyPermissions.PermissionCallbacks {

    public static final String TAG = "SkuChainImageFragment";
    /**
     * Bundle keys written by the two newInstance factories and read back in onCreate. Whether
     * CHAIN_ADD or CHAIN_UPDATE holds a string decides which branch onCreate reads.
     */
    public static final String CHAIN_ADD = "addChain";
    public static final String CHAIN_UPDATE = "updateChain";
    /**
     * Holds the boolean that actually becomes addChain or updateChain. A fragment built with
     * whichType false gets neither mode, so no submit handler is wired.
     */
    public static final String WHICH_TYPE = "whichType";
    public static final String CHAIN_ITEM = "chainItem";
    public static final String SHOP_ID = "shopId";
    public static final String RET_ORG_ID = "retOrgId";
    public static final String CHAIN_SKU_ID = "skuId";
    public static final String CHAIN_ITEM_POSITION = "itemPosition";
    private static final int RC_CAMERA_PERM = 123;
    private static final int RC_STORAGE_PERM = 124;
    /**
     * Set from WHICH_TYPE in onCreate, which sets at most one of them. onViewCreated and
     * uploadImage test addChain before updateChain.
     */
    public Boolean addChain = false;
    public Boolean updateChain = false;
    private String addChainFlag = "", updateChainFlag = "";
    private String shopId = "", retOrgId = "", skuId = "";
    private OnImageChangeInteractionListener mListener;
    /**
     * File name of the latest camera capture, kept so the camera result can rebuild the same
     * FileProvider Uri the camera wrote to.
     */
    private String cameraFileName;
    private Toolbar toolbar;
    private TextInputLayout chainTitle;
    private TextInputLayout chainDescp;
    private AppCompatImageView chainImage;
    private FloatingActionButton imageSelectButton;
    private RelativeLayout submitButton;
    /**
     * The item being edited in update mode, or a freshly built item in add mode. The submit
     * handlers fill it in place before it is sent.
     */
    public SkuChainItem skuChainItem;
    /**
     * List position of the edited item, passed back through onUpdate. It stays Integer.MAX_VALUE
     * in add mode, where onUpdate is never called.
     */
    private int itemPosition = Integer.MAX_VALUE;
    private AppCompatTextView buttonText;
    /**
     * Spinner entries. Index 0 maps to visibility true and index 1 to false, both when the
     * selection is read on submit and when it is preset in update mode.
     */
    final String[] availability = new String[]{"True", "False"};
    private AppCompatSpinner visibilitySpinner;
    private PreferManagerOTP preferManagerOTP;
    private PreferManagerUser preferManagerUser;
    /**
     * Set only after a successful crop and never cleared here. While it is false, add mode refuses
     * to submit and update mode keeps the item's existing imageUrl.
     */
    private Boolean isFileUpload = false;
    /**
     * Cropped image file in the cache directory. uploadImage reads it with getPath, which gives a
     * real path because cropImage builds it with Uri.fromFile.
     */
    private Uri uploadUri;

    public SkuChainImageFragment() {
    }

    //used for add SKU Chain Item
    public static SkuChainImageFragment newInstance(String addChain, Boolean whichType, String shopId, String retOrgId, String skuId) {
        // Only CHAIN_ADD is set, so onCreate takes the add branch, and CHAIN_ITEM and
        // CHAIN_ITEM_POSITION keep their defaults.
        SkuChainImageFragment fragment = new SkuChainImageFragment();
        Bundle args = new Bundle();
        args.putString(CHAIN_ADD, addChain);
        args.putBoolean(WHICH_TYPE, whichType);
        args.putString(SHOP_ID, shopId);
        args.putString(RET_ORG_ID, retOrgId);
        args.putString(CHAIN_SKU_ID, skuId);
        fragment.setArguments(args);
        return fragment;
    }

    //used for edit SKU Chain Item
    public static SkuChainImageFragment newInstance(String updateFlag, Boolean whichType, String shopId, String retOrgId, String skuId, SkuChainItem skuChainItem, int position) {
        // Sets CHAIN_UPDATE and not CHAIN_ADD, which sends onCreate down the update branch. The
        // item travels in the Bundle as a Serializable.
        SkuChainImageFragment fragment = new SkuChainImageFragment();
        Bundle args = new Bundle();
        args.putString(CHAIN_UPDATE, updateFlag);
        args.putBoolean(WHICH_TYPE, whichType);
        args.putSerializable(CHAIN_ITEM, skuChainItem);
        args.putInt(CHAIN_ITEM_POSITION, position);
        args.putString(SHOP_ID, shopId);
        args.putString(RET_ORG_ID, retOrgId);
        args.putString(CHAIN_SKU_ID, skuId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any failure here is only printed, leaving the defaults in place: empty ids and both mode
        // flags false.
        try {
            if (getArguments() != null) {
                // A non-null CHAIN_ADD string selects the add branch. Otherwise CHAIN_UPDATE must
                // hold a string, and when neither does, the method returns before the preference
                // managers are built.
                if (getArguments().getString(CHAIN_ADD) != null) {
                    addChainFlag = getArguments().getString(CHAIN_ADD);
                    addChain = getArguments().getBoolean(WHICH_TYPE);
                    shopId = getArguments().getString(SHOP_ID);
                    retOrgId = getArguments().getString(RET_ORG_ID);
                    skuId = getArguments().getString(CHAIN_SKU_ID);
                } else {
                    if (getArguments().getString(CHAIN_UPDATE) == null) {
                        return;
                    }
                    updateChainFlag = getArguments().getString(CHAIN_UPDATE);
                    updateChain = getArguments().getBoolean(WHICH_TYPE);
                    // The cast relies on the update factory having stored a SkuChainItem under
                    // CHAIN_ITEM. onViewCreated fills the form from this object inside a try that
                    // absorbs any exception.
                    skuChainItem = (SkuChainItem) getArguments().getSerializable(CHAIN_ITEM);
                    itemPosition = getArguments().getInt(CHAIN_ITEM_POSITION);
                    shopId = getArguments().getString(SHOP_ID);
                    retOrgId = getArguments().getString(RET_ORG_ID);
                    skuId = getArguments().getString(CHAIN_SKU_ID);
                }
            }
            // Both managers are read on submit. The OTP manager supplies the mobile number, and
            // the user manager supplies the creator and updater id and the user id sent with add
            // and update calls.
            preferManagerUser = new PreferManagerUser(getActivity());
            preferManagerOTP = new PreferManagerOTP(getActivity());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Views are only looked up here. Listeners are wired in onViewCreated, which also replaces
        // this default title according to the mode.
        View view = inflater.inflate(R.layout.fragment_sku_chain_image, container, false);
        try {
            toolbar = view.findViewById(R.id.toolbar);
            toolbar.setTitle(new StringBuilder().append("Add Content"));
            toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white);
            // Hides the soft keyboard before going back, so it does not stay open over the
            // previous screen.
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    KeyBoardUtils.hideKeyBoard(getActivity());
                    getActivity().onBackPressed();
                }
            });

            chainTitle = view.findViewById(R.id.productDetailTitle);
            chainDescp = view.findViewById(R.id.productDetailDescription);
            chainImage = view.findViewById(R.id.productDetailImage);
            imageSelectButton = view.findViewById(R.id.productDetailImageUpload);
            buttonText = view.findViewById(R.id.chain_review_text);
            submitButton = view.findViewById(R.id.imageChainButton);
            visibilitySpinner = view.findViewById(R.id.visibilitySpinner);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        try {
            // Opens the camera-or-gallery chooser. isFileUpload becomes true only after the chosen
            // path has passed the permission check, the external activity and the crop.
            View.OnClickListener imageSelectListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showImagePickerOptions();
                }
            };
            imageSelectButton.setOnClickListener(imageSelectListener);

            // The adapter shows the availability strings, but submit reads only the selected
            // index, not the text.
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, availability);
            adapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
            visibilitySpinner.setAdapter(adapter);

            // Only one branch runs. With neither flag set, the submit button gets no listener and
            // the screen can only preview images.
            if (addChain) {
                try {
                    toolbar.setTitle(new StringBuilder().append("Adding Content"));
                    buttonText.setText("Add");
                    // One watcher serves both fields and rechecks both on every edit, clearing
                    // whichever error no longer applies. For example, typing in the title clears a
                    // title error, while a description error stays until that field holds text.
                    TextWatcher textWatcher = new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                        }

                        @Override
                        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                            if (chainTitle.getEditText().getText().length() > 0) {
                                chainTitle.setError(null);
                            }
                            if (chainDescp.getEditText().getText().length() > 0) {
                                chainDescp.setError(null);
                            }
                        }

                        @Override
                        public void afterTextChanged(Editable editable) {
                        }
                    };

                    chainTitle.getEditText().addTextChangedListener(textWatcher);
                    chainDescp.getEditText().addTextChangedListener(textWatcher);
                } catch (Exception e) {
                    // Exceptions in this setup are swallowed, and the submit listener below is
                    // still attached.
                    e.getMessage();
                }

                submitButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            // A new item is built on every tap, so a rejected attempt leaves
                            // nothing behind. The title is checked before the description, so only
                            // the first empty field shows an error.
                            skuChainItem = new SkuChainItem();
                            String addChainTitle = chainTitle.getEditText().getText().toString();
                            if (addChainTitle.isEmpty()) {
                                chainTitle.setError("Please set Title!");
                            } else {
                                String addChainDescp = chainDescp.getEditText().getText().toString();
                                if (addChainDescp.isEmpty()) {
                                    chainDescp.setError("Please set Description!");
                                } else {
                                    //Visibility: first spinner entry means visible
                                    Boolean status = false;
                                    if (visibilitySpinner.getSelectedItemPosition() == 0) {
                                        status = true;
                                    }

                                    // An image is required for new items: the item is sent only
                                    // after uploadImage has posted the file and got back a URL,
                                    // which replaces the empty imageUrl set below.
                                    if (isFileUpload) {
                                        //Upload Image First to Engine

                                        skuChainItem.chainItemId = "";
                                        // Fields the server fills are seeded with placeholders:
                                        // empty ids and timestamps, "NA" for the unused video and
                                        // web URLs, a 0,0 location and an empty verification
                                        // object. The current user's id is used as both creator
                                        // and updater.
                                        skuChainItem.seqNo = 100;
                                        skuChainItem.title = addChainTitle;
                                        skuChainItem.description = addChainDescp;
                                        skuChainItem.chainItemType = "ChainItemImage";
                                        skuChainItem.imageUrl = "";
                                        skuChainItem.videoUrl = "NA";
                                        skuChainItem.webUrl = "NA";
                                        skuChainItem.visibility = status;
                                        skuChainItem.isRemoved = false;
                                        skuChainItem.mobileNo = preferManagerOTP.getMobileNumber();

                                        skuChainItem.createdLocation = new TrillLocation(0.0, 0.0);
                                        skuChainItem.skuChainItemVerf = new SkuChainItemVerf();
                                        skuChainItem.userAccess = "EXECUTE";
                                        skuChainItem.approvalStatus = "Public";
                                        skuChainItem.createdById = preferManagerUser.getKeyUserTretId();

                                        skuChainItem.createdTS = "";
                                        skuChainItem.updatedTS = "";

                                        skuChainItem.updatedById = preferManagerUser.getKeyUserTretId();

                                        skuChainItem.nextChainItemId = "";
                                        skuChainItem.prevChainItemId = "";
                                        uploadImage(skuChainItem);
                                    } else {
                                        Toast toast = Toast.makeText(getActivity(), "Please upload image to create content.", Toast.LENGTH_LONG);
                                        toast.setGravity(Gravity.CENTER, 0, 0);
                                        toast.show();
                                    }

                                    // Logs the item as pretty JSON even when the image check above
                                    // failed, then hides the keyboard. The network outcome arrives
                                    // later through callbacks.
                                    Log.i(TAG, "" + new GsonBuilder().setPrettyPrinting().create().toJson(skuChainItem));
                                    KeyBoardUtils.hideKeyBoard(getActivity());
                                }
                            }
                        } catch (Exception e) {
                            e.getMessage();
                        }
                    }
                });
            } else if (updateChain) {
                try {
                    toolbar.setTitle(new StringBuilder().append("Updating Content"));
                    buttonText.setText("Update");
                    // Prefills the form from the item. StringBuilder.append turns a null title or
                    // description into the text "null" instead of throwing.
                    chainTitle.getEditText().setText(new StringBuilder().append(skuChainItem.title));
                    chainDescp.getEditText().setText(new StringBuilder().append(skuChainItem.description));
                    // Only non-empty URLs that do not start with ServerLinkConstants.BUCKET_PREFIX
                    // are loaded. Any other value leaves the image view as the layout defines it.
                    if (!skuChainItem.imageUrl.isEmpty()) {
                        if (!skuChainItem.imageUrl.startsWith(ServerLinkConstants.BUCKET_PREFIX)) {
                            loadImage(skuChainItem.imageUrl);
                        }
                    }
                    // visibility true preselects index 0 ("True"), and false preselects index 1
                    // ("False").
                    if (skuChainItem.visibility) {
                        visibilitySpinner.setSelection(0);
                    } else {
                        visibilitySpinner.setSelection(1);
                    }
                } catch (Exception e) {
                    e.getMessage();
                }

                submitButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            String updateChainTitle = chainTitle.getEditText().getText().toString();
                            if (updateChainTitle.isEmpty()) {
                                chainTitle.setError("Please set Title!");
                            } else {
                                String updateChainDescp = chainDescp.getEditText().getText().toString();
                                if (updateChainDescp.isEmpty()) {
                                    chainDescp.setError("Please set Description!");
                                } else {
                                    //Visibility: first spinner entry means visible
                                    Boolean status = false;
                                    if (visibilitySpinner.getSelectedItemPosition() == 0) {
                                        status = true;
                                    }

                                    // The edited values are written into the same object that came
                                    // in through the arguments, so the object later passed to
                                    // onUpdate carries them.
                                    skuChainItem.title = updateChainTitle;
                                    skuChainItem.description = updateChainDescp;
                                    skuChainItem.visibility = status;

                                    // With no new crop, the existing imageUrl is kept and the
                                    // update call goes out at once. With a new crop, the update
                                    // waits for the upload to return the new URL.
                                    if (isFileUpload) {
                                        //Upload Image First to Engine
                                        uploadImage(skuChainItem);
                                    } else {
                                        updateSkuChainItem(skuChainItem);
                                    }

                                    Log.i(TAG, "" + new GsonBuilder().setPrettyPrinting().create().toJson(skuChainItem));
                                    KeyBoardUtils.hideKeyBoard(getActivity());
                                }
                            }
                        } catch (Exception e) {
                            e.getMessage();
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Glide loads the url asynchronously into chainImage and ties the request to this fragment's
     * lifecycle. It is used both for remote URLs in update mode and for the local crop output Uri
     * string.
     */
    private void loadImage(String url) {
        try {
            GlideApp.with(this)
                    .load(url)
                    .into(chainImage);
            chainImage.setColorFilter(ContextCompat.getColor(getActivity(), android.R.color.transparent));
        } catch (Exception e) {
            e.getMessage();
        }
    }

    /**
     * ImagePickerDialog reports the user's choice through PickerOptionListener: camera goes to
     * cameraTask and gallery goes to storageTask.
     */
    private void showImagePickerOptions() {
        try {
            ImagePickerDialog.showImagePickerOptions(getActivity(), new PickerOptionListener() {
                @Override
                public void onTakeCameraSelected() {
                    cameraTask();
                }

                @Override
                public void onChooseGallerySelected() {
                    storageTask();
                }
            });
        } catch (Exception e) {
            e.getMessage();
        }
    }

    private boolean hasCameraPermission() {
        return EasyPermissions.hasPermissions(getActivity(), Manifest.permission.CAMERA);
    }

    /**
     * EasyPermissions calls this annotated method again once the RC_CAMERA_PERM request is
     * granted. A first tap without permission only asks, and the grant itself then continues into
     * launchCameraIntent.
     */
    @AfterPermissionGranted(RC_CAMERA_PERM)
    public void cameraTask() {
        try {
            if (hasCameraPermission()) {
                // Have permission, do the thing!
                launchCameraIntent();
            } else {
                // Ask for one permission
                EasyPermissions.requestPermissions(
                        this,
                        getString(R.string.rationale_camera),
                        RC_CAMERA_PERM,
                        Manifest.permission.CAMERA);
            }
        } catch (Exception e) {
            e.getMessage();
        }
    }

    /**
     * The gallery path is gated on WRITE_EXTERNAL_STORAGE.
     */
    private boolean hasStoragePermission() {
        return EasyPermissions.hasPermissions(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Works like cameraTask but for RC_STORAGE_PERM. When the grant comes in, EasyPermissions runs
     * this method again and it opens the gallery picker.
     */
    @AfterPermissionGranted(RC_STORAGE_PERM)
    public void storageTask() {
        try {
            if (hasStoragePermission()) {
                // Have permission, do the thing!
                launchGalleryIntent();
            } else {
                // Ask for one permission
                EasyPermissions.requestPermissions(
                        this,
                        getString(R.string.rationale_storage),
                        RC_STORAGE_PERM,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
        } catch (Exception e) {
            e.getMessage();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding lets EasyPermissions dispatch to onPermissionsGranted or onPermissionsDenied
        // and then rerun the @AfterPermissionGranted method whose code matches requestCode.
        try {
            // EasyPermissions handles the request result.
            EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
        } catch (Exception e) {
            e.getMessage();
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        try {
            // Only logs. The actual follow-up runs through the annotated task methods.
            Log.d(TAG, "onPermissionsGranted:" + requestCode + ":" + perms.size());
        } catch (Exception e) {
            e.getMessage();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        try {
            Log.d(TAG, "onPermissionsDenied:" + requestCode + ":" + perms.size());

            // Check whether the user denied any permissions and checked "NEVER ASK AGAIN."
            // This will display a dialog directing them to enable the permission in app settings.
            if (EasyPermissions.somePermissionPermanentlyDenied(getActivity(), perms)) {
                // Returning from the settings screen arrives in onActivityResult with
                // AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE, where the state of both permissions
                // is reported.
                new AppSettingsDialog.Builder(getActivity()).build().show();
            }
        } catch (Exception e) {
            e.getMessage();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A UCrop error result switches on the result code, so it lands in the RESULT_ERROR case
        // whatever the request was; every other result switches on the request code. Every path in
        // each case ends in break, so no case falls into the next.
        switch (resultCode == UCrop.RESULT_ERROR ? resultCode : requestCode) {
            // Crop finished. On success the output file is previewed, kept in uploadUri and marked
            // as a pending upload. Any other result only shows a toast.
            case UCrop.REQUEST_CROP: {
                try {
                    if (resultCode == RESULT_OK) {
                        final Uri resultUri = UCrop.getOutput(data);

                        loadImage(resultUri.toString());
                        uploadUri = resultUri;
                        isFileUpload = true;
                    } else {
                        Toast.makeText(getActivity(), "Unable to crop the image.", Toast.LENGTH_SHORT).show();
                    }
                    break;
                } catch (Exception e) {
                    try {
                        e.printStackTrace();
                        break;
                    } catch (Exception e2) {
                        e2.getMessage();
                        break;
                    }
                }
            }
            case UCrop.RESULT_ERROR: {
                try {
                    // UCrop.getError reads the Throwable that UCrop put into the result data.
                    final Throwable cropError = UCrop.getError(data);
                    Log.e(TAG, "Crop error: " + cropError);
                    Toast.makeText(getActivity(), "Unable to crop the image.", Toast.LENGTH_SHORT).show();
                    break;
                } catch (Exception e3) {
                    e3.getMessage();
                    break;
                }
            }
            // Reached after the user returns from the app settings screen opened in
            // onPermissionsDenied. The toast reports, for camera and for storage, whether each is
            // now granted, using the yes and no strings.
            case AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE:
                try {
                    String yes = getString(R.string.yes);
                    String no = getString(R.string.no);

                    // Do something after user returned from app settings screen, like showing a Toast.
                    Toast.makeText(
                            getActivity(),
                            getString(
                                    R.string.returned_from_app_settings_to_activity,
                                    hasCameraPermission() ? yes : no,
                                    hasStoragePermission() ? yes : no),
                            Toast.LENGTH_LONG)
                            .show();
                    break;
                } catch (Exception e4) {
                    e4.getMessage();
                    break;
                }
            // Gallery result from launchGalleryIntent. The picked content Uri goes to cropImage,
            // and the crop output comes back later under UCrop.REQUEST_CROP.
            case 501: {
                try {
                    if (resultCode == RESULT_OK) {
                        Uri imageUri = data.getData();
                        cropImage(imageUri);
                    } else {
                        Toast.makeText(getActivity(), "Unable to select image from gallery.", Toast.LENGTH_SHORT).show();
                    }
                    break;
                } catch (Exception e5) {
                    e5.getMessage();
                    break;
                }
            }
            // Camera result from launchCameraIntent. The camera wrote to the file named by
            // cameraFileName, so the same Uri is rebuilt from that name and the returned data is
            // not read.
            case 502: {
                try {
                    if (resultCode == RESULT_OK) {
                        Uri photoUri = getPhotoFileUri(cameraFileName);
                        if (photoUri != null) {
                            cropImage(photoUri);
                        }
                    } else {
                        Toast.makeText(getActivity(), "Unable to capture image from camera.", Toast.LENGTH_SHORT).show();
                    }
                    break;
                } catch (Exception e6) {
                    e6.getMessage();
                    break;
                }
            }
            default:
                break;
        }
    }

    private void launchCameraIntent() {
        // The file name is the current time in milliseconds plus ".jpg". It is stored in
        // cameraFileName before the Uri is made so that the 502 case can rebuild the same Uri.
        try {
            // Create intent for capturing a photo with the camera
            cameraFileName = System.currentTimeMillis() + ".jpg";
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            // Create a photo file reference
            Uri photoUri = getPhotoFileUri(cameraFileName);
            // When getPhotoFileUri returns null, the camera is not started and the user gets no
            // message.
            if (photoUri != null) {
                // Put image uri as extra
                intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);

                // Bring up the camera to capture a photo
                startActivityForResult(intent, 502);
            }
        } catch (Exception e) {
            e.getMessage();
        }
    }

    // Returns a content Uri for a photo stored on disk given the fileName
    public Uri getPhotoFileUri(String fileName) {
        // Builds the file "camera/<fileName>" under the app's external pictures directory and
        // turns it into a content Uri through the FileProvider authority named by
        // R.string.file_provider_key. Any exception makes the method return null.
        try {
            // Get safe storage directory for photos
            // Use `getExternalFilesDir` on Context to access package-specific directories.
            File mediaStorageDir = new File(getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES), "camera");

            // Create the storage directory if it does not exist
            if (!mediaStorageDir.exists() && !mediaStorageDir.mkdirs()) {
                // A failed mkdirs is only logged, and the method still goes on to build the Uri.
                Log.d(TAG, "failed to create directory");
            }

            // Return the file target for the photo based on filename
            File file = new File(mediaStorageDir, fileName);

            return FileProvider.getUriForFile(getActivity(), getResources().getString(R.string.file_provider_key), file);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    private void launchGalleryIntent() {
        try {
            // ACTION_PICK on the external images collection, wrapped in a chooser, with the result
            // returned under request code 501. If starting it throws, the catch shows the
            // no-gallery toast.
            Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            i.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            startActivityForResult(Intent.createChooser(i, "Select Picture"), 501);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), "No Gallery Found", Toast.LENGTH_SHORT).show();
        }
    }

    private void cropImage(Uri uri) {
        try {
            // The crop output goes into the app cache directory under the source's display name.
            // For example, a picked image named "IMG_1.jpg" is cropped to "<cache>/IMG_1.jpg".
            File cacheDir = getActivity().getCacheDir();
            // queryName throws if the resolver returns no cursor or the cursor has no row. The
            // catch below absorbs that, so no crop starts and the crop failure toast is shown.
            String displayName = new File(queryName(getActivity().getContentResolver(), uri)).getName();
            File file = new File(cacheDir, displayName);
            // getName keeps only the last path segment, and this canonical-parent test then
            // requires the target to sit directly in the cache directory. A display name of ".."
            // survives getName but resolves to the cache directory's parent, so its own parent is
            // one level higher, the test fails, and the crop failure toast is shown.
            File parent = file.getCanonicalFile().getParentFile();
            if (parent == null || !parent.equals(cacheDir.getCanonicalFile())) {
                Toast.makeText(getActivity(), "Unable to crop the image.", Toast.LENGTH_SHORT).show();
                return;
            }
            Uri destinationUri = Uri.fromFile(file);

            UCrop.Options options = new UCrop.Options();
            // Quality 80 applies to the saved crop. The three colours style UCrop's toolbar,
            // status bar and active controls from the app theme.
            options.setCompressionQuality(80);
            options.setToolbarColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));
            options.setStatusBarColor(ContextCompat.getColor(getActivity(), R.color.colorPrimaryDark));
            options.setActiveWidgetColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));

            // Starting UCrop with this fragment sends its result to this fragment's
            // onActivityResult under UCrop.REQUEST_CROP.
            UCrop.of(uri, destinationUri)
                    .withOptions(options)
                    .start(getActivity(), this);
        } catch (Exception e) {
            e.getMessage();
            Toast.makeText(getActivity(), "Unable to crop the image.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Queries every column of the Uri and reads OpenableColumns.DISPLAY_NAME from the first row.
     * The cursor is closed in finally whether or not the read succeeds.
     */
    private static String queryName(ContentResolver resolver, Uri uri) {
        Cursor returnCursor = resolver.query(uri, null, null, null, null);
        try {
            int nameIndex = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
            returnCursor.moveToFirst();
            return returnCursor.getString(nameIndex);
        } finally {
            returnCursor.close();
        }
    }

    /**
     * Both submit handlers call this only when isFileUpload is true. The parameter hides the field
     * of the same name, so the callbacks below complete the object that was passed in.
     */
    public void uploadImage(SkuChainItem skuChainItem) {
        try {
            // The upload uses a plain OkHttpClient against IMAGE_BASE_URL, while the add and update
            // calls use BasicAuthClient against BASE_URL.
            OkHttpClient client = new OkHttpClient.Builder().build();
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(ServerLinkConstants.IMAGE_BASE_URL)
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();

            TretTaleAPI retrofitInterface = retrofit.create(TretTaleAPI.class);
            // uploadUri comes from cropImage as a file Uri, so its path is the cache file's
            // absolute path.
            final File file = new File(uploadUri.getPath());

            // ProgressRequestBody reports upload stages through these callbacks. Each one only
            // shows a toast and has no effect on whether the add or update follows.
            ProgressRequestBody fileBody = new ProgressRequestBody(file, new ProgressRequestBody.UploadCallbacks() {

                @Override
                public void uploadStart() {
                    try {
                        Toast.makeText(getActivity(), "Upload started", Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        e.getMessage();
                    }
                }

                @Override
                public void onError() {
                    try {
                        Toast.makeText(getActivity(), "Upload Failed", Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        e.getMessage();
                    }
                }

                @Override
                public void onProgressUpdate(int percentage) {
                    try {
                        // set progress percentage
                        Toast.makeText(getActivity(), "Progress : " + percentage + " Percent", Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        e.getMessage();
                    }
                }

                @Override
                public void onFinish() {
                    try {
                        Toast.makeText(getActivity(), "Upload Finished", Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        e.getMessage();
                    }
                }
            });

            // Sent as the form field "file", carrying the cropped file's name.
            MultipartBody.Part partImage = MultipartBody.Part.createFormData("file", file.getName(), fileBody);

            // Target folder on the image server. Both modes use PRD/<retOrgId>/<shopId>/Chain; for
            // example, retOrgId R1 and shopId S9 give "PRD/R1/S9/Chain". With neither mode flag
            // set, it stays "PRD/".
            String folder = "PRD/";
            if (addChain) {
                folder = "PRD/" + retOrgId + "/" + shopId + "/Chain";
            } else if (updateChain) {
                folder = "PRD/" + retOrgId + "/" + shopId + "/Chain";
            }

            // The folder is sent as a text/plain part next to the file.
            retrofitInterface.postUploadImageOnEngine(partImage, RequestBody.create(MediaType.parse("text/plain"), folder)).enqueue(
                    new Callback<ImageUploadBody>() {
                        @Override
                        public void onResponse(Call<ImageUploadBody> call, Response<ImageUploadBody> response) {
                            try {
                                // Two checks must both pass before the item is sent on: an HTTP
                                // success status, and a body code equal to "200" ignoring case.
                                // Only then does the body's url replace imageUrl.
                                if (response.isSuccessful()) {
                                    Log.e(TAG, "" + new GsonBuilder().create().toJson(response.body()) + " ");
                                    Toast toast = Toast.makeText(getActivity(), response.body().msg + " ", Toast.LENGTH_SHORT);
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    toast.show();

                                    if (response.body().code.equalsIgnoreCase("200")) {
                                        skuChainItem.imageUrl = response.body().url;

                                        // The follow-up call is chosen by mode, so the item
                                        // reaches the server only after its image URL is known.
                                        if (addChain) {
                                            addSkuChainItem(skuChainItem);
                                        } else if (updateChain) {
                                            updateSkuChainItem(skuChainItem);
                                        }
                                    } else {
                                        Toast toast1 = Toast.makeText(getActivity(), "Failed to Upload Image please try again!", Toast.LENGTH_SHORT);
                                        toast1.setGravity(Gravity.CENTER, 0, 0);
                                        toast1.show();
                                    }
                                } else {
                                    Toast toast1 = Toast.makeText(getActivity(), "Failed to Upload Image please try again!", Toast.LENGTH_SHORT);
                                    toast1.setGravity(Gravity.CENTER, 0, 0);
                                    toast1.show();
                                }
                            } catch (Exception e) {
                                e.getMessage();
                            }
                        }

                        @Override
                        public void onFailure(Call<ImageUploadBody> call, Throwable t) {
                            try {
                                Toast toast = Toast.makeText(getActivity(), "Image Upload Request failed", Toast.LENGTH_SHORT);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                                t.printStackTrace();
                            } catch (Exception e) {
                                e.getMessage();
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the new item to BASE_URL using the client from BasicAuthClient. shopId, retOrgId,
     * skuId and the current user's id are passed as separate arguments next to the item.
     */
    private void addSkuChainItem(SkuChainItem skuChainItem) {
        try {
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(ServerLinkConstants.BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(new BasicAuthClient().getClient(getActivity()))
                    .build();

            TretTaleAPI retrofitInterface = retrofit.create(TretTaleAPI.class);

            Log.i(TAG, "Add SKU API" + "" + new GsonBuilder().setPrettyPrinting().create().toJson(skuChainItem));

            retrofitInterface.addSkuChainItem(shopId, retOrgId, skuId, preferManagerUser.getKeyUserTretId(), skuChainItem).enqueue(new Callback<SkuChainAck>() {
                @Override
                public void onResponse(Call<SkuChainAck> call, Response<SkuChainAck> response) {
                    try {
                        // On success the server message is shown and the screen is popped. Unlike
                        // an update, an add does not notify the host through onUpdate.
                        if (response.isSuccessful()) {
                            Toast toast = Toast.makeText(getActivity(), "" + response.body().msg, Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            getActivity().onBackPressed();
                        } else {
                            Log.i(TAG, "" + response.code());
                            Toast toast = Toast.makeText(getActivity(), "create new item failed", Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                    } catch (Exception e) {
                        e.getMessage();
                    }
                }

                @Override
                public void onFailure(Call<SkuChainAck> call, Throwable t) {
                    try {
                        Toast.makeText(getActivity(), "Failed to connect", Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        e.getMessage();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same client setup as addSkuChainItem but calls the update endpoint. It is reached either
     * directly from the update submit or after a successful image upload.
     */
    private void updateSkuChainItem(SkuChainItem skuChainItem) {
        try {
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(ServerLinkConstants.BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(new BasicAuthClient().getClient(getActivity()))
                    .build();

            TretTaleAPI retrofitInterface = retrofit.create(TretTaleAPI.class);

            Log.i(TAG, "" + new GsonBuilder().setPrettyPrinting().create().toJson(skuChainItem));

            retrofitInterface.updateSkuChainItem(shopId, retOrgId, skuId, preferManagerUser.getKeyUserTretId(), skuChainItem).enqueue(new Callback<SkuChainAck>() {
                @Override
                public void onResponse(Call<SkuChainAck> call, Response<SkuChainAck> response) {
                    try {
                        if (response.isSuccessful()) {
                            // onUpdate runs before onBackPressed because going back can detach the
                            // fragment, and onDetach clears mListener, after which onUpdate would
                            // do nothing.
                            onUpdate(skuChainItem, itemPosition);
                            Toast toast = Toast.makeText(getActivity(), "" + response.body().msg, Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            KeyBoardUtils.hideKeyBoard(getActivity());
                            getActivity().onBackPressed();
                        } else {
                            Log.i(TAG, "" + response.code());
                            Toast toast = Toast.makeText(getActivity(), "Updation Failed", Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                    } catch (Exception e) {
                        e.getMessage();
                    }
                }

                @Override
                public void onFailure(Call<SkuChainAck> call, Throwable t) {
                    try {
                        Toast toast = Toast.makeText(getActivity(), "Failed to connect", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    } catch (Exception e) {
                        e.getMessage();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Any context that does not implement the listener fails here at attach with a
        // RuntimeException, not later when an update finishes.
        if (context instanceof OnImageChangeInteractionListener) {
            mListener = (OnImageChangeInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that no callback reaches an activity this fragment has left; onUpdate checks
        // for null before calling.
        mListener = null;
    }

    /**
     * Passes an updated item and its list position to the host while the fragment is still
     * attached.
     */
    public void onUpdate(SkuChainItem skuChainItem, int itemPosition) {
        if (mListener != null) {
            mListener.onImageInteraction(skuChainItem, itemPosition);
        }
    }

    /**
     * Implemented by the host activity to receive an edited item together with its original list
     * position.
     */
    public interface OnImageChangeInteractionListener {
        void onImageInteraction(SkuChainItem skuChainItem, int itemPosition);
    }
}
