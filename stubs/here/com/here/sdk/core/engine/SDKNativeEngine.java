// Stand-in for the HERE SDK's SDKNativeEngine (not served by any registry here): only named by the search bindings.
package com.here.sdk.core.engine;

public final class SDKNativeEngine {
}
