/*
 * Checks the forgotten-password screen: an unregistered phone gets the server's toast and the
 * screen stays open, while a registered one closes the screen with a toast naming the number.
 */
package ca.drasavik.admin.kuaichedriver;

import static org.junit.Assert.*;

import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ForgetTest extends AppTest {
    @Test
    public void anUnknownPhoneStaysAKnownOneClosesBothWithTheServersMessage() {
        ForgetActivity forget = start(ForgetActivity.class);
        EditText phone = forget.findViewById(R.id.passengerMobile);
        phone.setText("13900000199");
        forget.findViewById(R.id.sendSMS).performClick();
        until("the unknown phone's message", () -> "该手机号未注册".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(forget.isFinishing());
        phone.setText("13900000102");
        forget.findViewById(R.id.sendSMS).performClick();
        // The closing toast is checked only after the screen is finishing, so it cannot be
        // confused with the earlier toast.
        until("the screen closing", forget::isFinishing);
        assertEquals("重设密码的短信已发送到 13900000102", ShadowToast.getTextOfLatestToast());
    }
}
