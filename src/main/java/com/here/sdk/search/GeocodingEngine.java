package com.here.sdk.search;

import android.support.annotation.NonNull;

import com.here.NativeBase;
import com.here.sdk.core.GeoBox;
import com.here.sdk.core.GeoCircle;
import com.here.sdk.core.engine.SDKNativeEngine;
import com.here.sdk.core.errors.EngineInstantiationException;

/**
@brief Provides methods to perform forward geocoding operations.

@details A geocoding operation converts a textual address or place description into geographic coordinates.
 */
@SuppressWarnings("unused")
public final class GeocodingEngine extends NativeBase {
    /**
     @brief Constructs a GeocodingEngine engine.
     
     @throws EngineInstantiationException The engine was not able to be instantiated.
     */
    public GeocodingEngine() throws EngineInstantiationException {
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
    protected GeocodingEngine(long nativeHandle) {
        super(nativeHandle, new Disposer() {
            @Override
            public void disposeNative(long nativeHandle) {
                // Forwards to this class's own static native release, so the handle is freed by
                // the routine that matches GeocodingEngine.
                disposeNativeHandle(nativeHandle);
            }
        });
    }
    /**
     * Static so the Disposer can call it with only the handle, without the Java object.
     */
    private static native void disposeNativeHandle(long nativeHandle);


    /**
     @brief Constructs a GeocodingEngine.
     
     @param[in] engine An instance of SDKNativeEngine.
     
     @throws EngineInstantiationException The engine was not able to be instantiated.
     */
    @SuppressWarnings("WeakerAccess")
    public GeocodingEngine(@NonNull SDKNativeEngine engine) throws EngineInstantiationException {
        // Same pattern as the no-argument constructor, with the given SDKNativeEngine passed to
        // native make.
        this(make(engine));
    }
    private static native long make(@NonNull SDKNativeEngine engine) throws EngineInstantiationException;

    /**
     @brief Constructs a GeocodingEngine with custom GeocodingOptions.
     
     @param[in] engine An instance of SDKNativeEngine.
     @param[in] options The options available for initialization.
     
     @throws EngineInstantiationException The engine was not able to be instantiated.
     */
    @SuppressWarnings("WeakerAccess")
    public GeocodingEngine(@NonNull SDKNativeEngine engine, @NonNull GeocodingOptions options) throws EngineInstantiationException {
        // These options are applied once, at construction. The four-argument searchLocations
        // overloads take their own options per call as a separate parameter.
        this(make(engine, options));
    }
    private static native long make(@NonNull SDKNativeEngine engine, @NonNull GeocodingOptions options) throws EngineInstantiationException;

    /**
     @brief Constructs a GeocodingEngine with custom GeocodingOptions.
     
     @param[in] options The options available for initialization.
     
     @throws EngineInstantiationException The engine was not able to be instantiated.
     */
    @SuppressWarnings("WeakerAccess")
    public GeocodingEngine(@NonNull GeocodingOptions options) throws EngineInstantiationException {
        this(make(options));
    }
    /**
     * Each make overload returns the native handle that the protected constructor wraps. Failure
     * surfaces only as EngineInstantiationException.
     */
    private static native long make(@NonNull GeocodingOptions options) throws EngineInstantiationException;

    /**
     @brief Searches a location related to textual input restricted by a geographical area.
     * 
     @param[in] boxArea The geographical area.
     @param[in] query The textual phrase for which the search is performed. For example "Invalidenstr Berlin" or "Pariser Platz Berlin".
     @param[in] options The options available for querying.
     @param[in] callback The callback to notify the completion of the operation.
     */
    @SuppressWarnings({"unused", "WeakerAccess"})
    public native void searchLocations(@NonNull GeoBox boxArea, @NonNull String query, @NonNull GeocodingOptions options, @NonNull GeocodingCallback callback);

    /**
     @brief Searches a location related to textual input restricted by a geographical area.
     * 
     @param[in] boxArea The geographical area.
     @param[in] query The textual phrase for which the search is performed. For example "Invalidenstr Berlin" or "Pariser Platz Berlin".
     @param[in] callback The callback to notify the completion of the operation.
     */
    @SuppressWarnings({"unused", "WeakerAccess"})
    public native void searchLocations(@NonNull GeoBox boxArea, @NonNull String query, @NonNull GeocodingCallback callback);

    /**
     @brief Searches a location related to textual input citing a geographical area.
     * 
     @param[in] geoCircle The geographical area.
     @param[in] query The textual phrase for which the search is performed. For example "Invalidenstr Berlin" or "Pariser Platz Berlin".
     @param[in] callback The callback to notify the completion of the operation.
     */
    @SuppressWarnings({"unused", "WeakerAccess"})
    public native void searchLocations(@NonNull GeoCircle geoCircle, @NonNull String query, @NonNull GeocodingCallback callback);

    /**
     @brief Searches a location related to textual input citing a geographical area.
     * 
     @param[in] geoCircle The geographical area.
     @param[in] query The textual phrase for which the search is performed. For example "Invalidenstr Berlin" or "Pariser Platz Berlin".
     @param[in] options The options available for querying.
     @param[in] callback The callback to notify the completion of the operation.
     */
    @SuppressWarnings({"unused", "WeakerAccess"})
    public native void searchLocations(@NonNull GeoCircle geoCircle, @NonNull String query, @NonNull GeocodingOptions options, @NonNull GeocodingCallback callback);

    /**
     @return The default options for this search engine.
     */
    @NonNull
    @SuppressWarnings("WeakerAccess")
    public native GeocodingOptions getDefaultOptions();
}
