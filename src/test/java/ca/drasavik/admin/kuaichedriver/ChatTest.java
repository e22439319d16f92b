/*
 * Exercises the chat of order 8001 for driver 108. openChats() waits until at least four chats are
 * listed. The tests send a text, a phrase, a location and a voice clip, and wait through find()
 * until each shows up in the adapter. A voice clip is started by a press on the talk button, sent
 * on release and dropped on cancel. Stopping the screen must clear its static checktimer, an audio
 * row must play through the adapter's player, and a location row must open LocationActivity at
 * that point.
 */
package ca.drasavik.admin.kuaichedriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;

import ca.drasavik.admin.kuaichedriver.Bean.Chat;

import com.here.sdk.core.GeoCoordinates;
import com.here.sdk.mapviewlite.MapViewLite;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.Predicate;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class ChatTest extends AppTest {
    static ActivityController<ChatsActivity> openChats() {
        Global.driverId = "108";
        Global.orderId = "8001";
        ActivityController<ChatsActivity> c = Robolectric.buildActivity(ChatsActivity.class).setup();
        until("the order's chats", () -> c.get().adapter.getCount() >= 4);
        return c;
    }

    /**
     * Returns the index of the first chat matching the predicate, or -1 when none does.
     */
    static int find(ChatsActivity a, Predicate<Chat> p) {
        for (int i = 0; i < a.adapter.getCount(); i++) if (p.test(a.adapter.getItem(i))) return i;
        return -1;
    }

    static void until(String what, ChatsActivity a, Predicate<Chat> p) {
        until(what, () -> find(a, p) >= 0);
    }

    /**
     * Sends one touch event of the given action at 0,0 straight to the talk button, standing in
     * for a press, release or cancel.
     */
    static void touch(ChatsActivity a, int action) {
        a.talkButton.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
    }

    @Test
    public void textPhraseLocationAndVoiceAreSentAndAppear() throws Exception {
        // The location chat is built from these preference values, as the wait below on latitude
        // "49.25" shows.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("latitude", "49.25").putString("longitude", "-123.1").commit();
        ActivityController<ChatsActivity> c = openChats();
        ChatsActivity a = c.get();
        assertEquals("师傅你好，我在大堂门口等你", a.adapter.getItem(0).getMessage());
        a.sendMessage.setText("我到了");
        a.sendButton.performClick();
        until("the sent text", a, ch -> ch.getMessage().equals("我到了"));
        a.clickText2.performClick();
        // Tapping a phrase only copies its text into the input; it sends nothing.
        assertEquals(a.clickText2.getText().toString(), a.sendMessage.getText().toString());
        a.sendLocation.performClick();
        until("the sent location", a, ch -> ch.getFileType().equals("Location") && ch.getLatitude().equals("49.25"));
        a.voiceButton.performClick();
        touch(a, MotionEvent.ACTION_DOWN);
        // startTime above 0 shows that the press has started recording and set filePath.
        until("the recording", () -> a.startTime > 0);
        // Robolectric's recorder writes no file: put the clip where the recorder would have.
        Files.write(Paths.get(a.filePath), "#!AMR\n".getBytes());
        touch(a, MotionEvent.ACTION_UP);
        until("the sent clip", a, ch -> ch.getFileType().equals("Audio") && ch.getMessageType().equals("Driver"));
        // Destroying the screen ends its polling so that it does not run on into the next test.
        c.pause().stop().destroy();
    }

    @Test
    public void aCancelledTalkEndsTheRecordingAndAStoppedScreenPollsNoMore() throws Exception {
        ActivityController<ChatsActivity> c = openChats();
        ChatsActivity a = c.get();
        a.voiceButton.performClick();
        touch(a, MotionEvent.ACTION_DOWN);
        until("the recording", () -> a.startTime > 0);
        Files.write(Paths.get(a.filePath), "#!AMR\n".getBytes());
        touch(a, MotionEvent.ACTION_CANCEL);
        assertFalse(a.longPress);
        assertEquals(View.INVISIBLE, a.recordingView.getVisibility());
        a.sendMessage.setText("马上到");
        a.sendButton.performClick();
        // The screen is stopped right after the send; the text must still arrive, and 200 ms later
        // the static checktimer must be null.
        c.pause().stop();
        until("the sent text", a, ch -> ch.getMessage().equals("马上到"));
        idle(200);
        assertNull(ReflectionHelpers.getStaticField(ChatsActivity.class, "checktimer"));
        c.destroy();
    }

    @Test
    public void anAudioRowPlaysAndALocationRowOpensItsPointOnTheMap() throws Exception {
        ActivityController<ChatsActivity> c = openChats();
        ChatsActivity a = c.get();
        a.adapter.getView(find(a, ch -> ch.getChatId().equals("804")), null, a.listView).findViewById(R.id.message).performClick();
        // The adapter's private player is read so its playing state can be polled.
        MediaPlayer clip = ReflectionHelpers.getField(a.adapter, "player");
        until("the clip playing", clip::isPlaying);
        int row = find(a, ch -> ch.getChatId().equals("803"));
        a.adapter.getView(row, null, a.listView).findViewById(R.id.message).performClick();
        Intent next = nextStarted(a);
        c.pause().stop().destroy();
        assertEquals(LocationActivity.class.getName(), next.getComponent().getClassName());
        LocationActivity l = Robolectric.buildActivity(LocationActivity.class, next).setup().get();
        MapViewLite map = l.findViewById(R.id.map_view);
        GeoCoordinates at = map.getMapScene().getMapMarkers().get(0).getCoordinates(), target = map.getCamera().getTarget();
        // Formatting to 4 and 3 decimals compares the marker and the camera target without float
        // noise; both must be at the chat's point.
        assertEquals("49.2866 -123.142 49.2866 -123.142", String.format("%.4f %.3f %.4f %.3f",
                at.latitude, at.longitude, target.latitude, target.longitude));
        l.findViewById(R.id.clickDirection).performClick();
        // No maps app is installed under Robolectric, so the direction tap ends in this toast.
        assertEquals("You don't have google map app installed", ShadowToast.getTextOfLatestToast());
    }
}
