/*
 * Checks the order-cancel screen for driver 107. Picking any reason shows the send button, and
 * only reason 7 also shows the booking date-time row. open() sets Global and starts the screen;
 * cancel() taps send, waits for the order_is_canceled dialog and reads the order back from the
 * server.
 */
package ca.drasavik.admin.kuaichedriver;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.Spinner;

import org.json.JSONObject;
import org.junit.Test;

public class CancelTest extends AppTest {
    static CancelActivity open(String id) {
        Global.driverId = "107";
        Global.orderId = id;
        return start(CancelActivity.class);
    }

    static JSONObject cancel(CancelActivity a, String id) {
        a.findViewById(R.id.clickCancel).performClick();
        until("the result dialog", () -> a.getString(R.string.order_is_canceled).equals(dialogText()));
        return backend("https://www.ride-driver.example/app/get-order.php?orderId=" + id);
    }

    @Test
    public void cancellingRecordsTheReasonAndForReason7TheBookingTime() throws Exception {
        CancelActivity a = open("7001");
        a.findViewById(R.id.clickCancel1).performClick();
        JSONObject o = cancel(a, "7001");
        // Reason 1 leaves the order Pending with cancelReasonNum 1 and stores the reason text from
        // the this_booking_time_cant string.
        assertEquals("Pending 1 " + a.getString(R.string.this_booking_time_cant),
                o.getString("orderStatus") + " " + o.getString("cancelReasonNum") + " " + o.getString("cancelReason"));

        CancelActivity b = open("7002");
        Spinner date = b.findViewById(R.id.bookDate);
        until("the booking dates", () -> date.getAdapter() != null);
        b.findViewById(R.id.clickCancel7).performClick();
        // Index 7 of the hour spinner and index 2 of the minute spinner are stored as "8:30", with
        // the date stored as the selected item's text.
        date.setSelection(2);
        ((Spinner) b.findViewById(R.id.bookHour)).setSelection(7);
        ((Spinner) b.findViewById(R.id.bookMin)).setSelection(2);
        // Lets the spinners' selections be handled before the send is tapped.
        idle(300);
        o = cancel(b, "7002");
        assertEquals("7 " + date.getSelectedItem() + " 8:30", o.getString("cancelReasonNum") + " " + o.getString("bookDatetime"));
    }

    @Test
    public void theBookingRowShowsOnlyForReason7() {
        CancelActivity a = open("2200");
        View row = a.findViewById(R.id.bookDatetimeView), send = a.findViewById(R.id.clickCancel);
        assertEquals(View.GONE, send.getVisibility());
        // Reason 7 alternates with the others, so the row must hide again after each other reason,
        // not only at first.
        for (int id : new int[] {R.id.clickCancel7, R.id.clickCancel1, R.id.clickCancel7, R.id.clickCancel2,
                R.id.clickCancel7, R.id.clickCancel4, R.id.clickCancel7, R.id.clickCancel5}) {
            a.findViewById(id).performClick();
            assertEquals(id == R.id.clickCancel7, row.getVisibility() == View.VISIBLE);
            assertEquals(View.VISIBLE, send.getVisibility());
        }
    }
}
