// Stand-in for the HERE SDK's GeoCircle (not served by any registry here): only named by the search bindings.
package com.here.sdk.core;

public final class GeoCircle {
}
