/*
 * Checks the home map for driver 103. The camera and the first marker stand at the location saved
 * in preferences, and a pending offer makes the home start NewOrderActivity with Global.orderId
 * "3001". The open-orders list and the menu buttons each open their screen, and each test destroys
 * the home so its polling stops.
 */
package ca.drasavik.admin.kuaichedriver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.preference.PreferenceManager;
import android.widget.ListView;

import com.here.sdk.mapviewlite.MapViewLite;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class HomeTest extends AppTest {
    @Test
    public void theMapStandsAtTheDriverAndTheOfferOpensNewOrder() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("latitude", "49.2888").putString("longitude", "-123.1111").commit();
        Global.driverId = "103";
        ActivityController<MapsActivity> home = Robolectric.buildActivity(MapsActivity.class).setup();
        MapViewLite map = home.get().findViewById(R.id.map_view);
        // Delta 0 asserts that the preference strings reach the camera exactly as parsed doubles.
        assertEquals(49.2888, map.getCamera().getTarget().latitude, 0);
        assertEquals(-123.1111, map.getCamera().getTarget().longitude, 0);
        assertEquals(-123.1111, map.getMapScene().getMapMarkers().get(0).getCoordinates().longitude, 0);
        assertEquals(NewOrderActivity.class.getName(), nextStarted(home.get()).getComponent().getClassName());
        assertEquals("3001", Global.orderId);
        home.pause().stop().destroy();
    }

    @Test
    public void theOpenOrdersAndTheMenuOpenTheirScreens() {
        Global.driverId = "103";
        ActivityController<MapsActivity> home = Robolectric.buildActivity(MapsActivity.class).setup();
        MapsActivity maps = home.get();
        ListView list = maps.findViewById(R.id.ordersList);
        until("the open orders", () -> list.getCount() == 2);
        // Drops the offer screen the home has already started, so nextStarted() returns the screen
        // opened by the tap.
        shadowOf(maps).clearNextStartedActivities();
        // Position 1 is the second open order, whose id "3003" the tap stores in Global.orderId.
        list.performItemClick(null, 1, 1);
        assertEquals(OrderDetailActivity.class.getName(), nextStarted(maps).getComponent().getClassName());
        assertEquals("3003", Global.orderId);
        int[] buttons = {R.id.clickBill, R.id.clickStats, R.id.clickReferrals, R.id.clickQuestions, R.id.clickAbout};
        Class<?>[] screens = {BillActivity.class, StatsActivity.class, ReferralsActivity.class,
                QuestionsActivity.class, AboutActivity.class};
        // Each button is clicked and its screen checked before the next, so a wrong screen is
        // pinned to its button.
        for (int i = 0; i < 5; i++) {
            maps.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(), nextStarted(maps).getComponent().getClassName());
        }
        home.pause().stop().destroy();
    }
}
