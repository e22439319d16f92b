// Stand-in for the HERE SDK's WaypointType (not served by any registry here): the one type Waypoint uses.
package com.here.sdk.routing;

public enum WaypointType {
    STOP_OVER
}
