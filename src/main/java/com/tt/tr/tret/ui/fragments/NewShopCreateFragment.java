/*
 * Collects a shop's details in a form and sends them to the shop API, either creating a new shop
 * or updating an existing one. Which of the two it does is fixed by the newInstance factory that
 * filled the arguments. onCreate reads the arguments, onCreateView binds the views, and
 * onViewCreated installs listeners plus a mode-specific submit handler that validates the form and
 * builds the Shop. A picture travels camera or gallery, then UCrop, then onActivityResult, which
 * sets uploadUri and isFileUpload; submit then runs uploadImage first, and its success chains into
 * postCreateShop or putUpdateShop. A PlacePicker result fills trillLocation, and a created shop is
 * stored in preferences and passed to the host through OnNewShopCreateListener.
 */
package com.tt.tr.tret.ui.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlacePicker;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.tt.tr.tret.R;
import com.tt.tr.tret.constants.DataConstants;
import com.tt.tr.tret.constants.ServerLinkConstants;
import com.tt.tr.tret.helper.BasicAuthClient;
import com.tt.tr.tret.helper.KeyBoardUtils;
import com.tt.tr.tret.helper.glide.GlideApp;
import com.tt.tr.tret.helper.preferenceManager.PreferManagerOTP;
import com.tt.tr.tret.helper.preferenceManager.PreferManagerUser;
import com.tt.tr.tret.helper.preferenceManager.UniversalPreferManager;
import com.tt.tr.tret.model.common.TrillLocation;
import com.tt.tr.tret.model.request.ImageUploadBody;
import com.tt.tr.tret.model.request.ProgressRequestBody;
import com.tt.tr.tret.model.shop.Shop;
import com.tt.tr.tret.model.shop.ShopAck;
import com.tt.tr.tret.model.shop.UserAuthZShop;
import com.tt.tr.tret.model.shop.UserAuthZShopList;
import com.tt.tr.tret.service.TretTaleAPI;
import com.tt.tr.tret.ui.ImagePickerDialog;
import com.tt.tr.tret.ui.PickerOptionListener;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.util.ArrayList;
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

public class NewShopCreateFragment extends Fragment implements EasyPermissions.PermissionCallbacks{

    /**
     * Log tag used by every Log call in this class.
     */
    public static final String TAG = "NewShopCreateFragment";

    /**
     * Argument keys. onCreate checks SHOP_CREATE first and SHOP_UPDATE second, so the key that is
     * present picks the mode; if both were set, create would win.
     */
    private static final String SHOP_CREATE = "shopCreate";
    private static final String SHOP_UPDATE = "shopUpdate";
    /**
     * Holds the boolean that onCreate copies into boolCreateShop or boolUpdateShop; passing false
     * leaves both flags false, and onViewCreated then installs no submit handler at all.
     */
    public static final String WHICH_TYPE = "whichType";
    public static final String USER_AUTHZ_SHOP = "userAuthZShop";
    public static final String SHOP_MODEL = "shopModel";
    public static final String SHOP_TENANT_ID = "tenantId";
    /**
     * Saved-state key for cameraFileName, written in onSaveInstanceState and read back at the very
     * top of onCreate.
     */
    private static final String CAMERA_FILE_NAME = "cameraFileName";

    /**
     * Label inside submitButton; onViewCreated rewrites it to "Create Shop" or "Update Shop" to
     * match the mode.
     */
    AppCompatTextView buttonText;
    /**
     * Clickable area whose listener is set only in the create or update branch of onViewCreated.
     */
    RelativeLayout submitButton;
    /**
     * File URI of the cropped image inside the cache directory; set only by a successful crop
     * result and turned into a File path by uploadImage.
     */
    private Uri uploadUri;
    /**
     * Becomes true after a successful crop and is never reset here, so every later submit goes
     * through uploadImage before the create or update call.
     */
    private Boolean isFileUpload = false;

    private FloatingActionButton newShopCreateImageFabSelect;
    private AppCompatImageView newShopCreateImage;
    /**
     * Form fields whose text is validated and copied into the Shop on submit; shopMsg and
     * shopOffer are optional and are never checked.
     */
    private TextInputLayout shopName, shopAddress, shopPincode, shopTagLine, shopMsg,shopOffer;
    /**
     * On maps to status "OPEN" and off to "CLOSED" in the submitted Shop.
     */
    private SwitchCompat shopStatus;
    /**
     * Marker and tenant choices, read only in create mode; update mode hides both.
     */
    private Spinner shopMarkerSpinner, shopTenantSpinner;
    private RelativeLayout locationPickerRelativeLayout;
    private AppCompatTextView pickedLocationField, selectShopLocation, deliveryModeText,shopTenantText,selectShopMarker;
    private AppCompatImageView locationPickImage;
    private AppCompatButton locationPickText;
    private LinearLayout deliveryModesLayout;
    /**
     * Each checked box contributes its own label text to deliveryMode, so these labels are the
     * values sent to the server.
     */
    private CheckBox homeDeliveryCheck, pickupCheck;

    /**
     * Name of the pending camera file, shared between launching the camera and handling its
     * result. It is kept in the saved state, as the fragment may be recreated while the camera is open.
     */
    private String cameraFileName;

    private Toolbar toolbar;
    /**
     * Mode labels copied from whichever mode key was present in the arguments.
     */
    private String shopCreate = "";
    private String shopUpdate = "";
    /**
     * Create mode only: the shop entry from the arguments whose retOrgId and shopId form the image
     * upload folder in uploadImage.
     */
    private UserAuthZShop userAuthZShop = null;
    /**
     * At most one of these is true, because onCreate fills them in exclusive branches; they select
     * the submit handler in onViewCreated and the upload folder and follow-up call in uploadImage.
     */
    private Boolean boolCreateShop = false;
    private Boolean boolUpdateShop = false;
    /**
     * Update mode only: the existing shop, prefilled into the form, then edited in place and sent
     * by putUpdateShop.
     */
    private Shop shop = null;
    /**
     * Chosen coordinates; the submit handlers treat lat and lon both equal to 0.0 as no location
     * picked. In update mode this is replaced by the shop's own location object, so a new pick
     * writes straight into shop.shopLocation.
     */
    private TrillLocation trillLocation = new TrillLocation();
    /**
     * Built in onCreate unless it returns early (arguments present but neither mode key). Then
     * they stay null, the tenant spinner setup in onViewCreated throws into its outer catch, and
     * all later wiring there is skipped.
     */
    private PreferManagerUser preferManagerUser;
    private PreferManagerOTP preferManagerOTP;
    private UniversalPreferManager universalPreferManager;
    /**
     * Reads and rewrites the stored UserAuthZShop list JSON after a shop is created.
     */
    private Gson gson;
    /**
     * Update-mode tenant from the arguments; create mode leaves it empty and sends the tenant
     * chosen in shopTenantSpinner instead.
     */
    private String tenantId="";

    /**
     * Host callback, set in onAttach and cleared in onDetach; notifyMainUI checks it for null so a
     * reply arriving after detach is dropped.
     */
    private OnNewShopCreateListener mListener;



    /**
     * Empty public constructor that the framework uses to recreate the fragment; state arrives
     * only through the arguments set by newInstance.
     */
    public NewShopCreateFragment() {
    }


    /**
     * Create-mode factory: the label goes under SHOP_CREATE, which makes onCreate take the create
     * branch, and userAuthZShop later supplies the ids for the image upload folder.
     */
    public static NewShopCreateFragment newInstance(String shopCreateParam, Boolean whichType, UserAuthZShop userAuthZShop){
        NewShopCreateFragment fragment = new NewShopCreateFragment();
        Bundle args = new Bundle();
        args.putString(SHOP_CREATE, shopCreateParam);
        args.putBoolean(WHICH_TYPE,whichType);
        args.putSerializable(USER_AUTHZ_SHOP, userAuthZShop);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Update-mode factory: the label under SHOP_UPDATE selects the update branch, shopModel is the
     * shop to edit, and tenantId is sent with the update request.
     */
    public static NewShopCreateFragment newInstance(String  shopUpdateParam, Boolean whichType, Shop shopModel, String tenantId) {
        NewShopCreateFragment fragment = new NewShopCreateFragment();
        Bundle args = new Bundle();
        args.putString(SHOP_UPDATE, shopUpdateParam);
        args.putBoolean(WHICH_TYPE, whichType);
        args.putSerializable(SHOP_MODEL, shopModel);
        args.putString(SHOP_TENANT_ID,tenantId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Restores the pending camera file name first, so a camera result delivered after recreation
     * can still find its file, then reads the mode arguments. Arguments without either mode key
     * return before the preference helpers and Gson are built; any exception is printed and the
     * fragment carries on with defaults.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            cameraFileName = savedInstanceState.getString(CAMERA_FILE_NAME);
        }

        try {
            if (getArguments() != null) {
                if(getArguments().getString(SHOP_CREATE)!=null){
                    shopCreate = getArguments().getString(SHOP_CREATE);
                    boolCreateShop = getArguments().getBoolean(WHICH_TYPE);
                    userAuthZShop = (UserAuthZShop) getArguments().getSerializable(USER_AUTHZ_SHOP);
                }else if(getArguments().getString(SHOP_UPDATE)!=null) {
                    shopUpdate = getArguments().getString(SHOP_UPDATE);
                    boolUpdateShop = getArguments().getBoolean(WHICH_TYPE);
                    shop = (Shop) getArguments().getSerializable(SHOP_MODEL);
                    tenantId = getArguments().getString(SHOP_TENANT_ID);
                }else{
                    return;
                }
            }

            preferManagerUser = new PreferManagerUser(getActivity());
            preferManagerOTP = new PreferManagerOTP(getActivity());
            universalPreferManager = new UniversalPreferManager(getActivity());
            gson = new Gson();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Persists the camera file name; without it a camera result after recreation would pass null
     * to getPhotoFileUri, get a null URI back and drop the photo.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(CAMERA_FILE_NAME, cameraFileName);
    }


    /**
     * Inflates the form and binds every view reference. Listeners and mode-specific text are set
     * later in onViewCreated, which relies on these fields being bound.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_new_shop_create, container, false);

        try {

            toolbar = view.findViewById(R.id.toolbar);
            // Initial title only; onViewCreated replaces it to match the mode.
            toolbar.setTitle(new StringBuilder().append("Create New Shop"));
            toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Hides the keyboard before handing off to the activity's back handling, so it
                    // does not stay open over the previous screen.
                    KeyBoardUtils.hideKeyBoard(getActivity());
                    getActivity().onBackPressed();
                }
            });

            shopName = view.findViewById(R.id.shop_profile_shopName);
            shopAddress = view.findViewById(R.id.shop_profile_shopAddress);
            shopPincode = view.findViewById(R.id.shop_profile_shopPincode);
            shopTagLine = view.findViewById(R.id.shop_profile_tagLine);
            shopMsg = view.findViewById(R.id.shop_profile_shopMsg);
            shopOffer = view.findViewById(R.id.shop_profile_shopOffer);
            shopStatus = view.findViewById(R.id.shop_profile_shopStatus);
            shopTenantText  = view.findViewById(R.id.shop_create_tenantId_text);
            selectShopMarker  = view.findViewById(R.id.selectShopMarker);
            shopMarkerSpinner = view.findViewById(R.id.shop_marker_spinner);
            shopTenantSpinner = view.findViewById(R.id.shop_create_tenantId);

            locationPickerRelativeLayout = view.findViewById(R.id.locationPickerRelativeLayout);
            pickedLocationField =  view.findViewById(R.id.picked_location_field);
            selectShopLocation = view.findViewById(R.id.selectShopLocation);
            locationPickImage = view.findViewById(R.id.location_pick_image);
            locationPickText = view.findViewById(R.id.location_pick_text);

            deliveryModesLayout = view.findViewById(R.id.deliveryModesLayout);
            deliveryModeText =  view.findViewById(R.id.selectShopDelivery);
            homeDeliveryCheck = view.findViewById(R.id.homeDeliveryCheck);
            pickupCheck = view.findViewById(R.id.pickUpCheck);

            newShopCreateImage =  view.findViewById(R.id.newShopCreateImage);
            newShopCreateImageFabSelect = view.findViewById(R.id.newShopCreateImageFabSelect);

            buttonText = view.findViewById(R.id.shop_review_text);
            submitButton = view.findViewById(R.id.shopSubmitButton);



        }catch (Exception e){
            e.printStackTrace();
        }

        return view;

    }

    /**
     * Wires shared listeners, fills both spinners, then installs the submit handler for the
     * current mode and, in update mode, prefills the form from shop. One outer catch covers
     * everything, so an exception in an early step skips all later wiring.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
       try{

           View.OnClickListener img_upload_listener = new View.OnClickListener() {
               @Override
               public void onClick(View view) {
                  showImagePickerOptions();
               }
           };
           newShopCreateImageFabSelect.setOnClickListener(img_upload_listener);

           // One watcher shared by four fields: any keystroke re-checks all of them and only
           // clears errors that now pass. It never sets an error; the pincode clears only at
           // exactly 6 characters, so the fifth character keeps the error and the sixth removes
           // it.
           TextWatcher textWatcherListener = new TextWatcher() {
               @Override
               public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

               }

               @Override
               public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                   if (shopName.getEditText().getText().length() > 0) {
                       shopName.setError(null);
                   }
                   if (shopAddress.getEditText().getText().length() > 0) {
                       shopAddress.setError(null);
                   }
                   if (shopPincode.getEditText().getText().length() == 6) {
                       shopPincode.setError(null);
                   }
                   if (shopTagLine.getEditText().getText().length() > 0) {
                       shopTagLine.setError(null);
                   }


               }

               @Override
               public void afterTextChanged(Editable editable) {

               }
           };

           shopName.getEditText().addTextChangedListener(textWatcherListener);
           shopAddress.getEditText().addTextChangedListener(textWatcherListener);
           shopPincode.getEditText().addTextChangedListener(textWatcherListener);
           shopTagLine.getEditText().addTextChangedListener(textWatcherListener);

           // Position 0 of markerNames is the placeholder the submit handler rejects; real markers
           // start at position 1 and map to markerValues one index lower.
           ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, DataConstants.markerNames);
           adapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
           shopMarkerSpinner.setAdapter(adapter);

           // Tenant choices come from the stored user tenant list; in create mode the selected
           // entry is sent as the tenant id.
           ArrayAdapter<String> tenantAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, preferManagerUser.getKeyUserTenantList());
           tenantAdapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
           shopTenantSpinner.setAdapter(tenantAdapter);

           // Opens the Place Picker with request code 1020, handled in onActivityResult. Missing
           // or broken Play services, or any other failure, end in the same toast and nothing is
           // launched.
           View.OnClickListener location_pick_listener = new View.OnClickListener() {
               @Override
               public void onClick(View view) {
                   try {
                       PlacePicker.IntentBuilder builder = new PlacePicker.IntentBuilder();

                       try {
                           startActivityForResult(builder.build(getActivity()), 1020);
                       } catch (GooglePlayServicesRepairableException e) {
                           e.printStackTrace();
                           Toast toast = Toast.makeText(getActivity(), "Place Picker not available, please try again", Toast.LENGTH_SHORT);
                           toast.setGravity(Gravity.CENTER, 0, 0);
                           toast.show();
                       } catch (GooglePlayServicesNotAvailableException e) {
                           e.printStackTrace();
                           Toast toast = Toast.makeText(getActivity(), "Place Picker not available, please try again", Toast.LENGTH_SHORT);
                           toast.setGravity(Gravity.CENTER, 0, 0);
                           toast.show();
                       }
                   }catch (Exception e){
                       e.getMessage();
                       Toast toast = Toast.makeText(getActivity(), "Place Picker not available, please try again", Toast.LENGTH_SHORT);
                       toast.setGravity(Gravity.CENTER, 0, 0);
                       toast.show();
                   }
               }
           };

           locationPickImage.setOnClickListener(location_pick_listener);
           locationPickText.setOnClickListener(location_pick_listener);

           // Keeps the switch color and caption in step with its state: green with the enabled
           // text when on, red with the closed text when off.
           shopStatus.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
               @Override
               public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                   shopStatus.setTextColor(getResources().getColor(b ? R.color.greenColor : R.color.colorRed));
                   shopStatus.setText(new StringBuilder().append(getResources().getString(b ? R.string.shop_ordering_enabled : R.string.shop_ordering_closed)));
               }
           });


           // Create mode: the handler below builds a fresh Shop from the form.
           if (boolCreateShop) {
              try {
                  toolbar.setTitle(new StringBuilder().append("Create new Shop"));
                  buttonText.setText(new StringBuilder().append("Create Shop"));
                  // Checks run in a fixed order, and the first failure returns, so only one
                  // problem is reported per tap: name, address, pincode, tag line, marker,
                  // location, then delivery mode.
                  submitButton.setOnClickListener(new View.OnClickListener() {
                      @Override
                      public void onClick(View view) {
                          if (shopName.getEditText().getText().toString().isEmpty()) {
                              shopName.setError("Please Enter Shop name.");
                              return;
                          } else {
                              shopName.getEditText().setError(null);
                          }

                          if (shopAddress.getEditText().getText().toString().isEmpty()) {
                              shopAddress.setError("Please Enter Shop address.");
                              return;
                          } else {
                              shopAddress.getEditText().setError(null);
                          }

                          // Only the length is checked, so any 6 characters pass.
                          if (shopPincode.getEditText().getText().toString().length() != 6) {
                              shopPincode.setError("Pincode Invalid, Enter 6 digit Pincode.");
                              return;
                          } else {
                              shopPincode.getEditText().setError(null);
                          }

                          if (shopTagLine.getEditText().getText().toString().isEmpty()) {
                              shopTagLine.setError("Please Shop Tag Line.");
                              return;
                          } else {
                              shopTagLine.getEditText().setError(null);
                          }

                          int shopMarkerSelected = shopMarkerSpinner.getSelectedItemPosition();

                          // Position 0 is the placeholder entry, so nothing is chosen yet and
                          // submission stops with a toast.
                          if (shopMarkerSelected == 0) {
                              Toast toast = Toast.makeText(getActivity(), "Please select Shop Marker", Toast.LENGTH_LONG);
                              toast.setGravity(Gravity.CENTER, 0, 0);
                              toast.show();
                              return;
                          }
                          // Worked example: selecting position 2 sends markerValues[1] as
                          // markerName and markerNames[2] as shopType.
                          String ShopMarkerCode = DataConstants.markerValues[shopMarkerSelected - 1];
                          String SelectedValue = DataConstants.markerNames[shopMarkerSelected];

                          // Both coordinates exactly 0.0 means no place was picked; a real place
                          // at 0,0 is rejected the same way.
                          if (trillLocation.lat.doubleValue() == 0.0 && trillLocation.lon.doubleValue() == 0.0) {
                              Toast toast = Toast.makeText(getActivity(), "Please select Shop Location", Toast.LENGTH_LONG);
                              toast.setGravity(Gravity.CENTER, 0, 0);
                              toast.show();
                              return;
                          }

                          // Collects the labels of the checked boxes, home delivery first; at
                          // least one box must be checked.
                          ArrayList<String> deliveryModeArray = new ArrayList<String>();

                          if (homeDeliveryCheck.isChecked() || pickupCheck.isChecked()) {
                              if (homeDeliveryCheck.isChecked()) {
                                  deliveryModeArray.add(homeDeliveryCheck.getText().toString());
                              }
                              if (pickupCheck.isChecked()) {
                                  deliveryModeArray.add(pickupCheck.getText().toString());
                              }
                          } else {
                              Toast toast = Toast.makeText(getActivity(), "Please select the delivery type.", Toast.LENGTH_SHORT);
                              toast.setGravity(Gravity.CENTER, 0, 0);
                              toast.show();
                              return;
                          }

                          // Fields not on the form get fixed defaults: empty ids and URLs,
                          // trillOffer "NA", supplierType "Retailer", unverified, invisible and
                          // visiDist 0.0. The mobile number comes from the OTP preferences and the
                          // user id from the user preferences.
                          Shop tempShop = new Shop();
                          tempShop.shopId = "";
                          tempShop.shopName = shopName.getEditText().getText().toString();
                          tempShop.shopType = SelectedValue;
                          tempShop.pdUrl = "";
                          tempShop.colorCode = "";
                          tempShop.tretUserId = new PreferManagerUser(getActivity()).getKeyUserTretId();
                          tempShop.shopLocation = trillLocation;
                          tempShop.trillOffer = "NA";
                          tempShop.shopOffer = shopOffer.getEditText().getText().toString();
                          tempShop.shopAddress.address = shopAddress.getEditText().getText().toString();
                          tempShop.shopAddress.city = "";
                          tempShop.shopAddress.district = "";
                          tempShop.shopAddress.landmark = "";
                          tempShop.shopAddress.pincode = shopPincode.getEditText().getText().toString();
                          tempShop.shopAddress.state = "";
                          tempShop.tagLine = shopTagLine.getEditText().getText().toString();
                          tempShop.markerName = ShopMarkerCode;
                          tempShop.retOrgId = "";
                          tempShop.deliveryMode = deliveryModeArray;
                          tempShop.supplierType = "Retailer";
                          tempShop.status = shopStatus.isChecked() ? "OPEN" : "CLOSED";
                          tempShop.verified = false;
                          tempShop.visiDist = 0.0;
                          tempShop.visibility = false;
                          tempShop.mobileNo = preferManagerOTP.getMobileNumber();
                          tempShop.shopMsg = shopMsg.getEditText().getText().toString();


                          // The tenant is the spinner's current entry rather than the tenantId
                          // field, which stays empty in create mode.
                          String selectedTenantId = shopTenantSpinner.getSelectedItem().toString();

                          // With a cropped image the upload runs first, and its success callback
                          // performs the create; otherwise the create is sent at once with pdUrl
                          // left empty.
                          if (isFileUpload) {
                              uploadImage(tempShop, selectedTenantId);
                          } else {
                              postCreateShop(tempShop, selectedTenantId);
                          }

                      }
                  });
              }catch (Exception e){
                  e.getMessage();
              }
            } else if (boolUpdateShop) {
              try {
                  toolbar.setTitle(new StringBuilder().append("Update Shop"));
                  buttonText.setText(new StringBuilder().append("Update Shop"));

                  // Shows the current picture only when pdUrl is non-empty and does not start with
                  // BUCKET_PREFIX; any other value leaves the image view as inflated.
                  if (!shop.pdUrl.isEmpty() && !shop.pdUrl.startsWith(ServerLinkConstants.BUCKET_PREFIX)) {
                      loadImage(shop.pdUrl);
                  }

                  // Looks for tenantId in the user's tenant list, ignoring case, and stops at the
                  // first match.
                  boolean isValidTenantId = false;
                  for(String temp : preferManagerUser.getKeyUserTenantList()){
                      if(temp.equalsIgnoreCase(tenantId)){
                          isValidTenantId = true;
                          break;
                      }
                  }

                  // Counts how many marker values come before the one equal to shop.markerName,
                  // ignoring case; with no match the count ends at markerValues.length.
                  int select_loc_val = 0;
                  for(String temp  : DataConstants.markerValues){
                      if(temp.equalsIgnoreCase(shop.markerName)){
                          break;
                      }
                      select_loc_val++;
                  }

                  // Tenant and marker cannot be changed in update mode, so their labels and
                  // spinners are hidden; the update handler never reads them.
                  shopTenantText.setVisibility(View.GONE);
                  shopTenantSpinner.setVisibility(View.GONE);
                  selectShopMarker.setVisibility(View.GONE);
                  shopMarkerSpinner.setVisibility(View.GONE);
                  // StringBuilder.append turns a null field into the text "null", which is then
                  // submitted unless the user edits it.
                  shopName.getEditText().setText(new StringBuilder().append(shop.shopName));
                  shopAddress.getEditText().setText(new StringBuilder().append(shop.shopAddress.address));
                  shopPincode.getEditText().setText(new StringBuilder().append(shop.shopAddress.pincode));
                  shopTagLine.getEditText().setText(new StringBuilder().append(shop.tagLine));
                  shopMsg.getEditText().setText(new StringBuilder().append(shop.shopMsg));
                  shopOffer.getEditText().setText(new StringBuilder().append(shop.shopOffer));

                  // Matching ignores case; any status other than OPEN or CLOSED leaves the switch
                  // as it is.
                  if(shop.status.equalsIgnoreCase("OPEN")){
                      shopStatus.setChecked(true);
                      shopStatus.setTextColor(getResources().getColor(R.color.greenColor));
                  } else if(shop.status.equalsIgnoreCase("CLOSED")){
                      shopStatus.setChecked(false);
                      shopStatus.setTextColor(getResources().getColor(R.color.colorRed));
                  }

                  // Shows the stored coordinates as "lat,lon", the same format onActivityResult
                  // writes after a new pick.
                  pickedLocationField.setText(new StringBuilder().append(shop.shopLocation.lat).append(",").append(shop.shopLocation.lon));

                  // Ticks boxes by matching stored modes, ignoring case, against "Home Delivery"
                  // and "PickUp"; these must equal the checkbox labels for a reload to restore
                  // what was sent. Unknown modes are skipped.
                  for(String temp : shop.deliveryMode){
                      if(temp.equalsIgnoreCase("Home Delivery")){
                          homeDeliveryCheck.setChecked(true);
                      }else if(temp.equalsIgnoreCase("PickUp")){
                          pickupCheck.setChecked(true);
                      }
                  }

                  // Shares the shop's location object, so a later pick updates shop.shopLocation
                  // directly, and the 0.0 check below sees the stored values until then.
                  trillLocation = shop.shopLocation;

                  // Same checks in the same order as create mode, minus the marker. Edits the
                  // existing shop in place, so its ids, tenant, marker and other server fields go
                  // back unchanged.
                  submitButton.setOnClickListener(new View.OnClickListener() {
                      @Override
                      public void onClick(View view) {
                          if(shopName.getEditText().getText().toString().isEmpty()){
                              shopName.setError("Please Enter Shop name.");
                              return;
                          }else{
                              shopName.getEditText().setError(null);
                          }

                          if(shopAddress.getEditText().getText().toString().isEmpty()){
                              shopAddress.setError("Please Enter Shop address.");
                              return;
                          }else{
                              shopAddress.getEditText().setError(null);
                          }

                          if(shopPincode.getEditText().getText().toString().length()!=6) {
                              shopPincode.setError("Pincode Invalid, Enter 6 digit Pincode.");
                              return;
                          }else{
                              shopPincode.getEditText().setError(null);
                          }

                          if(shopTagLine.getEditText().getText().toString().isEmpty()){
                              shopTagLine.setError("Please Shop Tag Line.");
                              return;
                          }else{
                              shopTagLine.getEditText().setError(null);
                          }


                          if (trillLocation.lat.doubleValue() == 0.0 && trillLocation.lon.doubleValue() == 0.0) {
                              Toast toast = Toast.makeText(getActivity(), "Please select Shop Location", Toast.LENGTH_LONG);
                              toast.setGravity(Gravity.CENTER, 0, 0);
                              toast.show();
                              return;
                          }

                          ArrayList<String> deliveryModeArray = new ArrayList<String>();
                          if (homeDeliveryCheck.isChecked() || pickupCheck.isChecked()) {
                              if (homeDeliveryCheck.isChecked()) {
                                  deliveryModeArray.add(homeDeliveryCheck.getText().toString());
                              }
                              if (pickupCheck.isChecked()) {
                                  deliveryModeArray.add(pickupCheck.getText().toString());
                              }
                          } else {
                              Toast toast = Toast.makeText(getActivity(), "Please select the delivery type.", Toast.LENGTH_SHORT);
                              toast.setGravity(Gravity.CENTER, 0, 0);
                              toast.show();
                              return;
                          }

                          shop.shopName = shopName.getEditText().getText().toString();
                          shop.tretUserId = preferManagerUser.getKeyUserTretId();
                          shop.shopLocation = trillLocation;
                          shop.shopAddress.address = shopAddress.getEditText().getText().toString();
                          shop.shopAddress.pincode = shopPincode.getEditText().getText().toString();
                          shop.tagLine = shopTagLine.getEditText().getText().toString();
                          shop.deliveryMode = deliveryModeArray;
                          shop.shopMsg = shopMsg.getEditText().getText().toString();
                          shop.status = shopStatus.isChecked() ? "OPEN" : "CLOSED";
                          shop.shopOffer = shopOffer.getEditText().getText().toString();

                          // With an image, uploadImage sets shop.pdUrl and then calls
                          // putUpdateShop from its callback; otherwise the update is sent with the
                          // pdUrl that came in the arguments.
                          if(isFileUpload){
                              uploadImage(shop,tenantId);
                          }else{
                              putUpdateShop(shop,tenantId);
                          }
                      }
                  });

              }catch (Exception e){
                    e.getMessage();
              }
            }

       }catch (Exception e){
           e.getMessage();
       }
    }

    /**
     * Forwards the new shop entry to the host; does nothing while detached.
     */
    public void notifyMainUI(UserAuthZShop authZShop) {
        if (mListener != null) {
            mListener.onNewShopInteraction(authZShop);
        }
    }

    /**
     * The host activity must implement OnNewShopCreateListener; any other context makes attachment
     * fail with a RuntimeException.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnNewShopCreateListener) {
            mListener = (OnNewShopCreateListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnNewShopCreateListener");
        }
    }

    /**
     * Drops the host reference so network callbacks that arrive later do not reach a detached
     * activity.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }


    /*
    *
    *
    * Image Load using Glide Widget
    *
    *
    * */

    private void loadImage(String path) {
        // Loads a URL or a content or file URI into the shop image with Glide, tied to this
        // fragment's lifecycle. It then sets a transparent color filter so no tint is drawn over
        // the picture. Failures are swallowed.
        try {
            GlideApp
                    .with(this)
                    .load(path)
                    .into(newShopCreateImage);
            newShopCreateImage.setColorFilter(ContextCompat.getColor(getActivity(), android.R.color.transparent));
        }catch (Exception e){
            e.getMessage();
        }

    }


    /**
     * Sends the new shop asynchronously through the basic-auth client, building a fresh Retrofit
     * service on each call. On success it turns the reply into a UserAuthZShop for the chosen
     * tenant, appends it to the stored list, tells the host and shows a dialog whose Done button
     * leaves this screen. An unsuccessful response or a network failure only shows a toast.
     */
    public void postCreateShop(Shop shop,String tenantId){
        try {
            OkHttpClient client = new BasicAuthClient().getClient(getActivity());

            TretTaleAPI ttApiService = new Retrofit.Builder()
                    .baseUrl(ServerLinkConstants.BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(client)
                    .build()
                    .create(TretTaleAPI.class);

            // Logs the full request body as pretty-printed JSON.
            Log.i(TAG, "" + new GsonBuilder().setPrettyPrinting().create().toJson(shop));

            Call<Shop> call = ttApiService.postRetShopOnBoard(shop, tenantId);

            call.enqueue(new Callback<Shop>() {
                @Override
                public void onResponse(Call<Shop> call, Response<Shop> response) {
                    try{
                        if (response.isSuccessful()) {
                            try{
                                Log.i(TAG, "Response of Shop Create :" + new GsonBuilder().setPrettyPrinting().create().toJson(response.body()));

                                // Permission, employee and master fields are blank and shopLevel
                                // is "default"; name and ids come from the server reply, the
                                // tenant from the caller.
                                UserAuthZShop temp = new UserAuthZShop();
                                temp.shopName = response.body().shopName;
                                temp.shopId = response.body().shopId;
                                temp.retOrgId = response.body().retOrgId;
                                temp.shopPermission = "";
                                temp.empType = "";
                                temp.shopLevel = "default";
                                temp.empRole = "";
                                temp.masterShopId = "";
                                temp.tenantId = tenantId;

                                // Read-modify-write of the stored JSON list. If the stored value
                                // is null or empty, Gson yields null, the add throws into the
                                // catch below, and neither notifyMainUI nor the dialog runs.
                                UserAuthZShopList userAuthZShopList  = gson.fromJson(universalPreferManager.getJsonUserAuthZShopList(),UserAuthZShopList.class);
                                userAuthZShopList.userAuthZShopList.add(temp);
                                universalPreferManager.setJsonUserAuthZShopList(gson.toJson(userAuthZShopList));

                               notifyMainUI(temp);

                                // The dialog appears only after the list is saved and the host
                                // notified; Done dismisses it and navigates back.
                                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                builder.setTitle("Your Shop is created Successfully.");
                                builder.setMessage("Please sit tight, we will verify your shop and let you know.");
                                builder.setPositiveButton("Done", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialogInterface.dismiss();
                                        getActivity().onBackPressed();
                                    }
                                });
                                KeyBoardUtils.hideKeyBoard(getActivity());
                                builder.show();
                            }catch (Exception e){
                                e.getMessage();
                            }
                        } else {
                            try{
                                Toast.makeText(getActivity(), "Shop Creation Failed", Toast.LENGTH_SHORT).show();
                            }catch (Exception e){
                                e.getMessage();
                            }
                        }
                    }catch (Exception e){
                        e.getMessage();
                    }
                }

                @Override
                public void onFailure(Call<Shop> call, Throwable t) {
                    try{
                        Toast.makeText(getActivity(), "Failed to connect", Toast.LENGTH_SHORT).show();
                    }catch (Exception e){
                        e.getMessage();
                    }
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Sends the edited shop with its shopId, retOrgId, the current user id and the tenant as extra
     * call parameters, using a fresh basic-auth Retrofit service. On success, Done asks the
     * fragment tagged "my_shop" to refresh and then goes back. An unsuccessful response or a
     * network failure only shows a toast.
     */
    public void putUpdateShop(Shop shop,String tenantId){
        try {
            OkHttpClient client = new BasicAuthClient().getClient(getActivity());

            TretTaleAPI ttApiService = new Retrofit.Builder()
                    .baseUrl(ServerLinkConstants.BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(client)
                    .build()
                    .create(TretTaleAPI.class);

            Log.i(TAG, "" + new GsonBuilder().setPrettyPrinting().create().toJson(shop));

            Call<ShopAck> call = ttApiService.putUpdateShop(shop,
                    shop.shopId,
                    shop.retOrgId,
                    preferManagerUser.getKeyUserTretId(),
                    tenantId);

            call.enqueue(new Callback<ShopAck>() {
                @Override
                public void onResponse(Call<ShopAck> call, Response<ShopAck> response) {
                    try{
                        if (response.isSuccessful()) {
                            try{
                                Log.i(TAG, "Response of Shop Create :" + new GsonBuilder().setPrettyPrinting().create().toJson(response.body()));

                                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                builder.setTitle("Shop is Updated Successfully.");
                                builder.setPositiveButton("Done", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialogInterface.dismiss();

                                        try{
                                            // Expects the fragment under tag "my_shop" to be a
                                            // ShopFragment; any other type throws
                                            // ClassCastException, which is caught and printed, and
                                            // back navigation still runs.
                                            ShopFragment fragment = (ShopFragment) getActivity().getSupportFragmentManager().findFragmentByTag("my_shop");
                                            if(fragment!=null){
                                                fragment.refreshShop();
                                            }else{
                                                Toast.makeText(getActivity(),"Unable to Refresh",Toast.LENGTH_SHORT).show();
                                            }
                                        }catch (Exception e){
                                            e.printStackTrace();
                                        }

                                        getActivity().onBackPressed();
                                    }
                                });
                                KeyBoardUtils.hideKeyBoard(getActivity());
                                builder.show();
                            }catch (Exception e){
                                e.getMessage();
                            }
                        }else{
                            try{
                                Toast.makeText(getActivity(), "Shop Updation Failed", Toast.LENGTH_SHORT).show();
                            }catch (Exception e){
                                e.getMessage();
                            }
                        }
                    }catch (Exception e){
                        e.getMessage();
                    }
                }

                @Override
                public void onFailure(Call<ShopAck> call, Throwable t) {
                    try{
                        Toast.makeText(getActivity(), "Failed to connect", Toast.LENGTH_SHORT).show();
                    }catch (Exception e){
                        e.getMessage();
                    }
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /*
    *
    *
    *   Easy Permission Camera and Storage request
    *
    *
    * */

    private void showImagePickerOptions() {
        // Shows the camera-or-gallery chooser; each choice runs its permission-gated task.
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
        }catch (Exception e){
            e.getMessage();
        }
    }


    /**
     * Launches the camera when CAMERA is granted, otherwise requests it with code 123. The
     * annotation makes EasyPermissions call this method again once code 123 is fully granted, so
     * the code here and in the annotation must stay equal.
     */
    @AfterPermissionGranted(123)
    public void cameraTask() {
        try {
            if (hasCameraPermission()) {
                launchCameraIntent();
            } else {
                EasyPermissions.requestPermissions(this, getString(R.string.rationale_camera), 123, Manifest.permission.CAMERA);
            }
        }catch (Exception e){
            e.getMessage();
        }
    }

    /**
     * Opens the gallery when WRITE_EXTERNAL_STORAGE is granted, otherwise requests it with code
     * 124; the annotation reruns this method once that code is granted, so both numbers must
     * match.
     */
    @AfterPermissionGranted(124)
    public void storageTask() {
        try{
            if (hasStoragePermission()) {
                launchGalleryIntent();
            } else {
                EasyPermissions.requestPermissions(this, getString(R.string.rationale_storage), 124, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
        }catch (Exception e){
            e.getMessage();
        }
    }

    /**
     * Hands the system result to EasyPermissions, which dispatches to onPermissionsGranted or
     * onPermissionsDenied and to the annotated task for the matching code.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        try {
            EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
        }catch (Exception e){
            e.getMessage();
        }
    }

    /**
     * Only logs; the camera or gallery is relaunched by the AfterPermissionGranted methods.
     */
    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        try{
            Log.d(TAG, "onPermissionsGranted:" + requestCode + ":" + perms.size());
        }catch (Exception e){
            e.getMessage();
        }

    }

    /**
     * When a permission was permanently denied, shows the app settings dialog; coming back from
     * settings arrives in onActivityResult under DEFAULT_SETTINGS_REQ_CODE.
     */
    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        try{
            Log.d(TAG, "onPermissionsDenied:" + requestCode + ":" + perms.size());
            if (EasyPermissions.somePermissionPermanentlyDenied(getActivity(), perms)) {
                new AppSettingsDialog.Builder(getActivity()).build().show();
            }
        }catch (Exception e){
            e.getMessage();
        }
    }

    /**
     * Both checks read the current grant state on each call and are reused to report status after
     * the return from settings.
     */
    private boolean hasCameraPermission() {
        return EasyPermissions.hasPermissions(getActivity(), Manifest.permission.CAMERA);
    }

    private boolean hasStoragePermission() {
        return EasyPermissions.hasPermissions(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /*
     *
     *  Activity result code
     *
     * */

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
       // Handles every launched activity: request 1020 is the place picker, 502 the camera, 501
       // the gallery, then UCrop's crop request and the app settings screen.
       super.onActivityResult(requestCode, resultCode, data);
       // Switches on the result code when it is UCrop.RESULT_ERROR and on the request code
       // otherwise. For example, REQUEST_CROP with RESULT_OK reaches the crop case, and the same
       // request with RESULT_ERROR reaches the crop-error case.
       switch (resultCode == UCrop.RESULT_ERROR ? resultCode : requestCode){
           case 1020:
                  try {
                      // The result code is not checked here; any exception while reading the place
                      // is swallowed, leaving trillLocation as it was.
                      Place place = PlacePicker.getPlace(getActivity(), data);

                      try {
                          if (place.getLatLng() != null) {
                              // Writes into the current trillLocation object, which in update mode
                              // is shop.shopLocation.
                              trillLocation.lat = place.getLatLng().latitude;
                              trillLocation.lon = place.getLatLng().longitude;
                              pickedLocationField.setText(new StringBuilder().append(trillLocation.lat).append(",").append(trillLocation.lon));
                          } else {
                              Toast toast = Toast.makeText(getActivity(), "Location not available, please try again", Toast.LENGTH_SHORT);
                              toast.setGravity(Gravity.CENTER, 0, 0);
                              toast.show();
                          }
                      }catch (Exception e){
                          e.getMessage();
                      }
                  }catch (Exception e){
                      e.getMessage();
                  }
               break;
           case 502: //camera
               try{
                   if (resultCode == Activity.RESULT_OK) {
                       // Rebuilds the URI from the restored cameraFileName; the camera wrote the
                       // photo there through EXTRA_OUTPUT, so data is not read.
                       Uri uri = getPhotoFileUri(cameraFileName);
                       if (uri == null) {
                           return;
                       } else {
                           cropImage(uri);
                       }
                   } else {
                       Toast.makeText(getActivity(), "Unable to capture image from camera.", Toast.LENGTH_SHORT).show();
                       return;
                   }
               }catch (Exception e){
                       e.getMessage();
               }
               break;
           case 501://gallery
               try {
                   if (resultCode == Activity.RESULT_OK) {
                       // The gallery returns the picked item's URI in data; its display name later
                       // names the crop output.
                       Uri uri = data.getData();
                       cropImage(uri);
                   } else {
                       Toast.makeText(getActivity(), "Unable to select image from gallery.", Toast.LENGTH_SHORT).show();
                       return;
                   }
               }catch (Exception e){
                   e.getMessage();
               }
               break;
           case UCrop.REQUEST_CROP:
              try{
                  if (resultCode == Activity.RESULT_OK) {
                      // A successful crop previews the output and marks it for upload; this is the
                      // only place isFileUpload becomes true.
                      final Uri resultUri = UCrop.getOutput(data);
                      loadImage(resultUri.toString());
                      uploadUri = resultUri;
                      isFileUpload = true;
                  } else {
                      Toast.makeText(getActivity(), "Unable to crop the image.", Toast.LENGTH_SHORT).show();
                      return;
                  }
              }catch (Exception e){
                  try {
                      e.printStackTrace();
                  }catch (Exception e1){
                      e1.getMessage();
                  }
              }
               break;
           case UCrop.RESULT_ERROR:
               try {
                   // Reads the crop error that UCrop packed into data and logs it before the
                   // toast.
                   final Throwable cropError = UCrop.getError(data);
                   Log.e(TAG, "Crop error: " + cropError);
                   Toast.makeText(getActivity(), "Unable to crop the image.", Toast.LENGTH_SHORT).show();
               }catch (Exception e){
                   e.getMessage();
               }
               break;
           case AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE:
               try{
                   // After the return from app settings, reports as yes or no whether camera and
                   // storage are now granted, filled into the formatted string.
                   final String yes = getString(R.string.yes);
                   final String no = getString(R.string.no);
                   Toast.makeText(getActivity(), getString(R.string.returned_from_app_settings_to_activity, hasCameraPermission() ? yes : no,
                           hasStoragePermission() ? yes : no), Toast.LENGTH_LONG).show();
               }catch (Exception e){
                   e.getMessage();
               }
               break;
       }
    }

    /**
     * Names the photo after the current time in milliseconds plus ".jpg" and stores the name
     * before launching, so the result handler can find the file. The camera is told to write there
     * through a FileProvider URI; a null URI cancels the launch.
     */
    private void launchCameraIntent() {
        try {
            cameraFileName = System.currentTimeMillis() + ".jpg";
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            Uri photoUri = getPhotoFileUri(cameraFileName);
            if (photoUri == null) {
                return;
            } else {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                startActivityForResult(intent, 502);
            }
        }catch (Exception e){
            e.getMessage();
        }
    }

    /**
     * Maps a file name into the app's external pictures directory, subfolder "camera", and exposes
     * it through the FileProvider whose authority is the file_provider_key string. A failed mkdirs
     * is only logged. Any exception, such as a null name, returns null, which both callers treat
     * as a signal to stop.
     */
    public Uri getPhotoFileUri(String fileName) {
        try {
            File mediaStorageDir = new File(getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES), "camera");
            if (!mediaStorageDir.exists() && !mediaStorageDir.mkdirs()) {
                Log.d(TAG, "failed to create directory");
            }
            File file = new File(mediaStorageDir, fileName);
            return FileProvider.getUriForFile(getActivity(), getResources().getString(R.string.file_provider_key), file);
        }catch (Exception e){
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Asks for an image through a chooser with request code 501; any launch exception shows a
     * toast instead.
     */
    private void launchGalleryIntent() {
        try{
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            startActivityForResult(Intent.createChooser(intent, "Select Picture"), 501);
        }catch (Exception e){
            e.printStackTrace();
            Toast.makeText(getActivity(), "No Gallery Found", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Crops into the cache directory under the source's display name, keeping only its last path
     * segment. The canonical-path check rejects a name that still resolves outside the cache
     * directory, such as "..", which would point at its parent. Quality is 80 and the aspect ratio
     * a fixed 1:1, and starting with this fragment delivers the result here as REQUEST_CROP.
     */
    private void cropImage(Uri sourceUri) {
        try {
            String destinationFileName = queryName(getActivity().getContentResolver(), sourceUri);
            File cacheDir = getActivity().getCacheDir();
            File file = new File(cacheDir, new File(destinationFileName).getName());
            if (!file.getCanonicalPath().startsWith(cacheDir.getCanonicalPath() + File.separator)) {
                Log.e(TAG, "Invalid file name for cropped image");
                return;
            }
            Uri destinationUri = Uri.fromFile(file);
            UCrop.Options options = new UCrop.Options();
            int default_compression = 80;
            options.setCompressionQuality(default_compression);
            options.setToolbarColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));
            options.setStatusBarColor(ContextCompat.getColor(getActivity(), R.color.colorPrimaryDark));
            options.setActiveWidgetColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));
            options.withAspectRatio(1,1);
            UCrop.of(sourceUri, destinationUri).withOptions(options).start(getActivity(), this);
        }catch (Exception e){
            e.getMessage();
        }

    }

    /**
     * Reads DISPLAY_NAME from the first row the provider returns. A missing cursor, row or column,
     * or a null name reaching new File in cropImage, throws into cropImage's catch, and no crop
     * starts.
     */
    private static String queryName(ContentResolver resolver, Uri uri) {
        Cursor returnCursor = resolver.query(uri, null, null, null, null);
        int nameIndex = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
        returnCursor.moveToFirst();
        String name = returnCursor.getString(nameIndex);
        returnCursor.close();
        return name;
    }

    /**
     * Uploads the cropped file as multipart part "file" plus a plain-text remote folder, using a
     * client built without the basic-auth setup and the image base URL. Only when the HTTP call
     * succeeds and the body's code equals "200" is the returned url stored in shop.pdUrl and the
     * create or update for the current mode sent. Every other outcome only shows a toast, so
     * nothing is saved.
     */
    public void uploadImage(Shop shop,String tenantId){
        try {
            OkHttpClient client = new OkHttpClient.Builder().build();

            TretTaleAPI ttApiService = new Retrofit.Builder()
                    .baseUrl(ServerLinkConstants.IMAGE_BASE_URL)
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
                    .create(TretTaleAPI.class);

            // uploadUri comes from UCrop's file destination, so its path is the cached file on
            // disk.
            File file = new File(uploadUri.getPath());
            // Wraps the file so the upload reports its progress, start, finish and error, each
            // shown as a toast.
            ProgressRequestBody fileBody = new ProgressRequestBody(file, new ProgressRequestBody.UploadCallbacks() {
                @Override
                public void onProgressUpdate(int percentage) {
                    try{
                        Toast.makeText(getActivity(), "Progress : " + percentage + " Percent", Toast.LENGTH_SHORT).show();
                    }catch (Exception e){
                        e.getMessage();
                    }
                }

                @Override
                public void onError() {
                    try{
                        Toast.makeText(getActivity(), "Upload Failed", Toast.LENGTH_SHORT).show();
                    }catch (Exception e){
                        e.getMessage();
                    }
                }

                @Override
                public void onFinish() {
                    try{
                        Toast.makeText(getActivity(), "Upload Finished", Toast.LENGTH_SHORT).show();
                    }catch (Exception e){
                        e.getMessage();
                    }
                }

                @Override
                public void uploadStart() {
                    try{
                        Toast.makeText(getActivity(), "Upload started", Toast.LENGTH_SHORT).show();
                    }catch (Exception e){
                        e.getMessage();
                    }
                }
            });
            MultipartBody.Part vFile = MultipartBody.Part.createFormData("file", file.getName(), fileBody);
            // Folder example: retOrgId "r1" and shopId "s1" give IMAGE_STORAGE_PREFIX +
            // "r1/s1/Shop". Create mode takes the ids from the userAuthZShop argument and update
            // mode from the shop being edited; with neither flag set, the bare prefix is sent.
            String remoteFilePath = ServerLinkConstants.IMAGE_STORAGE_PREFIX;

            if(boolCreateShop){
                remoteFilePath = remoteFilePath + userAuthZShop.retOrgId + "/" + userAuthZShop.shopId  + "/Shop";
            }else if(boolUpdateShop){
                remoteFilePath = remoteFilePath + shop.retOrgId + "/" + shop.shopId + "/Shop";
            }

            RequestBody vPath = RequestBody.create(MediaType.parse("text/plain"),remoteFilePath);
            Call<ImageUploadBody> call = ttApiService.postUploadImageOnEngine(vFile,vPath);

            call.enqueue(new Callback<ImageUploadBody>() {
                @Override
                public void onResponse(Call<ImageUploadBody> call, Response<ImageUploadBody> response) {
                    try{
                        if (response.isSuccessful()) {

                            // Logs the whole reply body as compact JSON.
                            Log.e(TAG, "" + new GsonBuilder().create().toJson(response.body()) + ' ');
                            Toast toast = Toast.makeText(getActivity(), response.body().msg + ' ', Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();

                            // The server's own code field is compared as text, so a successful
                            // HTTP reply with any other code counts as an upload failure.
                            if (response.body().code.equalsIgnoreCase("200")) {
                                shop.pdUrl = response.body().url;
                               if(boolCreateShop){
                                   postCreateShop(shop,tenantId);
                               }else if (boolUpdateShop)  {
                                   putUpdateShop(shop,tenantId);
                               }
                            }else {
                                Toast toast2 = Toast.makeText(getActivity(), "Failed to Upload Image please try again!", Toast.LENGTH_SHORT);
                                toast2.setGravity(Gravity.CENTER, 0, 0);
                                toast2.show();
                            }

                        } else {
                            Toast toast = Toast.makeText(getActivity(), "Failed to Upload Image please try again!", Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                    }catch (Exception e){
                        e.getMessage();
                    }
                }
                @Override
                public void onFailure(Call<ImageUploadBody> call, Throwable t) {
                   try{
                       Toast toast = Toast.makeText(getActivity(), "Image Upload Request failed", Toast.LENGTH_SHORT);
                       toast.setGravity(Gravity.CENTER, 0, 0);
                       toast.show();

                       t.printStackTrace();
                   }catch (Exception e){
                       e.getMessage();
                   }
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /*
    *
    * Interface for Activity and Fragment Interaction
    *
    * */
    public interface OnNewShopCreateListener {
        /**
         * Called by notifyMainUI with the entry built for a newly created shop, after that entry
         * has been added to the stored list.
         */
        void onNewShopInteraction(UserAuthZShop userAuthZShop);
    }


}
