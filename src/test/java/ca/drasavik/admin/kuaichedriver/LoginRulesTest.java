/*
 * Checks the login screen's rules: the signup link and the forgot-password screen open, an empty
 * password sends no request, and a wrong password shows the server's error without leaving. Saved
 * credentials make a new MainActivity show its splash and log straight in.
 */
package ca.drasavik.admin.kuaichedriver;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class LoginRulesTest extends AppTest {
    @Test
    public void anEmptyFieldSendsNothingAWrongPasswordToastsTheErrorAndTheLinksOpen() {
        MainActivity main = start(MainActivity.class);
        main.findViewById(R.id.clickSignup).performClick();
        assertEquals("https://www.ridehail.example/driver/signup.php", shadowOf(main).getNextStartedActivity().getDataString());
        main.findViewById(R.id.clickForget).performClick();
        assertEquals(ForgetActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        ((EditText) main.findViewById(R.id.passengerMobile)).setText("13900000101");
        main.findViewById(R.id.btnSend).performClick();
        // With the password empty, two seconds pass with no toast, so no request went out; this
        // relies on no earlier toast in the test.
        idle(2000);
        assertNull(ShadowToast.getTextOfLatestToast());
        ((EditText) main.findViewById(R.id.password)).setText("pass101&");
        main.findViewById(R.id.btnSend).performClick();
        until("the server's error", () -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(main).getNextStartedActivity());
        assertFalse(main.isFinishing());
    }

    @Test
    public void savedCredentialsLogInFromTheSplash() {
        // Credentials are stored in the "MainActivity" preferences file; the screen started next
        // reads them and logs in without any typing.
        RuntimeEnvironment.getApplication().getSharedPreferences("MainActivity", 0).edit()
                .putString("username", "13900000101").putString("password", "pass101").commit();
        MainActivity banner = start(MainActivity.class);
        banner.findViewById(R.id.clickSplash).performClick();
        assertEquals("https://www.ridehail.example/app/splash-driver.php", shadowOf(banner).getNextStartedActivity().getDataString());
        MainActivity main = start(MainActivity.class);
        assertEquals(View.VISIBLE, main.findViewById(R.id.splashView).getVisibility());
        assertEquals(MapsActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        assertTrue(main.isFinishing());
        // Only the second instance finishes; the first one, whose splash was tapped, must stay
        // open.
        assertFalse(banner.isFinishing());
    }
}
