package com.here.sdk.search;

import android.support.annotation.Nullable;

import java.util.List;

/**
@brief A callback interface to be invoked for suggested places.
*/
@SuppressWarnings("unused")
public interface AutosuggestCallback {
    /**
     @brief Notifies the completion of an autosuggest operation.

     @param error A SearchError or null if the request is successful.
     @param items A list of autosuggest results, or null if the search didn't complete.
     */
    void onSearchCompleted(@Nullable SearchError error, @Nullable List<AutosuggestResult> items);
}
