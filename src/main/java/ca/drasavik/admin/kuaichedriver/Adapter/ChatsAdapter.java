/*
 * Renders a conversation, choosing per row between plain text, an audio entry that plays on tap
 * and a location entry that opens LocationActivity. The bubble's listener is set or reset on every
 * bind because ListView reuses rows. The adapter keeps one MediaPlayer, so starting a new clip
 * releases the previous one.
 */
package ca.drasavik.admin.kuaichedriver.Adapter;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import ca.drasavik.admin.kuaichedriver.Bean.Chat;
import ca.drasavik.admin.kuaichedriver.Global;
import ca.drasavik.admin.kuaichedriver.LocationActivity;
import ca.drasavik.admin.kuaichedriver.R;

import java.io.IOException;
import java.util.List;

/**
 * Works over the screen's own list. The driver's messages sit right, the passenger's left. Only
 * the bubble of an audio or location row takes taps, so the rest of every row still reaches the
 * list's item click.
 */
public class ChatsAdapter extends ArrayAdapter<Chat> {

    /**
     * Player of the last clip started; null until the first audio tap.
     */
    MediaPlayer player;

    public ChatsAdapter(Context context, List<Chat> chats) {
        super(context, 0, chats);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_chat, parent, false);
        }
        final Chat chat = getItem(position);
        ((LinearLayout) convertView).setGravity(chat.getMessageType().equals("Driver") ? Gravity.END : Gravity.START);

        TextView message = convertView.findViewById(R.id.message);
        if (chat.getFileType().equals("Audio")) {
            // audioLength is shown after the prefix and followed by a double quote, e.g. "7" is
            // shown as the prefix then 7".
            message.setText("[语音] " + chat.getAudioLength() + "\"");
            // The listener captures this bind's chat; a later bind of the same row replaces it.
            message.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    play(chat.getAudioPath());
                }
            });
        } else if (chat.getFileType().equals("Location")) {
            message.setText("[位置] " + chat.getMessage());
            message.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showLocation(chat);
                }
            });
        } else {
            message.setText(chat.getMessage());
            // A recycled row may carry a listener; clear it so the item click gets the tap.
            message.setOnClickListener(null);
            // setOnClickListener, even with null, marks the view clickable, so clickable must be
            // turned off afterwards or the bubble would still swallow the tap.
            message.setClickable(false);
        }
        return convertView;
    }

    private void play(String url) {
        Log.d("playAudio", "playAudio: " + url);
        // Releasing the prior player stops any clip still playing, so two clips never overlap.
        if (player != null) {
            player.release();
        }
        player = new MediaPlayer();
        try {
            player.setDataSource(url);
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                }
            });
            // prepareAsync returns at once and playback begins in onPrepared, so the UI thread
            // never waits on fetching the source.
            player.prepareAsync();
        } catch (IOException e) {
            // When setDataSource fails, the failed player stays assigned and is released on the
            // next tap.
            Log.e("ERROR playAudio", e.getMessage());
        }
    }

    private void showLocation(Chat chat) {
        // The coordinates reach LocationActivity through Global rather than intent extras, so they
        // must be set before startActivity. Both strings must parse as floats.
        Global.send_latitude = Float.parseFloat(chat.getLatitude());
        Global.send_longitude = Float.parseFloat(chat.getLongitude());
        getContext().startActivity(new Intent(getContext(), LocationActivity.class));
    }
}
