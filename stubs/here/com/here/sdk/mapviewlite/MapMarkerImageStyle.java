// Stand-in for the HERE SDK's MapMarkerImageStyle (not served by any registry here): nothing is drawn, so it holds nothing.
package com.here.sdk.mapviewlite;

public final class MapMarkerImageStyle {
}
