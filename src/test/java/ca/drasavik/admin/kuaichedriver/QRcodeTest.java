/*
 * Builds the QR payment screen for two orders and returns whether the paid icon shows once the
 * polled status arrives.
 */
package ca.drasavik.admin.kuaichedriver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class QRcodeTest extends AppTest {
    @Test
    public void theQrScreenShowsThePaymentPageAndThePolledStatus() throws Exception {
        assertEquals(View.VISIBLE, paidIcon("9002"));
        assertEquals(View.GONE, paidIcon("9001"));
    }

    /**
     * The screen must load the order's WeChat page URL and then show the same message that
     * check-payment returns for that order. The icon's visibility is read only after that match,
     * and the activity is torn down before returning, so the next order gets a new screen.
     */
    static int paidIcon(String id) throws Exception {
        Global.orderId = id;
        ActivityController<QRcodeActivity> c = Robolectric.buildActivity(QRcodeActivity.class).setup();
        QRcodeActivity a = c.get();
        assertEquals("https://www.kuaiche.example/order/wechat.php?orderId=" + id,
                shadowOf((WebView) a.findViewById(R.id.webView)).getLastLoadedUrl());
        String status = backend("https://www.kuaiche.example/order/check-payment.php?orderId=" + id).getString("message");
        until("the payment status", () -> status.equals(a.paymentStatus.getText().toString()));
        int shown = a.paidIcon.getVisibility();
        c.pause().stop().destroy();
        return shown;
    }
}
