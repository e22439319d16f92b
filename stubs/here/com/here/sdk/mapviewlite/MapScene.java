// Stand-in for the HERE SDK's MapScene (not served by any registry here): loads at once and keeps the markers added.
package com.here.sdk.mapviewlite;

import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

public final class MapScene {
    public interface LoadSceneCallback {
        void onLoadScene(@Nullable ErrorCode errorCode);
    }

    public enum ErrorCode {
    }

    private final List<MapMarker> mapMarkers = new ArrayList<>();

    MapScene() {
    }

    public void loadScene(MapStyle mapStyle, LoadSceneCallback callback) {
        callback.onLoadScene(null);
    }

    public void addMapMarker(MapMarker mapMarker) {
        mapMarkers.add(mapMarker);
    }

    public List<MapMarker> getMapMarkers() {
        return mapMarkers;
    }
}
