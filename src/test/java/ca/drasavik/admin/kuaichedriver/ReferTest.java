/*
 * Covers the referral list and the refer screen for drivers 117 and 118. It reads totals and rows
 * from the adapter and follows the invite button to ReferActivity. The second test also sets
 * Global.mobile, sends an SMS invite and checks that the backend now lists the friend's phone.
 */
package ca.drasavik.admin.kuaichedriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ReferTest extends AppTest {
    @Test
    public void theReferralsAndTotalsAreListedAndInviteOpensTheReferScreen() {
        Global.driverId = "117";
        ReferralsActivity r = start(ReferralsActivity.class);
        // The totals fill in after loading, so the test waits on referTotal before reading both
        // figures.
        until("the totals", () -> r.referTotal.getText().length() > 0);
        assertEquals("3", r.referUsers.getText().toString());
        assertEquals("20.00", r.referTotal.getText().toString());
        ListView list = r.findViewById(R.id.referralsList);
        assertEquals(3, list.getAdapter().getCount());
        // Row 1 is the second referral; getView builds it fresh from the adapter with no recycled
        // view.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("16045550172", text(row, R.id.phone));
        assertEquals("已完成首单", text(row, R.id.status));
        assertEquals("10.00", text(row, R.id.amount));
        r.clickRefer.performClick();
        assertEquals(ReferActivity.class.getName(), nextStarted(r).getComponent().getClassName());
    }

    @Test
    public void theReferScreenShowsTheCodeSendsAnSmsInviteAndNeedsWechatToShare() throws Exception {
        Global.driverId = "118";
        Global.mobile = "13900000118";
        ReferActivity r = start(ReferActivity.class);
        until("the refer text", () -> r.referCode.getText().length() > 0);
        assertEquals("邀请好友开车，各得 $10", r.referTitle.getText().toString());
        assertTrue(r.referBody.getText().toString().contains("GUO118"));
        assertEquals("GUO118", r.referCode.getText().toString());
        until("the QR image", () -> r.referQR.getDrawable() != null);
        assertEquals(168, ((BitmapDrawable) r.referQR.getDrawable()).getBitmap().getWidth());
        r.friendPhone.setText("16045550181");
        r.sendSMS.performClick();
        until("the sent alert", () -> r.getString(R.string.sms_sent).equals(dialogText()));
        // The invited number appearing in driver 118's referrals shows that the SMS action also
        // recorded the invite on the server.
        assertTrue(backend("https://www.taxi-app.example/app/my-referrals.php?driverId=118").getJSONArray("message")
                .toString().contains("16045550181"));
        r.shareWechat.performClick();
        // Robolectric reports no WeChat app, so sharing ends in this toast instead of a share.
        assertEquals("手机没有安装微信", ShadowToast.getTextOfLatestToast());
    }
}
