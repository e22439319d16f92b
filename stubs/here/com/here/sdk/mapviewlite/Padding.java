// Stand-in for the HERE SDK's mapviewlite Padding (not served by any registry here): nothing is drawn, so it holds nothing.
package com.here.sdk.mapviewlite;

public final class Padding {
    public Padding(int left, int right, int top, int bottom) {
    }
}
