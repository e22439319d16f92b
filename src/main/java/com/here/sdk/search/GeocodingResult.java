package com.here.sdk.search;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.here.sdk.core.GeoBox;
import com.here.sdk.core.GeoCoordinates;
import com.here.sdk.searchcommon.Address;

import java.util.Objects;

/**
@brief Represents the main components of a place.

@details A place, also known as a location, consists of an identifier, an address, geographic coordinates
and an optional bounding box.
*/
@SuppressWarnings({"unused", "WeakerAccess", "RedundantSuppression"})
public final class GeocodingResult {
    /**
     @brief The identifier of the requested search operation.
     */
    @NonNull
    public final String id;
    /**
     @brief The geographic coordinates of the returned place.
     */
    @NonNull
    public final GeoCoordinates coordinates;
    /**
     @brief The address of the place.
     */
    @Nullable
    public final Address address;
    /**
     @brief The GeoBox that is usually determined based on the query, such as the zipcode, county, or
    city, but can be null.
     */
    @Nullable
    public final GeoBox geoBox;

    /**
     @brief Creates a GeocodingResult with specified attributes.

     @param[in] id The identifier of the request.
     @param[in] coordinates The geographic coordinates of the location.
     @param[in] address The address of the location.
     @param[in] geoBox The bounding box that matched the criteria.
     */
    public GeocodingResult(@NonNull String id, @NonNull GeoCoordinates coordinates, @Nullable Address address, @Nullable GeoBox geoBox) {
        // All fields are final. Address and geoBox may be null and are compared null-safely.
        this.id = id;
        this.coordinates = coordinates;
        this.address = address;
        this.geoBox = geoBox;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof GeocodingResult)) {
            return false;
        }
        GeocodingResult other = (GeocodingResult)o;
        // The id takes part in equality, so two results with the same coordinates and address but
        // different ids are unequal.
        return Objects.equals(this.id, other.id) &&
                Objects.equals(this.coordinates, other.coordinates) &&
                Objects.equals(this.address, other.address) &&
                Objects.equals(this.geoBox, other.geoBox);
    }

    @Override
    public int hashCode() {
        // Uses the same field order as equals, with null fields adding 0. This keeps equal results
        // hashing alike.
        int result = 7;
        result = 31 * result + (this.id != null ? this.id.hashCode() : 0);
        result = 31 * result + (this.coordinates != null ? this.coordinates.hashCode() : 0);
        result = 31 * result + (this.address != null ? this.address.hashCode() : 0);
        result = 31 * result + (this.geoBox != null ? this.geoBox.hashCode() : 0);
        return result;
    }
}
