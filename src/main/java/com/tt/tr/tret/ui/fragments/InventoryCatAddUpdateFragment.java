/*
 * A fragment form for creating or editing one inventory category of a shop and sending it to the
 * server through Retrofit. The newInstance overloads pack the mode and its data into arguments,
 * onCreate unpacks them into the addCat/updateCat flags, and onViewCreated wires the form and
 * submit button for that mode. An optional picture goes from camera or gallery to UCrop and then
 * to uploadImage, whose success callback sets the image URL and only then calls addShopCat or
 * updateShopCat. Each successful request refreshes the fragment tagged "inventory" and pops this
 * screen. In edit mode the toolbar menu offers deletion after a confirmation dialog.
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
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.tt.tr.tret.R;
import com.tt.tr.tret.constants.ServerLinkConstants;
import com.tt.tr.tret.helper.BasicAuthClient;
import com.tt.tr.tret.helper.KeyBoardUtils;
import com.tt.tr.tret.helper.glide.GlideApp;
import com.tt.tr.tret.helper.preferenceManager.PreferManagerUser;
import com.tt.tr.tret.model.inventory.SKUAck;
import com.tt.tr.tret.model.inventory.ShopSKUCat;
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
 * Implements the EasyPermissions callbacks so that permission results forwarded from
 * onRequestPermissionsResult reach onPermissionsGranted and onPermissionsDenied.
 */
public class InventoryCatAddUpdateFragment extends Fragment implements EasyPermissions.PermissionCallbacks {
    public static final String TAG = "InventoryCatAddUpdateFragment";
    /**
     * CATEGORY_ADD and CATEGORY_UPDATE are also argument keys: onCreate picks the mode by which of
     * the two keys holds a non-null string.
     */
    public static final String CATEGORY_ADD = "addCategory";
    public static final String CATEGORY_UPDATE = "updateCategory";
    public static final String WHICH_TYPE = "whichType";
    public static final String USER_AUTHZ_SHOP = "userAuthZShop";
    public static final String CATEGORY_SHOPSKUCAT = "shopSKUCat";
    /**
     * Mode flags read from WHICH_TYPE. onCreate sets at most one of them, and when both stay false
     * onViewCreated attaches no submit listener, so the button does nothing.
     */
    public Boolean addCat = false, updateCat = false;

    /* UI Elements */
    EditText ctgSeqNo;
    EditText ctgCatTitle;
    EditText ctgCatTitleColor;
    EditText ctgCat;
    Spinner ctgBackgroundTypeSpinner;
    EditText ctgCatBackground;
    EditText ctgsubCat;
    Spinner ctgAvailabilitySpinner;
    RelativeLayout addButton;
    private AppCompatImageView inventoryCatImage;
    private FloatingActionButton inventoryCatImageFabSelect;
    TextView buttonText;
    private Toolbar toolbarCatAddUpdate;

    /* Local Params */
    private String addCategory = "", updateCategory = "";
    private String select = "Select";
    /**
     * Order matters here: the availability spinner maps position 0 ("True") to true and any other
     * position to false, and update mode selects 0 or 1 from the stored flag.
     */
    final String[] availability = {"True", "False"};
    /**
     * Validation in the add flow refers to entries by index, 1 for "image" and 2 for "color", so
     * reordering this array changes which background rules apply.
     */
    final String[] catBackTypeData = {"default", "image", "color"};
    /**
     * Set to true only after a crop finishes with RESULT_OK. While it is true the submit button
     * routes through uploadImage instead of calling the category API directly.
     */
    private Boolean isFileUpload = false;
    private Uri uploadUri;

    /* API PARAMS*/
    public UserAuthZShop userAuthZShop;
    /**
     * In update mode this is the category passed in and edited in place; in add mode a new
     * instance replaces it on each submit press.
     */
    public ShopSKUCat shopSKUCat;


    /**
     * Add-mode factory. whichType should be true, because onCreate copies it into addCat, and a
     * false value leaves the screen with no submit action.
     */
    public static InventoryCatAddUpdateFragment newInstance(String addCategory, Boolean whichType, UserAuthZShop userAuthZShop) {
        InventoryCatAddUpdateFragment fragment = new InventoryCatAddUpdateFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(CATEGORY_ADD, addCategory);
        bundle.putSerializable(WHICH_TYPE, whichType);
        bundle.putSerializable(USER_AUTHZ_SHOP, userAuthZShop);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Update-mode factory, chosen by overload resolution when the third argument is a ShopSKUCat.
     * The string is stored under CATEGORY_UPDATE so that onCreate takes the update branch.
     */
    public static InventoryCatAddUpdateFragment newInstance(String updateCategory, Boolean whichType, ShopSKUCat shopSKUCat) {
        InventoryCatAddUpdateFragment fragment = new InventoryCatAddUpdateFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(CATEGORY_UPDATE, updateCategory);
        bundle.putSerializable(WHICH_TYPE, whichType);
        bundle.putSerializable(CATEGORY_SHOPSKUCAT, shopSKUCat);
        fragment.setArguments(bundle);
        return fragment;
    }

    public InventoryCatAddUpdateFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            if (getArguments() != null) {
                // The add key is checked first, so arguments holding both keys are treated as add
                // mode.
                if (getArguments().getString(CATEGORY_ADD) != null) {
                    addCategory = getArguments().getString(CATEGORY_ADD);
                    // getBoolean reads back the Boolean that newInstance stored with
                    // putSerializable under the same key.
                    addCat = getArguments().getBoolean(WHICH_TYPE);
                    userAuthZShop = (UserAuthZShop) getArguments().getSerializable(USER_AUTHZ_SHOP);
                } else if (getArguments().getString(CATEGORY_UPDATE) != null) {
                    updateCategory = getArguments().getString(CATEGORY_UPDATE);
                    updateCat = getArguments().getBoolean(WHICH_TYPE);
                    shopSKUCat = (ShopSKUCat) getArguments().getSerializable(CATEGORY_SHOPSKUCAT);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_inventory_cat_add_update, container, false);

        try {
            /* Toolbar */
            toolbarCatAddUpdate = view.findViewById(R.id.toolbarCatAddUpdate);
            // Placeholder title; onViewCreated replaces it with a title for the chosen mode.
            toolbarCatAddUpdate.setTitle("Add Category");
            toolbarCatAddUpdate.setNavigationIcon(R.drawable.ic_arrow_back_white);
            toolbarCatAddUpdate.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The keyboard is hidden before the back press so it does not stay open over
                    // the previous screen.
                    KeyBoardUtils.hideKeyBoard(getActivity());
                    getActivity().onBackPressed();
                }
            });

            /* UI Bindings */
            buttonText = view.findViewById(R.id.category_review_text);
            ctgSeqNo = view.findViewById(R.id.inventoryCatAddUpdateSeqNoText);
            ctgCatTitle = view.findViewById(R.id.inventoryCatTitleAddUpdateNameCatText);
            ctgCatTitleColor = view.findViewById(R.id.inventoryCatColorAddUpdateNameCatText);
            ctgCat = view.findViewById(R.id.inventoryCatAddUpdateNameCatText);
            ctgBackgroundTypeSpinner = view.findViewById(R.id.inventoryCatAddUpdateBackTypeSpinner);
            ctgCatBackground = view.findViewById(R.id.inventoryCatAddUpdateCatbackResourceText);
            ctgsubCat = view.findViewById(R.id.inventoryCatAddUpdateNameSubCatText);
            ctgAvailabilitySpinner = view.findViewById(R.id.inventoryCatAddUpdateAvailabilitySpinner);
            addButton = view.findViewById(R.id.categoryAddUpdateButton);
            inventoryCatImage = view.findViewById(R.id.inventoryCatImage);
            inventoryCatImageFabSelect = view.findViewById(R.id.inventoryCatImageFabSelect);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            /* SPINNER AVAILABILITY */
            ArrayAdapter availabilityAdapter = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_item, availability);
            availabilityAdapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
            /* SPINNER BACKGROUND TYPE */
            ArrayAdapter backTypeAdapter = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_item, catBackTypeData);
            backTypeAdapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
            /* IMAGE listener*/
            View.OnClickListener clicker = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showImagePickerOptions();
                }
            };
            // The image picker works in both modes; its only lasting effect is to set isFileUpload
            // and uploadUri once a crop succeeds.
            inventoryCatImageFabSelect.setOnClickListener(clicker);


            if (addCat) {
                try {
                    // userAuthZShop comes from the add-mode arguments. If it is null this line
                    // throws, and the inner catch skips the rest of the title and spinner setup.
                    toolbarCatAddUpdate.setTitle("Adding Category for " + userAuthZShop.shopName);
                    buttonText.setText("Add Category");
                    ctgAvailabilitySpinner.setAdapter(availabilityAdapter);
                    ctgBackgroundTypeSpinner.setAdapter(backTypeAdapter);
                } catch (Exception e) {
                    e.getMessage();
                }


                addButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // A fresh object is created on each press, so a submit rejected by
                            // validation leaves no values behind from earlier attempts.
                            shopSKUCat = new ShopSKUCat();

                            // The sequence number is taken as typed, with no check, including when
                            // it is empty.
                            String seqNo = ctgSeqNo.getText().toString();

                            String catDispName = ctgCatTitle.getText().toString();
                            if (catDispName.isEmpty()) {
                                ctgCatTitle.setError("Category Name required.");
                                return;
                            }

                            // An empty colour becomes "default". Otherwise the text must start
                            // with '#': "#ff0000" passes, while "ff0000" shows an error and stops
                            // the submit. Only the prefix is checked.
                            String catColor = ctgCatTitleColor.getText().toString();
                            if (catColor.isEmpty()) {
                                catColor = "default";
                            } else if (!catColor.startsWith("#")) {
                                ctgCatTitleColor.setError("Must be a HEX code or empty!");
                                return;
                            }

                            String cat = ctgCat.getText().toString();

                            String backResource = ctgCatBackground.getText().toString();
                            String subCat = ctgsubCat.getText().toString();
                            // Position 0 of the availability spinner is "True", so selecting it
                            // yields true and selecting "False" yields false.
                            Boolean availability = ctgAvailabilitySpinner.getSelectedItemPosition() == 0;


                            // The background rules depend on the chosen type. "image" needs a
                            // non-empty resource that does not start with '#', and "color" needs
                            // one that starts with '#'. "default" accepts any resource text, even
                            // empty.
                            String backType = ctgBackgroundTypeSpinner.getSelectedItem().toString();
                            if (backType.equalsIgnoreCase(catBackTypeData[1])) {
                                if (backResource.isEmpty()) {
                                    ctgCatBackground.setError("Image name is required");
                                    return;
                                } else if (backResource.startsWith("#")) {
                                    ctgCatBackground.setError("Required image name, HEX code found.");
                                    return;
                                }
                            } else if (backType.equalsIgnoreCase(catBackTypeData[2])) {
                                if (backResource.isEmpty()) {
                                    ctgCatBackground.setError("Color hex code is required");
                                    return;
                                } else if (!backResource.startsWith("#")) {
                                    ctgCatBackground.setError("Not a valid Hex Code!");
                                    return;
                                }
                            }
                            // Fields are filled only after every check has passed. imageUrl starts
                            // empty and is overwritten inside uploadImage when a picture was
                            // cropped.
                            shopSKUCat.seqNo = seqNo;
                            shopSKUCat.shopId = userAuthZShop.shopId;
                            shopSKUCat.retOrgId = userAuthZShop.retOrgId;
                            shopSKUCat.cat = cat;
                            shopSKUCat.subCat = subCat;
                            shopSKUCat.availability = availability;
                            shopSKUCat.imageUrl = "";
                            shopSKUCat.isSubCatAvail = false;
                            shopSKUCat.ts = "";
                            shopSKUCat.catDispName = catDispName;
                            shopSKUCat.catColor = catColor;
                            shopSKUCat.backType = backType;
                            shopSKUCat.backResource = backResource;
                            // With a cropped picture the upload runs first, and its success
                            // callback calls addShopCat, so the category is saved with the
                            // returned URL. A failed upload saves nothing.
                            if (isFileUpload) {
                                uploadImage(shopSKUCat);
                            } else addShopCat(shopSKUCat);

                            // The keyboard is hidden as soon as the request is queued, not after
                            // the response arrives.
                            KeyBoardUtils.hideKeyBoard(getActivity());
                        } catch (Exception e) {
                            e.getMessage();
                        }
                    }
                });
            } else if (updateCat) {
                try {
                    toolbarCatAddUpdate.setTitle("Updating Category");
                    // shopSKUCat comes from the update-mode arguments. Its cat value names the
                    // category in the subtitle and is later passed to the update and delete calls.
                    toolbarCatAddUpdate.setSubtitle("Category : " + shopSKUCat.cat);
                    toolbarCatAddUpdate.inflateMenu(R.menu.cat_update_menu);
                    toolbarCatAddUpdate.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem menuItem) {
                            if (menuItem.getItemId() == R.id.action_remove_cat) {

                                showRemoveSKUDialogWarning(shopSKUCat);

                                return true;
                            }
                            return false;
                        }
                    });
                    buttonText.setText("Update Category");
                    // The stored image is shown only when its URL is non-empty and does not start
                    // with ServerLinkConstants.BUCKET_PREFIX; otherwise the view keeps its layout
                    // default.
                    if (!shopSKUCat.imageUrl.isEmpty() &&
                            !shopSKUCat.imageUrl.startsWith(ServerLinkConstants.BUCKET_PREFIX)) {
                        loadImage(shopSKUCat.imageUrl);
                    }
                    // Only the sequence number, display name and availability are loaded into the
                    // form in this mode. The update click reads only those three fields back.
                    ctgAvailabilitySpinner.setAdapter(availabilityAdapter);
                    ctgSeqNo.setText("" + shopSKUCat.seqNo);
                    ctgCatTitle.setText("" + shopSKUCat.catDispName);
                    // The selection mirrors the add-mode mapping: true selects position 0 ("True")
                    // and false selects 1.
                    if (shopSKUCat.availability) {
                        ctgAvailabilitySpinner.setSelection(0);
                    } else {
                        ctgAvailabilitySpinner.setSelection(1);
                    }
                } catch (Exception e) {
                    e.getMessage();
                }
                addButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            String seqNo = ctgSeqNo.getText().toString();
                            String catDispName = ctgCatTitle.getText().toString();
                            if (catDispName.isEmpty()) {
                                ctgCatTitle.setError("Category Name required.");
                                return;
                            }
                            Boolean availability = ctgAvailabilitySpinner.getSelectedItemPosition() == 0;

                            // The edited values are written into the same shopSKUCat object, so
                            // shopId, retOrgId, cat and the background settings are sent to the
                            // server as they were loaded.
                            shopSKUCat.seqNo = seqNo;
                            shopSKUCat.availability = availability;
                            shopSKUCat.catDispName = catDispName;
                            // As in add mode, a cropped picture is uploaded first, and uploadImage
                            // then calls updateShopCat once imageUrl holds the new URL.
                            if (isFileUpload) {
                                uploadImage(shopSKUCat);
                            } else updateShopCat(shopSKUCat);

                            KeyBoardUtils.hideKeyBoard(getActivity());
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
     * Builds a new Retrofit client on each call, using BASE_URL, a Gson converter and the OkHttp
     * client from BasicAuthClient, then enqueues the add request.
     */
    public void addShopCat(ShopSKUCat category) {
        try {
            /* Retrofit init */
            TretTaleAPI apiService = new Retrofit.Builder().baseUrl(ServerLinkConstants.BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create())

                    .client(new BasicAuthClient().getClient(getActivity())).build().create(TretTaleAPI.class);

            /* GSON BUILDER */
            Gson gson = new GsonBuilder().setPrettyPrinting().create();
            // The body is logged before sending, so the log shows what was sent even when the
            // request fails.
            Log.i(TAG, "Add CAT API" + gson.toJson(category));

            /* async request */
            Call<SKUAck> addCategoryAcknowledgementCall = apiService.postAddInventorySKUCat(
                    userAuthZShop.shopId,
                    userAuthZShop.retOrgId,
                    new PreferManagerUser(getActivity()).getKeyUserTretId(),
                    userAuthZShop.shopLevel,
                    category
            );
            // The add call carries the shop id, organisation id and shopLevel from userAuthZShop
            // plus the user id from PreferManagerUser. enqueue returns at once, and Retrofit later
            // runs onResponse or onFailure on the main thread, where Toast and getActivity can be
            // used.
            addCategoryAcknowledgementCall.enqueue(new Callback<SKUAck>() {
                @Override
                public void onResponse(Call<SKUAck> call, Response<SKUAck> response) {
                    try {
                        if (response.isSuccessful()) {
                            // The list screen is found by the fragment tag "inventory". If it is
                            // missing, the user only gets a toast and the list is not refreshed,
                            // but this screen still closes.
                            InventoryFragment inventoryFragment = (InventoryFragment) getActivity().getSupportFragmentManager().findFragmentByTag("inventory");
                            if (inventoryFragment != null) {
                                inventoryFragment.refreshInventory();
                            } else {
                                Toast.makeText(getActivity(), "Unable to Refresh", Toast.LENGTH_SHORT).show();
                            }
                            // The server message is shown as returned. The "" concatenation turns
                            // a null msg into the text "null" rather than throwing.
                            Toast.makeText(getActivity(), response.body().msg + "", Toast.LENGTH_SHORT).show();
                            getActivity().onBackPressed();
                        } else {
                            // A non-2xx response logs only the status code and keeps the form open
                            // so the user can submit again.
                            Log.i(TAG, response.code() + "");
                            Toast.makeText(getActivity(), "create new category failed", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.getMessage();
                    }
                }

                @Override
                public void onFailure(Call<SKUAck> call, Throwable t) {
                    try {
                        // Network and conversion errors arrive here; the form stays open.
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
     * Uses the same client setup as addShopCat, but the request is keyed by the category's own
     * shopId, retOrgId and cat, because userAuthZShop stays null in update mode.
     */
    public void updateShopCat(ShopSKUCat category) {
        try {
            /* Retrofit init */
            Retrofit retrofit = new Retrofit.Builder().baseUrl(ServerLinkConstants.BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(new BasicAuthClient().getClient(getActivity())).build();
            TretTaleAPI apiService = retrofit.create(TretTaleAPI.class);

            /* async request */

            Call<SKUAck> updateCategoryApiCall = apiService.putUpdateInventorySKUCat(
                    category.shopId,
                    category.retOrgId,
                    category.cat,
                    new PreferManagerUser(getActivity()).getKeyUserTretId(),
                    category
            );
            updateCategoryApiCall.enqueue(new Callback<SKUAck>() {
                @Override
                public void onResponse(Call<SKUAck> call, Response<SKUAck> response) {
                    try {
                        // Success is handled as in addShopCat: refresh the tagged inventory list,
                        // show the server message, then pop this screen.
                        if (response.isSuccessful()) {
                            InventoryFragment inventoryFragment = (InventoryFragment) getActivity().getSupportFragmentManager().findFragmentByTag("inventory");
                            if (inventoryFragment != null) {
                                inventoryFragment.refreshInventory();
                            } else {
                                Toast.makeText(getActivity(), "Unable to Refresh", Toast.LENGTH_SHORT).show();
                            }
                            Toast.makeText(getActivity(), response.body().msg + "", Toast.LENGTH_SHORT).show();
                            getActivity().onBackPressed();
                        } else {
                            Log.i(TAG, response.code() + "");
                            Toast.makeText(getActivity(), "create update failed", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.getMessage();
                    }
                }

                @Override
                public void onFailure(Call<SKUAck> call, Throwable t) {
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
     * Glide loads the remote URL or local file Uri into the image view asynchronously. The fully
     * transparent colour filter set right after leaves the picture untinted.
     */
    private void loadImage(String url) {
        try {
            GlideApp.with(this).load(url)
                    .into(inventoryCatImage);
            inventoryCatImage.setColorFilter(ContextCompat.getColor(getActivity(), android.R.color.transparent));
        } catch (Exception e) {
            e.getMessage();
        }
    }

    /**
     * ImagePickerDialog reports the user's choice through PickerOptionListener. Each choice passes
     * through its permission check before any intent is launched.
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

    /**
     * Check if the application has permission to use the camera.
     *
     * @return True if the application has permission, false otherwise.
     */
    private boolean hasCameraPermission() {
        return EasyPermissions.hasPermissions(getActivity(), Manifest.permission.CAMERA);
    }

    /**
     * Launch the camera, or ask the user for the camera permission first.
     */
    @AfterPermissionGranted(123)
    public void cameraTask() {
        // Request code 123 matches the @AfterPermissionGranted value, so once CAMERA is granted
        // EasyPermissions calls cameraTask again, and that call takes the launch branch.
        try {
            if (hasCameraPermission()) {
                launchCameraIntent();
            } else {
                EasyPermissions.requestPermissions(this, getString(R.string.rationale_camera),
                        123, Manifest.permission.CAMERA);
            }
        } catch (Exception e) {
            e.getMessage();
        }
    }

    /**
     * Check if the application has permission to write to external storage.
     *
     * @return True if the application has permission, false otherwise.
     */
    private boolean hasStoragePermission() {
        return EasyPermissions.hasPermissions(getActivity(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Open the gallery, or ask the user for the storage permission first.
     */
    @AfterPermissionGranted(124)
    public void storageTask() {
        // The same pattern with request code 124: the gallery opens only while
        // WRITE_EXTERNAL_STORAGE is held, and a grant re-enters storageTask through
        // @AfterPermissionGranted(124).
        try {
            if (hasStoragePermission()) {
                launchGalleryIntent();
            } else {
                EasyPermissions.requestPermissions(this, getString(R.string.rationale_storage),
                        124, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
        } catch (Exception e) {
            e.getMessage();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding with this fragment as the receiver is what triggers both the annotated
        // re-entry and the granted/denied callbacks below.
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
            // This only logs. The real follow-up to a grant is the @AfterPermissionGranted
            // re-entry into cameraTask or storageTask.
            Log.d(TAG, "onPermissionsGranted:" + requestCode + ":" + perms.size());
        } catch (Exception e) {
            e.getMessage();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        try {
            Log.d(TAG, "onPermissionsDenied:" + requestCode + ":" + perms.size());

            // If a permission was permanently denied, direct the user to the app settings.
            if (EasyPermissions.somePermissionPermanentlyDenied(getActivity(), perms)) {
                // The settings screen returns through onActivityResult with
                // AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE, where the current permission state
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

        try {
            // When UCrop reports RESULT_ERROR, the switch uses the result code instead of the
            // request code. A failed crop (request REQUEST_CROP, result RESULT_ERROR) therefore
            // reaches the RESULT_ERROR case and not the REQUEST_CROP branch. All other results are
            // dispatched by request code.
            switch (resultCode == UCrop.RESULT_ERROR ? resultCode : requestCode) {
                // returned from the app settings screen
                case AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE:
                    // The toast reports yes or no for both the camera and the storage permission
                    // as they stand after returning from settings.
                    String yes = getString(R.string.yes);
                    String no = getString(R.string.no);

                    Toast.makeText(
                            getActivity(),
                            getString(
                                    R.string.returned_from_app_settings_to_activity,
                                    hasCameraPermission() ? yes : no,
                                    hasStoragePermission() ? yes : no),
                            Toast.LENGTH_LONG)
                            .show();
                    break;

                // Photo taken with the camera
                case 502:
                    // 502 is the request code from launchCameraIntent. The camera wrote to the
                    // FileProvider Uri built there, so the same cameraFileName is used to rebuild
                    // that Uri instead of reading the result intent.
                    if (resultCode == Activity.RESULT_OK) {

                        /* Retrieve the image from Camera */
                        Uri imageUri = getPhotoFileUri(cameraFileName);

                        /* Null checking the image URI*/
                        if (imageUri == null)
                            return;

                        cropImage(imageUri);
                    } else {
                        Toast.makeText(getActivity(), "Unable to capture image from camera.", Toast.LENGTH_SHORT).show();
                    }
                    break;

                // Photo picked from the gallery
                case 501:
                    // 501 comes from launchGalleryIntent. The picked image's content Uri arrives
                    // in data.getData() and goes straight to cropping.
                    if (resultCode == Activity.RESULT_OK) {

                        /* Retrieve the image from gallery */
                        Uri imageUri = data.getData();

                        cropImage(imageUri);
                    } else {
                        Toast.makeText(getActivity(), "Unable to select image from gallery.", Toast.LENGTH_SHORT).show();
                    }
                    break;

                case UCrop.REQUEST_CROP:
                    // Only a successful crop arms the upload: the cropped file is previewed,
                    // stored in uploadUri and isFileUpload is set, so the next submit uploads it.
                    // A cancelled crop keeps any earlier cropped image.
                    if (resultCode == Activity.RESULT_OK) {
                        try {
                            final Uri resultUri = UCrop.getOutput(data);
                            loadImage(resultUri.toString());
                            uploadUri = resultUri;
                            isFileUpload = true;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        Toast.makeText(getActivity(), "Unable to crop the image.", Toast.LENGTH_SHORT).show();
                    }

                    break;
                case UCrop.RESULT_ERROR:
                    // UCrop.getError reads the Throwable that UCrop put into the result intent. It
                    // is logged, and the user sees the same message as for a cancelled crop.
                    final Throwable cropError = UCrop.getError(data);
                    Log.e(TAG, "Crop error: " + cropError);
                    Toast.makeText(getActivity(), "Unable to crop the image.", Toast.LENGTH_SHORT).show();
                    break;
            }
        } catch (Exception e) {
            e.getMessage();
        }
    }

    /*----------------------------------------------UCrop functions------------------------------------------------*/

    private String cameraFileName;

    private void launchCameraIntent() {
        try {
            // The file name, a millisecond timestamp plus ".jpg", is fixed before the intent
            // starts and kept in cameraFileName, because onActivityResult must rebuild the same
            // Uri.
            cameraFileName = System.currentTimeMillis() + ".jpg";
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            // Create a File reference to access to future access
            Uri photoUri = getPhotoFileUri(cameraFileName);

            // Without a FileProvider Uri the camera is not started, so no result with code 502 can
            // arrive.
            if (photoUri == null) return;

            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);

            startActivityForResult(intent, 502);
        } catch (Exception e) {
            e.getMessage();
        }
    }

    // Returns the content Uri for a photo stored on disk given the fileName
    public Uri getPhotoFileUri(String fileName) {
        try {
            // Photos go into a "camera" folder under the app-specific external Pictures directory.
            // A failed mkdirs is only logged, and the Uri is still built.
            File mediaStorageDir = new File(getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES), "camera");

            // Create the storage directory if it does not exist
            if (!mediaStorageDir.exists() && !mediaStorageDir.mkdirs()) {
                Log.d(TAG, "failed to create directory");
            }

            // Return the file target for the photo based on filename
            File file = new File(mediaStorageDir, fileName);

            // The authority comes from R.string.file_provider_key. FileProvider throws when the
            // authority matches no configured provider, and the catch then returns null, which
            // makes both callers stop.
            return FileProvider.getUriForFile(getActivity(), getResources().getString(R.string.file_provider_key), file);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /* Gallery Function */
    private void launchGalleryIntent() {
        try {
            // ACTION_PICK on the external images collection, wrapped in a chooser. If starting it
            // throws, the user sees "No Gallery Found".
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            startActivityForResult(Intent.createChooser(intent, "Select Picture"), 501);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), "No Gallery Found", Toast.LENGTH_SHORT).show();
        }
    }

    private void cropImage(Uri srcUri) {
        try {
            // queryName gives the display name, and File.getName keeps only its last segment, so
            // "dir/pic.jpg" becomes "pic.jpg". A null display name makes the File constructor
            // throw, which ends in the catch toast.
            String fileName = new File(queryName(getActivity().getContentResolver(), srcUri)).getName();
            File cacheDir = getActivity().getCacheDir();
            File cropped = new File(cacheDir, fileName);
            // The canonical parent check keeps the output inside the cache directory. A name such
            // as ".." survives getName but resolves to the cache's parent, so it is replaced by a
            // timestamp name.
            File croppedParent = cropped.getCanonicalFile().getParentFile();
            if (croppedParent == null || !croppedParent.equals(cacheDir.getCanonicalFile())) {
                cropped = new File(cacheDir, System.currentTimeMillis() + ".jpg");
            }
            Uri dstUri = Uri.fromFile(cropped);
            UCrop.Options options = new UCrop.Options();
            // 80 percent JPEG quality and a forced 1:1 aspect ratio, so every cropped category
            // image is square.
            options.setCompressionQuality(80);
            options.setToolbarColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));
            options.setStatusBarColor(ContextCompat.getColor(getActivity(), R.color.colorPrimaryDark));
            options.setActiveWidgetColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));
            options.withAspectRatio(1.00f, 1.00f);
            // Starting UCrop with this fragment makes the result return to this fragment's
            // onActivityResult under UCrop.REQUEST_CROP.
            UCrop.of(srcUri, dstUri).withOptions(options).start(getActivity(), this);
        } catch (Exception e) {
            e.getMessage();
            Toast.makeText(getActivity(), "Unable to crop the image.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reads DISPLAY_NAME from the first row the provider returns, and finally closes the cursor
     * whether or not reading succeeds. Precondition: the query returns a non-null cursor with at
     * least one row.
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

    /*---------------------------------------Upload the category image-----------------------------------------*/

    public void uploadImage(final ShopSKUCat category) {
        try {
            // The upload goes to IMAGE_BASE_URL through a plain OkHttpClient, separate from the
            // BasicAuthClient used by the category calls.
            OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(ServerLinkConstants.IMAGE_BASE_URL)
                    .client(httpClient.build())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
            TretTaleAPI apiService = retrofit.create(TretTaleAPI.class);

            // uploadUri comes from Uri.fromFile in cropImage, so getPath yields the cache file
            // path.
            File imageFile = new File(uploadUri.getPath());

            // ProgressRequestBody sends the file and reports start, percentage, error and finish
            // through these callbacks, each shown here as a toast.
            ProgressRequestBody requestFile = new ProgressRequestBody(imageFile, new ProgressRequestBody.UploadCallbacks() {
                @Override
                public void onProgressUpdate(int percentage) {
                    try {
                        Toast.makeText(getActivity(), "Progress : " + percentage + " Percent", Toast.LENGTH_SHORT).show();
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
                public void onFinish() {
                    try {
                        Toast.makeText(getActivity(), "Upload Finished", Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        e.getMessage();
                    }
                }

                @Override
                public void uploadStart() {
                    try {
                        Toast.makeText(getActivity(), "Upload started", Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        e.getMessage();
                    }
                }
            });
            // The multipart part is named "file" and carries the cropped file's own name together
            // with its bytes.
            MultipartBody.Part imageUpload = MultipartBody.Part.createFormData("file", imageFile.getName(), requestFile);

            String uploadPath = ServerLinkConstants.IMAGE_STORAGE_PREFIX;

            // The upload folder is IMAGE_STORAGE_PREFIX + retOrgId + "/" + shopId + "/Category";
            // with retOrgId "R1" and shopId "S9" the suffix is "R1/S9/Category". Add mode reads
            // the ids from userAuthZShop, update mode from the category itself.
            if (addCat)
                uploadPath = uploadPath + userAuthZShop.retOrgId + "/" + userAuthZShop.shopId + "/Category";
            else if (updateCat)
                uploadPath = uploadPath + category.retOrgId + "/" + category.shopId + "/Category";

            /* CREATE RB FOR UPLOAD PATH*/
            RequestBody pathBody = RequestBody.create(MediaType.parse("text/plain"), uploadPath);

            /* API FOR UPLOADING THE IMAGE */
            Call<ImageUploadBody> fileUpload = apiService.postUploadImageOnEngine(imageUpload, pathBody);
            // The category is saved only inside this callback, which keeps the order of upload
            // first, then add or update, even though both calls are asynchronous.
            fileUpload.enqueue(new Callback<ImageUploadBody>() {
                @Override
                public void onResponse(Call<ImageUploadBody> call, Response<ImageUploadBody> response) {
                    try {
                        if (response.isSuccessful()) {
                            Gson gson = new GsonBuilder().create();
                            Log.e(TAG, gson.toJson(response.body()) + " ");
                            Toast toast = Toast.makeText(getActivity(), response.body().msg + " ", Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            // Success needs both an HTTP 2xx and a body code equal to "200",
                            // compared as text. Only then is the returned url copied into imageUrl
                            // and the save for the current mode called. isFileUpload stays true,
                            // so a later submit uploads again.
                            if (response.body().code.equalsIgnoreCase("200")) {
                                category.imageUrl = response.body().url;
                                if (addCat)
                                    addShopCat(category);
                                else if (updateCat)
                                    updateShopCat(category);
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
                        // A transport failure shows a centred toast, and no category request is
                        // made.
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
     * The dialog names the category. Only "Yes" calls deleteShopCat; "No" just cancels the dialog.
     */
    private void showRemoveSKUDialogWarning(final ShopSKUCat shopSKUCat) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("Are you sure ?");
            builder.setMessage("You are trying to remove '" + shopSKUCat.cat + "' Category.\nPlease confirm.");
            builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        deleteShopCat(shopSKUCat);
                    } catch (Exception e) {
                        e.getMessage();
                        Toast toast = Toast.makeText(getActivity(), "Failed to remove SKU, please try again", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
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
     * Sends postDeleteInventorySKUCat with the category's shopId, retOrgId and cat, the user id
     * and the whole object as the body, using the same authenticated client setup as updates.
     */
    private void deleteShopCat(ShopSKUCat shopSKUCat) {
        try {
            /* Retrofit init */
            Retrofit retrofit = new Retrofit.Builder().baseUrl(ServerLinkConstants.BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(new BasicAuthClient().getClient(getActivity())).build();
            TretTaleAPI apiService = retrofit.create(TretTaleAPI.class);

            /* async request */

            Call<SKUAck> deleteCategory = apiService.postDeleteInventorySKUCat(
                    shopSKUCat.shopId,
                    shopSKUCat.retOrgId,
                    shopSKUCat.cat,
                    new PreferManagerUser(getActivity()).getKeyUserTretId(),
                    shopSKUCat
            );
            deleteCategory.enqueue(new Callback<SKUAck>() {
                @Override
                public void onResponse(Call<SKUAck> call, Response<SKUAck> response) {
                    try {
                        // On success the list is refreshed and this screen is popped, as after an
                        // add or an update.
                        if (response.isSuccessful()) {
                            InventoryFragment inventoryFragment = (InventoryFragment) getActivity().getSupportFragmentManager().findFragmentByTag("inventory");
                            if (inventoryFragment != null) {
                                inventoryFragment.refreshInventory();
                            } else {
                                Toast.makeText(getActivity(), "Unable to Refresh", Toast.LENGTH_SHORT).show();
                            }
                            Toast.makeText(getActivity(), response.body().msg + "", Toast.LENGTH_SHORT).show();
                            getActivity().onBackPressed();
                        } else {
                            Log.i(TAG, response.code() + "");
                            Toast.makeText(getActivity(), "Delete Category failed.", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.getMessage();
                    }
                }

                @Override
                public void onFailure(Call<SKUAck> call, Throwable t) {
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
}
