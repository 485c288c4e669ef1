package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Play services' SupportMapFragment (the map renderer, which can't be had
 * for the support library here): a support Fragment showing a plain view. It keeps one GoogleMap
 * for its life, so markers and camera outlive a detach/attach, and hands it to each
 * getMapAsync callback once the fragment has a view.
 */
public class SupportMapFragment extends Fragment {
    private GoogleMap mMap;
    private List<OnMapReadyCallback> mPendingCallbacks = new ArrayList<OnMapReadyCallback>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mMap == null) {
            mMap = new GoogleMap(getActivity().getApplicationContext());
        }
        return new FrameLayout(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        List<OnMapReadyCallback> callbacks = mPendingCallbacks;
        mPendingCallbacks = new ArrayList<OnMapReadyCallback>();
        for (OnMapReadyCallback callback : callbacks) {
            callback.onMapReady(mMap);
        }
    }

    /**
     * Hands the map to the callback now if the fragment has a view, else once it has one.
     */
    public void getMapAsync(OnMapReadyCallback callback) {
        if (getView() == null) {
            mPendingCallbacks.add(callback);
        } else {
            callback.onMapReady(mMap);
        }
    }
}
