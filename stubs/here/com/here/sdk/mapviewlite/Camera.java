// Stand-in for the HERE SDK's mapviewlite Camera (not served by any registry here): keeps its target and zoom level.
package com.here.sdk.mapviewlite;

import com.here.sdk.core.GeoBox;
import com.here.sdk.core.GeoCoordinates;

public final class Camera {
    private GeoCoordinates target;
    private double zoomLevel;

    Camera() {
    }

    public GeoCoordinates getTarget() {
        return target;
    }

    public void setTarget(GeoCoordinates target) {
        this.target = target;
    }

    public double getZoomLevel() {
        return zoomLevel;
    }

    public void setZoomLevel(double zoomLevel) {
        this.zoomLevel = zoomLevel;
    }

    // Targets the centre of the box; nothing is drawn, so the padding changes nothing.
    public CameraUpdate calculateEnclosingCameraUpdate(GeoBox geoBox, Padding padding) {
        GeoCoordinates a = geoBox.southWestCorner, b = geoBox.northEastCorner;
        return new CameraUpdate(new GeoCoordinates((a.latitude + b.latitude) / 2, (a.longitude + b.longitude) / 2));
    }

    public void updateCamera(CameraUpdate cameraUpdate) {
        target = cameraUpdate.target;
    }
}
