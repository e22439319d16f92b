package com.here.sdk.search;

import android.support.annotation.Nullable;

import com.here.sdk.searchcommon.Address;

/**
@brief A callback interface to be invoked for address search.
*/
@SuppressWarnings("unused")
public interface ReverseGeocodingCallback {
    /**
     @brief Notifies the completion of a search operation.

     @param error A SearchError or null if the request successful.
     @param address The result address, or null if the request was not successful.
     */
    void onSearchCompleted(@Nullable SearchError error, @Nullable Address address);
}
