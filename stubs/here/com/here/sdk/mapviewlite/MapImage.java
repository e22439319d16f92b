// Stand-in for the HERE SDK's MapImage (not served by any registry here): keeps the resource id it was made from.
package com.here.sdk.mapviewlite;

public final class MapImage {
    private final int resourceId;

    MapImage(int resourceId) {
        this.resourceId = resourceId;
    }

    public int getResourceId() {
        return resourceId;
    }
}
