/*
 * Runs the driver's side of an order chat: it lists the conversation, sends typed or canned text,
 * the stored location and hold-to-talk voice clips, and keeps the list current by polling. Every
 * send ends in getChats, which fetches the whole conversation on a worker thread, rebuilds the
 * list on the UI thread through getChatsResult, and then restarts the five-second poll. The poll
 * timer is a static field shared by refresh, clearTimer and getChats; onResume starts it, while
 * onStop, onDestroy and back press cancel it. Recording state (the recorder, the start and end
 * times and the longPress flag) is shared by the touch handler, a background thread and the
 * synchronized start and stop methods.
 */
package ca.drasavik.admin.kuaichedriver;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ca.drasavik.admin.kuaichedriver.Adapter.ChatsAdapter;
import ca.drasavik.admin.kuaichedriver.Bean.Chat;
import ca.drasavik.admin.kuaichedriver.utils.Functions;

import com.mashape.unirest.http.HttpResponse;
import com.mashape.unirest.http.JsonNode;
import com.mashape.unirest.http.Unirest;
import com.mashape.unirest.http.exceptions.UnirestException;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatsActivity extends AppCompatActivity {

    private Functions functions;
    ListView listView;
    ChatsAdapter adapter;
    /**
     * Backs the adapter and is shared with it. It is cleared and refilled only in getChatsResult,
     * and item clicks index into it by list position.
     */
    List<Chat> mChat = new ArrayList<>();
    /**
     * Sent as the sender role with every chat, voice and location request.
     */
    String messageType;
    /**
     * Position of the last tapped list item.
     */
    int tag;
    EditText sendMessage;
    Button sendButton, sendLocation, keyboardButton, voiceButton, talkButton, clickText2, clickText3, clickText4, clickText5, clickText6, clickText7;
    ImageButton btn_back;
    /**
     * Static, so it is shared across instances. Null means no poll is running, which getChats
     * checks before restarting the poll.
     */
    private static Timer checktimer;
    /**
     * Both are in milliseconds. startTime is set only after a successful recorder start, and
     * endTime is set at stop; their difference is the clip length.
     */
    long startTime, endTime;
    private MediaRecorder mMediaRecorder;
    MediaPlayer player;
    /**
     * filePath is one fixed file, so each recording overwrites the previous one.
     */
    String filePath, folderPath;
    /**
     * Volatile so the recording thread sees the UI thread's writes. It is boxed, and it is set to
     * false here in onCreate before any touch can arrive, so the unboxing in the loop never meets
     * null.
     */
    volatile Boolean longPress;
    RelativeLayout recordingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        Global.currentActivity = "ChatsActivity";

        messageType = "Driver";

        longPress = false;
        // The folder is created if it is missing, so the recorder has somewhere to write; filePath
        // becomes "<external storage>/record/myrecording.amr".
        folderPath = Environment.getExternalStorageDirectory() + "/record/";
        File paths = new File(folderPath);
        if (!paths.exists())
            paths.mkdirs();
        filePath = folderPath + "myrecording" + ".amr";

        // Hide action bar
        getSupportActionBar().hide();

        // Set layout for this class.
        setContentView(R.layout.list_chats);

        // Call Functions class
        functions = new Functions();

        sendButton = (Button) findViewById(R.id.sendButton);
        sendMessage = (EditText) findViewById(R.id.sendMesssage);
        clickText2 = (Button) findViewById(R.id.clickText2);
        clickText3 = (Button) findViewById(R.id.clickText3);
        clickText4 = (Button) findViewById(R.id.clickText4);
        clickText5 = (Button) findViewById(R.id.clickText5);
        clickText6 = (Button) findViewById(R.id.clickText6);
        clickText7 = (Button) findViewById(R.id.clickText7);

        recordingView = (RelativeLayout) findViewById(R.id.recordingView);

        keyboardButton = (Button) findViewById(R.id.keyboardButton);
        voiceButton = (Button) findViewById(R.id.voiceButton);
        talkButton = (Button) findViewById(R.id.talkButton);
        sendLocation = (Button) findViewById(R.id.sendLocation);


        // The keyboard and voice buttons switch between two input modes. Text mode shows the field
        // and the send button; voice mode shows only the talk button.
        keyboardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                keyboardButton.setVisibility(View.GONE);
                voiceButton.setVisibility(View.VISIBLE);
                talkButton.setVisibility(View.GONE);
                sendMessage.setVisibility(View.VISIBLE);
                sendButton.setVisibility(View.VISIBLE);

            }
        });

        voiceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                keyboardButton.setVisibility(View.VISIBLE);
                voiceButton.setVisibility(View.GONE);
                talkButton.setVisibility(View.VISIBLE);
                sendMessage.setVisibility(View.GONE);
                sendButton.setVisibility(View.GONE);
            }
        });

        // Consumes every touch event, so recording is driven only by the DOWN, UP and CANCEL cases.
        talkButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                pressToRecord(motionEvent);
                return true;
            }
        });

        sendLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendLocation();
            }
        });

        // Canned replies only fill the text field. Nothing is sent until the send button is
        // pressed.
        clickText2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickText(clickText2.getText().toString());
            }
        });

        clickText3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickText(clickText3.getText().toString());
            }
        });

        clickText4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickText(clickText4.getText().toString());
            }
        });

        clickText5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickText(clickText5.getText().toString());
            }
        });

        clickText6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickText(clickText6.getText().toString());
            }
        });

        clickText7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickText(clickText7.getText().toString());
            }
        });

        TextView orderNumber = (TextView) findViewById(R.id.orderNumber);
        // The header is the string resource followed directly by Global.orderNumber.
        orderNumber.setText(getString(R.string.order_number) + Global.orderNumber);

        // Adding items to listview
        listView = (ListView) findViewById(R.id.chatList);

        // The adapter and this activity hold the same list, so changes to mChat show up once
        // notifyDataSetChanged is called.
        adapter = new ChatsAdapter(this, mChat);

        listView.setAdapter(adapter);

        // listview on item click listener
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View v, int position, long id) {

                // assigning index
                tag = position;

                // getting values from selected ListItem
                Chat mChatItem = mChat.get(position);

                // The tapped item's id is kept in Global.chatId.
                Global.chatId = mChatItem.getChatId();
                Log.d("clickchatid", "clickchatid=" + Global.chatId);

                if (mChatItem.getFileType().equals("Audio")) {

                }

            }
        });

        // Go back button clicks
        btn_back = (ImageButton) findViewById(R.id.btn_back);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // Send button clicks
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendChat();
            }
        });

        // 软键盘隐藏
        ((InputMethodManager) getApplicationContext().getSystemService(INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);


    }

    /**
     * Hold-to-talk. DOWN shows the overlay and starts recording on a background thread; UP hides
     * the overlay, stops and uploads. ACTION_CANCEL, when a parent takes over the gesture, ends it
     * the same way as UP.
     */
    private void pressToRecord(MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                longPress = true;
                recordingView.setVisibility(View.VISIBLE);
                new Thread() {
                    public void run() {
                        super.run();
                        // Runs until ACTION_UP or ACTION_CANCEL clears longPress, calling
                        // startRecording once per second.
                        while (longPress) {
                            try {
                                // startRecording is synchronized, so a call from this thread and
                                // stopRecording on the UI thread never overlap on the recorder.
                                startRecording();
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                }.start();
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // The flag is cleared before stopping, so the loop makes no further start calls
                // once its current sleep ends.
                longPress = false;
                recordingView.setVisibility(View.INVISIBLE);
                stopRecording();
                break;
            default:
                break;
        }
    }

    public synchronized void startRecording() {
        // The recorder is created lazily and reused. The reset after stop returns it to its
        // initial state, so the setAudioSource call below is valid on the next recording.
        if (mMediaRecorder == null) {
            mMediaRecorder = new MediaRecorder();
        }

        try {
            //第二步：设置音源的来源，从麦克风
            mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            //第三步：设置文件的格式
            mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
            //第四步：设置声音的编码格式
            mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

            //第五步：设置文件的名字
            Log.d("startRecording", "startRecording: " + filePath);
            File file = new File(filePath);
            // Any earlier clip at the same path is removed so the new output starts fresh.
            if (file.exists()) {
                file.delete();
            }
            mMediaRecorder.setOutputFile(filePath);
            // The cap is 600000 ms, which is ten minutes.
            mMediaRecorder.setMaxDuration(600000);

            //第六步：预准备和开始
            mMediaRecorder.prepare();
            mMediaRecorder.start();
            //开始时间
            startTime = System.currentTimeMillis();
        } catch (IllegalStateException e) {
            Log.i("startRecording", "call startAmr(File mRecAudioFile) failed!"
                    + e.getMessage());
        } catch (IOException e) {
            Log.i("startRecording", "call startAmr(File mRecAudioFile) failed!"
                    + e.getMessage());
        }
    }

    public synchronized void stopRecording() {
        // When no recording was ever started the recorder is null, so nothing is stopped and
        // nothing is sent.
        if (mMediaRecorder != null) {
            //结束时间
            endTime = System.currentTimeMillis();
            //停止录音，清除
            try {
                // stop throws a RuntimeException when no valid audio was captured, for example on
                // a very short press. The catch below then resets the recorder without uploading
                // anything.
                mMediaRecorder.stop();
                mMediaRecorder.reset();
                // For example, a start at 10000 and an end at 13500 give 3500 ms, which sendVoice
                // reports as 3 seconds.
                long time = endTime - startTime;
                sendVoice(filePath,time);
            } catch (RuntimeException e) {
                mMediaRecorder.reset();
            }
        }
    }

    private void clickText(String name) {
        sendMessage.setText(name);
    }

    private void refresh() {
        // The old timer is cancelled first, so at most one poll runs. A delay of 0 makes the first
        // check fire immediately, then every 5000 ms on the timer's own thread.
        clearTimer();
        checktimer = new Timer();
        checktimer.scheduleAtFixedRate(new TimerTask() {
            public void run() {
                checkingMessage();
            }
        }, 0, 5000);
    }

    /**
     * The text is read and the field cleared before the send. The request runs on its own thread
     * while the loading indicator is shown.
     */
    private void sendChat() {
        final String message = sendMessage.getText().toString();
        // The field is cleared before the request starts, so the text is gone even if the send
        // fails.
        sendMessage.setText("");
        functions.showLoading(ChatsActivity.this, "");
        new Thread(new Runnable() {
            @Override
            public void run() {
                sendChatProcess(message);
                // Runs whether or not the request succeeded, because sendChatProcess catches the
                // UnirestException itself.
                functions.hideLoading();
            }
        }).start();
    }

    private void sendChatProcess(String message) {
        // Encode the free text so characters like '&' or '#' don't break the query
        String encodedMessage;
        try {
            // For example, "a&b #1" becomes "a%26b+%231": spaces turn into '+' and reserved
            // characters are percent-encoded.
            encodedMessage = URLEncoder.encode(message, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this fallback to the raw
            // text is not expected to run.
            encodedMessage = message;
        }
        // Only the message is encoded. The role and the ids are appended exactly as they are.
        String url = "https://www.ride-service.example/app/add-chat.php"
                + "?messageType=" + messageType
                + "&driverId=" + Global.driverId
                + "&orderId=" + Global.orderId
                + "&message=" + encodedMessage;
        Log.d("sendChat", "sendChat: " + url);
        try {
            HttpResponse<JsonNode> response = Unirest.get(url)
                    .header("accept", "application/json")
                    .asJson();
            JSONObject result = response.getBody().getObject();
            // Called on this worker thread. That is fine because getChats starts its own thread.
            sendChatResult(result);
        } catch (UnirestException e) {
            Log.e("ERROR response", e.getMessage());
        }
    }

    public void sendChatResult(JSONObject result) {

        // Any non-null body triggers a reload; its contents are not checked.
        if (result != null) {
            getChats();
        } else {
            Log.d("sendChat", "no result");
        }

    }

    private void sendVoice(final String path, final long time) {
        functions.showLoading(ChatsActivity.this, "");
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The clip length arrives in milliseconds and is sent as whole seconds by integer
                // division, so 2999 ms is sent as 2.
                String url = "https://www.ride-service.example/app/add-voice.php"
                        + "?phoneType=Android"
                        + "&fileType=Audio"
                        + "&audioLength=" + time/1000
                        + "&messageType=" + messageType
                        + "&driverId=" + Global.driverId
                        + "&orderId=" + Global.orderId;
                Log.d("sendChat", "sendChat: " + url);
                try {
                    // The recorded file is uploaded as the multipart field FILE1 in a POST. The
                    // response body is not read.
                    Unirest.post(url)
                            .header("accept", "application/json")
                            .field("FILE1", new File(path))
                            .asJson();
                    // The list reloads after any request that completes, whatever the server
                    // answered.
                    getChats();
                } catch (UnirestException e) {
                    Log.e("ERROR response", e.getMessage());
                }
                functions.hideLoading();
            }
        }).start();
    }

    private void sendLocation() {

        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this.getApplication());
        // Stored coordinates are strings that default to "0", so with nothing stored the position
        // sent is 0.0, 0.0. A stored value that is not a number makes parseDouble throw.
        String lat = sharedPrefs.getString("latitude", "0");
        double latitude = Double.parseDouble(lat);
        String lng = sharedPrefs.getString("longitude", "0");
        double longitude = Double.parseDouble(lng);

        String url = "https://www.ride-service.example/app/add-chat.php?"
                + "fileType=Location"
                + "&messageType=" + messageType
                + "&orderId=" + Global.orderId
                + "&driverId=" + Global.driverId
                + "&latitude=" + latitude
                + "&longitude=" + longitude;
        functions.send(this, url, "Quick", false);

        // The reload starts as soon as the send call returns.
        getChats();

    }

    /**
     * Returns the default display's height in pixels, widened to double.
     */
    public static double screenHeight(Context c) {
        Display display = ((WindowManager) c.getSystemService(c.WINDOW_SERVICE)).getDefaultDisplay();
        int height = display.getHeight();
        Log.d("screenHeight", "screenHeight: " + height);
        return height;
    }

    private void checkingMessage() {
        // A fresh task is created on each tick, because an AsyncTask instance can be executed only
        // once.
        new checkingMessageProcess().execute();
    }

    /**
     * The request runs in doInBackground. The result is read in onPostExecute on the UI thread.
     */
    class checkingMessageProcess extends AsyncTask<Void, Void, Void> {

        /**
         * Stays null when the request fails, so onPostExecute then does nothing.
         */
        JSONObject result;

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Void doInBackground(Void... params) {
            String url = "https://www.ride-service.example/app/check-chats.php"
                    + "?driverId=" + Global.driverId
                    + "&orderId=" + Global.orderId;
            Log.d("refresh", "refresh " + url);
            try {
                HttpResponse<JsonNode> response = Unirest.get(url)
                        .header("accept", "application/json")
                        .asJson();
                result = response.getBody().getObject();
            } catch (UnirestException e) {
                Log.e("ERROR response", e.getMessage());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            if (result != null) {
                try {
                    // Reload the chats when the server reports new messages
                    String message = result.getString("message");
                    // Any other value, or a missing key (which ends in the catch), leaves the list
                    // unchanged.
                    if (message.equals("1")) {
                        getChats();
                    }

                } catch (JSONException e) {
                    Log.d("getChats", "no json");
                }
            }
        }

    }

    /**
     * Reloads on its own thread, then restarts the poll through refresh on the UI thread. The
     * restart happens even when the request failed, but not once onStop or onDestroy has ended the
     * poll: onResume starts it again.
     */
    private void getChats() {

        new Thread(new Runnable() {
            @Override
            public void run() {
                String url = "https://www.ride-service.example/app/chats.php"
                        + "?driverId=" + Global.driverId
                        + "&orderId=" + Global.orderId;
                Log.d("refresh", "refresh " + url);
                try {
                    HttpResponse<JsonNode> response = Unirest.get(url)
                            .header("accept", "application/json")
                            .asJson();
                    final JSONObject result = response.getBody().getObject();
                    // The result is handed to the UI thread because getChatsResult changes the
                    // adapter and the list view.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            getChatsResult(result);
                        }
                    });
                } catch (UnirestException e) {
                    Log.e("ERROR response", e.getMessage());
                }
                // This is queued after the result update, so the list is rebuilt before the poll
                // restarts. The restarted poll's first check fires at once.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (checktimer != null) refresh();
                    }
                });
            }
        }).start();
    }

    /**
     * Rebuilds the list from scratch. Every field is read with getString, so a missing key on any
     * item throws JSONException. The loop then stops, leaving only the items added so far, which
     * the list is still told of.
     */
    public void getChatsResult(JSONObject result) {

        if (result != null) {
            try {
                adapter.clear();
                mChat.clear();
                // A missing or non-array "message" throws here, after both lists were cleared, so
                // the list then shows empty.
                JSONArray message = result.getJSONArray("message");

                for (int i = 0; i < message.length(); i++) {
                    // Get json object
                    JSONObject e = message.getJSONObject(i);


                    Chat mChatData = new Chat();
                    mChatData.setChatId(e.getString("chatId"));
                    mChatData.setMessage(e.getString("message"));
                    mChatData.setMessageType(e.getString("messageType"));
                    mChatData.setFileType(e.getString("fileType"));
                    mChatData.setAudioPath(e.getString("audioPath"));
                    mChatData.setAudioLength(e.getString("audioLength"));
                    mChatData.setLatitude(e.getString("latitude"));
                    mChatData.setLongitude(e.getString("longitude"));

                    mChat.add(mChatData);
                }

                adapter.notifyDataSetChanged();

                // Called only after a full rebuild without errors.
                scrollToBottom();

            } catch (JSONException e) {
                Log.d("getChats", "no json");
                adapter.notifyDataSetChanged();
            }
        } else {
            Log.d("getChats", "no result");
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // The poll stops while the screen is not visible; onResume restarts it.
        clearTimer();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        clearTimer();
        if (mMediaRecorder != null) {
            // The recorder's resources are freed when the activity is destroyed.
            mMediaRecorder.release();
        }
    }

    @Override
    public void onBackPressed() {
        // The poll is cancelled before finishing so no further tick starts a request for this
        // screen.
        clearTimer();
        finish();
    }

    private void clearTimer() {
        // cancel stops future ticks. Setting the field to null tells getChats not to restart the
        // poll.
        if (checktimer != null) {
            checktimer.cancel();
            checktimer = null;
        }
        Log.d("clearTimer", "clearTimer: ");
    }

    private void scrollToBottom() {
        listView.post(new Runnable() {
            @Override
            public void run() {
                // Posted so the selection applies after the list has taken in the new data. On an
                // empty list the index is -1.
                listView.setSelection(adapter.getCount() - 1);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loads the conversation at once. refresh then starts the poll, whose first check also
        // fires immediately.
        getChats();
        refresh();
    }


}
