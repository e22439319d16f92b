// Stand-in for the HERE SDK's MapViewLite (not served by any registry here): a blank view holding a scene and a camera; it draws nothing.
package com.here.sdk.mapviewlite;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

public class MapViewLite extends View {
    private final MapScene mapScene = new MapScene();
    private final Camera camera = new Camera();

    public MapViewLite(Context context) {
        super(context);
    }

    public MapViewLite(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public MapScene getMapScene() {
        return mapScene;
    }

    public Camera getCamera() {
        return camera;
    }
}
