/*
 * Checks the driver report screen: the figures loaded from the backend, the ten priority bars
 * rate1 to rate10, the lower-commission and reset buttons, and loading closing with the network
 * down. The bars test feeds getStatsResult directly so each priority level can be tried without a
 * server change.
 */
package ca.drasavik.admin.kuaichedriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.view.View;

import org.json.JSONObject;
import org.junit.Test;

public class StatsTest extends AppTest {
    static final String APP = "https://www.driverapp.example/app/";

    /** "1" for each visible bar rate1..rate10, "0" for each invisible one. */
    private static String bars(StatsActivity s) {
        StringBuilder b = new StringBuilder();
        for (int i = 1; i <= 10; i++)
            b.append(s.findViewById(s.getResources().getIdentifier("rate" + i, "id", s.getPackageName()))
                    .getVisibility() == View.VISIBLE ? "1" : "0");
        return b.toString();
    }

    @Test
    public void theReportShowsTheServersFiguresAndThePriorityBars() {
        Global.driverId = "115";
        StatsActivity s = start(StatsActivity.class);
        until("the report", () -> s.acceptance.getText().length() > 0);
        assertEquals("78%", s.acceptance.getText().toString());
        assertEquals("7", s.totalAccepted.getText().toString());
        assertEquals("4.4", s.review.getText().toString());
        assertEquals("20%", s.commission.getText().toString());
        // By the rule checked in the last test, four lit bars correspond to priority 3.
        assertEquals("1111000000", bars(s));
    }

    @Test
    public void lowerCommissionSendsTheRivalAppAndResetClearsTheReport() throws Exception {
        Global.driverId = "116";
        StatsActivity s = start(StatsActivity.class);
        // Two packages are installed on the shadow package manager so the installed-apps check has
        // names to report; the dialog must equal the backend's stored message and contain both.
        PackageInfo rival = new PackageInfo();
        rival.packageName = "com.rivalcab.driver";
        shadowOf(s.getPackageManager()).installPackage(rival);
        PackageInfo named = new PackageInfo();
        named.packageName = "quickride.driver";
        shadowOf(s.getPackageManager()).installPackage(named);
        s.lowerCommission.performClick();
        until("the installed-apps answer", () -> String.valueOf(dialogText()).contains("com.rivalcab.driver"));
        assertEquals(backend(APP + "check-installed-apps.php?driverId=116").getString("message"), dialogText());
        assertTrue(dialogText().contains("quickride.driver"));
        s.resetPerformance.performClick();
        until("the reset answer", () -> String.valueOf(dialogText()).startsWith("表现数据已重置"));
        // The reset is checked on the server's report, not the screen: the accepted, not-accepted
        // and feedback counts all return to "0".
        JSONObject report = backend(APP + "driver-report.php?driverId=116");
        assertEquals("0", report.getString("totalAccepted"));
        assertEquals("0", report.getString("notAccepted"));
        assertEquals("0", report.getString("feedback"));
    }

    @Test
    public void withTheNetworkDownTheReportsLoadingCloses() {
        Global.driverId = "115";
        networkDown();
        start(StatsActivity.class);
        until("the loading to close", () -> !loading());
    }

    @Test
    public void eachPriorityLevelShowsItsNumberOfBars() throws Exception {
        Global.driverId = "115";
        StatsActivity s = start(StatsActivity.class);
        JSONObject result = new JSONObject();
        // The other fields are fixed at "1" so only priority changes between calls.
        for (String key : ("commission overallAccepted acceptance totalAccepted notAccepted totalCancels feedback"
                + " reward1 reward2 onlineTime review star1 star2 star3 star4 star5").split(" ")) result.put(key, "1");
        for (int level = -3; level <= 6; level++) {
            s.getStatsResult(result.put("priority", String.valueOf(level)));
            // Lit bars count 7 - level: level -3 lights all ten, 3 lights four ("1111000000") and
            // 6 lights one, and the two repeats always sum to ten.
            assertEquals("priority " + level, "1".repeat(7 - level) + "0".repeat(3 + level), bars(s));
        }
    }
}
