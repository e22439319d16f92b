package com.here.sdk.search;

import android.support.annotation.NonNull;

import com.here.NativeBase;
import com.here.sdk.core.GeoCoordinates;
import com.here.sdk.core.engine.SDKNativeEngine;
import com.here.sdk.core.errors.EngineInstantiationException;

/**
@brief Provides methods to perform reverse geocoding operations.

@details ReverseGeocodingEngine converts a geographic coordinate into an address. You
can use search methods like searchAddress to perform search requests.
 */
@SuppressWarnings("unused")
public final class ReverseGeocodingEngine extends NativeBase {
    /**
     @brief Constructs a ReverseGeocodingEngine engine.
     
     @throws EngineInstantiationException The engine was not able to be instantiated.
     */
    public ReverseGeocodingEngine() throws EngineInstantiationException {
        // make() runs before the object exists. If it throws EngineInstantiationException, no
        // engine object is created and no Disposer is registered.
        this(make());
    }
    private static native long make() throws EngineInstantiationException;

    /**
     * Every public constructor ends here with the raw handle from its make overload. This
     * constructor only wraps a handle and creates nothing itself.
     */
    @SuppressWarnings("WeakerAccess")
    protected ReverseGeocodingEngine(long nativeHandle) {
        super(nativeHandle, new Disposer() {
            @Override
            public void disposeNative(long nativeHandle) {
                disposeNativeHandle(nativeHandle);
            }
        });
    }
    /**
     * Static so the Disposer can call it with only the handle, without the Java object.
     */
    private static native void disposeNativeHandle(long nativeHandle);


    /**
     @brief Constructs a ReverseGeocodingEngine.
     
     @param[in] engine An instance of SDKNativeEngine.
     
     @throws EngineInstantiationException The engine was not able to be instantiated.
     */
    @SuppressWarnings("WeakerAccess")
    public ReverseGeocodingEngine(@NonNull SDKNativeEngine engine) throws EngineInstantiationException {
        this(make(engine));
    }
    private static native long make(@NonNull SDKNativeEngine engine) throws EngineInstantiationException;

    /**
     @brief Constructs a ReverseGeocodingEngine with custom ReverseGeocodingOptions.
     
     @param[in] engine An instance of SDKNativeEngine.
     @param[in] options The options available for initialization.
     
     @throws EngineInstantiationException The engine was not able to be instantiated.
     */
    @SuppressWarnings("WeakerAccess")
    public ReverseGeocodingEngine(@NonNull SDKNativeEngine engine, @NonNull ReverseGeocodingOptions options) throws EngineInstantiationException {
        // These options are applied once, at construction. The three-argument searchAddress takes
        // its own options per call.
        this(make(engine, options));
    }
    private static native long make(@NonNull SDKNativeEngine engine, @NonNull ReverseGeocodingOptions options) throws EngineInstantiationException;

    /**
     @brief Constructs a ReverseGeocodingEngine with custom ReverseGeocodingOptions.
     
     @param[in] options The options available for initialization.
     
     @throws EngineInstantiationException The engine was not able to be instantiated.
     */
    @SuppressWarnings("WeakerAccess")
    public ReverseGeocodingEngine(@NonNull ReverseGeocodingOptions options) throws EngineInstantiationException {
        this(make(options));
    }
    /**
     * Each make overload returns the native handle that the protected constructor wraps. Failure
     * surfaces only as EngineInstantiationException.
     */
    private static native long make(@NonNull ReverseGeocodingOptions options) throws EngineInstantiationException;

    /**
     @brief Searches an address using given geographic position.
     * 
     @param[in] position The request geographic position.
     @param[in] options The options available for querying.
     @param[in] callback The callback to notify the completion of the operation.
     */
    @SuppressWarnings("WeakerAccess")
    public native void searchAddress(@NonNull GeoCoordinates position, @NonNull ReverseGeocodingOptions options, @NonNull ReverseGeocodingCallback callback);

    /**
     @brief Searches an address using given geographic position.
     * 
     @param[in] position The request geographic position.
     @param[in] callback The callback to notify the completion of the operation.
     */
    @SuppressWarnings("WeakerAccess")
    public native void searchAddress(@NonNull GeoCoordinates position, @NonNull ReverseGeocodingCallback callback);

    /**
     @return The default options for this search engine.
     */
    @NonNull
    @SuppressWarnings("WeakerAccess")
    public native ReverseGeocodingOptions getDefaultOptions();
}
