package com.here.sdk.search;

import android.support.annotation.NonNull;

import com.here.sdk.core.LanguageCode;

import java.util.Objects;

/**
@brief Specifies optional configurations for address requests.
*/
@SuppressWarnings({"unused", "WeakerAccess", "RedundantSuppression"})
public final class ReverseGeocodingOptions {
    /**
     @brief The language code for which the result will be localized.

     @see LanguageCode
     */
    @NonNull
    public LanguageCode languageCode;

    /**
     Instantiates an object with default parameter settings.
     */
    public ReverseGeocodingOptions() {
        // This default matches the no-argument constructors of the other search option classes.
        this.languageCode = LanguageCode.EN_US;
    }

    /**
     @brief Instantiates an object with custom reverse geocoding options.

     @param[in] languageCode The language code for which the query result will be localized.
     See LanguageCode.
     */
    public ReverseGeocodingOptions(@NonNull LanguageCode languageCode) {
        this.languageCode = languageCode;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof ReverseGeocodingOptions)) {
            return false;
        }
        ReverseGeocodingOptions other = (ReverseGeocodingOptions)o;
        return Objects.equals(this.languageCode, other.languageCode);
    }

    @Override
    public int hashCode() {
        int result = 7;
        // The hash is 31 * 7 + languageCode.hashCode(), that is, 217 plus the enum's hash, and 217
        // if the language was set to null. Enum hashes vary between runs, so do not persist the
        // value.
        result = 31 * result + (this.languageCode != null ? this.languageCode.hashCode() : 0);
        return result;
    }
}
