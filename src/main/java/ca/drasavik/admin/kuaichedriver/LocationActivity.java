/*
 * Shows the point stored in Global.send_latitude and send_longitude as a marker on a HERE
 * MapViewLite and offers a button to open that point in Google Maps. onCreate passes the saved
 * state to the map view, wires the buttons, then calls initMap. initMap loads the map scene
 * asynchronously and adds the marker and centers the camera only when loading succeeds. onResume,
 * onPause and onDestroy forward the activity lifecycle to the map view.
 */
package ca.drasavik.admin.kuaichedriver;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import ca.drasavik.admin.kuaichedriver.utils.Functions;

import com.here.sdk.core.GeoCoordinates;
import com.here.sdk.mapviewlite.MapImage;
import com.here.sdk.mapviewlite.MapImageFactory;
import com.here.sdk.mapviewlite.MapMarker;
import com.here.sdk.mapviewlite.MapMarkerImageStyle;
import com.here.sdk.mapviewlite.MapScene;
import com.here.sdk.mapviewlite.MapStyle;
import com.here.sdk.mapviewlite.MapViewLite;

public class LocationActivity extends AppCompatActivity {
    MapViewLite mapViewDetail;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.location_activity);

        mapViewDetail = findViewById(R.id.map_view);
        // The map view must receive onCreate before initMap asks its scene to load.
        mapViewDetail.onCreate(savedInstanceState);

        final Functions functions = new Functions();

        Button clickDirection = (Button)findViewById(R.id.clickDirection);
        clickDirection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without the INTERNET permission only a toast is shown and no intent is built.
                if (ContextCompat.checkSelfPermission(LocationActivity.this, android.Manifest.permission.INTERNET)
                        != PackageManager.PERMISSION_GRANTED) {
                    functions.toast(LocationActivity.this,getString(R.string.app_needs_internet_access));
                } else {
                    String latitude = String.valueOf(Global.send_latitude);
                    String longitude = String.valueOf(Global.send_longitude);
                    // For latitude 43.65 and longitude -79.38 this gives "geo: 0.00, 0.00?q=43.65,
                    // -79.38", and the q part carries the point to show.
                    String url = "geo: 0.00, 0.00?q=" + latitude + ", " + longitude;
                    Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url));
                    // setPackage limits the intent to the Google Maps app. resolveActivity then
                    // returns null when that app is absent, so a toast is shown instead of
                    // starting the intent.
                    intent.setPackage("com.google.android.apps.maps");
                    if (intent.resolveActivity(getPackageManager()) != null) {
                        startActivity(intent);
                    } else {
                        functions.toast(LocationActivity.this,"You don't have google map app installed");
                    }
                }
            }
        });

        ImageButton btnBack = (ImageButton) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delegates to onBackPressed, which finishes this activity.
                onBackPressed();
            }
        });

        initMap();
    }
    public void initMap() {
        // loadScene returns at once, and the callback runs when the scene is ready or has failed;
        // a null errorCode means success.
        mapViewDetail.getMapScene().loadScene(MapStyle.NORMAL_DAY, new MapScene.LoadSceneCallback() {
            @Override
            public void onLoadScene(@Nullable MapScene.ErrorCode errorCode) {
                if (errorCode == null) {
                    // The stored floats are widened to double, which can add digits; for example
                    // 43.65f becomes about 43.6500015.
                    double longitude = Global.send_longitude;
                    double latitude = Global.send_latitude;
                    // The marker uses the icon_my_location drawable with a default image style.
                    MapImage mapImage = MapImageFactory.fromResource(LocationActivity.this.getResources(), R.drawable.icon_my_location);
                    GeoCoordinates createdGeoCoordinates = new GeoCoordinates(latitude, longitude);
                    MapMarker mapMarker = new MapMarker(createdGeoCoordinates);
                    MapMarkerImageStyle mapMarkerImageStyle = new MapMarkerImageStyle();
                    mapMarker.addImage(mapImage, mapMarkerImageStyle);
                    mapViewDetail.getMapScene().addMapMarker(mapMarker);
                    // The camera is centered on the same point as the marker, at zoom level 16.
                    mapViewDetail.getCamera().setTarget(new GeoCoordinates(latitude, longitude));
                    mapViewDetail.getCamera().setZoomLevel(16);
                    Log.d("onLoadScene", "onLoadScene ok: "+latitude+", "+longitude);
                } else {
                    // On failure no marker is added and the camera is left as it was.
                    Log.d("onLoadScene", "onLoadScene failed: " + errorCode.toString());
                }
            }
        });
    }
    @Override
    public void onBackPressed() {
        finish();
    }
    @Override
    public void onResume() {
        super.onResume();
        // Forwarding lifecycle calls lets the map view resume drawing here and stop in onPause.
        mapViewDetail.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapViewDetail.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Lets the map view release its resources when the activity is destroyed.
        mapViewDetail.onDestroy();
    }
}
