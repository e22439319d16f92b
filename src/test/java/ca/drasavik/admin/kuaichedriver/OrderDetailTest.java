/*
 * Drives the order detail screen through Robolectric and checks two things: that each confirmed
 * tap moves the stored order on, as read back with backend(url), and that the visible buttons
 * follow the order. Global.driverId and Global.orderId pick the order before the activity is
 * built. Every two-step action goes through a dialog whose positive button must be pressed. The
 * first two tests end their controllers so the next screen starts fresh. The last test feeds
 * getOrderResult hand-made JSON instead, so it checks the button rules without any server change.
 */
package ca.drasavik.admin.kuaichedriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.here.sdk.mapviewlite.MapViewLite;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class OrderDetailTest extends AppTest {
    /**
     * Reads the order as the backend now holds it, so assertions see the effect of a tap rather
     * than what the screen shows.
     */
    static JSONObject order(String id) {
        return backend("https://www.rideorders.example/app/get-order.php?orderId=" + id);
    }

    /**
     * The Global ids must be set before setup(), which runs create through resume and so loads
     * that driver's order.
     */
    static ActivityController<OrderDetailActivity> open(String driver, String id) {
        Global.driverId = driver;
        Global.orderId = id;
        return Robolectric.buildActivity(OrderDetailActivity.class).setup();
    }

    /**
     * Idling the main looper after the positive button lets the work the confirmation posted run
     * before the caller starts waiting.
     */
    static void tapAndConfirm(View button) {
        button.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The resource entry name, such as btn_pickup, labels the wait so a timeout names the view
     * that never appeared.
     */
    static void untilShown(OrderDetailActivity a, int id) {
        until("view " + a.getResources().getResourceEntryName(id), () -> a.findViewById(id).getVisibility() == View.VISIBLE);
    }

    @Test
    public void anOrderIsPickedUpCompletedAndMarkedPaidThenNotPaid() throws Exception {
        // Cleared so the loop further down waits for the player this completion creates, not one
        // left by an earlier test.
        Global.mp = null;
        ActivityController<OrderDetailActivity> c = open("105", "5001");
        OrderDetailActivity a = c.get();
        untilShown(a, R.id.btn_pickup);
        JSONObject o = order("5001");
        assertEquals(o.getString("fromAddress"), ((TextView) a.findViewById(R.id.textview_from)).getText().toString());
        MapViewLite map = a.findViewById(R.id.map_view);
        assertEquals(4, map.getMapScene().getMapMarkers().size());
        // The camera is expected on the midpoint of the pickup and drop-off latitudes, within
        // 1e-9; for example 49.28 and 49.19 give 49.235.
        assertEquals((o.getDouble("from_lat") + o.getDouble("to_lat")) / 2, map.getCamera().getTarget().latitude, 1e-9);
        tapAndConfirm(a.findViewById(R.id.btn_pickup));
        untilShown(a, R.id.btn_complete);
        assertEquals("Picked Up", order("5001").getString("orderStatus"));
        a.findViewById(R.id.btn_complete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the confirmation alone, not the refresh after it, which stops the sound.
        while (Global.mp == null) shadowOf(Looper.getMainLooper()).runOneTask();
        assertTrue(Global.mp.isPlaying());
        assertEquals(R.raw.thankyou, shadowOf(Global.mp).getSourceResId());
        // After completion the whole button row is hidden, not just the complete button.
        until("the buttons to go", () -> a.findViewById(R.id.buttonsView).getVisibility() == View.GONE);
        assertEquals("Complete", order("5001").getString("orderStatus"));
        // Marking paid needs no confirmation, while marking not paid goes through the dialog, so
        // only the second uses tapAndConfirm.
        a.clickPaidButton.performClick();
        untilShown(a, R.id.alreadyPaid);
        assertEquals("1", order("5001").getString("paid"));
        tapAndConfirm(a.clickNotPaidButton);
        untilShown(a, R.id.notPaid);
        assertEquals("0", order("5001").getString("paid"));
        c.pause().stop().destroy();
    }

    @Test
    public void aBookedOrderIsStartedThenThePassengerCalledAndTheMapAsked() throws Exception {
        ActivityController<OrderDetailActivity> c = open("106", "6001");
        OrderDetailActivity a = c.get();
        untilShown(a, R.id.btn_start);
        tapAndConfirm(a.findViewById(R.id.btn_start));
        untilShown(a, R.id.btn_pickup);
        // Status and type are joined so one assertion covers both: an accepted order of type 0.
        assertEquals("Accepted 0", order("6001").getString("orderStatus") + " " + order("6001").getString("orderType"));
        a.clickCall.performClick();
        Intent call = nextStarted(a);
        assertEquals(Intent.ACTION_CALL + " tel:16045550061", call.getAction() + " " + call.getData());
        // The call count is polled for on the server rather than read once, since it need not be
        // stored by the time the dial intent is seen.
        until("the call recorded", () -> order("6001").optString("calls").equals("1"));
        a.clickFromMap.performClick();
        // Robolectric's package manager has no Google Maps app installed, so the screen falls back
        // to this toast.
        assertEquals("You don't have google map app installed", ShadowToast.getTextOfLatestToast());
        c.pause().stop().destroy();
    }

    @Test
    public void theButtonsFollowTheStatusAndOrderType() throws Exception {
        OrderDetailActivity a = open("105", "2200").get();
        JSONObject o = new JSONObject("{car:{driver:{}},driverId:'105',orderNumber:'KC2200',orderStatusText:'',"
                + "fromAddress:'',toAddress:'',createDatetime:'',acceptDatetime:'',pickupDatetime:'',finishDatetime:'',"
                + "from_lat:'49.28',from_long:'-123.12',to_lat:'49.19',to_long:'-123.17',passengerMobile:'1',"
                + "serviceTypeName:'',bookDatetime:'0000-00-00 00:00:00',reward:'0',fromDistance:'',income:'1',"
                + "totalMoneyText:'$1',discount:'0',newMessage:'',paid:'0',moneyReceived:'0.00'}");
        // The order of ids fixes the order of digits in each expected string below.
        int[] ids = {R.id.btn_accept, R.id.btn_pickup, R.id.btn_start, R.id.btn_not, R.id.btn_cancel, R.id.btn_complete, R.id.buttonsView};
        // Each case is status, order type and the expected visibility digits. "0100101" for an
        // accepted type-0 order means pickup, cancel and the button row are shown. "0011101" for
        // type 1 shows start, not and cancel instead of pickup.
        String[][] cases = {{"Complete", "0", "0000000"}, {"Pending", "0", "1000001"}, {"Accepted", "0", "0100101"},
                {"Accepted", "1", "0011101"}, {"Picked Up", "0", "0000011"}, {"Canceled", "0", "0000000"}};
        for (String[] k : cases) {
            // The same JSONObject is reused, with put overwriting only status and type between
            // cases.
            a.getOrderResult(o.put("orderStatus", k[0]).put("orderType", k[1]));
            StringBuilder shown = new StringBuilder();
            for (int id : ids) shown.append(a.findViewById(id).getVisibility() == View.VISIBLE ? 1 : 0);
            assertEquals(k[0] + " " + k[1], k[2], shown.toString());
        }
    }
}
