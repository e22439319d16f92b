/*
 * Shows one ride order to the driver, lets them move it through its statuses and draws it on a
 * map. onResume calls startRefresh, which fetches the order once on a worker thread and then, on
 * the UI thread, fills the views, places the map markers once and starts a five-second timer. Each
 * timer tick runs getOrderProcess, which refetches the order, redraws the views and moves the
 * markers. Each status or payment change sent from here cancels the timer, hands a request URL to
 * Functions.send and calls startRefresh again. The order and driver ids come from Global, and
 * clearTimer cancels the shared static timer on stop, destroy, back and before some navigations.
 */
package ca.drasavik.admin.kuaichedriver;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import ca.drasavik.admin.kuaichedriver.utils.Functions;

import com.here.sdk.core.GeoBox;
import com.here.sdk.core.GeoCoordinates;
import com.here.sdk.mapviewlite.Camera;
import com.here.sdk.mapviewlite.CameraUpdate;
import com.here.sdk.mapviewlite.MapImage;
import com.here.sdk.mapviewlite.MapImageFactory;
import com.here.sdk.mapviewlite.MapMarker;
import com.here.sdk.mapviewlite.MapMarkerImageStyle;
import com.here.sdk.mapviewlite.MapScene;
import com.here.sdk.mapviewlite.MapStyle;
import com.here.sdk.mapviewlite.MapViewLite;
import com.here.sdk.mapviewlite.Padding;
import com.mashape.unirest.http.HttpResponse;
import com.mashape.unirest.http.JsonNode;
import com.mashape.unirest.http.Unirest;
import com.mashape.unirest.http.exceptions.UnirestException;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen state lives in fields: the views found in onCreate, the latest order values copied out of
 * the JSON for the click listeners, and the map markers that loadMap creates and updateMap moves.
 */
public class OrderDetailActivity extends AppCompatActivity {

    TextView mTextViewOrder,mTextViewTitle,mTextViewFrom,mTextViewTo,mTextViewMoney,mTextViewDistance;
    TextView mTextViewDiscount,mTextViewReward,mTextViewCreate,mTextViewAccept,mTextViewPickup;
    TextView mTextViewFinish,mTextViewDuration,mTextViewBook;
    private Button mButtonAccept,mButtonPickup, mButtonComplete, mButtonStart, mButtonCancel;
    private Button mButtonBack;
    TextView alreadyPaid, notPaid, newMessage;
    private Button notButton;
    Button clickPaidButton,clickNotPaidButton, clickChat, clickCall;
    private TextView bookLabel, couponLabel, rewardLabel, rmbTotal, incomeLabel;
    LinearLayout layout_booktime, contact_buttons;
    private Handler mHandler;
    private int mInterval = 5000;
    private Timer myTimer;
    String orderId;
    RelativeLayout buttonsView;
    /**
     * Holds the order JSON from the one-off fetch in startRefresh. It is written on the worker
     * thread and read by the runOnUiThread callback that follows, while the timer's polls keep
     * their own result in getOrderProcess.
     */
    JSONObject result;
    SharedPreferences prefs;
    ImageButton clickFromMap, clickToMap, backButton;
    ImageView qrcode;
    TextView qrlabel, totalIncomeText;
    /**
     * Stays 0 until loadMap has run once and then becomes 1, so the user, pickup and destination
     * markers are added at most once per activity instance even though onResume can call
     * startRefresh many times.
     */
    int alreadySetLocation = 0;

    private MapViewLite mapViewDetail;
    /**
     * driverMarker is created in the scene-load callback of initMap, and the other three in
     * loadMap. Until then they are null, which updateMap checks before moving them.
     */
    MapMarker userMarker, fromMarker, toMarker, driverMarker;
    private final List<MapMarker> mapMarkerList = new ArrayList<>();

    private Functions functions;

    /**
     * Reads the height of the default display through the window manager service and logs it. It
     * is static, so the caller supplies the Context.
     */
    public static double screenHeight(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Log.d("screenHeight", "screenHeight: "+display.getHeight());
        return display.getHeight();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout has its own back button, so the action bar is hidden before the content view
        // is set.
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_order_detail);
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplication());

        mapViewDetail = (MapViewLite) findViewById(R.id.map_view);
        // The map view gets the activity's lifecycle calls: onCreate here, then onPause, onResume
        // and onDestroy below. initMap can only load a scene after this call.
        mapViewDetail.onCreate(savedInstanceState);
        initMap();

        // getOrderResult dismisses this loading display through Functions.hiding when the result
        // is null, when the JSON lacks a field, or when orderStatus is non-empty. No fetch starts
        // in onCreate, because onResume calls startRefresh.
        Functions.showLoading(OrderDetailActivity.this, "");
        // The status-change methods use this copy of the id, while the fetch, payment and call
        // URLs read Global.orderId directly.
        orderId = Global.orderId;

        buttonsView = (RelativeLayout) findViewById(R.id.buttonsView);
        mTextViewOrder = (TextView)findViewById(R.id.orderNumber);
        mTextViewTitle = (TextView)findViewById(R.id.textview_title);
        mTextViewFrom = (TextView)findViewById(R.id.textview_from);
        mTextViewTo = (TextView)findViewById(R.id.textview_to);
        mTextViewMoney = (TextView)findViewById(R.id.textview_money);
        mTextViewDiscount = (TextView)findViewById(R.id.textview_discount);
        mTextViewReward = (TextView)findViewById(R.id.textview_reward);
        couponLabel = (TextView) findViewById(R.id.couponLabel);
        rewardLabel = (TextView) findViewById(R.id.rewardLabel);
        mTextViewCreate = (TextView)findViewById(R.id.textview_create);
        mTextViewAccept = (TextView)findViewById(R.id.textview_accept);
        mTextViewPickup = (TextView)findViewById(R.id.textview_pickup);
        mTextViewFinish = (TextView)findViewById(R.id.textview_finish);
        mTextViewBook = (TextView)findViewById(R.id.textview_book);
        bookLabel = (TextView) findViewById(R.id.bookLabel);
        alreadyPaid = (TextView) findViewById(R.id.alreadyPaid);
        notPaid  = (TextView) findViewById(R.id.notPaid);
        clickChat = (Button) findViewById(R.id.clickChat);
        clickCall = (Button) findViewById(R.id.clickCall);
        clickNotPaidButton = (Button) findViewById(R.id.clickNotPaidButton);
        clickPaidButton = (Button) findViewById(R.id.clickPaidButton);
        layout_booktime = (LinearLayout) findViewById(R.id.layout_booktime);
        mButtonStart = (Button) findViewById(R.id.btn_start);
        mButtonAccept = (Button) findViewById(R.id.btn_accept);
        mButtonPickup = (Button) findViewById(R.id.btn_pickup);
        mButtonComplete = (Button) findViewById(R.id.btn_complete);
        mButtonCancel = (Button) findViewById(R.id.btn_cancel);
        qrcode = (ImageView) findViewById(R.id.qrcode);
        qrlabel = (TextView) findViewById(R.id.qrlabel);
        clickFromMap = (ImageButton) findViewById(R.id.clickFromMap);
        clickToMap = (ImageButton) findViewById(R.id.clickToMap);
        totalIncomeText = (TextView) findViewById(R.id.totalIncomeText);
        incomeLabel = (TextView) findViewById(R.id.incomeLabel);
        newMessage = (TextView)findViewById(R.id.newMessage);
        contact_buttons = (LinearLayout) findViewById(R.id.contact_buttons);
        ScrollView sv = (ScrollView) findViewById(R.id.scrollView);
        // The scroll view is only looked up to log its layout height.
        Log.d("scrollView", "scrollView: "+sv.getLayoutParams().height);

        backButton = (ImageButton) findViewById(R.id.btn_back);
        backButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // Tapping the QR code opens QRcodeActivity without clearing the timer. onStop clears it
        // once the new screen covers this one, and onResume starts the refresh again on return.
        qrcode.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getBaseContext(), QRcodeActivity.class);
                startActivity(intent);
            }
        });

        notButton = (Button) findViewById(R.id.btn_not);
        notButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {
                notYet();
            }
        });

        clickChat.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {
                // The poll is stopped before leaving for the chat screen, and onResume restarts it
                // when the driver comes back.
                clearTimer();
                Intent intent = new Intent(getBaseContext(), ChatsActivity.class);
                startActivity(intent);
            }
        });

        // These two buttons were already found above. Here they get their listeners: not-paid asks
        // for confirmation first, and paid sends at once.
        clickNotPaidButton = (Button) findViewById(R.id.clickNotPaidButton);
        clickNotPaidButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {
                clickNotPaid();
            }
        });

        clickPaidButton = (Button) findViewById(R.id.clickPaidButton);
        clickPaidButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {
                clickPaid();
            }
        });

    }

    /**
     * Loading the scene is asynchronous, so driverMarker stays null until the callback succeeds
     * and may arrive before or after the first order fetch. On failure only the error code is
     * logged, and no driver marker ever exists.
     */
    public void initMap() {

        // Load a scene from the HERE SDK to render the map with a map scheme.
        this.mapViewDetail.getMapScene().loadScene(MapStyle.NORMAL_DAY, new MapScene.LoadSceneCallback() {
            @Override
            public void onLoadScene(@Nullable MapScene.ErrorCode errorCode) {
                if (errorCode == null) {
                    // The driver's last position is stored in preferences as strings. Missing keys
                    // default to "0", which places the marker and camera at latitude 0, longitude
                    // 0.
                    double lng = Double.parseDouble(prefs.getString("longitude", "0"));
                    double lat = Double.parseDouble(prefs.getString("latitude", "0"));
                    // Add a marker to indicate our current location.
                    MapImage driverImage = MapImageFactory.fromResource(getResources(), R.drawable.pin1s);
                    GeoCoordinates myLocation = new GeoCoordinates(lat, lng);

                    driverMarker = new MapMarker(myLocation);
                    driverMarker.addImage(driverImage, new MapMarkerImageStyle());
                    mapViewDetail.getMapScene().addMapMarker(driverMarker);

                    mapViewDetail.getCamera().setTarget(new GeoCoordinates(lat, lng));
                    // Zoom 14 centred on the driver is the first view. loadMap's setBounds later
                    // reframes it on the pickup and destination.
                    mapViewDetail.getCamera().setZoomLevel(14);

                } else {
                    Log.d("onLoadScene", "onLoadScene failed: " + errorCode.toString());
                }
            }
        });
    }

    /**
     * Each call starts a new thread that makes one blocking Unirest GET for this order and driver.
     * The UI work is posted back with runOnUiThread, because views and map markers must only be
     * touched on the main thread.
     */
    private void startRefresh(){

        new Thread(new Runnable() {
            @Override
            public void run() {
        final String url = "https://www.rideorders.example/app/get-order.php?orderId=" + Global.orderId +"&driverId=" + Global.driverId;
        Log.d("get-orders", "detail once " + url);

        try {
            HttpResponse<JsonNode> jsonResponse = Unirest.get(url)
                    .header("accept", "application/json")
                    .asJson();
            // If the request throws, the catch below only logs it. The UI callback then never
            // runs, so no views update and refreshOrder starts no timer until startRefresh is
            // called again.
            result = jsonResponse.getBody().getObject();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The order of these calls matters: getOrderResult fills the views, loadMap
                    // adds the markers on the first pass only, and refreshOrder then starts the
                    // repeating poll.
                    getOrderResult(result);
                    loadMap(result);
                    refreshOrder();
                }
            });
        } catch (UnirestException e) {
            Log.e("ERROR", e.getMessage());
        }
    }
        }).start();
    }

    /**
     * Starts the five-second poll that follows the one-off fetch. Clearing any existing timer
     * first keeps repeated startRefresh calls from leaving two timers running at once.
     */
    private void refreshOrder(){

        // The sound that doCompleteOrder starts just before it calls startRefresh is stopped here,
        // once that fetch has come back.
        if (Global.mp != null) {
            Global.mp.stop();
            Log.d("playSound", "stop");
        }

        clearTimer();

        checktimer = new Timer();
        // The initial delay of 0 means the first repeat fetch starts at once, and later ones
        // follow every 5000 ms. Each tick builds a new getOrderProcess, because an AsyncTask
        // instance can only be executed once.
        checktimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                new getOrderProcess().execute();
            }
        }, 0, 5*1000);
    }

    /**
     * Static, so every instance of this activity shares one timer, and clearTimer in any instance
     * cancels it.
     */
    private static Timer checktimer;

    /**
     * Renders one order JSON into the views, shows the buttons for its status through setStatus,
     * and reattaches the click listeners. Both the one-off fetch and every poll call it on the UI
     * thread, so it must cope with a null result or missing keys. Any missing key throws
     * JSONException and skips the rest of the method.
     */
    public void getOrderResult(JSONObject result){

        if (result != null) {
            try {

                // Throws if the order has no car and driver data.
                result.getJSONObject("car").getJSONObject("driver");

                    // Another driver's order that is no longer Pending closes this screen. A
                    // Pending order stays open for any driver, and setStatus shows its Accept
                    // button.
                    if (!Global.driverId.equals(result.getString("driverId")) && !result.getString("orderStatus").equals("Pending")) {
                        finish();
                    }

                    mTextViewOrder.setText(getString(R.string.order_number) + " " + result.getString("orderNumber"));
                    Global.orderNumber = result.getString("orderNumber");
                    mTextViewTitle.setText(result.getString("orderStatusText"));
                    mTextViewFrom.setText(result.getString("fromAddress"));
                    mTextViewTo.setText(result.getString("toAddress"));
                    mTextViewCreate.setText(result.getString("createDatetime"));
                    mTextViewAccept.setText(result.getString("acceptDatetime"));
                    mTextViewPickup.setText(result.getString("pickupDatetime"));
                    mTextViewFinish.setText(result.getString("finishDatetime"));

                    // These values are kept in fields because the click listeners below read them
                    // when tapped, so a tap always uses the latest poll's addresses and phone
                    // number.
                    fromLat =  result.getString("from_lat");
                    fromLong =  result.getString("from_long");
                    toLat  =  result.getString("to_lat");
                    toLong =  result.getString("to_long");
                    fromAddress =  result.getString("fromAddress");
                    toAddress =  result.getString("toAddress");
                    passengerMobile =  result.getString("passengerMobile");
                    orderType = result.getString("orderType");

                    setStatus(result.getString("orderStatus"), result.getString("orderType"));
                    getSupportActionBar().setTitle(getString(R.string.order_number) + result.getString("orderNumber"));
                    bookLabel.setText(result.getString("serviceTypeName"));
                    // An all-zero bookDatetime takes the immediate-ride branch and shows the "now"
                    // label on dark. Any other value is shown as a booking time on orange.
                    if (result.getString("bookDatetime").equals("0000-00-00 00:00:00")){
                        mTextViewBook.setText(getString(R.string.now));
                        mTextViewBook.setBackgroundColor(getResources().getColor(R.color.darkBlack));
                    } else {
                        mTextViewBook.setText(getString(R.string.booking) + ":" + result.getString("bookDatetime"));
                        mTextViewBook.setBackgroundColor(getResources().getColor(R.color.colorOrange));
                    }

            // This compares strings, so only the exact text "0" counts as no reward. For example,
            // "0" shows "$0", while "5" shows "$5" and makes the reward row visible.
            if (result.getString("reward").equals("0")){
                mTextViewReward.setText("$0");
            } else {
                rewardLabel.setVisibility(View.VISIBLE);
                mTextViewReward.setVisibility(View.VISIBLE);
                mTextViewReward.setText("$"+result.getString("reward"));
            }

                    // A Pending order hides the payment, QR, discount and income views, and the
                    // money field shows the distance from the pickup instead of a fare.
                    if (result.getString("orderStatus").equals("Pending")){
                        Log.d("orderStatus", "pending orderStatus: " + result.getString("orderStatus"));
                        mTextViewDiscount.setVisibility(View.GONE);
                        couponLabel.setVisibility(View.GONE);
                        notPaid.setVisibility(View.GONE);
                        alreadyPaid.setVisibility(View.GONE);
                        qrcode.setVisibility(View.GONE);
                        qrlabel.setVisibility(View.GONE);
                        rewardLabel.setVisibility(View.VISIBLE);
                        totalIncomeText.setVisibility(View.INVISIBLE);
                        incomeLabel.setVisibility(View.INVISIBLE);
                        mTextViewMoney.setText(result.getString("fromDistance"));
                        // This rechecks the reward so a zero reward hides the reward row again,
                        // after the check above may have shown it.
                        if (result.getString("reward").equals("0")) {
                            rewardLabel.setVisibility(View.GONE);
                            mTextViewReward.setVisibility(View.GONE);
                        } else {
                            Log.d("reward", "reward: " + result.getString("reward"));
                            rewardLabel.setVisibility(View.VISIBLE);
                            mTextViewReward.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // Once accepted, the order shows its fare text, the driver's income, the
                        // discount, the payment state and the QR code.
                        Log.d("orderStatus", "not pending orderStatus: " + result.getString("orderStatus"));
                        notPaid.setVisibility(View.VISIBLE);
                        qrcode.setVisibility(View.VISIBLE);
                        qrlabel.setVisibility(View.VISIBLE);
                        rewardLabel.setVisibility(View.VISIBLE);
                        mTextViewReward.setVisibility(View.VISIBLE);
                        mTextViewDiscount.setVisibility(View.VISIBLE);
                        couponLabel.setVisibility(View.VISIBLE);
                        mTextViewMoney.setVisibility(View.VISIBLE);
                        totalIncomeText.setVisibility(View.VISIBLE);
                        incomeLabel.setVisibility(View.VISIBLE);
                        totalIncomeText.setText("$"+ result.getString("income"));
                        mTextViewMoney.setText(result.getString("totalMoneyText"));
                        // The discount is parsed as a number. For example, "2.50" gives 2.5 > 0
                        // and shows "$2.50", while "0" or "0.00" shows "$0".
                        if (Float.valueOf(result.getString("discount")) > 0) {
                            couponLabel.setVisibility(View.VISIBLE);
                            mTextViewDiscount.setVisibility(View.VISIBLE);
                            mTextViewDiscount.setText("$"+ result.getString("discount"));
                        } else {
                            mTextViewDiscount.setText("$0");
                        }

                        // Any non-empty newMessage value shows the new-message badge. This runs
                        // after setStatus, so for non-Pending orders it decides the badge's
                        // visibility over what setStatus set.
                        if (!result.getString("newMessage").equals("")) {
                            newMessage.setVisibility(View.VISIBLE);
                        } else {
                            newMessage.setVisibility(View.INVISIBLE);
                        }

                        // paid "1" shows the paid label. If moneyReceived is exactly "0.00", the
                        // label reads order complete. Otherwise the check below replaces the text
                        // with the amount, so moneyReceived "12.00" gives the paid-money text
                        // followed by "$12.00".
                        if (result.getString("paid").equals("1")) {
                            alreadyPaid.setVisibility(View.VISIBLE);
                            notPaid.setVisibility(View.GONE);
                            if (result.getString("moneyReceived").equals("0.00")){
                                alreadyPaid.setText(getString(R.string.order_is_complete));
                            }
                        } else {
                            alreadyPaid.setVisibility(View.GONE);
                            notPaid.setVisibility(View.VISIBLE);
                            qrcode.setVisibility(View.VISIBLE);
                            qrlabel.setVisibility(View.VISIBLE);
                        }
                        if (!result.getString("moneyReceived").equals("0.00")){
                            alreadyPaid.setText(getString(R.string.paid_money)+"$" + result.getString("moneyReceived"));
                        }

                        if (result.getString("orderStatus").equals("Complete")) {
                        }

                        // Only non-Pending orders reach this, so a Canceled title turns red and
                        // every other status resets it to white.
                        if (result.getString("orderStatus").equals("Canceled")) {
                            mTextViewTitle.setTextColor(Color.RED);
                        } else {
                            mTextViewTitle.setTextColor(Color.WHITE);
                        }

                    }
                Log.d("passengerMobile", "passengerMobile: " + passengerMobile);


                // Each render replaces the previous listeners on the same views, so exactly one
                // listener per button is attached, however many polls have run.
                mButtonAccept.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view) {
                        acceptOrder();
                    }
                });

                mButtonPickup.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view) {
                        pickupOrder();
                    }
                });

                mButtonComplete.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view) {
                        completeOrder();
                    }
                });

                mButtonStart.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view) {
                        startOrder();
                    }
                });

                mButtonCancel.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view) {
                        cancelOrder();
                    }
                });

                clickCall.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view) {
                        callPhone(passengerMobile);
                    }
                });

                mTextViewFrom.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view) {
                        showMap(fromAddress);
                    }
                });

                clickFromMap.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view) {
                        showMap(fromAddress);
                    }
                });

                mTextViewTo.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view) {
                        showMap(toAddress);
                    }
                });

                clickToMap.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view) {
                        showMap(toAddress);
                    }
                });

                // An empty orderStatus leaves the loading display up, and a later poll with a
                // status dismisses it.
                if (!result.getString("orderStatus").equals("")) {
                    Functions.hiding(1000);
                }

            }
            catch (JSONException e) {
                Log.d("refreshOrders", "no json");
                Functions.hiding(1000);
            }
        } else {
            Log.d("refreshOrders", "no result");
            Functions.hiding(1000);
        }
    }

    public void loadMap(JSONObject result){

        // The flag is set before the null and JSON checks, so a first attempt with no result or a
        // missing coordinate is not retried. Later polls only move markers through updateMap.
        if (alreadySetLocation == 0) {
            alreadySetLocation = 1;
            if (result != null) {
                try {
                    // Markers are added user first, then pickup, then destination. If a key is
                    // missing partway, the markers already added stay, and toMarker remains null.
                    MapImage userMapImage = MapImageFactory.fromResource(getResources(), R.drawable.pin3s);
                    GeoCoordinates userLocation = new GeoCoordinates(result.getDouble("user_lat"), result.getDouble("user_long"));
                    userMarker = new MapMarker(userLocation);
                    userMarker.addImage(userMapImage, new MapMarkerImageStyle());
                    mapViewDetail.getMapScene().addMapMarker(userMarker);

                    MapImage fromMapImage = MapImageFactory.fromResource(getResources(), R.drawable.pin1s);
                    GeoCoordinates fromLocation = new GeoCoordinates(result.getDouble("from_lat"), result.getDouble("from_long"));
                    fromMarker = new MapMarker(fromLocation);
                    fromMarker.addImage(fromMapImage, new MapMarkerImageStyle());
                    mapViewDetail.getMapScene().addMapMarker(fromMarker);

                    MapImage toMapImage = MapImageFactory.fromResource(getResources(), R.drawable.pin2s);
                    GeoCoordinates toLocation = new GeoCoordinates(result.getDouble("to_lat"), result.getDouble("to_long"));
                    toMarker = new MapMarker(toLocation);
                    toMarker.addImage(toMapImage, new MapMarkerImageStyle());
                    mapViewDetail.getMapScene().addMapMarker(toMarker);

                    // This runs only after both fromMarker and toMarker exist, which setBounds
                    // needs because it reads their coordinates.
                    setBounds();

                }
                catch (JSONException e) {
                    Log.d("loadMapResult", "no json");
                }
            } else {
                Log.d("loadMapResult", "no result");
            }
        }
    }
    /**
     * Called after each timed poll. It moves the existing markers to the latest driver position
     * from preferences and to the coordinates in the result, without moving the camera.
     */
    private void updateMap(JSONObject result){

        if (result == null) {
            Log.d("loadMapResult", "no result");
            return;
        }
        // The markers exist once the scene has loaded and loadMap has placed them all.
        if (driverMarker == null || toMarker == null) {
            return;
        }

        try {

            double lng = Double.parseDouble(prefs.getString("longitude", "0"));
            double lat = Double.parseDouble(prefs.getString("latitude", "0"));

            GeoCoordinates driverLocation = new GeoCoordinates(lat, lng);
            driverMarker.setCoordinates(driverLocation);

            // loadMap creates userMarker and fromMarker before toMarker, so the non-null toMarker
            // checked above means both are set here.
            GeoCoordinates userLocation = new GeoCoordinates(result.getDouble("user_lat"), result.getDouble("user_long"));
            userMarker.setCoordinates(userLocation);

            GeoCoordinates fromLocation = new GeoCoordinates(result.getDouble("from_lat"), result.getDouble("from_long"));
            fromMarker.setCoordinates(fromLocation);

            GeoCoordinates toLocation = new GeoCoordinates(result.getDouble("to_lat"), result.getDouble("to_long"));
            toMarker.setCoordinates(toLocation);


        }
        catch (JSONException e) {
            Log.d("loadMapResult", "no json");
        }
    }

    /**
     * Frames the camera on the pickup and destination markers as opposite corners of a box, with
     * 20 units of padding on each side. The user and driver markers are not part of the box, so
     * they can fall outside the view.
     */
    private void setBounds(){
        double lat1 = fromMarker.getCoordinates().latitude;
        double lng1 = fromMarker.getCoordinates().longitude;
        double lat2 = toMarker.getCoordinates().latitude;
        double lng2 = toMarker.getCoordinates().longitude;

        GeoBox geoBox = new GeoBox(new GeoCoordinates(lat1, lng1), new GeoCoordinates(lat2, lng2));

        Camera camera = mapViewDetail.getCamera();
        CameraUpdate cameraUpdate = camera.calculateEnclosingCameraUpdate(geoBox, new Padding(20, 20, 20, 20));

        camera.updateCamera(cameraUpdate);
    }

    /**
     * Shows the action buttons for the order's status. The checks are separate ifs on exact
     * strings, so an unknown status changes no button and only makes the buttons area visible
     * through the final else.
     */
    private void setStatus(String status, String orderType){

        if (status.equals("Pending")){
            mButtonAccept.setVisibility(View.VISIBLE);
            mButtonCancel.setVisibility(View.GONE);
            mButtonPickup.setVisibility(View.GONE);
            mButtonComplete.setVisibility(View.GONE);
            notButton.setVisibility(View.GONE);
            mButtonStart.setVisibility(View.GONE);
            backButton.setVisibility(View.VISIBLE);
            contact_buttons.setVisibility(View.GONE);
            newMessage.setVisibility(View.GONE);
        }

        if (status.equals("Accepted")){
            // An accepted order of type "0" goes straight to pickup. Any other type shows the
            // start-trip button and the button that closes this screen.
            if ( orderType.equals("0")) {
                mButtonAccept.setVisibility(View.GONE);
                mButtonCancel.setVisibility(View.VISIBLE);
                mButtonPickup.setVisibility(View.VISIBLE);
                mButtonComplete.setVisibility(View.GONE);
                notButton.setVisibility(View.GONE);
                mButtonStart.setVisibility(View.GONE);
                backButton.setVisibility(View.VISIBLE);
                contact_buttons.setVisibility(View.VISIBLE);
            } else {
                mButtonAccept.setVisibility(View.GONE);
                mButtonCancel.setVisibility(View.VISIBLE);
                mButtonPickup.setVisibility(View.GONE);
                mButtonComplete.setVisibility(View.GONE);
                notButton.setVisibility(View.VISIBLE);
                mButtonStart.setVisibility(View.VISIBLE);
                backButton.setVisibility(View.VISIBLE);
                contact_buttons.setVisibility(View.VISIBLE);
            }
        }

        // A Picked Up order shows only the Complete button and leaves the back button as it was.
        if (status.equals("Picked Up")){
            mButtonAccept.setVisibility(View.GONE);
            mButtonPickup.setVisibility(View.GONE);
            mButtonCancel.setVisibility(View.GONE);
            mButtonComplete.setVisibility(View.VISIBLE);
            notButton.setVisibility(View.GONE);
            mButtonStart.setVisibility(View.GONE);
            contact_buttons.setVisibility(View.GONE);
            newMessage.setVisibility(View.GONE);
        }

        // A finished or canceled order hides the whole buttons area. Every other status, including
        // an unknown one, makes it visible.
        if (status.equals("Complete") || status.equals("Canceled")){
            mButtonAccept.setVisibility(View.GONE);
            mButtonPickup.setVisibility(View.GONE);
            mButtonCancel.setVisibility(View.GONE);
            mButtonComplete.setVisibility(View.GONE);
            notButton.setVisibility(View.GONE);
            mButtonStart.setVisibility(View.GONE);
            backButton.setVisibility(View.VISIBLE);
            contact_buttons.setVisibility(View.GONE);
            newMessage.setVisibility(View.GONE);
            buttonsView.setVisibility(View.GONE);
        }
        else {
            buttonsView.setVisibility(View.VISIBLE);
        }
    }

    public void notYet() {
        finish();
    }

    /**
     * No cancel request is sent here. The timer stops, CancelActivity opens, and this screen
     * closes.
     */
    public void cancelOrder() {
        clearTimer();
        Intent intent = new Intent(getBaseContext(), CancelActivity.class);
        startActivity(intent);
        finish();
    }

    private void acceptOrder() {
        clearTimer();
        // The status text is a fixed escaped string sent with the new status, and the ids are
        // appended unencoded.
        final String url = "https://www.rideorders.example/app/change-status.php?orderStatus=Accepted&orderStatusText=\u53f8\u673a\u5df2\u63a5\u5355&driverId=" + Global.driverId+"&orderId="+orderId;
        new Functions().send(OrderDetailActivity.this, url, "Quick", true);
        // startRefresh begins a fresh fetch and a new timer right after the request is handed to
        // Functions.send, which shows the new status once the server returns it.
        startRefresh();
    }

    /**
     * Pickup, completion, trip start and not-paid each go through a confirmation dialog. Only the
     * positive button sends, and the negative one just dismisses.
     */
    private void pickupOrder() {
        AlertDialog.Builder alertDialogBuilder2 = new AlertDialog.Builder(this);
        alertDialogBuilder2.setMessage("");
        alertDialogBuilder2.setTitle(getString(R.string.please_confirm));

        alertDialogBuilder2.setPositiveButton(getString(R.string.confirm_pickup), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int arg1) {
                doPickupOrder();
                dialog.dismiss();
            }
        });

        alertDialogBuilder2.setNegativeButton(getString(R.string.back), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

            }
        });

        AlertDialog alertDialog2 = alertDialogBuilder2.create();
        alertDialog2.show();

    }

    private void doPickupOrder() {
        clearTimer();
        // "+" encodes the space of "Picked Up" in the query, the status string that setStatus
        // later compares.
        final String url = "https://www.rideorders.example/app/change-status.php?orderStatus=Picked+Up&orderStatusText="
                +"\u4e58\u5ba2\u5df2\u4e0a\u8f66"+"&driverId=" + Global.driverId+"&orderId="+orderId;
        new Functions().send(OrderDetailActivity.this, url, "Quick", true);
        startRefresh();
    }

    private void completeOrder() {
        AlertDialog.Builder alertDialogBuilder2 = new AlertDialog.Builder(this);
        alertDialogBuilder2.setMessage("");
        alertDialogBuilder2.setTitle(getString(R.string.please_confirm));

        alertDialogBuilder2.setPositiveButton(getString(R.string.confirm_complete), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int arg1) {
                doCompleteOrder();
                dialog.dismiss();
            }
        });

        alertDialogBuilder2.setNegativeButton(getString(R.string.back), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

            }
        });

        AlertDialog alertDialog2 = alertDialogBuilder2.create();
        alertDialog2.show();

    }

    private void doCompleteOrder() {
        clearTimer();
        final String url = "https://www.rideorders.example/app/change-status.php?orderStatus=Complete&orderStatusText="
                +"\u5355\u5b50\u5b8c\u6210\uff0c\u8bf7\u7ed9\u53f8\u673a\u8bc4\u4ef7"+"&driverId=" + Global.driverId+"&orderId="+orderId;
        new Functions().send(OrderDetailActivity.this, url, "Quick", true);
        // The thank-you sound starts before the refresh, and refreshOrder stops it when that fetch
        // returns.
        playSound();
        startRefresh();
    }

    /**
     * Global.mp is shared across screens, so any previous player is released before a new one is
     * created. Only one player is kept at a time.
     */
    private void playSound() {
        if (Global.mp != null) {
            Global.mp.release();
        }
        Global.mp= MediaPlayer.create(getBaseContext(), R.raw.thankyou);
        Global.mp.start();
        Log.d("playSound", "ok");
    }

    private void startOrder() {
        // Ask the driver to confirm before starting the trip
        AlertDialog.Builder alertDialogBuilder2 = new AlertDialog.Builder(this);
        alertDialogBuilder2.setMessage("");
        alertDialogBuilder2.setTitle(getString(R.string.please_confirm));

        alertDialogBuilder2.setPositiveButton(getString(R.string.confirm_start_trip), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int arg1) {
                doStartOrder();
                dialog.dismiss();
            }
        });

        alertDialogBuilder2.setNegativeButton(getString(R.string.back), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

            }
        });

        AlertDialog alertDialog2 = alertDialogBuilder2.create();
        alertDialog2.show();

    }

    private void doStartOrder() {
        clearTimer();
        // This request sends task=startPickup instead of a new orderStatus value.
        final String url = "https://www.rideorders.example/app/change-status.php?task=startPickup&driverId=" + Global.driverId+"&orderId="+orderId;
        new Functions().send(OrderDetailActivity.this, url, "Quick", true);
        startRefresh();
    }

    public void showMap(String address) {
        // The poll stops before launching an external map. If no map app can be launched, it stays
        // stopped until the next onResume.
        clearTimer();
        Log.d("showMap", "showMap: "+address);

        // check for internet permission
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.INTERNET)
                == PackageManager.PERMISSION_GRANTED) {
            // The address goes into the q parameter of a geo URI, with Uri.encode escaping it. For
            // example, "12 Main St" becomes q=12%20Main%20St.
            String url = "geo: 0.00, 0.00?q=" + Uri.encode(address);
            // create an intent and add data to it
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // if you have Google Map app installed
            intent.setPackage("com.google.android.apps.maps");
            // check if there is an activity in this device to handle your intent
            if (intent.resolveActivity(getPackageManager()) != null) {
                // The intent is limited to the Google Maps package, so resolveActivity finds no
                // handler when that app is absent, and a toast is shown.
                startActivity(intent);
            } else {
                // if you don't have Google Maps installed
                Functions.toast(OrderDetailActivity.this, "You don't have google map app installed");
            }
        } else {
            Functions.toast(OrderDetailActivity.this, getString(R.string.app_needs_internet_access));
        }
    }

    /**
     * These are filled by getOrderResult and read by the click listeners. They are null until the
     * first result parses up to passengerMobile and orderType.
     */
    private String fromLat, fromLong, toLat, toLong, fromAddress, toAddress, passengerMobile, orderType;

    public void callPhone(String mobile) {
        Log.d("callPhone", "callPhone");

        // The call permission is only checked here, never requested. Without it, the driver sees a
        // toast and no call is placed.
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
            final String url = "https://www.rideorders.example/app/call-passenger.php?orderId=" + Global.orderId;

            // The server is told about the call, with "Thread" and false passed to Functions.send
            // in place of the "Quick" and true used by the status changes. The dial intent then
            // follows at once.
            new Functions().send(OrderDetailActivity.this, url, "Thread", false);

            Intent callIntent = new Intent(Intent.ACTION_CALL);
            // ACTION_CALL with a tel: URI dials the passenger directly instead of opening the
            // dialer.
            callIntent.setData(Uri.parse("tel:" + mobile));
            startActivity(callIntent);
        } else {
            Functions.toast(OrderDetailActivity.this, getString(R.string.app_needs_phone_access));
        }
    }

    private void clickNotPaid() {
        AlertDialog.Builder alertDialogBuilder2 = new AlertDialog.Builder(this);
        alertDialogBuilder2.setMessage("");
        alertDialogBuilder2.setTitle(getString(R.string.confirm_customer_not_paid));

        alertDialogBuilder2.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int arg1) {
                doNotPaid();
                dialog.dismiss();
            }
        });

        alertDialogBuilder2.setNegativeButton(getString(R.string.back), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

            }
        });

        AlertDialog alertDialog2 = alertDialogBuilder2.create();
        alertDialog2.show();
    }

    /**
     * Sends paid=0 for this order after the driver confirms, then reloads so the payment labels
     * reflect the server's answer.
     */
    private void doNotPaid() {
        clearTimer();
        final String url = "https://www.rideorders.example/app/paid.php?paid=0&orderId=" + Global.orderId;
        new Functions().send(OrderDetailActivity.this, url, "Quick", true);
        startRefresh();
    }

    /**
     * Unlike not-paid, marking the order paid sends paid=1 at once, without a confirmation dialog.
     */
    private void clickPaid() {
        clearTimer();
        final String url = "https://www.rideorders.example/app/paid.php?paid=1&orderId=" + Global.orderId;
        new Functions().send(OrderDetailActivity.this, url, "Quick", true);
        startRefresh();
    }

    /**
     * The poll stops whenever the screen is no longer visible, and onResume restarts it.
     */
    @Override
    public void onStop() {
        super.onStop();
        clearTimer();
    }

    /**
     * Only the map is paused here, so the timer keeps running until onStop.
     */
    @Override
    public void onPause() {
        super.onPause();
        mapViewDetail.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        clearTimer();
        mapViewDetail.onDestroy();
    }

    /**
     * Back skips the default handling: the timer is cleared and the activity finishes.
     */
    @Override
    public void onBackPressed () {
        clearTimer();
        finish();
    }

    /**
     * Every return to this screen starts a new fetch. loadMap's flag stops duplicate markers, and
     * refreshOrder replaces any earlier timer.
     */
    @Override
    public void onResume(){
        super.onResume();
        // Marks this screen as the current one in Global.
        Global.currentActivity = "OrderDetailActivity";
        Log.d("onResume", "onResume: orderdetail");
        mapViewDetail.onResume();
        startRefresh();
    }

    /**
     * Cancelling and nulling the timer lets this run any number of times, and refreshOrder can
     * then create a fresh one.
     */
    private void clearTimer() {
        if (checktimer != null) {
            checktimer.cancel();
            checktimer = null;
        }
    }

    /**
     * One timed poll: the GET runs in doInBackground off the UI thread, and onPostExecute renders
     * the result on the UI thread.
     */
    class getOrderProcess extends AsyncTask<Void, Void, Void> {

        /**
         * This field shadows the activity's result, so polls never overwrite the one-off fetch's
         * JSON. It stays null when the request throws, and getOrderResult and updateMap both log
         * and skip a null.
         */
        JSONObject result;

        @Override
        protected Void doInBackground(Void... params) {
            final String url = "https://www.rideorders.example/app/get-order.php?orderId=" + Global.orderId +"&driverId=" + Global.driverId;

            Log.d("get-orders", "detail repeat " + url);

            try {
                HttpResponse<JsonNode> jsonResponse = Unirest.get(url)
                        .header("accept", "application/json")
                        .asJson();
                result = jsonResponse.getBody().getObject();

            } catch (UnirestException e) {
                Log.e("ERROR", e.getMessage());
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void param) {
            getOrderResult(result);
            // Timed polls only move existing markers and never add them. Adding markers is left to
            // the single loadMap call.
            updateMap(result);
        }
    }
}
