// Stand-in for the HERE SDK's MapImageFactory (not served by any registry here): makes a MapImage from a resource id.
package com.here.sdk.mapviewlite;

import android.content.res.Resources;

public final class MapImageFactory {
    public static MapImage fromResource(Resources resources, int resourceId) {
        return new MapImage(resourceId);
    }
}
