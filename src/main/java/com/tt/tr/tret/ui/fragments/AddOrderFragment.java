/*
 * Collects the customer details of a new order and hands them, with the shop, to AddSKUFragment.
 * The shop arrives through newInstance as a serialized argument and is read back in onCreate.
 * onCreateView binds the inputs and the "Select items" button. selectItems checks the mobile
 * number, reads the checked delivery mode and the trimmed text fields, and replaces the contents
 * of fragment_container_other with the catalogue step.
 */
package com.tt.tr.tret.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.tt.tr.tret.R;
import com.tt.tr.tret.model.shop.UserAuthZShop;

/**
 * First step of a new order a shop books for a customer: the customer's mobile number, name and
 * delivery details. "Select items" moves on to the shop's catalogue (AddSKUFragment).
 */
public class AddOrderFragment extends Fragment {
    /**
     * Package-private because AddSKUFragment stores and reads the shop under this same key.
     */
    static final String ARG_SHOP = "userAuthZShop";

    private UserAuthZShop userAuthZShop;
    private EditText mobile, name, address, landmark;
    private RadioGroup deliveryMode;

    /**
     * The shop travels in the arguments rather than through a constructor, so the system can
     * restore it when it recreates the fragment.
     */
    public static AddOrderFragment newInstance(UserAuthZShop userAuthZShop) {
        AddOrderFragment fragment = new AddOrderFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_SHOP, userAuthZShop);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requireArguments throws if the fragment was created without newInstance.
        userAuthZShop = (UserAuthZShop) requireArguments().getSerializable(ARG_SHOP);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_order, container, false);
        mobile = view.findViewById(R.id.addOrderMobile);
        name = view.findViewById(R.id.addOrderName);
        address = view.findViewById(R.id.addOrderAddress);
        landmark = view.findViewById(R.id.addOrderLandmark);
        deliveryMode = view.findViewById(R.id.addOrderDeliveryMode);
        view.findViewById(R.id.addOrderSelectItems).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectItems();
            }
        });
        return view;
    }

    private void selectItems() {
        String mobileNo = mobile.getText().toString().trim();
        // The pattern must match the whole trimmed text: exactly ten digits. For example,
        // "9876543210" passes, while "98765 43210" (with a space) or a nine-digit number sets the
        // error and stops here.
        if (!mobileNo.matches("[0-9]{10}")) {
            mobile.setError("Enter the customer's 10-digit mobile number");
            return;
        }
        // The delivery modes are named as the shop's own ("Home Delivery", "PickUp").
        String mode = ((RadioButton) deliveryMode.findViewById(deliveryMode.getCheckedRadioButtonId())).getText().toString();
        // Name, address and landmark are trimmed but not validated, so empty strings can be passed
        // on.
        AddSKUFragment addSKUFragment = AddSKUFragment.newInstance(userAuthZShop, mobileNo, mode,
                name.getText().toString().trim(), address.getText().toString().trim(), landmark.getText().toString().trim());
        // replace shows only the catalogue in the container. The back-stack entry named
        // "fragment_add_order_sku" lets the back button return to this form.
        getParentFragmentManager().beginTransaction()
                .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                .replace(R.id.fragment_container_other, addSKUFragment, "fragment_add_order_sku")
                .addToBackStack("fragment_add_order_sku")
                .commit();
    }
}
