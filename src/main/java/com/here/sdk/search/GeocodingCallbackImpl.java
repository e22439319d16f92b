/*
 * Wraps a native handle as a GeocodingCallback; the Java class has no state of its own, and the
 * completion method is native.
 */
package com.here.sdk.search;

import android.support.annotation.Nullable;

import com.here.NativeBase;

import java.util.List;

@SuppressWarnings("RedundantSuppression")
class GeocodingCallbackImpl extends NativeBase implements GeocodingCallback {
    protected GeocodingCallbackImpl(long nativeHandle) {
        // The Disposer passes the same handle it is given to disposeNativeHandle.
        super(nativeHandle, new Disposer() {
            @Override
            public void disposeNative(long nativeHandle) {
                disposeNativeHandle(nativeHandle);
            }
        });
    }
    private static native void disposeNativeHandle(long nativeHandle);

    /**
     * Both arguments may be null, and no Java code checks them before the native call.
     */
    @Override
    @SuppressWarnings("WeakerAccess")
    public native void onSearchCompleted(@Nullable SearchError error, @Nullable List<GeocodingResult> items);
}
