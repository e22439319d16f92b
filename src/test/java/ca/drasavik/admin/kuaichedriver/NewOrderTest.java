/*
 * Checks the new-order offer screen for driver 104. It shows the order's addresses, two map pins
 * and a sound, and closes itself once the order is no longer pending. Accepting stops the sound
 * and makes the order the driver's, and declining sends the driver home without the order being
 * offered again. Direct calls to getOrderResult check when the reward and booking rows show.
 */
package ca.drasavik.admin.kuaichedriver;

import static org.junit.Assert.*;

import android.media.MediaPlayer;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

public class NewOrderTest extends AppTest {
    static NewOrderActivity offer(String orderId) {
        Global.driverId = "104";
        Global.orderId = orderId;
        return start(NewOrderActivity.class);
    }

    /**
     * Same as AppTest.text but searches the whole screen for the id.
     */
    static String text(NewOrderActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void theOfferIsShownAndAcceptingItMakesItTheDriversOrder() {
        NewOrderActivity screen = offer("4002");
        until("the order", () -> "555 W Hastings St, Vancouver".equals(text(screen, R.id.fromAddress)));
        assertEquals("8888 Odlin Cres, Richmond", text(screen, R.id.toAddress));
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) screen.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        until("the pins", () -> map[0].getMarkers().size() == 2);
        // The second pin is the destination: its latitude must equal the order's to_lat on the
        // server.
        assertEquals(backend("https://www.ridehail.example/app/get-order.php?orderId=4002").optDouble("to_lat"),
                map[0].getMarkers().get(1).getPosition().latitude, 1e-9);
        MediaPlayer sound = ReflectionHelpers.getField(screen, "mp");
        until("the offer sound", sound::isPlaying);
        screen.findViewById(R.id.acceptButton).performClick();
        // Accepting stops the offer sound at once, before any server answer.
        assertFalse(sound.isPlaying());
        assertEquals(OrderDetailActivity.class.getName(), nextStarted(screen).getComponent().getClassName());
        assertTrue(screen.isFinishing());
        // The acceptance reaches the server in the background, so the order is polled until it is
        // Accepted by driver 104.
        until("Accepted by 104", () -> {
            JSONObject o = backend("https://www.ridehail.example/app/get-order.php?orderId=4002");
            return "Accepted".equals(o.optString("orderStatus")) && "104".equals(o.optString("driverId"));
        });
    }

    @Test
    public void aDeclinedOfferIsNotOfferedAgainAndTheDriverGoesHome() {
        NewOrderActivity screen = offer("4001");
        until("the order", () -> "4500 Still Creek Dr, Burnaby".equals(text(screen, R.id.fromAddress)));
        screen.findViewById(R.id.declineButton).performClick();
        assertEquals(MapsActivity.class.getName(), nextStarted(screen).getComponent().getClassName());
        assertTrue(screen.isFinishing());
        // The server's next offer for driver 104 must no longer name the declined 4001.
        until("4001 no longer offered", () -> !"4001".equals(
                backend("https://www.ridehail.example/app/check-order.php?driverId=104").optString("newOrderId")));
    }

    @Test
    public void theOfferClosesOnceTheOrderIsNoLongerPending() {
        NewOrderActivity screen = offer("4003");
        // Order 4003 is not pending on the server, so the screen finishes by itself.
        until("the screen closing", screen::isFinishing);
    }

    @Test
    public void backOnAPendingOfferStopsItsPoll() {
        Global.driverId = "104";
        Global.orderId = "1";
        ActivityController<NewOrderActivity> c = Robolectric.buildActivity(NewOrderActivity.class).setup();
        c.get().onBackPressed();
        c.pause().stop().destroy();
        // Back followed by destroy must leave the screen's checktimer null, so the poll no longer
        // runs.
        assertNull(ReflectionHelpers.getField(c.get(), "checktimer"));
    }

    @Test
    public void theRewardAndBookingRowsShowOnlyWhenSet() throws Exception {
        NewOrderActivity screen = offer("4003");
        // The nested car.driver object is given so the handler finds the structure it reads;
        // reward and bookDatetime are the values under test.
        JSONObject order = new JSONObject().put("car", new JSONObject().put("driver", new JSONObject()))
                .put("orderStatus", "Pending").put("orderNumber", "N1").put("fromAddress", "A").put("toAddress", "B")
                .put("fromDistance", "1公里").put("reward", "2.5").put("bookDatetime", "2030-03-01 08:30:00");
        screen.getOrderResult(order);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.reward).getVisibility());
        assertEquals("补贴 $2.5", text(screen, R.id.reward));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.bookDatetime).getVisibility());
        assertEquals("预约：2030-03-01 08:30:00", text(screen, R.id.bookDatetime));
        // The same object is changed in place: reward "0" and the all-zero date both hide their
        // rows.
        screen.getOrderResult(order.put("reward", "0").put("bookDatetime", "0000-00-00 00:00:00"));
        assertEquals(View.GONE, screen.findViewById(R.id.reward).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.bookDatetime).getVisibility());
    }
}
