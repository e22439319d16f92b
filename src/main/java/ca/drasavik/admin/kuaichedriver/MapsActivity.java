/*
 * Shows the driver's last stored GPS position on a HERE map, wires menu buttons to their screens
 * and keeps a list of the driver's orders fresh. While the screen is in front, a Timer fires every
 * 5 seconds and starts an AsyncTask that fetches a new-order check and the order list. The task
 * hands both results through Global to checkOrderResult on the main thread. A pending offer stops
 * polling and opens NewOrderActivity, and the list rows are rebuilt from the fetched orders.
 * Polling starts in onResume and ends in onStop or when an offer arrives.
 */
package ca.drasavik.admin.kuaichedriver;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.here.sdk.core.GeoCoordinates;
import com.here.sdk.mapviewlite.MapImage;
import com.here.sdk.mapviewlite.MapImageFactory;
import com.here.sdk.mapviewlite.MapMarker;
import com.here.sdk.mapviewlite.MapMarkerImageStyle;
import com.here.sdk.mapviewlite.MapScene;
import com.here.sdk.mapviewlite.MapStyle;
import com.here.sdk.mapviewlite.MapViewLite;
import com.mashape.unirest.http.Unirest;
import com.mashape.unirest.http.exceptions.UnirestException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The driver's home: map at the stored position, menu buttons, open orders; polls for offers while in front.
 */
public class MapsActivity extends AppCompatActivity {

    private MapViewLite mapView;
    MapMarker driverMarker;
    SharedPreferences prefs;
    ListView ordersList;
    /**
     * Backing rows for the SimpleAdapter, each holding "orderId", "title" and "route". The list is
     * cleared and refilled in place, never replaced, because the adapter keeps this same list
     * object.
     */
    List<Map<String, String>> orders = new ArrayList<Map<String, String>>();
    SimpleAdapter adapter;
    private Timer checktimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_maps);
        // These are the same default preferences MyService writes each fix into.
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplication());

        mapView = (MapViewLite) findViewById(R.id.map_view);
        // MapViewLite needs the activity lifecycle forwarded; onCreate must come before loadScene,
        // and onResume, onPause and onDestroy below forward the rest.
        mapView.onCreate(savedInstanceState);
        initMap();

        opens(R.id.clickBill, BillActivity.class);
        opens(R.id.clickStats, StatsActivity.class);
        opens(R.id.clickReferrals, ReferralsActivity.class);
        opens(R.id.clickQuestions, QuestionsActivity.class);
        opens(R.id.clickAbout, AboutActivity.class);

        ordersList = (ListView) findViewById(R.id.ordersList);
        adapter = new SimpleAdapter(this, orders, android.R.layout.simple_list_item_2,
                new String[]{"title", "route"}, new int[]{android.R.id.text1, android.R.id.text2});
        ordersList.setAdapter(adapter);
        ordersList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped row's orderId is stored in Global.orderId before the detail screen
                // starts.
                Global.orderId = orders.get(position).get("orderId");
                startActivity(new Intent(getBaseContext(), OrderDetailActivity.class));
            }
        });
    }

    /**
     * Binds one view id to one screen; each button in onCreate gets its own listener this way.
     */
    private void opens(int id, final Class<?> screen) {
        findViewById(id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getBaseContext(), screen));
            }
        });
    }

    public void initMap() {
        mapView.getMapScene().loadScene(MapStyle.NORMAL_DAY, new MapScene.LoadSceneCallback() {
            @Override
            public void onLoadScene(@Nullable MapScene.ErrorCode errorCode) {
                // A null error code means the scene loaded; the marker and camera are set up only
                // after that.
                if (errorCode == null) {
                    // MyService stores the position as strings; before the first fix both keys
                    // default to "0", so the map centers at latitude 0, longitude 0.
                    double lng = Double.parseDouble(prefs.getString("longitude", "0"));
                    double lat = Double.parseDouble(prefs.getString("latitude", "0"));
                    MapImage driverImage = MapImageFactory.fromResource(getResources(), R.drawable.icon_my_location);
                    driverMarker = new MapMarker(new GeoCoordinates(lat, lng));
                    driverMarker.addImage(driverImage, new MapMarkerImageStyle());
                    mapView.getMapScene().addMapMarker(driverMarker);
                    mapView.getCamera().setTarget(new GeoCoordinates(lat, lng));
                    mapView.getCamera().setZoomLevel(14);
                } else {
                    Log.d("onLoadScene", "onLoadScene failed: " + errorCode.toString());
                }
            }
        });
    }

    private void refresh() {
        // Any earlier timer is cancelled first, so repeated onResume calls never leave two pollers
        // running.
        clearTimer();
        checktimer = new Timer();
        checktimer.scheduleAtFixedRate(new TimerTask() {
            public void run() {
                new checkOrderProcess().execute();
            }
        }, 0, 5000);
    }

    private void clearTimer() {
        if (checktimer != null) {
            // cancel stops future runs; a run already in progress still finishes.
            checktimer.cancel();
            checktimer = null;
        }
    }

    /**
     * One poll: both GETs run on a background thread, and onPostExecute passes the results to the
     * main thread.
     */
    class checkOrderProcess extends AsyncTask<Void, Void, Void> {

        /**
         * Both stay null when a request fails; the two calls share one try, so a failed first
         * request also skips the second.
         */
        JSONObject check, list;

        @Override
        protected Void doInBackground(Void... params) {
            try {
                String url = "https://www.ridehail.example/app/check-order.php?driverId=" + Global.driverId;
                Log.d("checkOrder", url);
                check = Unirest.get(url).header("accept", "application/json").asJson().getBody().getObject();
                url = "https://www.ridehail.example/app/get-orders.php?driverId=" + Global.driverId;
                list = Unirest.get(url).header("accept", "application/json").asJson().getBody().getObject();
            } catch (UnirestException e) {
                Log.e("ERROR response", e.getMessage());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Results are copied into Global even when null, and the null checks in
            // checkOrderResult then skip that part.
            Global.checkOrder = check;
            Global.orders = list;
            checkOrderResult();
        }
    }

    public void checkOrderResult() {
        try {
            // An empty newOrderId means no offer; a missing key throws JSONException, caught
            // below, which also skips the list update.
            if (Global.checkOrder != null && !"".equals(Global.checkOrder.getString("newOrderId"))) {
                Global.newOrderId = Global.checkOrder.getString("newOrderId");
                Global.orderId = Global.newOrderId;
                // Polling stops before NewOrderActivity opens and restarts when this screen
                // resumes.
                clearTimer();
                startActivity(new Intent(getBaseContext(), NewOrderActivity.class));
            }
            // The list is still rebuilt in the same call after an offer is handled.
            if (Global.orders != null) {
                orders.clear();
                JSONArray arr = Global.orders.getJSONArray("orders");
                // A missing field in any order throws JSONException and ends this call at the
                // catch below.
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject o = arr.getJSONObject(i);
                    Map<String, String> row = new HashMap<String, String>();
                    row.put("orderId", o.getString("orderId"));
                    // Example: orderNumber "A12" with status text "Waiting" gives title "A12
                    // Waiting", and addresses "X" and "Y" give route "X → Y".
                    row.put("title", o.getString("orderNumber") + "  " + o.getString("orderStatusText"));
                    row.put("route", o.getString("fromAddress") + " → " + o.getString("toAddress"));
                    orders.add(row);
                }
                // Required because the rows were changed in place rather than through the adapter.
                adapter.notifyDataSetChanged();
            }
        } catch (org.json.JSONException e) {
            Log.d("checkOrder", "no json");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Global.currentActivity = "MapsActivity";
        mapView.onResume();
        refresh();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Polling stops only once the screen is no longer visible; onPause leaves it running, so
        // it continues while the screen is partly covered.
        clearTimer();
    }
}
