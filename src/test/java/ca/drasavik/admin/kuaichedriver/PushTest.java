/*
 * Calls PushReceiver.onReceive directly with a message extra. Through the shadow
 * NotificationManager, it checks that the first notification posted shows that message and that
 * tapping it would open MapsActivity.
 */
package ca.drasavik.admin.kuaichedriver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class PushTest extends AppTest {
    @Test
    public void aPushPostsItsMessageOpeningTheHome() {
        Context app = RuntimeEnvironment.getApplication();
        new PushReceiver().onReceive(app, new Intent().putExtra("message", "您有新订单"));
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().get(0);
        assertEquals("您有新订单", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The saved intent of the shadow PendingIntent names the activity a tap on the
        // notification would open.
        assertEquals(MapsActivity.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
