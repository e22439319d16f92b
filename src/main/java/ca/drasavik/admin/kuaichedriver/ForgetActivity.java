/*
 * Lets a user request a password reset by phone number. Pressing send shows a loading view, and a
 * background thread sends a GET with the encoded number to the server's forget.php endpoint. The
 * JSON reply is handed to the main thread, where its message is shown as a toast. The screen
 * closes only when the reply's error field is empty. onResume records this screen's name in
 * Global.currentActivity.
 */
package ca.drasavik.admin.kuaichedriver;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import ca.drasavik.admin.kuaichedriver.utils.Functions;

import com.mashape.unirest.http.HttpResponse;
import com.mashape.unirest.http.JsonNode;
import com.mashape.unirest.http.Unirest;
import com.mashape.unirest.http.exceptions.UnirestException;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetActivity extends AppCompatActivity{
    /**
     * Created in onCreate and used by clickSend and getResult for the loading view and toasts.
     */
    private Functions functions;
    EditText phone;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.forget_password);
        functions = new Functions();

        // Read later by doSend on the worker thread, so the number in the field when the request
        // runs is the one sent.
        phone = (EditText)findViewById(R.id.passengerMobile);

        Button btnSend = (Button)findViewById(R.id.sendSMS);
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickSend();
            }
        });

        ImageButton clickBack = (ImageButton)findViewById(R.id.clickBack);
        clickBack.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }
    private void clickSend(){
        functions.showLoading(this,"");
        // doSend runs on its own thread while the loading view shows. hideLoading runs only after
        // doSend returns, whether or not the request failed.
        new Thread(new Runnable() {
            @Override
            public void run() {
                doSend();
                functions.hideLoading();
            }
        }).start();
    }
    private void doSend(){
        // Uri.encode keeps the number as one query value; for example "+1 555" is sent as
        // "%2B1%20555", so the plus is not read as a space.
        String url = Global.SERVER_URL + "forget.php?phone=" + Uri.encode(phone.getText().toString());
        Log.d("forget url", url);

        try {
            HttpResponse<JsonNode> serverResponse = Unirest.get(url)
                    .header("accept", "application/json")
                    .asJson();
            final JSONObject myObj= serverResponse.getBody().getObject();
            // getResult shows a toast and may finish the activity, so it is posted to the main
            // thread rather than run on this worker thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    getResult(myObj);
                }
            });
        } catch (UnirestException ex) {
            // On a network or parse failure nothing is posted, so no toast appears and the screen
            // stays open; clickSend still hides the loading view.
            Log.e("ERROR response", ex.getMessage());
        }
    }
    public void getResult(JSONObject myObj){
        if (myObj != null) {
            try {
                // A missing "message" key throws JSONException, which skips the success check
                // below.
                functions.toast(this,myObj.getString("message"));
                // An empty "error" string counts as success and closes the screen; any other value
                // leaves it open for another try.
                if (myObj.getString("error").equals("")) clickBack();

            } catch (JSONException e) {
                Log.d("getResult","no json");
            }
        }else{
            Log.d("getResult","no result");
        }
    }
    private void clickBack(){
        finish();
    }
    public void onResume() {
        super.onResume();
        Global.currentActivity = "ForgetActivity";
    }
}
