package com.here.sdk.search;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.here.sdk.core.GeoBox;
import com.here.sdk.core.GeoCoordinates;

import java.util.Objects;

/**
@brief A result item for a Suggest request.

@details AutosuggestResult contains all the information to allow a client to display a suggested search request.
*/
@SuppressWarnings({"unused", "WeakerAccess", "RedundantSuppression"})
public final class AutosuggestResult {
    /**
     @brief The unique ID of the suggested search request.
     */
    @NonNull
    public final String id;
    /**
     @brief A title or short address. This text is suitable to display directly to the user.

     @see AutosuggestResultType.
     */
    @NonNull
    public final String title;
    /**
     @brief The localized title or short address, with the matches highlighted by surrounding each
    matched search query term with HTML tags (<b></b>) or Markdown format, depending on the value
    of AutosuggestOptions.textFormat.

     @see AutosuggestOptions.textFormat.
     */
    @NonNull
    public final String highlightedTitle;
    /**
     @brief The short address. This text is suitable to display directly to the user.
     */
    @Nullable
    public final String vicinity;
    /**
     @brief The geographic coordinates of a search result.

     @see AutosuggestResultType.
     */
    @Nullable
    public final GeoCoordinates coordinates;
    /**
     @brief The category of the result.
     */
    @Nullable
    public final SearchCategory category;
    /**
     @brief The GeoBox that is usually determined based on the query.
     */
    @Nullable
    public final GeoBox geoBox;
    /**
     @brief This autosuggest result type.
     */
    @NonNull
    public final AutosuggestResultType resultType;
    /**
     @brief The distance in meters between the autosuggest center point and the result place.
     */
    @Nullable
    public final Integer distance;

    /**
     @brief Creates a new object storing a suggested query result.
     @param[in] id The unique ID of the suggested search request.
     
     @param[in] title A title or short address. This text is suitable to display directly to
    the user.
     * 
     @param[in] highlightedTitle The localized title or short address, with the matches highlighted
    by surrounding each matched search query term with HTML tags (<b></b>) or Markdown format,
    depending on the value of `textFormat`. See textFormat.
     * 
     @param[in] vicinity A title or short address (without city/town).
     @param[in] coordinates The geographic coordinates of a search result.
     @param[in] category The Category of the result. See SearchCategory.
     @param[in] geoBox The GeoBox that is usually determined based on the query.
     @param[in] resultType The type of result.
     @param[in] distance The distance from the target search centre.
     */
    public AutosuggestResult(@NonNull String id, @NonNull String title, @NonNull String highlightedTitle, @Nullable String vicinity, @Nullable GeoCoordinates coordinates, @Nullable SearchCategory category, @Nullable GeoBox geoBox, @NonNull AutosuggestResultType resultType, @Nullable Integer distance) {
        // All fields are final, so equals and hashCode stay stable after construction. Nullable
        // fields are stored as given and compared null-safely.
        this.id = id;
        this.title = title;
        this.highlightedTitle = highlightedTitle;
        this.vicinity = vicinity;
        this.coordinates = coordinates;
        this.category = category;
        this.geoBox = geoBox;
        this.resultType = resultType;
        this.distance = distance;
    }

    // This overload has no resultType parameter and always sets AutosuggestResultType.UNKNOWN. A
    // result built here never equals one built with an explicit type other than UNKNOWN.
    public AutosuggestResult(@NonNull String id, @NonNull String title, @NonNull String highlightedTitle, @Nullable String vicinity, @Nullable GeoCoordinates coordinates, @Nullable SearchCategory category, @Nullable GeoBox geoBox, @Nullable Integer distance) {
        this.id = id;
        this.title = title;
        this.highlightedTitle = highlightedTitle;
        this.vicinity = vicinity;
        this.coordinates = coordinates;
        this.category = category;
        this.geoBox = geoBox;
        this.resultType = AutosuggestResultType.UNKNOWN;
        this.distance = distance;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof AutosuggestResult)) {
            return false;
        }
        AutosuggestResult other = (AutosuggestResult)o;
        // Every field takes part, including highlightedTitle and its markup. Two results that
        // differ only in highlighting, or only in a null versus a present distance, are unequal.
        return Objects.equals(this.id, other.id) &&
                Objects.equals(this.title, other.title) &&
                Objects.equals(this.highlightedTitle, other.highlightedTitle) &&
                Objects.equals(this.vicinity, other.vicinity) &&
                Objects.equals(this.coordinates, other.coordinates) &&
                Objects.equals(this.category, other.category) &&
                Objects.equals(this.geoBox, other.geoBox) &&
                Objects.equals(this.resultType, other.resultType) &&
                Objects.equals(this.distance, other.distance);
    }

    @Override
    public int hashCode() {
        // The hash starts at 7 and multiplies by 31 per field, in the same order as equals, with
        // null fields adding 0. For example, a distance of 120 adds 120 in the last step. Int
        // overflow wraps, which is harmless here. Enum hashes are identity-based and vary between
        // runs, so the value must not be persisted.
        int result = 7;
        result = 31 * result + (this.id != null ? this.id.hashCode() : 0);
        result = 31 * result + (this.title != null ? this.title.hashCode() : 0);
        result = 31 * result + (this.highlightedTitle != null ? this.highlightedTitle.hashCode() : 0);
        result = 31 * result + (this.vicinity != null ? this.vicinity.hashCode() : 0);
        result = 31 * result + (this.coordinates != null ? this.coordinates.hashCode() : 0);
        result = 31 * result + (this.category != null ? this.category.hashCode() : 0);
        result = 31 * result + (this.geoBox != null ? this.geoBox.hashCode() : 0);
        result = 31 * result + (this.resultType != null ? this.resultType.hashCode() : 0);
        result = 31 * result + (this.distance != null ? this.distance.hashCode() : 0);
        return result;
    }
}
