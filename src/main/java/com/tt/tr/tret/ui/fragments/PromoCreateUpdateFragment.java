/*
 * Lets the user create a new promotion, or edit or remove an existing one, in text or image form,
 * and sends the result to the server. The two factory overloads store the mode in the arguments.
 * onCreate reads that mode into isCreate or isUpdate, and onViewCreated wires the toolbar, form
 * and submit button to match. A picked camera or gallery image is cropped with UCrop, shown, and
 * kept in uploadUri and isFileUpload until submit. On submit an image promo first goes through
 * uploadImage, whose returned URL is written into the promo before addCreateShopPromo or
 * putPromoUpdate runs; text promos skip the upload, and a successful server call refreshes the
 * fragment tagged promo and pops back.
 */
package com.tt.tr.tret.ui.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.tt.tr.tret.R;
import com.tt.tr.tret.constants.ServerLinkConstants;
import com.tt.tr.tret.helper.BasicAuthClient;
import com.tt.tr.tret.helper.KeyBoardUtils;
import com.tt.tr.tret.helper.glide.GlideApp;
import com.tt.tr.tret.helper.preferenceManager.PreferManagerUser;
import com.tt.tr.tret.model.promo.PromotionAck;
import com.tt.tr.tret.model.promo.ShopPromo;
import com.tt.tr.tret.model.request.ImageUploadBody;
import com.tt.tr.tret.model.request.ProgressRequestBody;
import com.tt.tr.tret.model.shop.UserAuthZShop;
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

/**
 * Implements the EasyPermissions callbacks so that results forwarded from
 * onRequestPermissionsResult reach onPermissionsGranted and onPermissionsDenied.
 */
public class PromoCreateUpdateFragment extends Fragment implements EasyPermissions.PermissionCallbacks {

    public static final String TAG = "PromoCreateUpdateFragment";

    private Toolbar toolbarCreatePromo;

    /**
     * Argument keys. The create and update overloads share only ARG_PROMO_TYPE, and onCreate tells
     * the two modes apart by which of ARG_CREATE_PROMO or ARG_UPDATE_PROMO is present.
     */
    private static final String ARG_CREATE_PROMO = "createPromo";
    private static final String ARG_UPDATE_PROMO = "updatePromo";
    private static final String ARG_PROMO_TYPE = "promo_type";
    private static final String ARG_IS_CREATE = "isCreate";
    private static final String ARG_IS_Update = "isUpdate";
    private static final String ARG_COMMON_UserAuthZShop = "userAuthZShop";
    private static final String ARG_SHOP_PROMO = "shopPromo";

    private String createPromo, updatePromo;
    /**
     * Compared case-insensitively against PromoText and PromoImage. Any other value passes
     * validation but then reaches no request in either mode.
     */
    private String promoType;
    /**
     * Set by launchCameraIntent and read again by the 502 case of onActivityResult to rebuild the
     * same file Uri, so it must still hold the name when the camera result arrives.
     */
    private String cameraFileName;

    /**
     * isCreate and isUpdate come from the arguments and pick the mode. isFileUpload turns true
     * only after a crop succeeds, and it decides whether submit uploads an image first.
     */
    private Boolean isCreate = false, isUpdate = false, isFileUpload = false;

    /**
     * userAuthZShop is set only in create mode and shopPromo only in update mode. The create paths
     * read userAuthZShop, and the update and remove paths read shopPromo.
     */
    private UserAuthZShop userAuthZShop;
    private ShopPromo shopPromo;

    private TextInputLayout promoTitle, promoDescp;
    private AppCompatTextView promoCreateText;
    private AppCompatImageView promoImage;
    private FloatingActionButton pickImage;
    private RelativeLayout promoImageContainer, promoCreateContainer;
    private ProgressBar progressBarImageUpload, promoCreateLoad;
    private PreferManagerUser preferManagerUser;
    /**
     * Holds the cropped file Uri from the crop result until uploadImage reads its path.
     */
    private  Uri uploadUri;

    public PromoCreateUpdateFragment() {
        // Required empty public constructor
    }

    /**
     * Builds a create-mode fragment. The non-null createPromo string is what onCreate checks to
     * enter create mode, so passing null falls through to the update check.
     */
    public static PromoCreateUpdateFragment newInstance(String createPromo, String promoType, Boolean isCreate, UserAuthZShop userAuthZShop) {
        PromoCreateUpdateFragment fragment = new PromoCreateUpdateFragment();
        Bundle args = new Bundle();
        args.putString(ARG_CREATE_PROMO, createPromo);
        args.putString(ARG_PROMO_TYPE, promoType);
        args.putBoolean(ARG_IS_CREATE, isCreate);
        args.putSerializable(ARG_COMMON_UserAuthZShop, userAuthZShop);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Builds an update-mode fragment that carries the promo to edit. Which overload runs is
     * decided by whether the fourth argument is a UserAuthZShop or a ShopPromo.
     */
    public static PromoCreateUpdateFragment newInstance(String updatePromo, String promoType, Boolean isUpdate, ShopPromo promo) {
        PromoCreateUpdateFragment fragment = new PromoCreateUpdateFragment();
        Bundle args = new Bundle();
        args.putString(ARG_UPDATE_PROMO, updatePromo);
        args.putString(ARG_PROMO_TYPE, promoType);
        args.putBoolean(ARG_IS_Update, isUpdate);
        args.putSerializable(ARG_SHOP_PROMO, promo);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        if (getArguments() != null) {
            // Create arguments win if both keys are present. When neither key is present both
            // flags stay false, and onViewCreated then wires only back navigation and the image
            // picker.
            if (getArguments().getString(ARG_CREATE_PROMO) != null) {
                createPromo = getArguments().getString(ARG_CREATE_PROMO);
                promoType = getArguments().getString(ARG_PROMO_TYPE);
                // The mode comes from the stored Boolean, not from the key alone, so a create
                // instance built with isCreate false behaves like the case with neither key.
                isCreate = getArguments().getBoolean(ARG_IS_CREATE);
                userAuthZShop = (UserAuthZShop) getArguments().getSerializable(ARG_COMMON_UserAuthZShop);

            } else if (getArguments().getString(ARG_UPDATE_PROMO) != null) {
                updatePromo = getArguments().getString(ARG_UPDATE_PROMO);
                promoType = getArguments().getString(ARG_PROMO_TYPE);
                isUpdate = getArguments().getBoolean(ARG_IS_Update);
                shopPromo = (ShopPromo) getArguments().getSerializable(ARG_SHOP_PROMO);

            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_promo_create_update, container, false);
        try {
            // Used later to read the current user id into new promos.
            preferManagerUser = new PreferManagerUser(getActivity());
            toolbarCreatePromo = view.findViewById(R.id.toolbarCreatePromo);
            promoTitle = view.findViewById(R.id.promo_title_edit);
            promoDescp = view.findViewById(R.id.promo_descp_edit);
            promoImage = view.findViewById(R.id.promo_image_upload);
            pickImage = view.findViewById(R.id.promoImageSelect);
            promoImageContainer = view.findViewById(R.id.image_container);
            promoCreateContainer = view.findViewById(R.id.promo_create_button);
            promoCreateText = view.findViewById(R.id.promo_create_text);
            progressBarImageUpload = view.findViewById(R.id.progressBarImageUpload);
            promoCreateLoad = view.findViewById(R.id.promoCreateLoad);


        } catch (Exception e) {
            e.getMessage();
        }
        return view;
    }

    /**
     * Runs after onCreate has set the mode flags and onCreateView has found the views, so both are
     * ready for wiring here.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        toolbarCreatePromo.setNavigationIcon(R.drawable.ic_arrow_back_white);

        // Back navigation pops the fragment first and then hides the keyboard for the activity.
        toolbarCreatePromo.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
                KeyBoardUtils.hideKeyBoard(getActivity());
            }
        });

        try {
            View.OnClickListener pickImageListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showImagePickerOptions();
                }

            };
            // The picker button is wired in every mode, before the mode branches.
            pickImage.setOnClickListener(pickImageListener);
            if (!isCreate) {
                if (isUpdate) {

                    try {
                        // Only update mode gets the remove menu. Its item opens a confirmation
                        // dialog, and any other item returns false so the toolbar does not consume
                        // it.
                        toolbarCreatePromo.setTitle("Update shop Promotion");
                        toolbarCreatePromo.inflateMenu(R.menu.promo_update_menu);
                        toolbarCreatePromo.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {

                                if (item.getItemId() == R.id.action_remove_promo) {

                                    showRemovePromoDialogWarning();

                                    return true;
                                }
                                return false;
                            }
                        });

                        promoCreateText.setText("Update Promo");

                        // Text promos hide the image area. For image promos the stored URL is
                        // loaded only when it is non-empty, is not the literal default, and does
                        // not start with BUCKET_PREFIX; otherwise the view keeps its layout image.
                        if (promoType.equalsIgnoreCase("PromoText")) {
                            promoImageContainer.setVisibility(View.GONE);
                        } else if (promoType.equalsIgnoreCase("PromoImage")) {
                            if (!shopPromo.promoImageUrl.isEmpty() && !shopPromo.promoImageUrl.equalsIgnoreCase("default") && !shopPromo.promoImageUrl.startsWith(ServerLinkConstants.BUCKET_PREFIX)) {
                                loadImage(shopPromo.promoImageUrl);
                            }
                        }

                        // Appending an empty string turns a null name or content into the text
                        // null instead of throwing.
                        promoTitle.getEditText().setText(shopPromo.promoName + "");
                        promoDescp.getEditText().setText(shopPromo.promoContent + "");

                        promoCreateContainer.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                try {
                                    // The title is checked before the description, so a tap shows
                                    // at most one error.
                                    if (promoTitle.getEditText().getText().toString().isEmpty()) {
                                        promoTitle.getEditText().setError("Promo Title cannot be Empty.");
                                    } else if (promoDescp.getEditText().getText().toString().isEmpty()) {
                                        promoDescp.getEditText().setError("Promo Description cannot be Empty.");
                                    } else {

                                        // No copy is made: the edits go into the same object held
                                        // in shopPromo, so the field keeps the new title and
                                        // content even if the request later fails.
                                        ShopPromo shopPromoUpdate = shopPromo;

                                        shopPromoUpdate.promoName = promoTitle.getEditText().getText().toString();
                                        shopPromoUpdate.promoContent = promoDescp.getEditText().getText().toString();

                                        // An image promo uploads only when a new crop is waiting.
                                        // Otherwise its existing promoImageUrl is sent unchanged.
                                        if (promoType.equalsIgnoreCase("PromoImage")) {

                                            if (isFileUpload) {
                                                uploadImage(shopPromoUpdate);
                                            } else {
                                                putPromoUpdate(shopPromoUpdate);
                                            }

                                        } else if(promoType.equalsIgnoreCase("PromoText")){
                                            putPromoUpdate(shopPromoUpdate);
                                        }
                                    }

                                } catch (Exception e) {
                                    e.getMessage();
                                }
                            }
                        });

                    } catch (Exception e) {
                        e.getMessage();
                    }

                }
            } else {
                try {
                    toolbarCreatePromo.setTitle("Create shop Promotion");
                    // The shop name becomes the subtitle, and a null name shows as the text null.
                    toolbarCreatePromo.setSubtitle(userAuthZShop.shopName + "");

                    promoCreateText.setText("Create Promo");

                    // Only PromoText changes the layout in create mode; PromoImage keeps the image
                    // area visible.
                    if (promoType.equalsIgnoreCase("PromoText")) {
                        promoImageContainer.setVisibility(View.GONE);
                    }

                    promoCreateContainer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                if (promoTitle.getEditText().getText().toString().isEmpty()) {
                                    promoTitle.getEditText().setError("Promo Title cannot be Empty.");
                                } else if (promoDescp.getEditText().getText().toString().isEmpty()) {
                                    promoDescp.getEditText().setError("Promo Description cannot be Empty.");
                                } else {

                                    // A new promo starts with an empty id and status, and with
                                    // fixed placeholder values for fields the form does not
                                    // collect. The org and shop ids come from userAuthZShop, and
                                    // the user id comes from preferences.
                                    ShopPromo shopPromoCreate = new ShopPromo();

                                    shopPromoCreate.promoId = "";
                                    shopPromoCreate.promoName = promoTitle.getEditText().getText().toString();
                                    shopPromoCreate.promoType = "";
                                    shopPromoCreate.promoContent = promoDescp.getEditText().getText().toString();
                                    shopPromoCreate.promoImageUrl = "";
                                    shopPromoCreate.tretUserId = preferManagerUser.getKeyUserTretId();
                                    shopPromoCreate.status = "";
                                    shopPromoCreate.retOrgId = userAuthZShop.retOrgId;
                                    shopPromoCreate.deactivate = false;
                                    shopPromoCreate.promoVideoUrl = "NA";
                                    shopPromoCreate.promoTillDate = "";
                                    shopPromoCreate.promoItemName = "NA";
                                    shopPromoCreate.promoItemValue = "NA";
                                    shopPromoCreate.promoTotalLike = "100";
                                    shopPromoCreate.shopId = userAuthZShop.shopId;

                                    // The type is written in its canonical spelling here, because
                                    // the match above ignores case.
                                    if (promoType.equalsIgnoreCase("PromoImage")) {

                                        shopPromoCreate.promoType = "PromoImage";

                                        // An image promo cannot be created without a cropped
                                        // image. The toast ends the flow and nothing is sent.
                                        if (isFileUpload) {
                                            uploadImage(shopPromoCreate);
                                        } else {
                                            Toast toast = Toast.makeText(getActivity(), "Please upload the promo Image to create Promo!", Toast.LENGTH_LONG);
                                            toast.setGravity(Gravity.CENTER, 0, 0);
                                            toast.show();
                                        }


                                    } else if (promoType.equalsIgnoreCase("PromoText")) {

                                        shopPromoCreate.promoType = "PromoText";

                                        // Text promos go straight to the create request with no
                                        // upload.
                                        addCreateShopPromo(shopPromoCreate);
                                    }
                                }

                            } catch (Exception e) {
                                e.getMessage();
                            }
                        }
                    });

                } catch (Exception e) {
                    e.getMessage();
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Takes either a remote URL in update mode or a local file Uri after cropping. setColorFilter
     * then replaces any filter the view had with a transparent one.
     */
    private void loadImage(String uri) {


        try {
            GlideApp.with(this).load(uri).into(promoImage);
            int color = ContextCompat.getColor(getActivity(), android.R.color.transparent);
            promoImage.setColorFilter(color);

        } catch (Exception e) {
            e.getMessage();
        }

    }

    /**
     * Show options to pick image from camera and gallery
     */
    private void showImagePickerOptions() {
        try {
            // The dialog reports the user's choice, and each branch checks its permission before
            // launching an intent.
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
        }catch(Exception e ){
            e.getMessage();
        }
    }

    /**
     * Checked both by cameraTask and by the toast shown on return from app settings.
     */
    private boolean hasCameraPermission() {
        return EasyPermissions.hasPermissions(getActivity(), Manifest.permission.CAMERA);
    }

    /**
     * EasyPermissions calls this method again once request code 123 is granted. The first tap asks
     * for CAMERA, and the rerun after the grant opens the camera without a second tap.
     */
    @AfterPermissionGranted(123)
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
                        123,
                        Manifest.permission.CAMERA);
            }
        }catch(Exception e ){
            e.getMessage();
        }
    }

    /**
     * Check if user has Storage Permission
     *
     * @return true if it has permission
     */
    private boolean hasStoragePermission() {
        return EasyPermissions.hasPermissions(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Same pattern as cameraTask with request code 124. The gallery opens only after
     * WRITE_EXTERNAL_STORAGE is held, either at once or on the rerun after the grant.
     */
    @AfterPermissionGranted(124)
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
                        124,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
        }catch(Exception e) {
            e.getMessage();
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Without this forwarding, neither the annotated task methods nor the granted and denied
        // callbacks would run.
        try {
            // Forward results to EasyPermissions
            EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
        }catch(Exception e ){
            e.getMessage();
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {

        try {
            // Only logs. The actual work after a grant runs through the AfterPermissionGranted
            // methods.
            Log.d(TAG, "onPermissionsGranted:" + requestCode + ":" + perms.size());
        }catch (Exception e) {
            e.getMessage();
        }

    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        try {
            Log.d(TAG, "onPermissionsDenied:" + requestCode + ":" + perms.size());
            // (Optional) Check whether the user denied any permissions and checked "NEVER ASK AGAIN."
            // This will display a dialog directing them to enable the permission in app settings.
            if (EasyPermissions.somePermissionPermanentlyDenied(getActivity(), perms)) {
                // Shown only when a permission was permanently denied. Returning from the settings
                // screen delivers DEFAULT_SETTINGS_REQ_CODE to onActivityResult.
                new AppSettingsDialog.Builder(getActivity()).build().show();
            }
        }catch (Exception e) {
            e.getMessage();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A crop error is routed by resultCode, because UCrop reports errors through the result
        // code of its own request; every other result is routed by request code. Example: a failed
        // crop arrives with requestCode REQUEST_CROP and resultCode RESULT_ERROR, so it lands in
        // the RESULT_ERROR case, not REQUEST_CROP.
        switch (resultCode == UCrop.RESULT_ERROR ? resultCode : requestCode) {
            // Reports whether camera and storage are each granted now that the settings screen has
            // closed.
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
                            Toast.LENGTH_LONG).show();
                }catch(Exception e){
                    e.getMessage();
                }
                break;

            // Camera result. The photo was written to the file named by cameraFileName, so its Uri
            // is rebuilt from that name and handed to the cropper; a null Uri skips cropping with
            // no message.
            case 502:
                try {
                    if (resultCode == Activity.RESULT_OK) {

                        // Get the file instance
                        Uri photoUri = getPhotoFileUri(cameraFileName);
                        if (photoUri != null) {
                            // Crop Image
                            cropImage(photoUri);
                        }
                    } else {
                        Toast.makeText(getActivity(), "Unable to capture image from camera.", Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    e.getMessage();
                }
                break;
            // Gallery result. The picked content Uri in data goes straight to the cropper.
            case 501:
                try {
                    if (resultCode == Activity.RESULT_OK) {
                        cropImage(data.getData());
                    } else {
                        Toast.makeText(getActivity(), "Unable to select image from gallery.", Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    e.getMessage();
                }
                break;

            case UCrop.REQUEST_CROP:
                // Crop Image
                if (resultCode == Activity.RESULT_OK) {
                    try {
                        final Uri resultUri;

                        // A successful crop shows the image and stores its Uri. Setting
                        // isFileUpload here is what makes the next submit upload the image.
                        resultUri = UCrop.getOutput(data);
                        loadImage(resultUri.toString());
                        uploadUri = resultUri;
                        isFileUpload = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    try {

                        Toast.makeText(getActivity(), "Unable to crop the image.", Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        e.getMessage();
                    }
                }

                break;
            case UCrop.RESULT_ERROR:
                // crop Image
                try {
                    // Reads the crop Throwable from the result data for the log.
                    final Throwable cropError = UCrop.getError(data);
                    Log.e(TAG, "Crop error: " + cropError);
                    Toast.makeText(getActivity(), "Unable to crop the image.", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    e.getMessage();
                }

                break;
        }

    }

    /**
     * Create the Implicit Intent to launch camera
     */
    private void launchCameraIntent() {
        try {
            // Each launch gets a new name, the current time in milliseconds plus .jpg, so every
            // capture goes to its own file.
            cameraFileName = System.currentTimeMillis() + ".jpg";
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            // Set file location where to store the image
            Uri photoUri = getPhotoFileUri(cameraFileName);
            // No intent is started if the FileProvider Uri could not be built.
            if (photoUri == null) {
                return;
            }
            // EXTRA_OUTPUT makes the camera write the full image to that file. This is why the 502
            // handler reads the file rather than the intent data.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            // Start camera intent with USER request code
            startActivityForResult(intent, 502);
        }catch (Exception e) {
            e.getMessage();
        }
    }


    /**
     * Returns a content Uri for the photo file with the given name.
     *
     * @param fileName the name of the image file
     */
    public Uri getPhotoFileUri(String fileName) {
        // Builds a path in a camera subfolder of the app's external Pictures directory and wraps
        // it with FileProvider, using the authority from file_provider_key. A failed mkdirs is
        // only logged, the file itself is not created here, and any exception returns null.
        try {
            // Get safe storage directory for photos
            File mediaStorageDir = new File(getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES), "camera");

            // Create the storage directory if it does not exist
            if (!mediaStorageDir.exists() && !mediaStorageDir.mkdirs()) {
                Log.d(TAG, "failed to create directory");
            }

            // Create the file target for the image
            File file = new File(mediaStorageDir, fileName);

            // Wrap File object into a content provider
            return FileProvider.getUriForFile(getActivity(), getResources().getString(R.string.file_provider_key), file);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Create the Implicit Intent to launch Gallery from the App.
     */
    private void launchGalleryIntent() {
        try {

            // Asks for a pick from the external images collection inside a chooser; the result
            // comes back with request code 501.
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            startActivityForResult(Intent.createChooser(intent, "Select Picture"), 501);

        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), "No Gallery Found", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Crop the image at the given source Uri.
     */
    private void cropImage(Uri source) {
        try {
            File cacheDir = getActivity().getCacheDir();
            // The destination is named after the source's display name in the cache directory.
            // getName drops any directory part, and the canonical parent check rejects names that
            // resolve elsewhere. Example: photo.jpg gives cacheDir/photo.jpg and passes; .. gives
            // cacheDir/.., whose canonical parent is not cacheDir, so the crop is abandoned.
            String displayName = new File(queryName(getActivity().getContentResolver(), source)).getName();
            File destinationFile = new File(cacheDir, displayName);
            File parentDir = destinationFile.getCanonicalFile().getParentFile();
            if (parentDir == null || !parentDir.equals(cacheDir.getCanonicalFile())) {
                Log.e(TAG, "Invalid image file name");
                return;
            }
            Uri destinationUri = Uri.fromFile(destinationFile);
            // Output is compressed at quality 80 with a fixed 16:9 ratio. Starting with this
            // fragment as the target sends the result back to this onActivityResult as
            // REQUEST_CROP.
            UCrop.Options options = new UCrop.Options();
            options.setCompressionQuality(80);
            options.setToolbarColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));
            options.setStatusBarColor(ContextCompat.getColor(getActivity(), R.color.colorPrimaryDark));
            options.setActiveWidgetColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));
            options.withAspectRatio(16, 9);
            UCrop.of(source, destinationUri)
                    .withOptions(options)
                    .start(getActivity(), this);

        }catch (Exception e) {
            e.getMessage();
            Toast.makeText(getActivity(), "Unable to crop the image.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reads the DISPLAY_NAME column from the first row the resolver returns for the Uri. The
     * finally block closes the cursor whether or not the read succeeds.
     */
    private static String queryName(ContentResolver resolver, Uri uri) {
        Cursor returnCursor =
                resolver.query(uri, null, null, null, null);
        try {
            int nameIndex = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
            returnCursor.moveToFirst();
            return returnCursor.getString(nameIndex);
        } finally {
            returnCursor.close();
        }
    }

    /**
     * Sends the cropped file to IMAGE_BASE_URL as multipart field file, plus a text part with the
     * storage path. It uses a plain OkHttpClient rather than BasicAuthClient. The parameter
     * shopPromo hides the field of the same name, so every read and write below goes to the promo
     * passed in.
     */
    public void uploadImage(final ShopPromo shopPromo) {


        try {

            OkHttpClient okHttpClient = new OkHttpClient.Builder().build();
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(ServerLinkConstants.IMAGE_BASE_URL).client(okHttpClient)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
            TretTaleAPI tretTaleAPI = retrofit.create(TretTaleAPI.class);
            // uploadUri is the file Uri produced by cropImage, so getPath gives the cached file's
            // path.
            File file = new File(uploadUri.getPath());


            // These callbacks drive both progress views. uploadStart shows them at 0, each update
            // moves the bar and toasts the percentage, and finish or error hides both, leaving the
            // bar at 100 or 0.
            ProgressRequestBody requestBody = new ProgressRequestBody(file, new ProgressRequestBody.UploadCallbacks() {
                @Override
                public void onProgressUpdate(int percentage) {
                    try {
                        progressBarImageUpload.setProgress(percentage);
                        Toast.makeText(getActivity(), "Progress : " + percentage + " Percent", Toast.LENGTH_SHORT).show();
                    }catch (Exception e) {
                        e.getMessage();
                    }
                }

                @Override
                public void onError() {

                    try {
                        progressBarImageUpload.setVisibility(View.GONE);
                        promoCreateLoad.setVisibility(View.GONE);
                        progressBarImageUpload.setProgress(0);
                        Toast.makeText(getActivity(), "Upload Failed", Toast.LENGTH_SHORT).show();
                    }catch(Exception e ){
                        e.getMessage();
                    }

                }

                @Override
                public void onFinish() {

                    try {

                        promoCreateLoad.setVisibility(View.GONE);
                        progressBarImageUpload.setVisibility(View.GONE);
                        progressBarImageUpload.setProgress(100);
                        Toast.makeText(getActivity(), "Upload Finished", Toast.LENGTH_SHORT).show();
                    }catch (Exception e) {
                        e.getMessage();
                    }
                }

                @Override
                public void uploadStart() {
                    try {
                        promoCreateLoad.setVisibility(View.VISIBLE);
                        progressBarImageUpload.setVisibility(View.VISIBLE);
                        progressBarImageUpload.setProgress(0);
                        Toast.makeText(getActivity(), "Upload started", Toast.LENGTH_SHORT).show();
                    }catch (Exception e ){
                        e.getMessage();
                    }
                }
            });

            // MultipartBody.Part is used to send also the actual file name
            MultipartBody.Part body = MultipartBody.Part.createFormData("file", file.getName(), requestBody);
            // The path is the prefix followed by org id, shop id and Promo. Example: retOrgId r1
            // and shopId s1 give the prefix plus r1/s1/Promo. Create mode takes the ids from
            // userAuthZShop and update mode takes them from the promo; with neither flag set, the
            // bare prefix is sent.
            String storagePath = ServerLinkConstants.IMAGE_STORAGE_PREFIX;
            if(isCreate) {
                storagePath = storagePath + userAuthZShop.retOrgId + "/" + userAuthZShop.shopId + "/" + "Promo";
            } else if (isUpdate) {
                storagePath = storagePath + shopPromo.retOrgId + "/" + shopPromo.shopId + "/" + "Promo";
            }
            RequestBody path = RequestBody.create(MediaType.parse("text/plain"), storagePath);

            Call<ImageUploadBody> uploadCall = tretTaleAPI.postUploadImageOnEngine(body, path);
            uploadCall.enqueue(new Callback<ImageUploadBody>() {
                @Override
                public void onResponse(Call<ImageUploadBody> call, Response<ImageUploadBody> response) {

                    try {

                        // HTTP success alone is not enough. The body's code must also equal the
                        // string 200, ignoring case, before the promo is saved; otherwise the
                        // upload counts as failed and no promo request is made.
                        if (response.isSuccessful()) {

                            // Logs the whole response body as JSON before the body's message is
                            // shown.
                            Log.e(TAG, new GsonBuilder().create().toJson(response.body()) + " " );

                            // Show result
                            Toast toast = Toast.makeText(getActivity(), response.body().msg + " ", Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            if(response.body().code.equalsIgnoreCase("200")) {
                                // Overwrite the Image Url
                                shopPromo.promoImageUrl = response.body().url;
                                // The returned URL has just replaced promoImageUrl, so the create
                                // or update that follows stores the uploaded image.
                                if(isCreate) {
                                    addCreateShopPromo(shopPromo);
                                } else if (isUpdate) {
                                    putPromoUpdate(shopPromo);
                                }

                            } else {
                                // Show result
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
                        // Show result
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
     * Posts the new promo under the shop and org ids of userAuthZShop, so it works only in create
     * mode. The loader stays visible until a response or failure arrives.
     */
    public void addCreateShopPromo(final ShopPromo createShopPromo) {

        try {

            promoCreateLoad.setVisibility(View.VISIBLE);

            KeyBoardUtils.hideKeyBoard(getActivity());

            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(ServerLinkConstants.BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(new BasicAuthClient().getClient(getActivity()))
                    .build();
            TretTaleAPI tretTaleAPI = retrofit.create(TretTaleAPI.class);

            Gson gson = new GsonBuilder().setPrettyPrinting().create();
            Log.i(TAG, "Add PROMO API" + gson.toJson(createShopPromo));
            // The promo is logged as pretty-printed JSON before it is sent.
            Call<PromotionAck> call = tretTaleAPI.postSinglePromoCreate(userAuthZShop.shopId, userAuthZShop.retOrgId, createShopPromo);
            call.enqueue(new Callback<PromotionAck>() {
                @Override
                public void onResponse(Call<PromotionAck> call, Response<PromotionAck> response) {
                    try {
                        promoCreateLoad.setVisibility(View.GONE);
                        if (response.isSuccessful()) {

                            // The list is refreshed before popping back, so it shows the new
                            // promo. If no fragment has the tag promo, a toast says so and the
                            // screen still closes.
                            PromoFragment pr = (PromoFragment) getActivity()
                                    .getSupportFragmentManager()
                                    .findFragmentByTag("promo");


                            if (pr != null) {
                                pr.refreshPromoList();

                            }else {
                                Toast.makeText(getActivity(), "Unable to Refresh", Toast.LENGTH_SHORT).show();
                            }


                            Toast toast1 = Toast.makeText(getActivity(), response.body().msg + "", Toast.LENGTH_SHORT);
                            toast1.setGravity(Gravity.CENTER, 0, 0);
                            toast1.show();

                            getActivity().onBackPressed();

                        } else {

                            // Non-success responses log only the status code and show a generic
                            // failure toast.
                            Log.i(TAG, response.code() + "");
                            Toast toast5 = Toast.makeText(getActivity(), "create new item failed", Toast.LENGTH_SHORT);
                            toast5.setGravity(Gravity.CENTER, 0, 0);
                            toast5.show();
                        }

                    } catch (Exception e) {
                        e.getMessage();
                    }
                }

                @Override
                public void onFailure(Call<PromotionAck> call, Throwable t) {

                    try {
                        promoCreateLoad.setVisibility(View.GONE);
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
     * Follows the same flow as addCreateShopPromo, but the shop, org and promo ids in the path all
     * come from the promo being sent.
     */
    public void putPromoUpdate(ShopPromo shopPromoUpdate) {

        try {
            promoCreateLoad.setVisibility(View.VISIBLE);

            KeyBoardUtils.hideKeyBoard(getActivity());

            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(ServerLinkConstants.BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(new BasicAuthClient().getClient(getActivity()))
                    .build();
            TretTaleAPI tretTaleAPI = retrofit.create(TretTaleAPI.class);

            Gson gson = new GsonBuilder().setPrettyPrinting().create();
            Log.i(TAG, "Update PROMO API" + gson.toJson(shopPromoUpdate));
            // The edited promo goes both into the path ids and into the body.
            Call<PromotionAck> call = tretTaleAPI.putPromoUpdate(shopPromoUpdate.shopId, shopPromoUpdate.retOrgId, shopPromoUpdate.promoId, shopPromoUpdate);
            call.enqueue(new Callback<PromotionAck>() {
                @Override
                public void onResponse(Call<PromotionAck> call, Response<PromotionAck> response) {
                    try {
                        promoCreateLoad.setVisibility(View.GONE);
                        if (response.isSuccessful()) {

                            PromoFragment pr = (PromoFragment) getActivity()
                                    .getSupportFragmentManager()
                                    .findFragmentByTag("promo");


                            if (pr != null) {
                                pr.refreshPromoList();

                            } else {
                                Toast.makeText(getActivity(), "Unable to Refresh", Toast.LENGTH_SHORT).show();
                            }


                            Toast toast1 = Toast.makeText(getActivity(), response.body().msg + "", Toast.LENGTH_SHORT);
                            toast1.setGravity(Gravity.CENTER, 0, 0);
                            toast1.show();

                            getActivity().onBackPressed();

                        } else {

                            Log.i(TAG, response.code() + "");
                            Toast toast5 = Toast.makeText(getActivity(), "Promo Updation failed", Toast.LENGTH_SHORT);
                            toast5.setGravity(Gravity.CENTER, 0, 0);
                            toast5.show();

                        }
                    }catch (Exception e){
                        e.getMessage();
                    }



                }

                @Override
                public void onFailure(Call<PromotionAck> call, Throwable t) {
                    try {
                        promoCreateLoad.setVisibility(View.GONE);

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
     * Asks for confirmation before removal. Only Yes sends the deactivate request, and No just
     * cancels the dialog.
     */
    private void showRemovePromoDialogWarning() {

        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("Are you sure ?");
            builder.setMessage("You are trying to remove " + shopPromo.promoName + " Promotion.\nPlease confirm.");
            builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    try {
                        putPromoDeactivate();
                    }catch (Exception e ){
                        e.getMessage();
                        Toast toast5 = Toast.makeText(getActivity(), "Failed to remove Promo, please try again", Toast.LENGTH_SHORT);
                        toast5.setGravity(Gravity.CENTER, 0, 0);
                        toast5.show();
                    }
                }
            });

            builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });

            builder.show();
        } catch (Exception e) {
            e.getMessage();
        }

    }

    /**
     * Sends the stored shopPromo to the deactivate endpoint, keyed by its shop, org and promo ids.
     * The promo is sent as it now stands, including any edits an earlier submit wrote into it.
     * Success refreshes the promo list and pops back, like the other requests.
     */
    public void putPromoDeactivate() {

        try {
            promoCreateLoad.setVisibility(View.VISIBLE);

            KeyBoardUtils.hideKeyBoard(getActivity());

            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(ServerLinkConstants.BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(new BasicAuthClient().getClient(getActivity()))
                    .build();
            TretTaleAPI tretTaleAPI = retrofit.create(TretTaleAPI.class);

            // The body is the whole promo object, not just its id.
            Call<PromotionAck> call = tretTaleAPI.putPromoDeactivate(shopPromo.shopId, shopPromo.retOrgId, shopPromo.promoId, shopPromo);
            call.enqueue(new Callback<PromotionAck>() {
                @Override
                public void onResponse(Call<PromotionAck> call, Response<PromotionAck> response) {
                    try {
                        promoCreateLoad.setVisibility(View.GONE);
                        if (response.isSuccessful()) {

                            PromoFragment pr = (PromoFragment) getActivity()
                                    .getSupportFragmentManager()
                                    .findFragmentByTag("promo");


                            if (pr != null) {
                                pr.refreshPromoList();

                            } else {
                                Toast.makeText(getActivity(), "Unable to Remove Promo", Toast.LENGTH_SHORT).show();
                            }


                            Toast toast1 = Toast.makeText(getActivity(), response.body().msg + "", Toast.LENGTH_SHORT);
                            toast1.setGravity(Gravity.CENTER, 0, 0);
                            toast1.show();

                            getActivity().onBackPressed();

                        } else {

                            Log.i(TAG, response.code() + "");
                            Toast toast5 = Toast.makeText(getActivity(), "Promo Remove failed.", Toast.LENGTH_SHORT);
                            toast5.setGravity(Gravity.CENTER, 0, 0);
                            toast5.show();

                        }

                    } catch (Exception e) {
                        e.getMessage();
                    }
                }

                @Override
                public void onFailure(Call<PromotionAck> call, Throwable t) {

                    try {
                        promoCreateLoad.setVisibility(View.GONE);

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
}
