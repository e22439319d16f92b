// Stand-in for the HERE SDK's MapStyle (not served by any registry here): the one style the screens load.
package com.here.sdk.mapviewlite;

public enum MapStyle {
    NORMAL_DAY
}
