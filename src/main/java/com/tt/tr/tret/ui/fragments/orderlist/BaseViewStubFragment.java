package com.tt.tr.tret.ui.fragments.orderlist;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.tt.tr.tret.R;

/**
 * A fragment whose content sits behind a ViewStub: its own layout holds only the stub, which is
 * set to the subclass's layout, inflated, and handed to onCreateViewAfterViewStubInflated.
 */
public abstract class BaseViewStubFragment extends Fragment {

    protected abstract void onCreateViewAfterViewStubInflated(View inflatedView, Bundle savedInstanceState);

    protected abstract int getViewStubLayoutResource();

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_view_stub, container, false);
        ViewStub stub = view.findViewById(R.id.fragmentViewStub);
        stub.setLayoutResource(getViewStubLayoutResource());
        View inflatedView = stub.inflate();
        onCreateViewAfterViewStubInflated(inflatedView, savedInstanceState);
        return view;
    }
}
