// Stand-in for Google Maps' OnMapReadyCallback (served versions need AndroidX).
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
