// Stand-in for the HERE SDK's mapviewlite CameraUpdate (not served by any registry here): the target a camera moves to.
package com.here.sdk.mapviewlite;

import com.here.sdk.core.GeoCoordinates;

public final class CameraUpdate {
    final GeoCoordinates target;

    CameraUpdate(GeoCoordinates target) {
        this.target = target;
    }
}
