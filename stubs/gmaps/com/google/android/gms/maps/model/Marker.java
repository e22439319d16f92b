// Stand-in for Google Maps' Marker (served versions need AndroidX): what addMarker returns; the map keeps the options.
package com.google.android.gms.maps.model;

public final class Marker {
}
