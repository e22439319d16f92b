package com.here.sdk.search;

import android.support.annotation.Nullable;

import java.util.List;

/**
@brief A callback interface to be invoked for location search.
*/
@SuppressWarnings("unused")
public interface GeocodingCallback {
    /**
     @brief Notifies the completion of a search operation.

     @param error A SearchError or null if the request is successful.
     @param items A list of geocoding results or null if the request failed.
     */
    void onSearchCompleted(@Nullable SearchError error, @Nullable List<GeocodingResult> items);
}
