// Stand-in for the HERE SDK's MapMarker (not served by any registry here): keeps its coordinates and image.
package com.here.sdk.mapviewlite;

import com.here.sdk.core.GeoCoordinates;

public final class MapMarker {
    private GeoCoordinates coordinates;
    private MapImage image;

    public MapMarker(GeoCoordinates coordinates) {
        this.coordinates = coordinates;
    }

    public GeoCoordinates getCoordinates() {
        return coordinates;
    }

    public void setCoordinates(GeoCoordinates coordinates) {
        this.coordinates = coordinates;
    }

    public void addImage(MapImage image, MapMarkerImageStyle style) {
        this.image = image;
    }

    public MapImage getImage() {
        return image;
    }
}
