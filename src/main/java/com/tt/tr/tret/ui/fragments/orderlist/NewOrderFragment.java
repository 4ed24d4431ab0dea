/*
 * Shows a shop's orders split into status tabs inside a ViewPager, with a button that opens the
 * add-order screen and a search action in the options menu. The tab layout is taken from
 * MainActivity if it has one, otherwise from this fragment's own layout. Once shop data is read,
 * the no-shop label and add button are toggled and every status tab is told to refresh. A
 * submitted search is classed as a mobile or order number and posted with Retrofit. The results
 * fill an extra "Search" tab, which is appended to the end of the pager and selected. The tab
 * fields are shared by setupViewPager, refreshOrder and updateItemDataNotify, so the last two
 * depend on setupViewPager having assigned them first.
 */
package com.tt.tr.tret.ui.fragments.orderlist;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.tt.tr.tret.R;
import com.tt.tr.tret.constants.ServerLinkConstants;
import com.tt.tr.tret.helper.BasicAuthClient;
import com.tt.tr.tret.helper.preferenceManager.PreferManagerUser;
import com.tt.tr.tret.helper.preferenceManager.UniversalPreferManager;
import com.tt.tr.tret.model.order.OrderSummary;
import com.tt.tr.tret.model.order.OrderSummaryList;
import com.tt.tr.tret.model.order.SearchShopOrder;
import com.tt.tr.tret.model.shop.UserAuthZShop;
import com.tt.tr.tret.service.TretTaleAPI;
import com.tt.tr.tret.ui.activities.MainActivity;
import com.tt.tr.tret.ui.fragments.AddOrderFragment;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

// implements SearchView.OnQueryTextListener for querry
public class NewOrderFragment extends Fragment implements SearchView.OnQueryTextListener {

    private static final String TAG = "NewOrderFragment";
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private FloatingActionButton newOrderAdd;
    private UniversalPreferManager universalPreferManager;
    private AppCompatTextView noShopLabel;
    private ProgressBar orderListLoad;
    private PreferManagerUser preferManagerUser;
    private SearchView searchView;
    /**
     * Starts as an empty instance so the add-order click always has an object to pass. It is
     * replaced from preferences in onCreateOptionsMenu and from MainActivity in
     * setUserAuthZShopData, whichever runs last.
     */
    private UserAuthZShop userAuthZShop = new UserAuthZShop();
    /**
     * The nine status tabs are built in setupViewPager. searchViewOrderTab stays null until the
     * first successful search response creates it.
     */
    private OrderTabFragment newOrderTab, recordedOrderTab, runningOrderTab,
            partialOrderTab, paymentDueOrderTab, preBookOrderTab, subscribedOrderTab,
            khataOrderTab, completedOrderTab, searchViewOrderTab;
    /**
     * Kept as a field so a search response can append the search tab to the pager after setup.
     */
    private NewOrderViewPagerAdapter adapter;

    // This return the Fragment instance
    public static NewOrderFragment newInstance(String parameter1, String parameter2) {
        NewOrderFragment fragment = new NewOrderFragment();
        Bundle myBundle = new Bundle();
        fragment.setArguments(myBundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is never called and the search action is not added.
        setHasOptionsMenu(true);

        try {
            // Getting the arguments passed to this fragment
            getArguments();
            // Both managers are built from the host activity, and a failure here is only logged.
            // Later calls on them run inside their own try blocks.
            universalPreferManager = new UniversalPreferManager(getActivity());
            preferManagerUser = new PreferManagerUser(getActivity());
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Setting the Layout to the Fragment
        View fragmentView = inflater.inflate(R.layout.fragment_new_order, container, false);
        try {
            try {
                // The cast fails if the host is not MainActivity; the catch then leaves tabLayout
                // null, so the fragment's own tab layout is used.
                tabLayout = ((MainActivity) getActivity()).getTabLayout();
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
            }
            if (tabLayout == null) {
                tabLayout = fragmentView.findViewById(R.id.tabLayout);
            }
            tabLayout.setVisibility(View.VISIBLE);

            viewPager = fragmentView.findViewById(R.id.viewPager);
            noShopLabel = fragmentView.findViewById(R.id.noShopLabel);
            newOrderAdd = fragmentView.findViewById(R.id.add_order);
            orderListLoad = fragmentView.findViewById(R.id.orderListLoad);

        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
        return fragmentView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            // If the first tab is not "new_order", shop data is loaded right away. Otherwise
            // loading waits until onHiddenChanged reports the fragment as shown.
            if (!universalPreferManager.getFirstTabName().equalsIgnoreCase("new_order")) {
                setUserAuthZShopData();
            }

            newOrderAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                        // Hands over whatever shop userAuthZShop holds at the moment of the click,
                        // not at the moment the view was created.
                        AddOrderFragment addOrderFragment = AddOrderFragment.newInstance(userAuthZShop);
                        fragmentTransaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
                        // Replaces the content of fragment_container_other and records the step on
                        // the back stack under the same name, so Back returns to the order list.
                        fragmentTransaction.replace(R.id.fragment_container_other, addOrderFragment, "fragment_add_order_create");
                        fragmentTransaction.addToBackStack("fragment_add_order_create");
                        fragmentTransaction.commit();
                    } catch (Exception e) {
                        e.getMessage();
                    }
                }
            });

            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    // Hide the soft keyboard when switching pages
                    View view = getActivity().getCurrentFocus();
                    if (view != null) {
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
            // The adapter must be set before setupWithViewPager, because the tab layout builds its
            // tabs from the adapter's pages and titles.
            setupViewPager(viewPager);
            tabLayout.setupWithViewPager(viewPager);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }

    private void setupViewPager(ViewPager viewPager) {
        try {
            adapter = new NewOrderViewPagerAdapter(getChildFragmentManager());
            // Creation order differs from display order. Display order comes only from the
            // addFragment calls below.
            newOrderTab = OrderTabFragment.newInstance("ORDER_CREATED", false);
            paymentDueOrderTab = OrderTabFragment.newInstance("ORDER_PAYMENT_DUE", true);
            runningOrderTab = OrderTabFragment.newInstance("ORDER_RUNNING", true);
            partialOrderTab = OrderTabFragment.newInstance("ORDER_PARTIAL", true);
            preBookOrderTab = OrderTabFragment.newInstance("ORDER_PREBOOK", true);
            subscribedOrderTab = OrderTabFragment.newInstance("ORDER_SUBSCRIBED", true);
            khataOrderTab = OrderTabFragment.newInstance("ORDER_KHATA", true);
            completedOrderTab = OrderTabFragment.newInstance("ORDER_COMPLETED", true);
            recordedOrderTab = OrderTabFragment.newInstance("ORDER_RECORDED", true);

            // The pages take positions 0 to 8 in the order added here: NEW at 0 through COMPLETED
            // at 8. A later search tab becomes position 9.
            adapter.addFragment(newOrderTab, "NEW");
            adapter.addFragment(recordedOrderTab, "RECORDED");
            adapter.addFragment(runningOrderTab, "DISPATCHED");
            adapter.addFragment(partialOrderTab, "PARTIAL");
            adapter.addFragment(paymentDueOrderTab, "PAY DUE");
            adapter.addFragment(preBookOrderTab, "PRE-BOOK");
            adapter.addFragment(subscribedOrderTab, "SUBS");
            adapter.addFragment(khataOrderTab, "KHATA");
            adapter.addFragment(completedOrderTab, "COMPLETED");

            // A limit equal to the page count (9) keeps every other tab's page retained while any
            // one is showing, instead of only the neighbours.
            viewPager.setOffscreenPageLimit(adapter.getCount());
            viewPager.setAdapter(adapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        try {
            // Reads the shop from preferences, unlike setUserAuthZShopData, which asks
            // MainActivity. The search menu is inflated only when that shop has a non-empty
            // shopId.
            userAuthZShop = preferManagerUser.getCurrentShop();
            if (!userAuthZShop.shopId.isEmpty()) {
                inflater.inflate(R.menu.order_search_menu, menu);
                MenuItem searchItem = menu.findItem(R.id.action_search);
                searchView = (SearchView) searchItem.getActionView();
                searchView.setOnQueryTextListener(this);
                // The hint lists the query forms that onQueryTextSubmit accepts.
                searchView.setQueryHint("MobileNo or OrderNo or Regex Search");
                Log.i(TAG, "Search Menu Created");
            } else {
                Log.i(TAG, "Unable to create Search Menu");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Each time the fragment becomes visible again, the shop is re-read and the tabs are
        // refreshed.
        if (!hidden) {
            try {
                setUserAuthZShopData();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 100 is handled, and only by showing a toast; other results are
        // ignored.
        if (requestCode == 100) {
            try {
                Toast.makeText(getActivity(), "Returning data from activity", Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Refreshes the nine status tabs but not the search tab. All calls share one try block, so an
     * exception on one tab skips the tabs after it.
     */
    public void refreshOrder() {
        try {
            newOrderTab.refreshOrder();
            recordedOrderTab.refreshOrder();
            runningOrderTab.refreshOrder();
            partialOrderTab.refreshOrder();
            completedOrderTab.refreshOrder();
            paymentDueOrderTab.refreshOrder();
            preBookOrderTab.refreshOrder();
            subscribedOrderTab.refreshOrder();
            khataOrderTab.refreshOrder();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Routes an updated order to the tab that owns its status. The status is upper-cased first, so
     * "order_running" also matches. A status with no case does nothing. ORDER_SEARCH reaches the
     * search tab, which exists only after a search response.
     */
    public void updateItemDataNotify(OrderSummary orderSummary, final int itemPosition, final String orderStatus) {
        try {
            switch (orderStatus.toUpperCase()) {
                case "ORDER_CREATED":
                    newOrderTab.updateItemDataNotify(orderSummary, itemPosition);
                    break;
                case "ORDER_RECORDED":
                    recordedOrderTab.updateItemDataNotify(orderSummary, itemPosition);
                    break;
                case "ORDER_RUNNING":
                    runningOrderTab.updateItemDataNotify(orderSummary, itemPosition);
                    break;
                case "ORDER_PARTIAL":
                    partialOrderTab.updateItemDataNotify(orderSummary, itemPosition);
                    break;
                case "ORDER_COMPLETED":
                    completedOrderTab.updateItemDataNotify(orderSummary, itemPosition);
                    break;
                case "ORDER_PAYMENT_DUE":
                    paymentDueOrderTab.updateItemDataNotify(orderSummary, itemPosition);
                    break;
                case "ORDER_PREBOOK":
                    preBookOrderTab.updateItemDataNotify(orderSummary, itemPosition);
                    break;
                case "ORDER_SUBSCRIBED":
                    subscribedOrderTab.updateItemDataNotify(orderSummary, itemPosition);
                    break;
                case "ORDER_KHATA":
                    khataOrderTab.updateItemDataNotify(orderSummary, itemPosition);
                    break;
                case "ORDER_SEARCH":
                    searchViewOrderTab.updateItemDataNotify(orderSummary, itemPosition);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An empty shopId shows the no-shop label and hides the add button. A non-empty one does the
     * reverse and refreshes every status tab.
     */
    public void setUserAuthZShopData() {
        try {
            userAuthZShop = ((MainActivity) getActivity()).getUserAuthZShop();
            if (!userAuthZShop.shopId.isEmpty()) {
                showHideNoShop(View.GONE);
                refreshOrder();
            } else {
                showHideNoShop(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // On the time of searching
    @Override
    public boolean onQueryTextSubmit(String query) {
        try {
            // Collapses the search field before sending. The text is still held in query for
            // the request and the dialog.
            searchView.onActionViewCollapsed();
            // Both identifiers start empty so that the branch below fills at most one of them.
            SearchShopOrder searchShopOrder = new SearchShopOrder();
            searchShopOrder.mobileNo = "";
            searchShopOrder.orderNo = "";
            searchShopOrder.shopId = userAuthZShop.shopId;
            searchShopOrder.retOrgId = userAuthZShop.retOrgId;
            searchShopOrder.shopLevel = userAuthZShop.shopLevel;
            searchShopOrder.tretUserId = preferManagerUser.getKeyUserTretId();
            // The dash test comes first and skips the digit check. "98-76" is sent as a mobile
            // number, "1234567" (7 digits) as an order number and "9876543210" as a mobile number.
            // "12345A", 9 digits or 11 digits open the invalid-search dialog instead.
            if (query.contains("-")) {
                // treat it as mobileNo;
                searchShopOrder.mobileNo = query;
                postSearchShopOrder(searchShopOrder);
            } else if (query.length() >= 6 && query.length() <= 8) {
                //treat it as orderNo
                if (query.matches("[0-9]+")) {
                    searchShopOrder.orderNo = query;
                    postSearchShopOrder(searchShopOrder);
                } else {
                    showInvalidSearchDialog(query);
                }
            } else if (query.length() == 10) {
                // treat it as mobileNo
                if (query.matches("[0-9]+")) {
                    searchShopOrder.mobileNo = query;
                    postSearchShopOrder(searchShopOrder);
                } else {
                    showInvalidSearchDialog(query);
                }
            } else {
                //treat it as invalid search
                showInvalidSearchDialog(query);
            }
        } catch (Exception e) {
            e.getMessage();
        }

        // Always returns true, including after an invalid query, so the SearchView treats every
        // submit as handled by this listener.
        return true;
    }

    public void postSearchShopOrder(SearchShopOrder searchShopOrder) {
        try {
            // The progress bar is shown before the request and hidden in both callbacks, whatever
            // the outcome.
            showOrderListLoad();
            // Generating a retrofit object and sending the post request
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(ServerLinkConstants.BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(new BasicAuthClient().getClient(getActivity()))
                    .build();

            TretTaleAPI retrofitAPI = retrofit.create(TretTaleAPI.class);

            // The shop id and org id are sent both as separate call arguments and inside the body.
            // The user id is read from preferences again rather than taken from the body.
            Call<OrderSummaryList> orderSearchCall = retrofitAPI.postSearchShopOrder(searchShopOrder.shopId, searchShopOrder.retOrgId, preferManagerUser.getKeyUserTretId(), searchShopOrder);
            orderSearchCall.enqueue(new Callback<OrderSummaryList>() {
                @Override
                public void onResponse(Call<OrderSummaryList> call, Response<OrderSummaryList> response) {
                    try {
                        hideOrderListLoad();
                        if (response.isSuccessful()) {
                            try {
                                // The search tab is created and appended only once; later searches
                                // reuse it and pass it the new response body.
                                if (searchViewOrderTab == null) {
                                    searchViewOrderTab = OrderTabFragment.newInstance("ORDER_SEARCH", false);
                                    adapter.addFragment(searchViewOrderTab, "Search");
                                }
                                searchViewOrderTab.setSearchResult(response.body(), true);
                                // Tells the pager that a page was added, so the new search tab can
                                // be shown and its title picked up by the linked tab layout.
                                adapter.notifyDataSetChanged();
                                // The last position is the search tab: index 9 after the nine
                                // status tabs. The pager only moves there if it is not already
                                // showing it.
                                if (viewPager.getCurrentItem() != adapter.getCount() - 1) {
                                    viewPager.setCurrentItem(adapter.getCount() - 1, true);
                                }
                            } catch (Exception e) {
                                Log.e(TAG, e.getMessage());
                            }
                        } else {
                            // A non-success HTTP response is only logged. The user gets no
                            // message, but the progress bar has already been hidden.
                            Log.i(TAG, "Unable to get the response");
                        }
                    } catch (Exception e) {
                        e.getMessage();
                    }

                }

                @Override
                public void onFailure(Call<OrderSummaryList> call, Throwable t) {
                    try {
                        Log.i(TAG, t.getMessage() + "");
                        hideOrderListLoad();
                        // Covers network-level failures, such as no connection or a timeout, which
                        // never reach onResponse.
                        Toast.makeText(getActivity(), "Failed to reach the server !!", Toast.LENGTH_SHORT).show();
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
     * Shows the rejected query in the title with a single button that closes the dialog.
     */
    private void showInvalidSearchDialog(String query) {
        AlertDialog.Builder builder1 = new AlertDialog.Builder(getActivity());
        builder1.setTitle("Invalid Search : " + query);
        builder1.setNegativeButton(
                "DISMISS",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert11 = builder1.create();
        alert11.show();
    }

    // This method hides the no shop label and handles the Floating button
    private void showHideNoShop(int visible) {
        noShopLabel.setVisibility(visible);
        // Only VISIBLE hides the add button. GONE, or any other value, shows it.
        if (visible == View.VISIBLE) {
            newOrderAdd.hide();
        } else {
            newOrderAdd.show();
        }
    }

    // To show the progress bar
    private void showOrderListLoad() {
        orderListLoad.setVisibility(View.VISIBLE);
    }

    // To hide the progress bar
    private void hideOrderListLoad() {
        orderListLoad.setVisibility(View.GONE);
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Returning false means typing triggers no filtering; a search runs only on submit.
        return false;
    }
}
