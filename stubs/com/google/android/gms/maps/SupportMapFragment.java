// Stand-in for the Google Maps client: the served one never becomes ready without the Google Play
// services app. No tiles and no drawing: the map only keeps the markers and camera it is given.
package com.google.android.gms.maps;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/** A plain view; getMapAsync hands the map over on the main thread, as the real one does. */
public class SupportMapFragment extends Fragment {
    private final GoogleMap map = new GoogleMap();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = new View(inflater.getContext());
        view.setBackgroundColor(Color.rgb(0xE0, 0xF2, 0xF1));
        return view;
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        // This fires on the next main-loop turn even if no view exists yet; the real fragment
        // waits until its map view is ready.
        new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(map));
    }
}
