/*
 * Shows an incoming order offer. It plays a sound, polls the order every five seconds and lets the
 * driver accept or decline. onCreate fetches once, then refreshOrder's timer fetches at once and
 * every 5000 ms after that. getOrderResult fills the addresses, distance, reward and booking time,
 * and closes the screen once orderStatus is no longer Pending. getPins fetches the order once to
 * place pickup and drop-off markers, which needs onMapReady to have set mMap first. Accepting or
 * declining stops the timer and sound, sends the status change in the background and opens the
 * next screen. Every request uses Global.orderId.
 */
package ca.drasavik.admin.kuaichedriver;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.mashape.unirest.http.HttpResponse;
import com.mashape.unirest.http.JsonNode;
import com.mashape.unirest.http.Unirest;
import com.mashape.unirest.http.exceptions.UnirestException;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class NewOrderActivity extends AppCompatActivity  implements OnMapReadyCallback{

    private GoogleMap mMap;

    TextView fromAddress;
    TextView toAddress;
    TextView fromDistance;
    TextView reward;
    TextView bookDatetime;
    Button declineButton;
    ImageButton acceptButton;

    String orderId;

    private MediaPlayer mp;

    /**
     * Returns the default display's height in pixels, an int widened to double, and logs it.
     */
    public static double screenHeight(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Log.d("screenHeight","screenHeight: "+display.getHeight());
        return display.getHeight();
    }

    private Handler mHandler;
    /**
     * Repeating poll timer made by refreshOrder. Each place that cancels it also sets it to null,
     * so refreshOrder could make a new one and later cancel checks skip it.
     */
    private Timer checktimer;
    private int mInterval = 3000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().hide();
        setContentView(R.layout.new_order);

        fromAddress=(TextView)findViewById(R.id.fromAddress);
        toAddress=(TextView)findViewById(R.id.toAddress);
        bookDatetime=(TextView)findViewById(R.id.bookDatetime);
        declineButton=(Button)findViewById(R.id.declineButton);
        acceptButton=(ImageButton)findViewById(R.id.acceptButton);

        fromDistance=(TextView)findViewById(R.id.fromDistance);
        reward=(TextView)findViewById(R.id.reward);

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);

        declineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                declineOrder();
            }
        });

        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                acceptOrder();
            }
        });

        mHandler = new Handler();

        // With refreshOrder's zero start delay, the order is fetched twice as the screen opens.
        getOrder();
        refreshOrder();
        getPins();

        // MediaPlayer.create returns null if the sound cannot be loaded; processSound checks for
        // that before starting.
        mp = MediaPlayer.create(getBaseContext(), R.raw.sound4);
        playSound();
    }

    private void playSound() {

        new processSound().execute();

    }

    /**
     * Starts playback of the prepared player. start returns at once and the sound plays on.
     */
    class processSound extends AsyncTask<Void, Void, Void> {


        @Override
        protected Void doInBackground(Void... params) {


            if (mp == null) {
                Log.d("soundfailed","soundfailed");
                return null;
            }

            mp.start();

            return null;
        }

    }


    /**
     * A timer is made only when none exists, so repeated calls do not stack polls. Each tick
     * starts a new getOrderProcess from the timer's thread.
     */
    private void refreshOrder() {

        if(checktimer == null) {
            checktimer = new Timer ();
            checktimer.scheduleAtFixedRate(new TimerTask() {
                public void run() {
                    getOrder();
                }
            }, 0, 5000);
        }

    }

    private void getPins() {

        new getPinProcess().execute();

    }


    /**
     * Fetches the order by Global.orderId alone, with no driverId, and keeps the JSON reply in
     * result for onPostExecute. result stays null if the request throws.
     */
    class getPinProcess extends AsyncTask<Void, Void, Void> {

        private ProgressDialog progressDialog = new ProgressDialog(NewOrderActivity.this);

        JSONObject result;

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Void doInBackground(Void... params) {

            String url= "https://www.ridehail.example/app/get-order.php?orderId="+Global.orderId;

            Log.d("log url",url);

            HttpResponse<JsonNode> jsonResponse = null;

            try {
                jsonResponse = Unirest.get(url)
                        .header("accept", "application/json")
                        .asJson();

                result=jsonResponse.getBody().getObject();

            } catch (UnirestException e) {

                Log.e("ERROR response", e.getMessage());
            }



            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            getPinResult(this.result);

        }
    }

    /**
     * Needs both a reply and a ready map; otherwise it only logs. Keys are read in order, so if
     * only "to_lat" is missing, the pickup marker is already on the map when the exception is
     * caught.
     */
    public void getPinResult(JSONObject result) {
        if (result != null && mMap !=null) {
            try {

                double lat= result.getDouble("from_lat");
                double lng= result.getDouble("from_long");

                LatLng point = new LatLng(lat, lng);
                MarkerOptions marker = new MarkerOptions().position(point).title("起");
                marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.pin1s));
                mMap.addMarker(marker);

                double lat2= result.getDouble("to_lat");
                double lng2= result.getDouble("to_long");

                LatLng point2 = new LatLng(lat2, lng2);
                MarkerOptions marker2 = new MarkerOptions().position(point2).title("终");
                marker2.icon(BitmapDescriptorFactory.fromResource(R.drawable.pin2s));
                mMap.addMarker(marker2);

                // Moves the camera to the pickup point at zoom level 13.
                mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(point,13));



            } catch (org.json.JSONException e) {
                Log.d("getMenuResult", "no json");

            }
        } else {
            Log.d("getMenuResult", "no result");
        }

    }

    private void getOrder() {

        new getOrderProcess().execute();
    }

    class getOrderProcess extends AsyncTask<Void, Void, Void> {


        JSONObject result;


        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Void doInBackground(Void... params) {

            // Unlike getPinProcess, this request also carries Global.driverId.
            String url= "https://www.ridehail.example/app/get-order.php?orderId="+Global.orderId+"&driverId="+Global.driverId;

            Log.d("getnewordersurl",url);

            HttpResponse<JsonNode> jsonResponse = null;

            try {
                jsonResponse = Unirest.get(url)
                        .header("accept", "application/json")
                        .asJson();

                result=jsonResponse.getBody().getObject();

            } catch (UnirestException e) {

                Log.e("ERROR response", e.getMessage());
            }



            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            getOrderResult(this.result);

        }
    }

    /**
     * "car" and its "driver" object are read first, so if either is missing, JSONException is
     * thrown before any view changes. When the status is not Pending, finish() only schedules
     * closing, so the fields below are still filled from this reply.
     */
    public void getOrderResult(JSONObject result) {
        if (result != null) {
            try {


                JSONObject car = result.getJSONObject("car");
                JSONObject driver = car.getJSONObject("driver");

                if ( ! result.getString("orderStatus").equals("Pending") ) {
                    if(checktimer != null){
                        checktimer.cancel();
                        checktimer = null;
                    }
                    mp.stop();
                    finish();
                }

                Global.orderNumber = result.getString("orderNumber");

                fromAddress.setText(result.getString("fromAddress"));
                toAddress.setText(result.getString("toAddress"));

                fromDistance.setText(result.getString("fromDistance"));
                reward.setText("补贴 $" + result.getString("reward"));

                // A reward of exactly "0" hides the line. Any other value, such as "5", shows the
                // label followed by "$5".
                if (!result.getString("reward").equals("0")){
                    reward.setVisibility(View.VISIBLE);
                }else{
                    reward.setVisibility(View.GONE);
                }

                // An all-zero datetime marks an order with no booking time, so the line is hidden.
                if(result.getString("bookDatetime").equals("0000-00-00 00:00:00")){
                    bookDatetime.setVisibility(View.GONE);
                }else {
                    bookDatetime.setVisibility(View.VISIBLE);
                    bookDatetime.setText("预约：" + result.getString("bookDatetime"));
                }

            } catch (org.json.JSONException e) {
                Log.d("getneworders", "no json");

            }
        } else {
            Log.d("getneworders", "no result");
        }

    }


    /**
     * Until this runs, mMap is null and getPinResult adds no markers.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
    }


    /**
     * Asks the Geocoder for up to five matches and uses the first. It returns null if the list is
     * null or any exception occurs; an empty list makes get(0) throw inside the try, so that also
     * gives null.
     */
    public LatLng getLocationFromAddress(Context context,String address) {

        Geocoder coder = new Geocoder(context);
        List<Address> addresses;
        LatLng p1 = null;

        try {
            addresses = coder.getFromLocationName(address, 5);
            if (addresses == null) {
                return null;
             }
            Address location = addresses.get(0);
            location.getLatitude();
            location.getLongitude();

            p1 = new LatLng(location.getLatitude(), location.getLongitude());

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return p1;
    }

    @Override
    public void onStop() {
        super.onStop();


    }

    /**
     * Cancels polling so the timer thread stops fetching after the screen is gone.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(checktimer != null){
            checktimer.cancel();
            checktimer = null;
        }
    }

    /**
     * The URL is built with the current Global.orderId before the field is cleared, so the request
     * still names this order. Then the timer and sound stop and MapsActivity opens.
     */
    public void  declineOrder() {

        String logUrl="https://www.ridehail.example/app/change-status.php?orderStatus=Declined&driverId="+ Global.driverId+"&orderId="+Global.orderId;
        new doProcess().execute(logUrl);

        Global.orderId="";

        if(checktimer != null){
            checktimer.cancel();
            checktimer = null;
        }

        mp.stop();

        Intent intent = new Intent(getBaseContext(), MapsActivity.class);
        startActivity(intent);

        finish();
    }
    /**
     * Stops polling and sound, sends the accepted status, then opens OrderDetailActivity. Unlike
     * declineOrder, it leaves Global.orderId set.
     */
    private void acceptOrder() {

        if(checktimer != null){
            checktimer.cancel();
            checktimer = null;
        }

        mp.stop();

        String logUrl="https://www.ridehail.example/app/change-status.php?orderStatus=Accepted&orderStatusText=司机已接单&driverId="+ Global.driverId+"&orderId="+Global.orderId;
        new doProcess().execute(logUrl);

        Intent intent = new Intent(getBaseContext(), OrderDetailActivity.class);
        startActivity(intent);

        finish();
    }



    /**
     * Sends one status-change GET with the URL passed as the first parameter. A progress dialog is
     * shown before the request and hidden afterwards; the hide runs after a failure too, because
     * the exception is only logged.
     */
    class doProcess  extends AsyncTask<String, Void, Void> {


        JSONObject result;

        private ProgressDialog progressDialog = new ProgressDialog(NewOrderActivity.this);


        @Override
        protected void onPreExecute() {
            progressDialog.show();

        }

        @Override
        protected Void doInBackground(String... params) {

            String url = params[0];
            Log.d("log url", url);


            HttpResponse<JsonNode> jsonResponse = null;

            try {
                jsonResponse = Unirest.get(url)
                        .header("accept", "application/json")
                        .asJson();

                result = jsonResponse.getBody().getObject();

            } catch (UnirestException e) {

                Log.e("ERROR response", e.getMessage());
            }


            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            progressDialog.hide();

        }
    }


}
