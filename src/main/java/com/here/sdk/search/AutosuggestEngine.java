package com.here.sdk.search;

import android.support.annotation.NonNull;

import com.here.NativeBase;
import com.here.sdk.core.GeoBox;
import com.here.sdk.core.GeoCircle;
import com.here.sdk.core.GeoCoordinates;
import com.here.sdk.core.engine.SDKNativeEngine;
import com.here.sdk.core.errors.EngineInstantiationException;
import com.here.sdk.core.threading.TaskHandle;

/**
@brief Provides search suggestions based on incomplete user search input.
 */
@SuppressWarnings("unused")
public final class AutosuggestEngine extends NativeBase {
    /**
     @brief Constructs an AutosuggestEngine engine.
     
     @throws EngineInstantiationException The engine was not able to be instantiated.
     */
    public AutosuggestEngine() throws EngineInstantiationException {
        // make() runs before the object exists. If it throws EngineInstantiationException, no
        // engine object is created and the base constructor never runs, so no Disposer is
        // registered.
        this(make());
    }
    private static native long make() throws EngineInstantiationException;

    /**
     * Every public constructor ends here with the raw handle from its make overload. This
     * constructor only wraps a handle and creates nothing itself.
     */
    @SuppressWarnings("WeakerAccess")
    protected AutosuggestEngine(long nativeHandle) {
        super(nativeHandle, new Disposer() {
            @Override
            public void disposeNative(long nativeHandle) {
                // Forwards to the static native release of this class, so the handle is freed by
                // the routine that matches AutosuggestEngine.
                disposeNativeHandle(nativeHandle);
            }
        });
    }
    /**
     * Static so the Disposer can call it with only the handle, without needing the Java object.
     */
    private static native void disposeNativeHandle(long nativeHandle);


    /**
     @brief Constructs an AutosuggestEngine.
     
     @param[in] engine An instance of SDKNativeEngine.
     
     @throws EngineInstantiationException The engine was not able to be instantiated.
     */
    @SuppressWarnings("WeakerAccess")
    public AutosuggestEngine(@NonNull SDKNativeEngine engine) throws EngineInstantiationException {
        // Same pattern as the no-argument constructor, except the given SDKNativeEngine is passed
        // to native make. A failure there throws before any object exists.
        this(make(engine));
    }
    private static native long make(@NonNull SDKNativeEngine engine) throws EngineInstantiationException;

    /**
     @brief Constructs an AutosuggestEngine with custom AutosuggestOptions.
     
     @param[in] engine An instance of SDKNativeEngine.
     @param[in] options The options available for initialization.
     
     @throws EngineInstantiationException The engine was not able to be instantiated.
     */
    @SuppressWarnings("WeakerAccess")
    public AutosuggestEngine(@NonNull SDKNativeEngine engine, @NonNull AutosuggestOptions options) throws EngineInstantiationException {
        // These options are applied once, at construction. The four-argument suggest overloads
        // take their own options per call as a separate parameter.
        this(make(engine, options));
    }
    /**
     * Each make overload returns the native handle that the protected constructor wraps. A failure
     * surfaces only as EngineInstantiationException, never as a zero handle checked here.
     */
    private static native long make(@NonNull SDKNativeEngine engine, @NonNull AutosuggestOptions options) throws EngineInstantiationException;

    /**
     @brief Constructs an AutosuggestEngine with custom AutosuggestOptions.
     
     @param[in] options The options available for initialization.
     
     @throws EngineInstantiationException The engine was not able to be instantiated.
     */
    @SuppressWarnings("WeakerAccess")
    public AutosuggestEngine(@NonNull AutosuggestOptions options) throws EngineInstantiationException {
        // Options-only variant, with no SDKNativeEngine argument. Like the other constructors, it
        // either gets a handle from make or throws.
        this(make(options));
    }
    private static native long make(@NonNull AutosuggestOptions options) throws EngineInstantiationException;

    /**
     @brief Provides suggestions based on the search area and query.
     * 
     @param[in] boxArea The area.
     @param[in] query The query.
     @param[in] options The AutosuggestOptions.
     @param[in] callback The callback to notify the suggestions.
     
     @return TaskHandle Task control handle.
     */
    @NonNull
    @SuppressWarnings("WeakerAccess")
    public native TaskHandle suggest(@NonNull GeoBox boxArea, @NonNull String query, @NonNull AutosuggestOptions options, @NonNull AutosuggestCallback callback);

    /**
     @brief Provides suggestions based on the search area and query.
     * 
     @param[in] boxArea The area.
     @param[in] query The query.
     @param[in] callback The callback to notify the suggestions.
     
     @return TaskHandle Task control handle.
     */
    @NonNull
    @SuppressWarnings("WeakerAccess")
    public native TaskHandle suggest(@NonNull GeoBox boxArea, @NonNull String query, @NonNull AutosuggestCallback callback);

    /**
     @brief Provides suggestions based on the search center and query.
     * 
     @param[in] coordinates The center coordinates.
     @param[in] query The textual phrase for which the search is performed. For example 
     "Invalidenstr Berlin" or "Pariser Platz Berlin" or "Check point Charlie".
     @param[in] options The AutosuggestOptions.
     @param[in] callback The callback to notify the suggestions.
     
     @return TaskHandle Task control handle.
     */
    @NonNull
    @SuppressWarnings("WeakerAccess")
    public native TaskHandle suggest(@NonNull GeoCoordinates coordinates, @NonNull String query, @NonNull AutosuggestOptions options, @NonNull AutosuggestCallback callback);

    /**
     @brief Provides suggestions based on the search center and query.
     * 
     @param[in] coordinates The center coordinates.
     @param[in] query The textual phrase for which the search is performed. For example 
     "Invalidenstr Berlin" or "Pariser Platz Berlin" or "Check point Charlie".
     @param[in] callback The callback to notify the suggestions.
     
     @return TaskHandle Task control handle.
     */
    @NonNull
    @SuppressWarnings("WeakerAccess")
    public native TaskHandle suggest(@NonNull GeoCoordinates coordinates, @NonNull String query, @NonNull AutosuggestCallback callback);

    /**
     @brief Provides suggestions based on the search area and query.
     * 
     @param[in] geoCircle The area.
     @param[in] query The query.
     @param[in] options The AutosuggestOptions.
     @param[in] callback The callback to notify the suggestions.
     
     @return TaskHandle Task control handle.
     */
    @NonNull
    @SuppressWarnings("WeakerAccess")
    public native TaskHandle suggest(@NonNull GeoCircle geoCircle, @NonNull String query, @NonNull AutosuggestOptions options, @NonNull AutosuggestCallback callback);

    /**
     @brief Provides suggestions based on the search area and query.
     * 
     @param[in] geoCircle The area.
     @param[in] query The query
     @param[in] callback The callback to notify the suggestions.
     
     @return TaskHandle Task control handle.
     */
    @NonNull
    @SuppressWarnings("WeakerAccess")
    public native TaskHandle suggest(@NonNull GeoCircle geoCircle, @NonNull String query, @NonNull AutosuggestCallback callback);

    /**
     @return The default options for this search engine.
     */
    @NonNull
    @SuppressWarnings("WeakerAccess")
    public native AutosuggestOptions getDefaultOptions();
}
