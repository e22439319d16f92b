/*
 * Shows the WeChat payment page for Global.orderId in a WebView and polls the server every five
 * seconds for that order's payment status. refreshOrder starts a static Timer whose task launches
 * a checkOrder AsyncTask; its background step stores the reply in the result field, and
 * onPostExecute passes it to checkResult, which sets the status text and the paid icon. onCreate
 * and onResume start polling and replace any running timer, while onStop, onDestroy and the back
 * button cancel it through clearTimer.
 */
package ca.drasavik.admin.kuaichedriver;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.mashape.unirest.http.HttpResponse;
import com.mashape.unirest.http.JsonNode;
import com.mashape.unirest.http.Unirest;
import com.mashape.unirest.http.exceptions.UnirestException;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class QRcodeActivity extends AppCompatActivity
{
    /**
     * Written by each successful poll and read on the main thread; a failed request leaves the
     * previous reply in place, so the screen keeps the last known status.
     */
    JSONObject result;

    TextView paymentStatus;
    ImageView paidIcon;

    /**
     * Static, so a timer started by one instance is still reachable and cancelled by the next
     * refreshOrder or clearTimer.
     */
    private static Timer checktimer;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        getSupportActionBar().hide();
        setContentView(R.layout.qrcode);

        paymentStatus = (TextView) findViewById(R.id.paymentStatus);
        paidIcon = (ImageView) findViewById(R.id.paidIcon);

        ImageButton btn_back = (ImageButton) findViewById(R.id.btn_back);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // onResume follows onCreate and calls refreshOrder again, which cancels this timer and
        // starts another, so only one keeps running.
        refreshOrder();

        String url = "https://www.kuaiche.example/order/wechat.php?orderId=" + Global.orderId;

        WebView myWebView = (WebView) findViewById(R.id.webView);
        myWebView.getSettings().setJavaScriptEnabled(true);
        myWebView.loadUrl(url);



    }

    @Override
    public void onResume() {
        super.onResume();
        Global.currentActivity = "QRcodeActivity";

        refreshOrder();

    }

    private void refreshOrder(){

        if (checktimer!=null){
            checktimer.cancel();
            checktimer=null;
        }

        checktimer = new Timer();

        // Delay 0 and period 5000 ms: the first check starts at once, then one follows every five
        // seconds.
        checktimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                new checkOrder().execute();
            }
        }, 0, 5000);  //每5秒

    }

    public void checkResult(JSONObject result) {

        if (result != null) {
            try {
                // A missing "message" leaves the screen unchanged; a present "message" with a
                // missing "paid" updates the text but leaves the icon as it was.
                String message = result.getString("message");

                paymentStatus.setText(message);

                // Only the string "1" shows the icon; any other value removes it from the layout.
                if (result.getString("paid").equals("1"))
                    paidIcon.setVisibility(View.VISIBLE);
                else
                    paidIcon.setVisibility(View.GONE);

            } catch (JSONException e) {
                Log.d("payurl", "no json");
            }

        } else {
            Log.d("payurl", "no result");
        }
    }

    class checkOrder extends AsyncTask<Void, Void, Void> {

        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(Void... arg0) {

            String url = "https://www.kuaiche.example/order/check-payment.php?orderId=" + Global.orderId;
            Log.d("payurl", url);

            HttpResponse<JsonNode> jsonResponse;

            try {
                jsonResponse = Unirest.get(url)
                        .header("accept", "application/json")
                        .asJson();

                JsonNode body = jsonResponse.getBody();
                result = body.getObject();

            } catch (UnirestException e) {
                Log.e("ERROR response", e.getMessage());
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            // Qualified because the Void parameter named result hides the activity's field.
            checkResult(QRcodeActivity.this.result);

        }
    }

    public void clearTimer(){
        // Cancelling stops future runs only; a checkOrder already started still finishes and calls
        // checkResult.
        if (checktimer!=null){
            checktimer.cancel();
            checktimer = null;

            Log.d("payurl", "clearTimer: ");
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        Log.d("payurl", "clearTimer: stop");

        clearTimer();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        Log.d("payurl", "clearTimer: destroy");

        clearTimer();

    }

    @Override
    public void onBackPressed (){
        Log.d("payurl", "clearTimer: back");

        clearTimer();
        this.finish();
    }


}
