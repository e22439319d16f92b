package com.here.sdk.search;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.here.sdk.core.LanguageCode;

import java.util.Objects;

/**
@brief Specifies optional Geocoding query options.
*/
@SuppressWarnings({"unused", "WeakerAccess", "RedundantSuppression"})
public final class GeocodingOptions {
    /**
     The language for which the result will be localized.
     */
    @NonNull
    public LanguageCode languageCode;
    /**
     @brief The maximum number of geocoding results. 
    
     @note If no value is given maxItems is unlimited.
     */
    @Nullable
    public Long maxItems;

    /**
     Creates an object with default parameter values.
     */
    public GeocodingOptions() {
        this.languageCode = LanguageCode.EN_US;
        // Null is the "no limit" value described on maxItems. The field is a boxed Long so that
        // absence can be told apart from any number.
        this.maxItems = null;
    }

    /**
     Creates an object with the specified values.
     
     @param[in] languageCode The language for which the result will be localized.
     @param[in] maxItems Maximum number of geocoding results. If no value is given maxItems is unlimited.
     */
    public GeocodingOptions(@NonNull LanguageCode languageCode, @Nullable Long maxItems) {
        this.languageCode = languageCode;
        this.maxItems = maxItems;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof GeocodingOptions)) {
            return false;
        }
        GeocodingOptions other = (GeocodingOptions)o;
        return Objects.equals(this.languageCode, other.languageCode) &&
                Objects.equals(this.maxItems, other.maxItems);
    }

    @Override
    public int hashCode() {
        int result = 7;
        result = 31 * result + (this.languageCode != null ? this.languageCode.hashCode() : 0);
        // With maxItems 5 the hash is (217 + languageCode.hashCode()) * 31 + 5. A null maxItems
        // adds 0, the same as 0L, so those two collide in the hash but stay unequal in equals.
        result = 31 * result + (this.maxItems != null ? this.maxItems.hashCode() : 0);
        return result;
    }
}
