/*
 * Started service that asks the GPS provider for fixes and writes each latitude and longitude as
 * strings into the default shared preferences, where MapsActivity reads them. It offers no
 * binding, and START_STICKY asks the system to recreate it after the process is killed. Updates
 * are removed in onDestroy.
 */
package ca.drasavik.admin.kuaichedriver;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;

/**
 * Tracks the driver: each GPS fix is stored as strings "latitude"/"longitude" in the default preferences.
 */
public class MyService extends Service {

    LocationManager locationManager;

    LocationListener listener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            Log.d("MyService", "location: " + location.getLatitude() + "," + location.getLongitude());
            // apply writes asynchronously. String.valueOf of a double, e.g. 43.65, gives "43.65",
            // which MapsActivity parses back with Double.parseDouble.
            PreferenceManager.getDefaultSharedPreferences(MyService.this).edit()
                    .putString("latitude", String.valueOf(location.getLatitude()))
                    .putString("longitude", String.valueOf(location.getLongitude()))
                    .apply();
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        try {
            // minTime is 5000 ms and minDistance 0, so fixes are limited by time only. Each call
            // passes the same listener, which makes LocationManager replace the earlier request
            // rather than add another.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 5000, 0, listener);
        } catch (SecurityException e) {
            Log.e("MyService", "no location permission");
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // locationManager stays null if onStartCommand never ran.
        if (locationManager != null) {
            locationManager.removeUpdates(listener);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
