/*
 * Exposes a native object, referenced by handle, as a ReverseGeocodingCallback whose completion
 * method is implemented natively and takes a single Address.
 */
package com.here.sdk.search;

import android.support.annotation.Nullable;

import com.here.NativeBase;
import com.here.sdk.searchcommon.Address;

@SuppressWarnings("RedundantSuppression")
class ReverseGeocodingCallbackImpl extends NativeBase implements ReverseGeocodingCallback {
    protected ReverseGeocodingCallbackImpl(long nativeHandle) {
        // The Disposer lets NativeBase release the handle via disposeNativeHandle.
        super(nativeHandle, new Disposer() {
            @Override
            public void disposeNative(long nativeHandle) {
                disposeNativeHandle(nativeHandle);
            }
        });
    }
    private static native void disposeNativeHandle(long nativeHandle);

    @Override
    public native void onSearchCompleted(@Nullable SearchError error, @Nullable Address address);
}
