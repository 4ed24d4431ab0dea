/*
 * Shows one order's customer, delivery and item details to a shop-side user, built from intent
 * extras plus two server calls. onCreate binds the views, hands the adapter the item list held by
 * the orderDetails field, reads the extras and then starts getUserDetails and getOrderDetailList.
 * Both calls run through Retrofit enqueue, and each callback fills its own set of views. The
 * order-details callback copies the response into orderDetails, appends the items and attaches the
 * map, dial and WhatsApp handlers. The WhatsApp handler opens setWhatsappGo, which builds
 * templated texts from the extras fields and passes the chosen one to openWhatsappGo.
 */
package com.tt.tr.tret.ui.activities;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.tt.tr.tret.R;
import com.tt.tr.tret.adapters.OrderDetailsAdapter;
import com.tt.tr.tret.constants.ServerLinkConstants;
import com.tt.tr.tret.helper.BasicAuthClient;
import com.tt.tr.tret.helper.DateTimeFormatUtils;
import com.tt.tr.tret.helper.preferenceManager.PreferManagerUser;
import com.tt.tr.tret.model.order.OrdDeliveryRoute;
import com.tt.tr.tret.model.order.OrderDetails;
import com.tt.tr.tret.model.user.TConUserCommDetails;
import com.tt.tr.tret.service.TretTaleAPI;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Expects the launching intent to carry string extras for the ids and bill fields, plus an
 * optional serializable OrdDeliveryRoute. Nothing is fetched when the intent has no extras bundle
 * at all.
 */
public class OrderDetailsListActvity extends AppCompatActivity {
    private static final String TAG = OrderDetailsListActvity.class.getSimpleName();

    private RecyclerView recyclerShopOrderList;
    private OrderDetailsAdapter orderDetailsAdapter;
    private TextView orderUserName, orderUserPhone, orderUserBAdress, orderUserGender, userOrderDeliveryMode;
    private TextView orderDetailOrderId, orderDetailApproxPrice, ordDetailBillNo, ordDetailTs;
    private AppCompatImageView userLocationGo, userCallGo, whatsappGo;
    private AppCompatButton updateOrderSummary;
    private AppCompatTextView totalAmtDetail;

    /**
     * Sent as request parameters by both server calls. The defaults are overwritten in onCreate by
     * Bundle.getString, which returns null for a key the intent lacks, so a missing key leaves
     * null here rather than the default.
     */
    private String orderId = "";
    private String shopId = "";
    private String retOrgId = "";
    private String trillId = "";
    private String billNo = "";
    /**
     * Used only for display and for the WhatsApp message texts; billAmount is shown exactly as
     * received and is never parsed as a number.
     */
    private String shopName = "";
    private String orderNo = "";
    private String billAmount = "";
    private String orderTS = "";
    /**
     * The adapter is given this object's shopSKUItemList reference in onCreate, so the order
     * callback must fill this same instance. Assigning a new OrderDetails would leave the adapter
     * showing the old list.
     */
    private OrderDetails orderDetails = new OrderDetails();
    /**
     * Stays null when the extra is absent. That null is what makes the map button fall back to the
     * order's own delivery address.
     */
    private OrdDeliveryRoute ordDeliveryRoute = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // All setup sits in one try. An exception at any step is printed and the remaining steps
        // are skipped, leaving the screen partly bound.
        try {


            setContentView(R.layout.activity_order_details_list_actvity);

            // Requires a theme that provides an action bar. Otherwise getSupportActionBar()
            // returns null, and the exception lands in the catch before any view is bound.
            getSupportActionBar().setTitle("Order & User Details");
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            // The up arrow shown here reports its clicks to onOptionsItemSelected as
            // android.R.id.home.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            orderUserName = findViewById(R.id.userOrderName);
            orderUserPhone = findViewById(R.id.userOrderPhoneNo);
            orderUserBAdress = findViewById(R.id.userOrderBaseAddress);
            orderUserGender = findViewById(R.id.orderUserGender);
            userOrderDeliveryMode = findViewById(R.id.userOrderDeliveryMode);
            userLocationGo = findViewById(R.id.userOrderLocationDirection);
            userCallGo = findViewById(R.id.userOrderPhoneCall);
            whatsappGo = findViewById(R.id.userOrderWhatsapp);

            orderDetailOrderId = findViewById(R.id.orderDetailOrderId);
            orderDetailApproxPrice = findViewById(R.id.orderDetailApproxPrice);
            ordDetailBillNo = findViewById(R.id.orderDetailBillNo);
            ordDetailTs = findViewById(R.id.orderDetailTs);
            updateOrderSummary = findViewById(R.id.updateOrderSummary);
            updateOrderSummary.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });

            totalAmtDetail = findViewById(R.id.totalAmtDetail);

            recyclerShopOrderList = findViewById(R.id.orderDetailList);
            // Declares that content changes will not resize the RecyclerView itself, which lets it
            // skip relayout when the adapter is notified.
            recyclerShopOrderList.setHasFixedSize(true);
            recyclerShopOrderList.setItemAnimator(new DefaultItemAnimator());

            // The list is still empty at this point. It only gains rows when getOrderDetailList's
            // callback appends to it and notifies the adapter.
            orderDetailsAdapter = new OrderDetailsAdapter(this, orderDetails.shopSKUItemList);
            recyclerShopOrderList.setAdapter(orderDetailsAdapter);
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
            recyclerShopOrderList.setLayoutManager(mLayoutManager);


            // Without extras, none of the fields is set and neither request is made.
            if (getIntent().getExtras() != null) {
                orderId = getIntent().getExtras().getString("orderId");
                shopId = getIntent().getExtras().getString("shopId");
                retOrgId = getIntent().getExtras().getString("retOrgId");

                trillId = getIntent().getExtras().getString("trillId");
                billNo = getIntent().getExtras().getString("billNo");
                shopName = getIntent().getExtras().getString("shopName");
                orderNo = getIntent().getExtras().getString("orderNo");
                billAmount = getIntent().getExtras().getString("billAmount");
                orderTS = getIntent().getExtras().getString("orderTS");

                // The cast needs the extra to hold an OrdDeliveryRoute. An absent key gives null,
                // which the map handler treats as "no route".
                ordDeliveryRoute = (OrdDeliveryRoute) getIntent().getExtras().getSerializable("ordDeliveryRoute");

                ordDetailBillNo.setText("Bill No : " + billNo);
                // Bill number and time come from the extras, not from the server, so they appear
                // before any response arrives.
                ordDetailTs.setText("OrderTime : " + new DateTimeFormatUtils().formatDateTimeLocal(orderTS));

                // The two requests are started back to back and are not ordered relative to each
                // other. This is safe because the user callback only writes the gender view and
                // the order callback never touches it.
                getUserDetails();
                getOrderDetailList();
            } else {
                Log.e(TAG, "Order intent is null");
                Toast toast = Toast.makeText(this, "Order Intent is null", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            //handle menu button
            if (item.getItemId() == android.R.id.home) {
                finish();
                return true;
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Every other menu item goes to the default handling.
        return super.onOptionsItemSelected(item);
    }


    /**
     * Fetches the customer's communication details for this order. Only the gender is shown; the
     * rest of the body is just pretty-printed to the log.
     */
    public void getUserDetails() {
        try {

            // A new Retrofit instance and authenticated client are built on each call; nothing is
            // cached between calls.
            Retrofit retrofit1 = new Retrofit.Builder()
                    .baseUrl(ServerLinkConstants.BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(new BasicAuthClient().getClient(this))
                    .build();

            TretTaleAPI service1 = retrofit1.create(TretTaleAPI.class);
            // Reads the signed-in user's id from stored preferences and sends it with the shop,
            // org, order and trill ids.
            String tretUserId = new PreferManagerUser(this).getKeyUserTretId();
            Log.i(TAG, "ShopId : " + shopId + ", retOrgId : "
                    + retOrgId + ", orderId : " + orderId + ", trillId: " + trillId + ", tretUserId: " + tretUserId);

            // enqueue returns at once. On Android, Retrofit delivers the callback on the main
            // thread, which is why the callback can set view text directly.
            service1.getUserCommDetails(shopId, retOrgId, orderId, trillId, tretUserId).enqueue(new Callback<TConUserCommDetails>() {
                @Override
                public void onResponse(Call<TConUserCommDetails> call, Response<TConUserCommDetails> response) {
                    try {
                        if (response.isSuccessful()) {

                            Gson gsonBuilder = new GsonBuilder().setPrettyPrinting().create();
                            Log.i(TAG, gsonBuilder.toJson(response.body()));
                            // A null body throws inside the try and is caught, so the gender text
                            // keeps its layout value.
                            orderUserGender.setText("Gender : " + response.body().gender);
                        } else {
                            // A non-2xx status is only logged; the user sees no message for it.
                            Log.i(TAG, "Unable to get the response");
                        }

                    } catch (Exception e) {
                        e.getMessage();
                    }
                }

                @Override
                public void onFailure(Call<TConUserCommDetails> call, Throwable t) {
                    try {
                        Log.i(TAG, t.getMessage());
                        // Reached on transport failures such as no network; unlike a server error
                        // status, this case does show a toast.
                        Toast.makeText(OrderDetailsListActvity.this, "Failed to reach the server !!", Toast.LENGTH_SHORT).show();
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
     * Fetches the full order and is the only place that fills the item list, address, contact and
     * totals. It is also where the action icons get their click handlers.
     */
    public void getOrderDetailList() {
        try {

            Retrofit retrofit1 = new Retrofit.Builder()
                    .baseUrl(ServerLinkConstants.BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(new BasicAuthClient().getClient(this))
                    .build();

            TretTaleAPI service1 = retrofit1.create(TretTaleAPI.class);
            String tretUserId = new PreferManagerUser(this).getKeyUserTretId();

            // This request carries no trill id, unlike getUserDetails.
            service1.getOrderDetails(shopId, retOrgId, orderId, tretUserId).enqueue(new Callback<OrderDetails>() {
                @Override
                public void onResponse(Call<OrderDetails> call, Response<OrderDetails> response) {
                    try {
                        if (response.isSuccessful()) {

                            Gson gsonBuilder = new GsonBuilder().setPrettyPrinting().create();
                            Log.i(TAG, gsonBuilder.toJson(response.body()));

                            // Each handler below is attached only after a successful response and
                            // reads from the captured response. Before that, this code sets no
                            // handler on the three icons.
                            orderUserPhone.setText("Mobile : " + response.body().cusContactNo);
                            // Builds a turn-by-turn navigation URI. For example, lat 12.97 and lon
                            // 77.59 give google.navigation:q=12.97,77.59.
                            userLocationGo.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Prefer the route's delivery point, fall back to the order's address
                                    if(ordDeliveryRoute != null) {
                                        Uri gmmIntentUri = Uri.parse("google.navigation:q=" + ordDeliveryRoute.routeDeliveryAddress.location.lat + "," + ordDeliveryRoute.routeDeliveryAddress.location.lon);
                                        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                                        // Pinning the Google Maps package means a device without
                                        // it throws ActivityNotFoundException. The catch turns
                                        // that into a toast.
                                        mapIntent.setPackage("com.google.android.apps.maps");
                                        try {
                                            startActivity(mapIntent);
                                        } catch (Exception ex) {
                                            Toast.makeText(OrderDetailsListActvity.this, "Sorry Google map not found!", Toast.LENGTH_SHORT).show();
                                        }

                                    }else{
                                        // Uses the response's address rather than the copy in
                                        // orderDetails; both hold the same coordinates once the
                                        // copy below has run.
                                        Uri gmmIntentUri = Uri.parse("google.navigation:q=" + response.body().deliveryAddress.location.lat + "," + response.body().deliveryAddress.location.lon);
                                        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                                        mapIntent.setPackage("com.google.android.apps.maps");
                                        try {
                                            startActivity(mapIntent);
                                        } catch (Exception ex) {
                                            Toast.makeText(OrderDetailsListActvity.this, "Sorry Google map not found!", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }
                            });

                            userCallGo.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // An empty number leaves the tap with no effect. ACTION_DIAL
                                    // only opens the dialer pre-filled, so no call-phone
                                    // permission is needed.
                                    if (!response.body().cusContactNo.isEmpty()) {
                                        Intent intent = new Intent(Intent.ACTION_DIAL);
                                        intent.setData(Uri.parse("tel:" + response.body().cusContactNo));
                                        startActivity(intent);
                                    }
                                }
                            });

                            whatsappGo.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The message chooser only opens when a contact number is
                                    // present.
                                    if (!response.body().cusContactNo.isEmpty()) {
                                        setWhatsappGo(response.body().cusContactNo);
                                    }
                                }
                            });

                            // Copies field by field into the existing object instead of replacing
                            // it, so the adapter's list reference stays valid.
                            orderDetails.orderId = response.body().orderId;
                            orderDetails.retOrgId = response.body().retOrgId;
                            orderDetails.orderNo = response.body().orderNo;
                            orderDetails.orderTS = response.body().orderTS;
                            orderDetails.ordStatus = response.body().ordStatus;
                            orderDetails.shopId = response.body().shopId;
                            orderDetails.shopMessage = response.body().shopMessage;
                            orderDetails.shopName = response.body().shopName;
                            orderDetails.totalApproxiPrice = response.body().totalApproxiPrice;
                            orderDetails.trillId = response.body().trillId;
                            orderDetails.ordState = response.body().ordState;
                            orderDetails.deliveryMode = response.body().deliveryMode;

                            // Writes into the nested address and location objects that
                            // orderDetails already holds.
                            orderDetails.deliveryAddress.address = response.body().deliveryAddress.address;
                            orderDetails.deliveryAddress.landmark = response.body().deliveryAddress.landmark;
                            orderDetails.deliveryAddress.selPrefrence = response.body().deliveryAddress.selPrefrence;
                            orderDetails.deliveryAddress.location.lon = response.body().deliveryAddress.location.lon;
                            orderDetails.deliveryAddress.location.lat = response.body().deliveryAddress.location.lat;

                            // Appends without clearing, so a second successful run would list
                            // every item twice.
                            orderDetails.shopSKUItemList.itemList.addAll(response.body().shopSKUItemList.itemList);

                            // Needed because the list was changed in place; without it the
                            // RecyclerView keeps showing the empty list.
                            orderDetailsAdapter.notifyDataSetChanged();
                            userOrderDeliveryMode.setText("Mode : " + orderDetails.deliveryMode);
                            orderUserBAdress.setText("Address : " + orderDetails.deliveryAddress.address + "\nLandmark : " + orderDetails.deliveryAddress.landmark);

                            // Replaces the fixed title set in onCreate with the shop name from the
                            // response.
                            getSupportActionBar().setTitle(orderDetails.shopName);
                            getSupportActionBar().setSubtitle("Order No : " + orderDetails.orderNo);
                            orderUserName.setText("Name : " + response.body().deliveryAddress.name);

                            // Despite the view's name, it shows the item count. For example, three
                            // items give "Total Items: 3".
                            orderDetailOrderId.setText("Total Items: " + response.body().shopSKUItemList.itemList.size());
                            // The bill amount comes from the intent extra, while the total below
                            // is the server's totalApproxiPrice. The two lines can therefore show
                            // different figures.
                            orderDetailApproxPrice.setText("Bill Amt: " + getResources().getString(R.string.Rs) + billAmount);

                            totalAmtDetail.setText("Total Amt: " + getResources().getString(R.string.Rs) + response.body().totalApproxiPrice);
                        } else {
                            // Only logged; nothing is shown to the user for a failed status.
                            Log.i(TAG, "Order Details response fail" + response.errorBody());
                        }

                    } catch (Exception e) {
                        e.getMessage();
                    }
                }

                @Override
                public void onFailure(Call<OrderDetails> call, Throwable t) {
                    try {
                        Log.i(TAG, t.getMessage());
                        Toast.makeText(OrderDetailsListActvity.this, "Failed to reach the server !!", Toast.LENGTH_SHORT).show();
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
     * Builds every template on each tap from the fields set in onCreate, not from the server
     * response, then lets the user pick one in a dialog. Text between asterisks is shown in bold
     * by WhatsApp.
     */
    private void setWhatsappGo(String mobNo) {
        DateTimeFormatUtils formatUtils = new DateTimeFormatUtils();
        // One formatted order date is shared by all order templates.
        String orderDate = formatUtils.formatDateTimeLocalForMsg(this.orderTS);
        // Its newlines survive to WhatsApp because openWhatsappGo percent-encodes them, for
        // example "\n" becomes %0A.
        String orderCreatedMsg = "*Hello from Greenleaf*,\n" +
                "Your order with OrderNo : " + this.orderNo + ", *Bill no. : " + this.billNo + "* and Dated : " + orderDate + " from " + this.shopName +
                "  has been *created*.\n" +
                "\n" +
                "Track your order in My Order in Greenleaf App.\n" +
                "Greenleaf App : https://app.greenleaf.example/app\n" +
                "\n" +
                "Thanks.";

        String orderConfirmedMsg = "*Hello from Greenleaf*,\n" +
                "Your order with OrderNo : " + this.orderNo + ", *Bill no. : " + this.billNo + "* and Dated : " + orderDate + " from " + this.shopName +
                "  has been *confirmed*.\n" +
                "\n" +
                "Track your order in My Order in Greenleaf App.\n" +
                "Greenleaf App : https://app.greenleaf.example/app\n" +
                "\n" +
                "Thanks.";

        String pickUpConfirmedMsg = "*Hello from Greenleaf*,\n" +
                "Your order with OrderNo : " + this.orderNo + ", *Bill no. : " + this.billNo + "* and Dated : " + orderDate + " from *" + this.shopName +
                "*  has been *confirmed*.\n" +
                "\n" +
                "Please PickUp your order.\n" +
                "*Share this app with friends and family for best offers.*\n" +
                "\n" +
                "Greenleaf App : https://app.greenleaf.example/app\n" +
                "\n" +
                "Thanks.";

        String orderScheduledMsg = "*Hello from Greenleaf*,\n" +
                "Your order with OrderNo : " + this.orderNo + ", *Bill no. : " + this.billNo + "* and Dated : " + orderDate + " from " + this.shopName +
                "  is *Scheduled* to deliver on ";

        String orderRejectedMsg = "*Hello from Greenleaf*,\n" +
                "We regret to inform you that,\nYour order with OrderNo : " + this.orderNo + ", *Bill no. : " + this.billNo + "* and Dated : " + orderDate + " from " + this.shopName +
                "  is *Rejected*.\n" +
                "\n" +
                "Thanks.";

        // This template and the on-the-way, delivered, reminder and received ones include the bill
        // amount with the currency symbol string; the created and confirmed ones do not.
        String orderDispatchedMsg = "*Hello from Greenleaf*,\n" +
                "Your order with OrderNo : " + this.orderNo + ", *Bill no. : " + this.billNo + ", Bill Amount : " + getResources().getString(R.string.Rs) + this.billAmount + "* and Dated : " + orderDate + " from " + this.shopName +
                "  is *Dispatched*.\n" +
                "\n" +
                "Track your order in My Order in Greenleaf App.\n" +
                "Greenleaf App : https://app.greenleaf.example/app\n" +
                "\n" +
                "Thanks.";

        String orderOnTheWayMsg = "*Hello from Greenleaf*,\n" +
                "Your order with OrderNo : " + this.orderNo + ", *Bill no. : " + this.billNo + ", Bill Amount : " + getResources().getString(R.string.Rs) + this.billAmount + "* and Dated : " + orderDate + " from " + this.shopName +
                "  is *OnTheWay*.\n" +
                "It will reach in between 30 min - 1 hour.\n" +
                "\n" +
                "*Kindly make sure that you have exact cash or any other payment method ready for hassle free experience.*\n" +
                "\n" +
                "*After payment, please share the payment screenshot here.*\n" +
                "\n" +
                "Track your order in My Order in Greenleaf App.\n" +
                "Greenleaf App : https://app.greenleaf.example/app\n" +
                "\n" +
                "Thanks.";

        String orderDeliveredMsg = "*Hello from Greenleaf*,\n" +
                "Your order with OrderNo : " + this.orderNo + ", *Bill no. : " + this.billNo + ", Bill Amount : " + getResources().getString(R.string.Rs) + this.billAmount + "* and Dated : " + orderDate + " from " + this.shopName +
                "  is *Successfully Delivered*.\n" +
                "\n" +
                "Check your order details in My Order in Greenleaf App.\n" +
                "Greenleaf App : https://app.greenleaf.example/app\n" +
                "\n" +
                "Thanks.";

        // The reminder names no shop, ending with a fixed sender instead.
        String paymentReminderMsg = "*Hello from Greenleaf*,\n" +
                "\n" +
                "Payment Due\n" +
                "\n" +
                "OrderNo : " + this.orderNo + ", *Bill no. : " + this.billNo + ", Bill Amount : " + getResources().getString(R.string.Rs) + this.billAmount + "* and Dated : " + orderDate + " from Greenleaf.\n" +
                "\n" +
                "*Please make the payment and share the screenshot.*\n" +
                "If already paid, please share the payment screenshot.\n" +
                "\n" +
                "Check your order details in My Order in Greenleaf App.\n" +
                "Greenleaf App : https://app.greenleaf.example/app\n" +
                "\n" +
                "Thanks.";

        // The received-payment text likewise omits the shop name.
        String paymentReceivedMsg = "*Hello from Greenleaf*,\n" +
                "We have successfully received the payment of your order with OrderNo : " + this.orderNo + ", *Bill no. : " + this.billNo + ", Bill Amount : " + getResources().getString(R.string.Rs) + this.billAmount + "* and Dated : " + orderDate + ".\n" +
                "\n" +
                "*Share this app with friends and family for best offers.*\n" +
                "Greenleaf App : https://app.greenleaf.example/app\n" +
                "\n" +
                "Thanks.\n" +
                "From Greenleaf.";

        String itemPendingMsg = "*Hello from Greenleaf*,\n" +
                "Your order with OrderNo : " + this.orderNo + " and Dated : " + orderDate + " from " + this.shopName +
                " have some product *Pending*, it will deliver later.\n" +
                "Products are :\n" +
                "\n" +
                "\n" +
                "\n" +
                "Track your order in My Order in Greenleaf App.\n" +
                "Greenleaf App : https://app.greenleaf.example/app\n" +
                "\n" +
                "Thanks.";

        String itemNotAvailableMsg = "*Hello from Greenleaf*,\n" +
                "Your order with OrderNo : " + this.orderNo + " and Dated : " + orderDate + " from " + this.shopName +
                " some product are *Not Available*.\n" +
                "Products are :\n" +
                "\n" +
                "\n" +
                "\n" +
                "Track your order in My Order in Greenleaf App.\n" +
                "Greenleaf App : https://app.greenleaf.example/app\n" +
                "\n" +
                "Thanks.";

        // Unlike the order messages it holds no order fields.
        String paymentDetailsMsg = "Please find the Greenleaf Payment Details below:\n" +
                "\n" +
                "*UPI Details*\n" +
                "\n" +
                "UPI ID : 0000000000@upi\n" +
                "Name : *Greenleaf Foods (Example Agro Pvt. Ltd.)*\n" +
                "(GooglePay, BHIM, PhonePe, Paytm UPI or any UPI)\n" +
                "Mobile No : 0000000000\n" +
                "\n" +
                "*Bank Account Details*\n" +
                "\n" +
                "Account Name : *Example Agro Private Limited*\n" +
                "Account No : 0000000000\n" +
                "IFSC : XXXX0000000\n" +
                "\n" +
                "KINDLY SHARE THE PAYMENT SCREENSHOT AFTER PAYMENT MADE.\n" +
                "\n" +
                "*NOTE : This is GreenleafFoods Account Team*\n" +
                "\n" +
                "Download the *Greenleaf App*\n" +
                "https://app.greenleaf.example/app\n" +
                "\n" +
                "Thanks,\n" +
                "Greenleaf Account Team";


        // Indexed in the same order as selectionList below
        final String whatsAppMsg[] = new String[]{
                "",
                orderCreatedMsg,
                orderConfirmedMsg,
                orderDeliveredMsg,
                itemPendingMsg,
                itemNotAvailableMsg,
                paymentReminderMsg,
                paymentReceivedMsg,
                orderDispatchedMsg,
                pickUpConfirmedMsg,
                orderScheduledMsg,
                orderRejectedMsg,
                orderOnTheWayMsg,
                paymentDetailsMsg
        };

        // The list dialog closes on a tap and reports the tapped row's position.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Select Message");
        final String selectionList[] = new String[]{
                "Open Chat",
                "Order Created",
                "Order Confirmed",
                "Order Delivered",
                "Order Item Pending",
                "Item Not Available",
                "Order Payment Reminder",
                "Order Payment Received",
                "Order Dispatched",
                "Confirmed PickUp and Share",
                "Order Scheduled",
                "Order Rejected",
                "Order OnTheWay",
                "Trill Payment Details"
        };
        // The position is used directly as the whatsAppMsg index, so both arrays must stay at
        // fourteen entries each. A row added to only one would send the wrong text or throw
        // ArrayIndexOutOfBoundsException.
        builder.setItems(selectionList, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // mobNo is the contact number captured when the WhatsApp icon was tapped.
                openWhatsappGo(mobNo, whatsAppMsg[which]);
            }
        });
        builder.create().show();
    }

    /**
     * Opens a WhatsApp chat for the given number with msg pre-filled in the input box; the user
     * still has to press send.
     */
    private void openWhatsappGo(String phone, String msg) {
        // Try the WhatsApp app first, fall back to the web link
        try {
            Intent sendIntent = new Intent(Intent.ACTION_VIEW);
            // The number is sent with "+91" prepended, so mobNo must carry no country code.
            // Uri.parse does not encode, so msg is encoded here; an "&", "#" or "%" in a shop
            // name or bill number then stays part of the text.
            String url2 = "whatsapp://send?phone=+91" + phone + "&text=" + Uri.encode(msg);
            sendIntent.setData(Uri.parse(url2));
            // When no installed app handles the whatsapp scheme, startActivity throws
            // ActivityNotFoundException and control moves to the web link.
            startActivity(sendIntent);
        }catch (ActivityNotFoundException e){
            Intent sendIntent = new Intent(Intent.ACTION_VIEW);
            String url = "https://api.whatsapp.com/send?phone=+91" + phone + "&text=" + Uri.encode(msg);
            sendIntent.setData(Uri.parse(url));
            startActivity(sendIntent);
        }
    }
}
