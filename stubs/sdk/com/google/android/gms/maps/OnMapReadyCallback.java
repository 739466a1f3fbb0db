// Stand-in for play-services-maps' OnMapReadyCallback (no support-library maps build is served).
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
