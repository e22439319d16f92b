/*
 * Starts MyService, feeds the location manager a GPS fix, and checks that the latitude and
 * longitude end up as strings in the default shared preferences, where the map and chat screens
 * read them.
 */
package ca.drasavik.admin.kuaichedriver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class LocationTest extends AppTest {
    @Test
    public void aGpsFixLandsInTheDefaultPreferences() {
        Context app = RuntimeEnvironment.getApplication();
        Robolectric.buildService(MyService.class).create().startCommand(0, 1);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(49.2827);
        fix.setLongitude(-123.1207);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        // Lets the main looper deliver the fix to the service's listener before the preferences
        // are read.
        idle(100);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        assertEquals("49.2827", prefs.getString("latitude", null));
        assertEquals("-123.1207", prefs.getString("longitude", null));
    }
}
