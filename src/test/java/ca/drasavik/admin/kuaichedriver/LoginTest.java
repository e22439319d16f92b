/*
 * Logs in as the seeded driver, with phone 13900000101 and password pass101, and checks that the
 * home map starts and Global.driverId becomes "101".
 */
package ca.drasavik.admin.kuaichedriver;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;

public class LoginTest extends AppTest {
    @Test
    public void theSeededDriverLogsInAndReachesTheHome() {
        MainActivity main = start(MainActivity.class);
        ((EditText) main.findViewById(R.id.passengerMobile)).setText("13900000101");
        ((EditText) main.findViewById(R.id.password)).setText("pass101");
        main.findViewById(R.id.btnSend).performClick();
        Intent home = nextStarted(main);
        assertEquals(MapsActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("101", Global.driverId);
    }
}
