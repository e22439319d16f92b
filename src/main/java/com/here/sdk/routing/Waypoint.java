package com.here.sdk.routing;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.here.sdk.core.GeoCoordinates;

import java.util.Objects;

/**
@brief A waypoint on a route, with geographic coordinates and stopover options.
*/
@SuppressWarnings({"unused", "WeakerAccess", "RedundantSuppression"})
public final class Waypoint {
    /**
     @brief Geographic coordinates of the waypoint.
     */
    @NonNull
    public GeoCoordinates coordinates;
    /**
     @brief Waypoint type, determining whether the route will make a stop at this waypoint, or if it will be merely passing
    through it.
     */
    @NonNull
    public WaypointType type;
    /**
     @brief Transit radius in meters.
     */
    public int transitRadiusInMeters;
    /**
     @brief Minimal waiting time at the waypoint in seconds.
     */
    public int durationInSeconds;
    /**
     @brief Heading in degrees from the true north (north has value of 0 degrees).
     */
    @Nullable
    public Double headingInDegrees;

    /**
     Creates a stopover waypoint with the given geographic coordinates, and a default search
    radius of 0 meters.
     */
    public Waypoint(@NonNull GeoCoordinates coordinates) {
        this.coordinates = coordinates;
        // The one-argument form always makes a stop-over with zero radius, zero duration and no
        // heading. Use the five-argument constructor for anything else.
        this.type = com.here.sdk.routing.WaypointType.STOP_OVER;
        this.transitRadiusInMeters = 0;
        this.durationInSeconds = 0;
        this.headingInDegrees = null;
    }

    /**
     @brief Creates a waypoint with custom configurations.

     @param[in] coordinates The geographic coordinates of the waypoint.

     @param[in] type The type of waypoint.

     @param[in] transitRadiusInMeters The transit search radius to find candidate road segments in
    order to route in the vicinity of the location.

     @param[in] durationInSeconds The duration that will be spent at this location.

     @param[in] headingInDegrees Heading in degrees from true north (north has a value of 0
    degrees).
     */
    public Waypoint(@NonNull GeoCoordinates coordinates, @NonNull com.here.sdk.routing.WaypointType type, int transitRadiusInMeters, int durationInSeconds, @Nullable Double headingInDegrees) {
        this.coordinates = coordinates;
        this.type = type;
        this.transitRadiusInMeters = transitRadiusInMeters;
        this.durationInSeconds = durationInSeconds;
        this.headingInDegrees = headingInDegrees;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof Waypoint)) {
            return false;
        }
        Waypoint other = (Waypoint)o;
        // The heading is compared with Double.equals, so 0.0 and -0.0 count as different and two
        // NaN headings count as equal.
        return Objects.equals(this.coordinates, other.coordinates) &&
                Objects.equals(this.type, other.type) &&
                this.transitRadiusInMeters == other.transitRadiusInMeters &&
                this.durationInSeconds == other.durationInSeconds &&
                Objects.equals(this.headingInDegrees, other.headingInDegrees);
    }

    @Override
    public int hashCode() {
        // Every field is public, mutable and part of the hash. Changing a waypoint while it is a
        // HashMap key or HashSet member makes it unfindable. The null checks stop hashing from
        // throwing if a field was set to null, and a null heading adds 0.
        int result = 7;
        result = 31 * result + (this.coordinates != null ? this.coordinates.hashCode() : 0);
        result = 31 * result + (this.type != null ? this.type.hashCode() : 0);
        result = 31 * result + this.transitRadiusInMeters;
        result = 31 * result + this.durationInSeconds;
        result = 31 * result + (this.headingInDegrees != null ? this.headingInDegrees.hashCode() : 0);
        return result;
    }
}
