// Stand-in for the HERE SDK's NativeBase (not served by any registry here): keeps the native handle and its disposer; nothing native is loaded.
package com.here;

public abstract class NativeBase {
    public interface Disposer {
        void disposeNative(long handle);
    }

    protected final long nativeHandle;
    protected final Disposer disposer;

    protected NativeBase(long handle, Disposer d) {
        nativeHandle = handle;
        disposer = d;
    }
}
