/*
 * Shows one inventory form that adds a new shop SKU item, or edits or removes an existing one,
 * depending on which factory method built the fragment. onCreate copies the arguments into fields,
 * onCreateView binds the widgets, and onViewCreated fills the spinners and wires the listeners for
 * the chosen mode. Each submit checks the form, writes it into a ShopSKUItem and sends it through
 * Retrofit. When a cropped image is pending, uploadImage sends the file first, stores the returned
 * URL in the item and then makes the same add or update call. Camera and gallery picks run through
 * EasyPermissions and onActivityResult, which pass the picture to UCrop. After a successful reply,
 * the list fragment tagged "inventory" is refreshed and the activity's back action is invoked.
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
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ProgressBar;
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
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.GsonBuilder;
import com.tt.tr.tret.R;
import com.tt.tr.tret.constants.ServerLinkConstants;
import com.tt.tr.tret.helper.BasicAuthClient;
import com.tt.tr.tret.helper.KeyBoardUtils;
import com.tt.tr.tret.helper.glide.GlideApp;
import com.tt.tr.tret.model.inventory.SKUAck;
import com.tt.tr.tret.model.inventory.ShopSKUItem;
import com.tt.tr.tret.model.request.ImageUploadBody;
import com.tt.tr.tret.model.request.ProgressRequestBody;
import com.tt.tr.tret.model.shop.UserAuthZShop;
import com.tt.tr.tret.service.TretTaleAPI;
import com.tt.tr.tret.ui.ImagePickerDialog;
import com.tt.tr.tret.ui.PickerOptionListener;
import com.tt.tr.tret.ui.activities.SKUImageSliderActivity;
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

/**
 * Implements the EasyPermissions callbacks so that camera and storage permission results come back
 * to this fragment. onRequestPermissionsResult forwards them to the library.
 */
public class InventoryAddFragment extends Fragment implements EasyPermissions.PermissionCallbacks {
	public static final String TAG = "InventoryAddFragment";


	/**
	 * Bundle keys. onCreate uses the presence of INVENTORY_ADD or INVENTORY_UPDATE to choose the
	 * mode, so each factory must put a non-null string under its own key.
	 */
	public static final String INVENTORY_ADD = "addInventory";
	public static final String INVENTORY_UPDATE = "updateInventory";
	public static final String INVENTORY_SHOPSKUITEM = "skuChainItem";
	public static final String INVENTORY_ITEM_POSITION = "itemPosition";
	public static final String USER_AUTHZ_SHOP = "userAuthZShop";

	/**
	 * Keys used only by the add factory. They carry the shop and organisation ids, which
	 * addShopSkuItem and uploadImage read from fields because a new item has no ids of its own
	 * yet.
	 */
	public static final String INVENTORY_SHOPID = "updateInvShopId";
	public static final String INVENTORY_SHOPNAME = "updateInvShopName";
	public static final String INVENTORY_RETORGID = "updateInvRetOrgId";

	/**
	 * Category and sub-category for a new item. onViewCreated copies them into the form as
	 * starting text.
	 */
	public static final String INVENTORY_SKU_CAT = "addSKUCat";
	public static final String INVENTORY_SKU_SUBCAT= "addSKUSubCat";

	/**
	 * The Boolean stored under this key becomes addInvent or updateInvent, depending on which mode
	 * key is present. If it is false, onViewCreated wires neither mode.
	 */
	public static final String WHICH_TYPE = "whichType";
	public static final String SHOP_LEVEL = "shopLevel";

	/**
	 * When true in update mode, onViewCreated opens the image picker as soon as the form is
	 * filled.
	 */
	public static final String IMAGE_UPDATE = "isImageUpdate";

	/**
	 * Mode flags that onViewCreated and the uploadImage callback read to choose which branch and
	 * which server call run.
	 */
	public Boolean addInvent = false;
	public Boolean updateInvent = false;
	/**
	 * Set by the update-all button before submit, so that once an image upload finishes, the
	 * uploadImage callback calls putUpdateAllInventory rather than putUpdateInventoryList.
	 */
	public Boolean updateAllInvent = false;
	/**
	 * Passed unchanged as a path or query value to every add, update and delete call.
	 */
	public String shopLevel="";

	public ShopSKUItem shopSKUItem;
	private String addInventory = "";
	private String updateInventory = "";
	private String shopName = "";
	private String shopId = "";
	private String retOrgId = "";

	private String cat = "";
	private String subCat = "";
	private UserAuthZShop userAuthZShop = null;
	/**
	 * Integer.MAX_VALUE means no list position was given. The update callbacks then show "invalid
	 * Item to refresh" instead of patching one row of the inventory list.
	 */
	private int itemPosition = Integer.MAX_VALUE;

	EditText updateNameText;
	TextView updateCatText;
	EditText updateSubCatText;
	EditText updateQuantityText;
	EditText updatePriceText;
	EditText updateDiscountText;
	EditText updateDiscPriceText;
	Spinner updateAvailabilitySpinner;
	Spinner updateBookingSpinner;
	Spinner updateUnitSpinner;
	RelativeLayout addButton;
	RelativeLayout updateAllButton;
	Spinner invSkuTypeSpinner;
	EditText invSeqNo;
	EditText invCustomMsg;

	TextView buttonText;

	/**
	 * Placeholder that heads the booking and SKU type lists. On submit it is turned into an empty
	 * string, so the server never receives the word itself.
	 */
	private String select = "Select";
	/**
	 * The order matters: submit maps spinner position 0 to availability true and every other
	 * position to false, and update mode selects 0 for true and 1 for false.
	 */
	final String[] availability = new String[]{"True","False"};
	final String[] unit = new String[]{"Kg","Ltr","Pack","Packet","Bunch","Gram","Piece",
			"Bottle","Month","BOGO","Combo","Subscription","Week","1LtrPack", "2LtrPack",
			"1KgPack","2KgPack","5KgPack","10KgPack","10KgBag","25KgBag","50KgBag",
			"5LtrCan","Ton","Quintal","Tin","Bundle"};

	/**
	 * Stored bookingType and skuType values are matched against these arrays ignoring case to
	 * preselect a spinner in update mode. A stored value that is not listed shows as the
	 * placeholder.
	 */
	final String[] booking = new String[]{select,"Stock Finished","Booking Open","Opening Soon","Out of Stock","No Supply"};
	final String[] skuTypes = new String[]{select,"Others","SPNF/ZBNF","ZBNF","SPNF", "Organic","Natural"};

	/**
	 * Builds the add-mode fragment. The Strings and the Boolean go in through putSerializable,
	 * which lets onCreate read them back with getString and getBoolean.
	 */
	public static InventoryAddFragment newInstance(String addEdit, Boolean whichType, String shopId, String orgId, String shopName,
                                                   String cat, String subCat, String shopLevel) {
		InventoryAddFragment fragment = new InventoryAddFragment();
		Bundle args = new Bundle();
		args.putSerializable(INVENTORY_ADD, addEdit);
		args.putSerializable(WHICH_TYPE, whichType);
        args.putSerializable(INVENTORY_SHOPNAME, shopName);
        args.putSerializable(INVENTORY_SHOPID, shopId);
        args.putSerializable(INVENTORY_RETORGID, orgId);
		args.putSerializable(INVENTORY_SKU_CAT, cat);
		args.putSerializable(INVENTORY_SKU_SUBCAT, subCat);
		args.putString(SHOP_LEVEL, shopLevel);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Builds the update-mode fragment around an existing item. itemPosition is the row that
	 * putUpdateInventoryList and putUpdateAllInventory later ask the inventory list to refresh.
	 */
	public static InventoryAddFragment newInstance(String addEdit, Boolean whichType, ShopSKUItem skuChainItem,
                                                   int itemPosition, String shopLevel, UserAuthZShop userAuthZShop, Boolean isImageUpdate) {
		InventoryAddFragment fragment = new InventoryAddFragment();
		Bundle args = new Bundle();
		args.putSerializable(INVENTORY_UPDATE, addEdit);
		args.putSerializable(WHICH_TYPE, whichType);
		args.putSerializable(INVENTORY_SHOPSKUITEM, skuChainItem);
		args.putInt(INVENTORY_ITEM_POSITION, itemPosition);
		args.putString(SHOP_LEVEL, shopLevel);
		args.putBoolean(IMAGE_UPDATE, isImageUpdate);
		args.putSerializable(USER_AUTHZ_SHOP, userAuthZShop);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Copies the factory arguments into fields. The add keys are checked first, so a bundle
	 * carrying both mode keys is treated as add mode. Any exception is printed and leaves the
	 * defaults in place.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			if(getArguments()!=null) {
				if(getArguments().getString(INVENTORY_ADD)!=null) {
					this.addInventory = getArguments().getString(INVENTORY_ADD);
					this.addInvent = getArguments().getBoolean(WHICH_TYPE);
					this.shopName = getArguments().getString(INVENTORY_SHOPNAME);
					this.shopId = getArguments().getString(INVENTORY_SHOPID);
					this.retOrgId = getArguments().getString(INVENTORY_RETORGID);
					this.cat = getArguments().getString(INVENTORY_SKU_CAT);
					this.subCat = getArguments().getString(INVENTORY_SKU_SUBCAT);
					this.shopLevel = getArguments().getString(SHOP_LEVEL);
				} else if(getArguments().getString(INVENTORY_UPDATE)!=null){
					this.updateInventory = getArguments().getString(INVENTORY_UPDATE);
					this.updateInvent = getArguments().getBoolean(WHICH_TYPE);
					this.shopSKUItem = (ShopSKUItem) getArguments().getSerializable(INVENTORY_SHOPSKUITEM);
					this.itemPosition = getArguments().getInt(INVENTORY_ITEM_POSITION);
					this.shopLevel = getArguments().getString(SHOP_LEVEL);
					this.isImageUpdate = getArguments().getBoolean(IMAGE_UPDATE);
					this.userAuthZShop = (UserAuthZShop) getArguments().getSerializable(USER_AUTHZ_SHOP);
				}
			}
		}catch (Exception ex){
			ex.printStackTrace();
		}
	}

	private Toolbar toolbarInventoryAdd;
	/**
	 * Only finds and stores the views. The title set here is replaced in onViewCreated once the
	 * mode is known.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_inventory_add_update, container, false);
		try {
			toolbarInventoryAdd = rootView.findViewById(R.id.toolbarInventoryAdd);
			// Default title, replaced in onViewCreated with a mode-specific one.
			toolbarInventoryAdd.setTitle(new StringBuilder().append("Add Inventory"));
			toolbarInventoryAdd.setNavigationIcon(R.drawable.ic_arrow_back_white);

			toolbarInventoryAdd.setNavigationOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					KeyBoardUtils.hideKeyBoard(getActivity());
					getActivity().onBackPressed();
				}
			});

			progressBarImageUpload = rootView.findViewById(R.id.progressBarImageUpload);
			buttonText = rootView.findViewById(R.id.inventory_review_text);
			updateNameText = rootView.findViewById(R.id.inventoryUpdateNameText);
			updateCatText = rootView.findViewById(R.id.inventoryUpdateCatText);
			updateSubCatText = rootView.findViewById(R.id.inventoryUpdateSubCatText);
			updateQuantityText = rootView.findViewById(R.id.inventoryUpdateQuantityText);
			updateAvailabilitySpinner = rootView.findViewById(R.id.inventoryUpdateAvailabilitySpinner);
			updateBookingSpinner = rootView.findViewById(R.id.inventoryUpdateBookingSpinner);
			updateUnitSpinner = rootView.findViewById(R.id.inventoryUpdateUnitSpinner);
			invSkuTypeSpinner = rootView.findViewById(R.id.inventorySkuTypeSpinner);
			updatePriceText = rootView.findViewById(R.id.inventoryUpdatePriceText);
			updateDiscountText = rootView.findViewById(R.id.inventoryUpdateDiscountText);
			updateDiscPriceText = rootView.findViewById(R.id.inventoryUpdateDiscPriceText);
			addButton = rootView.findViewById(R.id.inventoryAddButton);
			updateAllButton = rootView.findViewById(R.id.inventoryUpdateAllButton);
			invSeqNo = rootView.findViewById(R.id.inventorySeqNoText);
			invCustomMsg = rootView.findViewById(R.id.inventoryCustomMsgText);
			inventoryImage = rootView.findViewById(R.id.inventoryImage);
			inventoryImageFabSelect = rootView.findViewById(R.id.inventoryImageFabSelect);
			inventoryMoreImage = rootView.findViewById(R.id.inventoryMoreImage);

		}catch (Exception ex){
			ex.printStackTrace();
		}
		return rootView;
	}

	/**
	 * Becomes true only after UCrop returns a cropped image. Each submit handler reads it to
	 * decide between uploading the image first and calling the API directly. Nothing shown resets
	 * it.
	 */
	private Boolean isFileUpload = false;
	/**
	 * Read from the arguments in onCreate, so its declaration sits here away from the other
	 * fields.
	 */
	private Boolean isImageUpdate = false;
	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		try {
			// One picker listener on the floating button serves both modes, because the crop
			// result feeds the same upload path in each.
			View.OnClickListener imageSelectListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showImagePickerOptions();
				}
			};

			inventoryImageFabSelect.setOnClickListener(imageSelectListener);

			// Add mode. The spinners start at their first entries: availability "True", unit "Kg",
			// and the placeholder for booking and SKU type.
			if(addInvent){
				try {
					toolbarInventoryAdd.setTitle(new StringBuilder().append("Adding Inventory for ").append(shopName));
					buttonText.setText("Add");
					updateCatText.setText(cat);
					updateSubCatText.setText(subCat);

					ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, availability);
					adapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);

					ArrayAdapter<String> adapterUnit = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, unit);
					adapterUnit.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);

					ArrayAdapter<String> adapterBook = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, booking);
					adapterBook.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);

					ArrayAdapter<String> adapterSkuType = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, skuTypes);
					adapterSkuType.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);

					updateAvailabilitySpinner.setAdapter(adapter);
					updateUnitSpinner.setAdapter(adapterUnit);
					updateBookingSpinner.setAdapter(adapterBook);
					invSkuTypeSpinner.setAdapter(adapterSkuType);

					// Sample starting quantity list. Submit splits it on commas into the values 1
					// to 10.
					updateQuantityText.setText(new StringBuilder().append("1,2,3,4,5,6,7,8,9,10"));
				}catch (Exception e){
					e.getMessage();
				}

				// Add submit. It stops at the first empty required field (name, M.R.P., selling
				// price) and marks that field with an error. Discount may be left empty.
				addButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						try{
							// A new object is created on every press, so a rejected earlier press
							// leaves no partial data behind.
							shopSKUItem = new ShopSKUItem();
							String name = updateNameText.getText().toString();
							if(name.isEmpty()){
								updateNameText.setError("Please set Product name!");
								return;
							}
							String cat = updateCatText.getText().toString();
							String subCat = updateSubCatText.getText().toString();

							String mrpPrice  = updatePriceText.getText().toString();
							String discPrice  = updateDiscPriceText.getText().toString();
							String discount  = updateDiscountText.getText().toString();

							if(mrpPrice.isEmpty()){
								updatePriceText.setError("Please set M.R.P. Price!");
								return;
							}
							if(discPrice.isEmpty()){
								updateDiscPriceText.setError("Please set Selling Price!");
								return;
							}

							// Keeps each comma-separated piece that parses as an int or a double,
							// stored as the original text. Example: "1,,2.5,abc" splits into "1",
							// "", "2.5" and "abc". The empty piece is skipped and "abc" fails both
							// checks, which leaves ["1","2.5"]. A piece with spaces such as " 2"
							// fails isInt but passes isDouble, because Double.parseDouble trims
							// whitespace.
							ArrayList<String> quntList = new ArrayList<>();
							try {
								String[] qArray = updateQuantityText.getText().toString().split(",");
								if(qArray.length!=0) {
									for (String q : qArray) {
										if(!q.isEmpty()) {
											if(isInt(q))
											   quntList.add(q);
											else if(isDouble(q))
												quntList.add(q);
										}
									}
								}
							}catch (Exception e){
								e.printStackTrace();
							}


							// In add mode at least one numeric quantity is required, whatever
							// booking status is chosen.
							if(quntList.isEmpty()) {
								updateQuantityText.setError("Please set the available quantity in number!");
								return;
							}

							// Position 0 of the availability spinner is "True".
							Boolean availability = false;
							if(updateAvailabilitySpinner.getSelectedItemPosition()==0)
								availability = true;
							String booking = updateBookingSpinner.getSelectedItem().toString();
							if(booking.equalsIgnoreCase(select))
								booking = "";

							String skuTypeVal = invSkuTypeSpinner.getSelectedItem().toString();
							if(skuTypeVal.equalsIgnoreCase(select))
								skuTypeVal = "";

							String unit = updateUnitSpinner.getSelectedItem().toString();
							String seqNo = invSeqNo.getText().toString();
							String customMsg = invCustomMsg.getText().toString();

							Log.i(TAG, " " +name+" "+ cat +" "+ subCat+" "+ quntList.toString()+" "+
									mrpPrice+" "+discount+" "+ discPrice+"  "+unit+ "  "+ seqNo+"  "+ skuTypeVal+"  "+ customMsg );

							shopSKUItem.name = name;
							shopSKUItem.cat = cat;
							shopSKUItem.subCat = subCat;
							shopSKUItem.quntList = quntList;
							shopSKUItem.price = mrpPrice;
							shopSKUItem.discount = discount;
							shopSKUItem.discPrice = discPrice;
							shopSKUItem.availability = availability;
							shopSKUItem.bookingType = booking;
							shopSKUItem.unit = unit;
							// The ids come from the add arguments. skuId and imageUrl are sent
							// empty; uploadImage fills imageUrl before the add call when an image
							// is pending.
							shopSKUItem.retOrgId = retOrgId;
							shopSKUItem.skuId = "";
							shopSKUItem.shopId = shopId;
							shopSKUItem.imageUrl = "";
							shopSKUItem.selQunt = "";
							shopSKUItem.skuTotalPrice = "";
							shopSKUItem.seqNo = seqNo;
							shopSKUItem.skuType = skuTypeVal;
							shopSKUItem.customMsg = customMsg;

							// With a pending cropped image, the add request is sent from
							// uploadImage's callback only after a successful upload, so a failed
							// upload never creates the item.
							if(isFileUpload)
								uploadImage(shopSKUItem);
							else
								addShopSkuItem(shopSKUItem);

							Log.i(TAG, ""+ new GsonBuilder().setPrettyPrinting().create()
									.toJson(shopSKUItem));

							KeyBoardUtils.hideKeyBoard(getActivity());
						}catch (Exception ex){ ex.getMessage();}
					}
				});

				// The extra image and text chain entries need an existing skuId, so this control
				// is hidden while adding.
				inventoryMoreImage.setVisibility(View.GONE);
			} else if(updateInvent) {
				try {
					// Update mode adds a toolbar menu whose remove entry asks for confirmation
					// before the delete call.
					toolbarInventoryAdd.setTitle(new StringBuilder().append("Updating Inventory"));
					toolbarInventoryAdd.inflateMenu(R.menu.sku_update_menu);
					toolbarInventoryAdd.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
						@Override
						public boolean onMenuItemClick(MenuItem item) {
							if (item.getItemId() == R.id.action_remove_sku) {
								showRemoveSKUDialogWarning(shopSKUItem);
								return true;
							}
							return false;
						}
					});

					buttonText.setText("Update Single");
					updateAllButton.setVisibility(View.VISIBLE);

					// The preview loads only for a non-empty URL that does not start with the
					// bucket prefix. Other URLs leave the layout's default image.
					if(!shopSKUItem.imageUrl.isEmpty()) {
						if(!shopSKUItem.imageUrl.startsWith(ServerLinkConstants.BUCKET_PREFIX))
						loadImage(shopSKUItem.imageUrl);
					}

					// Tapping the image opens the slider activity for this SKU, with its id and
					// the shop authorisation passed as extras.
					inventoryImage.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent imageIntent = new Intent(getActivity(), SKUImageSliderActivity.class);
							imageIntent.putExtra("title", shopSKUItem.name);
							imageIntent.putExtra("imageUrl", shopSKUItem.imageUrl);
							imageIntent.putExtra("isUpdate", true);
							imageIntent.putExtra("hasInitial", false);
							imageIntent.putExtra("skuId", shopSKUItem.skuId);
							imageIntent.putExtra("userAuthZShop", userAuthZShop);
							getActivity().startActivity(imageIntent);
						}
					});

					// Each index counts entries until one matches ignoring case. Example: a stored
					// unit "kg" stops at 0 ("Kg"). A stored bookingType of "" matches nothing, so
					// the count reaches 6, the array length, and is reset to 0, the placeholder.
					// Saving then maps the placeholder back to "".
					int unitIndex = 0;
					int bookingIndex = 0;
					int skuTypeIndex = 0;

					for(String u : unit){
						if(u.equalsIgnoreCase(shopSKUItem.unit))
							break;
						unitIndex++;
					}
					// Fall back to the first entry when no match was found
					if(unitIndex >= unit.length)
						unitIndex = 0;
					for(String u : booking){
						if(u.equalsIgnoreCase(shopSKUItem.bookingType))
							break;
						bookingIndex++;
					}
					if(bookingIndex >= booking.length)
						bookingIndex = 0;
					for(String u : skuTypes){
						if(u.equalsIgnoreCase(shopSKUItem.skuType))
							break;
						skuTypeIndex++;
					}
					if(skuTypeIndex >= skuTypes.length)
						skuTypeIndex = 0;

					ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, availability);
					adapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);

					ArrayAdapter<String> adapterUnit = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, unit);
					adapterUnit.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);

					ArrayAdapter<String> adapterBook = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, booking);
					adapterBook.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);

					ArrayAdapter<String> adapterSkuType = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, skuTypes);
					adapterSkuType.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);

					updateAvailabilitySpinner.setAdapter(adapter);
					updateUnitSpinner.setAdapter(adapterUnit);
					updateBookingSpinner.setAdapter(adapterBook);
					invSkuTypeSpinner.setAdapter(adapterSkuType);

					// Availability true selects "True" at position 0 and false selects "False" at
					// position 1, the same mapping that submit reads back.
					if(shopSKUItem.availability)
						updateAvailabilitySpinner.setSelection(0);
					else
						updateAvailabilitySpinner.setSelection(1);

					if(unitIndex<0)
						updateUnitSpinner.setSelection(0);
					else
						updateUnitSpinner.setSelection(unitIndex);

					if(bookingIndex<0)
						updateBookingSpinner.setSelection(0);
					else
						updateBookingSpinner.setSelection(bookingIndex);

					if(skuTypeIndex<0)
						invSkuTypeSpinner.setSelection(0);
					else
						invSkuTypeSpinner.setSelection(skuTypeIndex);


					updateNameText.setText(shopSKUItem.name);
					updateCatText.setText(shopSKUItem.cat);
					updateSubCatText.setText(shopSKUItem.subCat);
					// The stored quantities are joined with commas, the same format the submit
					// handlers split, so saving without edits gives the same list.
					updateQuantityText.setText(TextUtils.join(",", shopSKUItem.quntList));
					updatePriceText.setText(shopSKUItem.price);
					updateDiscountText.setText(shopSKUItem.discount);
					updateDiscPriceText.setText(shopSKUItem.discPrice);
					invSeqNo.setText(shopSKUItem.seqNo);
					invCustomMsg.setText(shopSKUItem.customMsg);

					// Opening the picker here, after the form is filled, lets a caller open this
					// screen straight into image replacement.
					if(isImageUpdate){
						showImagePickerOptions();
					}

				}catch (Exception ex){ex.getMessage();}

				// Update-single submit. It validates like the add handler and then writes the form
				// into the existing shopSKUItem, keeping its skuId, shop ids and imageUrl.
				addButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						try{
							String name = updateNameText.getText().toString();
							if(name.isEmpty()){
								updateNameText.setError("Please set Product name!");
								return;
							}
							String cat = updateCatText.getText().toString();
							String subCat = updateSubCatText.getText().toString();

							String mrpPrice  = updatePriceText.getText().toString();
							String discPrice  = updateDiscPriceText.getText().toString();
							String discount  = updateDiscountText.getText().toString();

							if(mrpPrice.isEmpty()){
								updatePriceText.setError("Please set M.R.P. Price!");
								return;
							}
							if(discPrice.isEmpty()){
								updateDiscPriceText.setError("Please set Selling Price!");
								return;
							}

							ArrayList<String> quntList = new ArrayList<>();
							try {
								String[] qArray = updateQuantityText.getText().toString().split(",");
								if(qArray.length!=0) {
									for (String q : qArray) {
										if(!q.isEmpty()) {
											if(isInt(q))
												quntList.add(q);
											else if (isDouble(q))
												quntList.add(q);
										}
									}
								}
							}catch (Exception e){
								e.printStackTrace();
							}


							// Unlike add mode, an empty quantity list is accepted when the booking
							// status is "Stock Finished".
							if(quntList.isEmpty() && !updateBookingSpinner.getSelectedItem().toString().equalsIgnoreCase("Stock Finished")) {
								updateQuantityText.setError("Please set the available quantity!");
								return;
							}

							Boolean availability = false;
							if(updateAvailabilitySpinner.getSelectedItemPosition()==0)
								availability = true;
							String booking = updateBookingSpinner.getSelectedItem().toString();
							if(booking.equalsIgnoreCase(select))
								booking = "";

							String skuTypeVal = invSkuTypeSpinner.getSelectedItem().toString();
							if(skuTypeVal.equalsIgnoreCase(select))
								skuTypeVal = "";

							String unit = updateUnitSpinner.getSelectedItem().toString();
							String seqNo = invSeqNo.getText().toString();
							String customMsg = invCustomMsg.getText().toString();

							Log.i(TAG, " " +name+" "+ cat +" "+ subCat+" "+ quntList.toString()+" "+
									mrpPrice+" "+discount+" "+ discPrice+"  "+unit+ "  "+ seqNo+"  "+ skuTypeVal+"  "+ customMsg );

							shopSKUItem.name = name;
							shopSKUItem.cat = cat;
							shopSKUItem.subCat = subCat;
							shopSKUItem.quntList = quntList;
							shopSKUItem.price = mrpPrice;
							shopSKUItem.discount = discount;
							shopSKUItem.discPrice = discPrice;
							shopSKUItem.availability = availability;
							shopSKUItem.bookingType = booking;
							shopSKUItem.unit = unit;
							shopSKUItem.seqNo = seqNo;
							shopSKUItem.skuType = skuTypeVal;
							shopSKUItem.customMsg = customMsg;

							// With a pending image, putUpdateInventoryList runs from uploadImage's
							// callback, because updateAllInvent is still false on this path.
							if(isFileUpload)
								uploadImage(shopSKUItem);
							else
								putUpdateInventoryList(shopSKUItem);

							Log.i(TAG, ""+ new GsonBuilder().setPrettyPrinting().create()
									.toJson(shopSKUItem));

							KeyBoardUtils.hideKeyBoard(getActivity());
						}catch (Exception ex){ ex.getMessage();}
					}
				});
                // Shown only when editing, because both chain fragments are built from this item's
                // shopId, retOrgId and skuId.
                inventoryMoreImage.setVisibility(View.VISIBLE);
				inventoryMoreImage.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
						// The dialog's item index picks the chain fragment: 0 opens the image
						// chain screen and 1 the text chain screen.
						String[] options = {"Select/Upload Image", "Upload Text"};
						builder.setItems(options, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// Both cases replace the content of fragment_container_other and
								// add the step to the back stack under the fragment's tag, so back
								// returns to this form.
								switch (which) {
									case 0:
										try {
											FragmentManager manager = getActivity().getSupportFragmentManager();
											FragmentTransaction transaction = manager.beginTransaction();
											transaction.replace(R.id.fragment_container_other,
													SkuChainImageFragment.newInstance("addChain",
														 	true, shopSKUItem.shopId, shopSKUItem.retOrgId, shopSKUItem.skuId),
													"fragment_sku_chain_image_create");
											transaction.addToBackStack("fragment_sku_chain_image_create");
											transaction.commit();
										}catch (Exception e){e.getMessage();}
										break;
									case 1:
										try{
											FragmentManager manager = getActivity().getSupportFragmentManager();
											FragmentTransaction transaction = manager.beginTransaction();
											transaction.replace(R.id.fragment_container_other,
													SkuChainTextFragment.newInstance("addChain",
														 	true, shopSKUItem.shopId, shopSKUItem.retOrgId, shopSKUItem.skuId),
													"fragment_sku_chain_text_create");
											transaction.addToBackStack("fragment_sku_chain_text_create");
											transaction.commit();
										}catch (Exception e){e.getMessage();}

										break;
								}
							}
						});
						builder.create().show();
					}
				});

				// Update-all submit. It has the same checks and field copying as update-single,
				// then sends the item to postAllSKUUpdate.
				updateAllButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						try{
							String name = updateNameText.getText().toString();
							if(name.isEmpty()){
								updateNameText.setError("Please set Product name!");
								return;
							}
							String cat = updateCatText.getText().toString();
							String subCat = updateSubCatText.getText().toString();

							String mrpPrice  = updatePriceText.getText().toString();
							String discPrice  = updateDiscPriceText.getText().toString();
							String discount  = updateDiscountText.getText().toString();

							if(mrpPrice.isEmpty()){
								updatePriceText.setError("Please set M.R.P. Price!");
								return;
							}
							if(discPrice.isEmpty()){
								updateDiscPriceText.setError("Please set Selling Price!");
								return;
							}

							ArrayList<String> quntList = new ArrayList<>();
							try {
								String[] qArray = updateQuantityText.getText().toString().split(",");
								if(qArray.length!=0) {
									for (String q : qArray) {
										if(!q.isEmpty()) {
											if(isInt(q))
												quntList.add(q);
											else if (isDouble(q))
												quntList.add(q);
										}
									}
								}
							}catch (Exception e){
								e.printStackTrace();
							}

							if(quntList.isEmpty() && !updateBookingSpinner.getSelectedItem().toString().equalsIgnoreCase("Stock Finished")) {
								updateQuantityText.setError("Please set the available quantity!");
								return;
							}

							Boolean availability = false;
							if(updateAvailabilitySpinner.getSelectedItemPosition()==0)
								availability = true;
							String booking = updateBookingSpinner.getSelectedItem().toString();
							if(booking.equalsIgnoreCase(select))
								booking = "";

							String skuTypeVal = invSkuTypeSpinner.getSelectedItem().toString();
							if(skuTypeVal.equalsIgnoreCase(select))
								skuTypeVal = "";

							String unit = updateUnitSpinner.getSelectedItem().toString();
							String seqNo = invSeqNo.getText().toString();
							String customMsg = invCustomMsg.getText().toString();

							Log.i(TAG, " " +name+" "+ cat +" "+ subCat+" "+ quntList.toString()+" "+
									mrpPrice+" "+discount+" "+ discPrice+"  "+unit+ "  "+ seqNo+"  "+ skuTypeVal+"  "+ customMsg );

							shopSKUItem.name = name;
							shopSKUItem.cat = cat;
							shopSKUItem.subCat = subCat;
							shopSKUItem.quntList = quntList;
							shopSKUItem.price = mrpPrice;
							shopSKUItem.discount = discount;
							shopSKUItem.discPrice = discPrice;
							shopSKUItem.availability = availability;
							shopSKUItem.bookingType = booking;
							shopSKUItem.unit = unit;
							shopSKUItem.seqNo = seqNo;
							shopSKUItem.skuType = skuTypeVal;
							shopSKUItem.customMsg = customMsg;

							// Must be set before uploadImage runs, because its asynchronous
							// callback reads this flag to choose the update-all call.
							updateAllInvent = true;

							if(isFileUpload)
								uploadImage(shopSKUItem);
							else
								putUpdateAllInventory(shopSKUItem);

							Log.i(TAG, ""+ new GsonBuilder().setPrettyPrinting().create()
									.toJson(shopSKUItem));

							KeyBoardUtils.hideKeyBoard(getActivity());
						}catch (Exception ex){ ex.getMessage();}
					}
				});

			}
		}catch (Exception ex){
			ex.printStackTrace();
		}
	}


	/**
	 * Sends the edited item to putUpdateSKUItem, using the item's own shopId and retOrgId together
	 * with shopLevel. A new Retrofit instance with BasicAuthClient's client is built for each
	 * call.
	 */
	public void putUpdateInventoryList(ShopSKUItem shopSKUItem){
		try {
			Retrofit retrofit = new Retrofit.Builder().baseUrl(ServerLinkConstants.BASE_URL).
					addConverterFactory(GsonConverterFactory.create()).client(new BasicAuthClient().getClient(getActivity())).build();
			final TretTaleAPI service = retrofit.create(TretTaleAPI.class);
			Log.i(TAG, "" + new GsonBuilder().setPrettyPrinting().create().toJson(shopSKUItem));
			Call<SKUAck> call = service.putUpdateSKUItem(shopSKUItem.shopId, shopSKUItem.retOrgId, shopLevel, shopSKUItem);
			call.enqueue(new Callback<SKUAck>() {
				@Override
				public void onResponse(Call<SKUAck> call, Response<SKUAck> response) {
					try{
						// On success, only the single row at itemPosition in the inventory list is
						// replaced rather than reloading it. A toast shows the server message and
						// the form is left through the back action.
						if (response.isSuccessful()) {
							InventoryFragment fragment = ((InventoryFragment) getActivity().getSupportFragmentManager()
									.findFragmentByTag("inventory"));
							if(fragment!=null) {
								// Integer.MAX_VALUE is the unset default from the field, so no row
								// is updated in that case.
								if(itemPosition!=Integer.MAX_VALUE)
									fragment.updateItemDataNotify(shopSKUItem, itemPosition);
								else
									Toast.makeText(getActivity(), "invalid Item to refresh" ,Toast.LENGTH_SHORT ).show();
							}
							else
								Toast.makeText(getActivity(), "Unable to Refresh" ,Toast.LENGTH_SHORT ).show();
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
					}catch (Exception e){e.getMessage();}
				}

				@Override
				public void onFailure(Call<SKUAck> call, Throwable t) {
					try {
						Toast toast = Toast.makeText(getActivity(), "Failed to connect", Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}catch (Exception e){e.getMessage();}
				}
			});
		}catch (Exception ex){
			ex.printStackTrace();
		}
	}

	/**
	 * Creates a new SKU with postAddShopSkuItem. It uses the shopId and retOrgId fields from the
	 * add arguments, not the item's copies.
	 */
	public void addShopSkuItem(ShopSKUItem shopSKUItem){
		try {
			Retrofit retrofit = new Retrofit.Builder().baseUrl(ServerLinkConstants.BASE_URL).
					addConverterFactory(GsonConverterFactory.create()).client(new BasicAuthClient().getClient(getActivity())).build();
			final TretTaleAPI service = retrofit.create(TretTaleAPI.class);
			Log.i(TAG, "Add SKU API"+ new GsonBuilder().setPrettyPrinting().create().toJson(shopSKUItem));
			Call<SKUAck> call = service.postAddShopSkuItem(shopId, retOrgId, shopLevel, shopSKUItem);
			call.enqueue(new Callback<SKUAck>() {
				@Override
				public void onResponse(Call<SKUAck> call, Response<SKUAck> response) {
					try {
						if (response.isSuccessful()) {
							InventoryFragment fragment = ((InventoryFragment) getActivity().getSupportFragmentManager()
									.findFragmentByTag("inventory"));
							// A new item has no known row position, so the whole inventory list is
							// reloaded instead of one row being patched.
							if (fragment != null)
								fragment.refreshInventory();
							else
								Toast.makeText(getActivity(), "Unable to Refresh", Toast.LENGTH_SHORT).show();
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
					}catch (Exception e){e.getMessage();}
				}

				@Override
				public void onFailure(Call<SKUAck> call, Throwable t) {
					try{
						Toast.makeText(getActivity(),"Failed to connect" ,Toast.LENGTH_SHORT ).show();
					}catch (Exception e){e.getMessage();}
				}
			});
		}catch (Exception ex){
			ex.printStackTrace();
		}
	}

	/**
	 * Returns true for any text that Double.parseDouble accepts. Used only to filter quantity
	 * entries.
	 */
	private Boolean isDouble(String input){
		try {
			Double.parseDouble(input);
			return true;
		}catch (Exception ex){
			return false;
		}
	}

	/**
	 * Returns true only for text that Integer.parseInt accepts. Surrounding spaces or a decimal
	 * point make it false.
	 */
	private Boolean isInt(String input){
		try {
			Integer.parseInt(input);
			return true;
		}catch (Exception ex){
			return false;
		}
	}

	/****************************
	 Image Code for Update (Load and Save)
	 ****************************/
	AppCompatImageView inventoryImage;
	/**
	 * The image fields are grouped here. inventoryImage and inventoryMoreImage are
	 * package-visible, and all are bound in onCreateView.
	 */
	private FloatingActionButton inventoryImageFabSelect;
	AppCompatImageView inventoryMoreImage;

	/**
	 * Name of the file handed to the camera. onActivityResult rebuilds the same URI from it, so it
	 * must survive from launch to result.
	 */
	private String cameraFileName;
	private Uri uploadUri;
	private ProgressBar progressBarImageUpload;

	/**
	 * Loads the URL or local URI into the preview with Glide. It then sets a transparent color
	 * filter, which leaves the picture's own colours showing.
	 */
	private void loadImage(String url){
		try{
			GlideApp.with(this).load(url).into(inventoryImage);
			inventoryImage.setColorFilter(
					ContextCompat.getColor(getActivity(), android.R.color.transparent));

		}catch (Exception ex){ex.getMessage();}
	}

	/**
	 * Shows the camera-or-gallery dialog. Each choice runs its permission-guarded task.
	 */
	private void showImagePickerOptions(){
		try{
			ImagePickerDialog.showImagePickerOptions(getActivity(),
					new PickerOptionListener() {
						@Override
						public void onTakeCameraSelected() {
							cameraTask();
						}
						@Override
						public void onChooseGallerySelected() {
							storageTask();
						}
					});
		}catch (Exception ex){ex.getMessage();}
	}

	private boolean hasCameraPermission() {
		return EasyPermissions.hasPermissions(getActivity(), Manifest.permission.CAMERA);
	}
	/**
	 * EasyPermissions calls this method again with request code 123 once the camera permission is
	 * granted, so the camera opens without a second tap.
	 */
	@AfterPermissionGranted(123)
	public void cameraTask() {
		try {
			if (hasCameraPermission()) {
				launchCameraIntent();
			} else {
				// Asks for the permission with the rationale text. The result reaches
				// onRequestPermissionsResult, which forwards it to EasyPermissions.
				EasyPermissions.requestPermissions(InventoryAddFragment.this, getString(R.string.rationale_camera),
						123, Manifest.permission.CAMERA);
			}
		}catch (Exception ex){ex.getMessage();}
	}

	private boolean hasStoragePermission() {
		return EasyPermissions.hasPermissions(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}
	/**
	 * Re-run by EasyPermissions with request code 124 after the storage permission is granted, so
	 * the gallery then opens.
	 */
	@AfterPermissionGranted(124)
	public void storageTask() {
		try{
			if (hasStoragePermission()) {
				launchGalleryIntent();
			} else {
				EasyPermissions.requestPermissions(
						InventoryAddFragment.this,
						getString(R.string.rationale_storage),
						124,
						Manifest.permission.WRITE_EXTERNAL_STORAGE);
			}
		}catch (Exception ex){ex.getMessage();}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
										   @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		try{
			EasyPermissions.onRequestPermissionsResult(
					requestCode, permissions, grantResults, InventoryAddFragment.this);
		}catch (Exception ex){ex.getMessage();}
	}

	@Override
	public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
		try{
			Log.d(TAG, "onPermissionsGranted:" + requestCode + ":" + perms.size());
		}catch (Exception ex){ex.getMessage();}
	}

	@Override
	public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
		try {
			Log.d(TAG, "onPermissionsDenied:" + requestCode + ":" + perms.size());
			// When the user has permanently refused a permission, the dialog sends them to the app
			// settings. Returning from there arrives in onActivityResult under AppSettingsDialog's
			// request code.
			if (EasyPermissions.somePermissionPermanentlyDenied(getActivity(), perms)) {
				new AppSettingsDialog.Builder(getActivity()).build().show();
			}
		}catch (Exception ex){ex.getMessage();}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 501 and 502 are the gallery and camera codes this fragment passes to
		// startActivityForResult. 69 is UCrop's crop request code and 16061 is AppSettingsDialog's
		// default request code. A crop error comes back under 69 with result 96 and goes to 96.
		switch (resultCode == UCrop.RESULT_ERROR ? resultCode : requestCode) {
			// Gallery pick. The chosen content URI goes straight to cropping.
			case 501:
				try {
					if (resultCode == Activity.RESULT_OK) {
						Uri selectedImageUri = data.getData();
						cropImage(selectedImageUri);
					} else {
						Toast.makeText(getActivity(), "Unable to select image from gallery.", Toast.LENGTH_SHORT).show();
					}
				}catch (Exception ex){ex.getMessage();}
				break;
			// Camera capture. The picture was written to the URI built from cameraFileName, so
			// that URI is rebuilt here and not read from the result intent.
			case 502:
				try {
					if (resultCode == Activity.RESULT_OK) {
						Uri takenPhotoUri = getPhotoFileUri(cameraFileName);
						if (takenPhotoUri != null) {
							cropImage(takenPhotoUri);
						}
					} else {
						Toast.makeText(getActivity(), "Unable to capture image from camera.", Toast.LENGTH_SHORT).show();
					}
				}catch (Exception ex){ex.getMessage();}
				break;
			case UCrop.RESULT_ERROR:
				try {
					final Throwable cropError = UCrop.getError(data);
					Log.e(TAG, "Crop error: " + cropError);
					Toast.makeText(getActivity(), "Unable to crop the image.", Toast.LENGTH_SHORT).show();
				}catch (Exception ex){ex.getMessage();}
				break;
			// Successful crop. The preview shows the cropped file, and uploadUri and isFileUpload
			// are set so that the next submit uploads it before saving.
			case UCrop.REQUEST_CROP:
				try {
					if (resultCode == Activity.RESULT_OK) {
						final Uri resultUri = UCrop.getOutput(data);
						loadImage(resultUri.toString());
						uploadUri = resultUri;
						isFileUpload = true;
					} else {
						Toast.makeText(getActivity(), "Unable to crop the image.", Toast.LENGTH_SHORT).show();
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				break;
			// On return from the app settings screen, a toast shows whether the camera and storage
			// permissions are now granted.
			case AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE:
				try {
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
				}catch (Exception ex){ex.getMessage();}
				break;
		}

	}

	/**
	 * The timestamp file name gives each capture its own file under the camera folder. The camera
	 * starts only when a FileProvider URI could be built.
	 */
	private void launchCameraIntent() {
		try {
			cameraFileName = System.currentTimeMillis() + ".jpg";
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			Uri photoUri = getPhotoFileUri(cameraFileName);
			if (photoUri != null) {
				intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
				startActivityForResult(intent, 502);
			}
		}catch (Exception ex){ex.getMessage();}
	}

	/**
	 * Builds a content URI through FileProvider for a file under the app's external
	 * Pictures/camera folder, creating the folder if needed. It returns null when any step throws,
	 * and the callers then skip the camera or the crop.
	 */
	public Uri getPhotoFileUri(String fileName) {
		try{
			File mediaStorageDir = new File(getActivity().getExternalFilesDir(
					Environment.DIRECTORY_PICTURES), "camera");
			if (!mediaStorageDir.exists() && !mediaStorageDir.mkdirs()) {
				Log.d(TAG, "failed to create directory");
			}
			File file = new File(mediaStorageDir, fileName);
			return FileProvider.getUriForFile(getActivity(), getResources().getString(R.string.file_provider_key), file);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Opens a chooser for picking from external images. Request code 501 routes the result to the
	 * gallery case in onActivityResult.
	 */
	private void launchGalleryIntent() {
		try {
			Intent pictureActionIntent = new Intent(Intent.ACTION_PICK);
			pictureActionIntent.setDataAndType(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			startActivityForResult(Intent.createChooser(pictureActionIntent, "Select Picture"), 501);
		}catch (Exception ex){
			ex.printStackTrace();
			Toast.makeText(getActivity(), "No Gallery Found", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Copies the source image into a square crop in the app cache, at 80 percent compression
	 * quality. The output file is named after the source's display name.
	 */
	private void cropImage(Uri uri) {
		try {
			File cacheDir = getActivity().getCacheDir();
			// getName drops any directories from the provider's display name, so "a/b.jpg" becomes
			// "b.jpg".
			String displayName = new File(queryName(getActivity().getContentResolver(), uri)).getName();
			File destinationFile = new File(cacheDir, displayName);
			// Rejects names whose canonical parent is not the cache directory. Example: a display
			// name ".." resolves above the cache, throws here, and shows the crop-failure toast.
			File destinationParent = destinationFile.getCanonicalFile().getParentFile();
			if (destinationParent == null || !destinationParent.equals(cacheDir.getCanonicalFile())) {
				throw new IllegalArgumentException("Invalid image name: " + displayName);
			}
			Uri destinationUri = Uri.fromFile(destinationFile);
			UCrop.Options options = new UCrop.Options();
			options.setCompressionQuality(80);
			options.setToolbarColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));
			options.setStatusBarColor(ContextCompat.getColor(getActivity(), R.color.colorPrimaryDark));
			options.setActiveWidgetColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));
			options.withAspectRatio(1,1);

			// Passing the fragment as the second argument sends the crop result to this fragment's
			// onActivityResult under UCrop.REQUEST_CROP.
			UCrop.of(uri, destinationUri)
					.withOptions(options)
					.start(getActivity(), this);
		}catch (Exception ex){
			ex.getMessage();
			Toast.makeText(getActivity(), "Unable to crop the image.", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Reads DISPLAY_NAME from the first row of the provider's result and always closes the cursor.
	 * Any exception goes to cropImage's catch, which shows the crop-failure toast.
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
	 * Uploads the cropped file as multipart data together with a storage path. When the server
	 * reply has code "200", the callback stores the returned url in the item and then makes the
	 * add or update call that the submit handler skipped.
	 */
	public void uploadImage(final ShopSKUItem shopSKUItem){
		try {
			// The image service uses its own base URL and a plain OkHttp client, not
			// BasicAuthClient.
			OkHttpClient client = new OkHttpClient.Builder().build();
			Retrofit retrofit = new Retrofit.Builder().baseUrl(ServerLinkConstants.IMAGE_BASE_URL).client(client)
					.addConverterFactory(GsonConverterFactory.create()).build();
			TretTaleAPI service = retrofit.create(TretTaleAPI.class);

			File file = new File(uploadUri.getPath());
			// ProgressRequestBody reports upload stages. The callbacks show the progress bar at
			// the start, update it with each percentage and hide it on finish or error.
			ProgressRequestBody fileBody = new ProgressRequestBody(file, new ProgressRequestBody.UploadCallbacks() {
				@Override
				public void onProgressUpdate(int percentage) {
					try {
						progressBarImageUpload.setProgress(percentage);
						Toast.makeText(getActivity(), "Progress : "+percentage + " Percent" , Toast.LENGTH_SHORT).show();
					}catch (Exception e){ e.getMessage();}
				}

				@Override
				public void onError() {
					try {
						progressBarImageUpload.setVisibility(View.GONE);
						progressBarImageUpload.setProgress(0);
						Toast.makeText(getActivity(), "Upload Failed" , Toast.LENGTH_SHORT).show();
					}catch (Exception e){ e.getMessage();}
				}

				@Override
				public void onFinish() {
					try {
						progressBarImageUpload.setVisibility(View.GONE);
						progressBarImageUpload.setProgress(100);
						Toast.makeText(getActivity(), "Upload Finished" , Toast.LENGTH_SHORT).show();
					}catch (Exception e){ e.getMessage();}
				}

				@Override
				public void uploadStart() {
					try {
						progressBarImageUpload.setVisibility(View.VISIBLE);
						progressBarImageUpload.setProgress(0);
						Toast.makeText(getActivity(), "Upload started" , Toast.LENGTH_SHORT).show();
					}catch (Exception e){ e.getMessage();}
				}
			});

			MultipartBody.Part body = MultipartBody.Part.createFormData("file", file.getName(), fileBody);
			// The storage path is the prefix followed by organisation id, shop id and "Inventory".
			// Example: retOrgId "r1" and shopId "s1" give the prefix plus "r1/s1/Inventory". Add
			// mode reads the fields; update mode reads the item.
			String fileReference = ServerLinkConstants.IMAGE_STORAGE_PREFIX;
			if(addInvent)
				fileReference = fileReference+ retOrgId+"/"+shopId+"/Inventory";
			else if(updateInvent)
				fileReference = fileReference+ shopSKUItem.retOrgId +"/"+ shopSKUItem.shopId+"/Inventory";

			RequestBody path = RequestBody.create(MediaType.parse("text/plain"), fileReference);
			Call<ImageUploadBody> call = service.postUploadImageOnEngine(body, path);
			call.enqueue(new Callback<ImageUploadBody>() {
				@Override
				public void onResponse(Call<ImageUploadBody> call, Response<ImageUploadBody> response) {
					try {
						if (response.isSuccessful()){
							Log.e(TAG, new GsonBuilder().create().toJson(response.body())+" ");
							Toast toast = Toast.makeText(getActivity(), response.body().msg+" "  ,Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
							// Both the HTTP status and the body's own code must be "200" before
							// the item is saved. Otherwise a failure toast is shown and no add or
							// update call is made.
							if(response.body().code.equalsIgnoreCase("200")) {
								shopSKUItem.imageUrl = response.body().url;
								// Add mode creates the item. Update mode sends the update-all or
								// update-single call depending on which button set
								// updateAllInvent.
								if(addInvent)
									addShopSkuItem(shopSKUItem);
								else if(updateInvent){
									if(updateAllInvent)
										putUpdateAllInventory(shopSKUItem);
									else
										putUpdateInventoryList(shopSKUItem);
								}
							} else {
								Toast failToast = Toast.makeText(getActivity(), "Failed to Upload Image please try again!"  ,Toast.LENGTH_SHORT);
								failToast.setGravity(Gravity.CENTER, 0, 0);
								failToast.show();
							}
						} else {
							Toast failToast = Toast.makeText(getActivity(), "Failed to Upload Image please try again!"  ,Toast.LENGTH_SHORT);
							failToast.setGravity(Gravity.CENTER, 0, 0);
							failToast.show();
						}
					}catch (Exception e){
						e.getMessage();
					}
				}

				@Override
				public void onFailure(Call<ImageUploadBody> call, Throwable t) {
					try {
						Toast toast = Toast.makeText(getActivity(), "Image Upload Request failed"  ,Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
						t.printStackTrace();
					}catch (Exception e){ e.getMessage();}
				}
			});
		}catch (Exception ex){
			ex.printStackTrace();
		}
	}


	/**
	 * Sends the edited item to postAllSKUUpdate, with the item's shopId, retOrgId and skuId plus
	 * shopLevel. On success it refreshes the same single row as the single update.
	 */
	public void putUpdateAllInventory(ShopSKUItem shopSKUItem){
		try {
			Retrofit retrofit = new Retrofit.Builder().baseUrl(ServerLinkConstants.BASE_URL).
					addConverterFactory(GsonConverterFactory.create()).client(new BasicAuthClient().getClient(getActivity())).build();
			final TretTaleAPI service = retrofit.create(TretTaleAPI.class);
			Log.i(TAG, "" + new GsonBuilder().setPrettyPrinting().create().toJson(shopSKUItem));
			Call<SKUAck> call = service.postAllSKUUpdate(shopSKUItem.shopId, shopSKUItem.retOrgId, shopSKUItem.skuId, shopLevel, shopSKUItem);
			call.enqueue(new Callback<SKUAck>() {
				@Override
				public void onResponse(Call<SKUAck> call, Response<SKUAck> response) {
					try{
						if (response.isSuccessful()) {
							InventoryFragment fragment = ((InventoryFragment) getActivity().getSupportFragmentManager()
									.findFragmentByTag("inventory"));
							if(fragment!=null) {
								if(itemPosition!=Integer.MAX_VALUE)
									fragment.updateItemDataNotify(shopSKUItem, itemPosition);
								else
									Toast.makeText(getActivity(), "invalid Item to refresh" ,Toast.LENGTH_SHORT ).show();
							}
							else{
								Toast.makeText(getActivity(), "Unable to Refresh" ,Toast.LENGTH_SHORT ).show();
							}
							Toast toast = Toast.makeText(getActivity(), "" + response.body().msg, Toast.LENGTH_LONG);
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
					}catch (Exception e){e.getMessage();}
				}

				@Override
				public void onFailure(Call<SKUAck> call, Throwable t) {
					try {
						Toast toast = Toast.makeText(getActivity(), "Failed to connect", Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}catch (Exception e){e.getMessage();}
				}
			});
		}catch (Exception ex){
			ex.printStackTrace();
		}
	}

	//Remove SKU Items
	private void showRemoveSKUDialogWarning(final ShopSKUItem shopSKUItem){
		try {
			// Confirmation dialog for removal. Only "Yes" calls the delete request; "No" just
			// closes the dialog.
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle("Are you sure ?");
			builder.setMessage("You are trying to remove '" + shopSKUItem.name+"' SKU.\nPlease confirm.");
			builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,
									int which) {
					try {
						removeShopSkuItem(shopSKUItem);
					}catch (Exception ex){
						ex.getMessage();
						Toast toast = Toast.makeText(getActivity(), "Failed to remove SKU, please try again", Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
				}
			});
			builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,
									int which) {
					dialog.cancel();
				}
			});
			builder.show();
		}catch (Exception ex){ ex.getMessage();}
	}

	/**
	 * Deletes the SKU with postSKUDelete, using the item's ids, skuId and shopLevel. The full item
	 * is sent as the body as well.
	 */
	private void removeShopSkuItem(ShopSKUItem shopSKUItem){
		try {
			Retrofit retrofit = new Retrofit.Builder().baseUrl(ServerLinkConstants.BASE_URL).
					addConverterFactory(GsonConverterFactory.create()).client(new BasicAuthClient().getClient(getActivity())).build();
			final TretTaleAPI service = retrofit.create(TretTaleAPI.class);
			Log.i(TAG, "Remove SKU Item"+ new GsonBuilder().setPrettyPrinting().create().toJson(shopSKUItem));
			Call<SKUAck> call = service.postSKUDelete(shopSKUItem.shopId, shopSKUItem.retOrgId, shopSKUItem.skuId, shopLevel, shopSKUItem);
			call.enqueue(new Callback<SKUAck>() {
				@Override
				public void onResponse(Call<SKUAck> call, Response<SKUAck> response) {
					try {
						if (response.isSuccessful()) {
							// A removed item shifts the list rows, so the whole inventory is
							// reloaded rather than one position being updated. The form is then
							// left through the back action.
							InventoryFragment fragment = ((InventoryFragment) getActivity().getSupportFragmentManager()
									.findFragmentByTag("inventory"));
							if (fragment != null)
								fragment.refreshInventory();
							else
								Toast.makeText(getActivity(), "Unable to Refresh", Toast.LENGTH_SHORT).show();
							Toast toast = Toast.makeText(getActivity(), "" + response.body().msg, Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
							getActivity().onBackPressed();
						} else {
							Log.i(TAG, "" + response.code());
							Toast toast = Toast.makeText(getActivity(), "Remove SKU item failed.", Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
						}
					}catch (Exception e){e.getMessage();}
				}

				@Override
				public void onFailure(Call<SKUAck> call, Throwable t) {
					try{
						Toast.makeText(getActivity(),"Failed to connect" ,Toast.LENGTH_SHORT ).show();
					}catch (Exception e){e.getMessage();}
				}
			});
		}catch (Exception ex){
			ex.printStackTrace();
		}
	}
}
