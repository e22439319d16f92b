// Stand-in for Google Maps' BitmapDescriptorFactory (served versions need AndroidX).
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {
    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
