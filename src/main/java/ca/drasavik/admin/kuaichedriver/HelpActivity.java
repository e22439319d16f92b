/*
 * Shows support contact details for the current driver. onCreate starts a background GET to
 * help.php with Global.driverId, then wires the back and complaint buttons and looks up the text
 * and image views. The JSON reply is posted to the main thread, where getResult fills in the
 * phone, email and WeChat name and loads the QR image with Picasso when a URL is given. The
 * complaint button opens ComplainActivity.
 */
package ca.drasavik.admin.kuaichedriver;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import ca.drasavik.admin.kuaichedriver.utils.Functions;

import com.mashape.unirest.http.HttpResponse;
import com.mashape.unirest.http.JsonNode;
import com.mashape.unirest.http.Unirest;
import com.mashape.unirest.http.exceptions.UnirestException;
import com.squareup.picasso.Picasso;

import org.json.JSONException;
import org.json.JSONObject;

public class HelpActivity extends AppCompatActivity {
    /**
     * Shows the loading view in onCreate and hides it from the worker thread after the request.
     */
    private Functions functions;
    Button clickComplain;
    TextView phone,email,wechatName;
    ImageView wechatQR;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.help);
        functions = new Functions();
        functions.showLoading(this,"");
        // The request runs on its own thread, and getResult is posted to the main thread, so it
        // runs only after onCreate returns. By then phone, email, wechatName and wechatQR below
        // are assigned, which getResult relies on.
        new Thread(new Runnable() {
            @Override
            public void run() {
                getProcess();
                // Runs after getProcess returns, on success or failure. The posted getResult may
                // run after the loading view is already hidden.
                functions.hideLoading();
            }
        }).start();
        ImageButton btnBack = (ImageButton) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickBack();
            }
        });

        clickComplain = (Button)findViewById(R.id.clickComplain);
        clickComplain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap starts a new ComplainActivity on top of this screen.
                Intent intent = new Intent(getBaseContext(), ComplainActivity.class);
                startActivity(intent);
            }
        });

        // These lookups must finish inside onCreate, before getResult runs.
        phone = (TextView)findViewById(R.id.phone);
        email = (TextView)findViewById(R.id.email);
        wechatName = (TextView)findViewById(R.id.wechatName);
        wechatQR = (ImageView)findViewById(R.id.wechatQR);
    }
    private void getProcess(){
        // Global.driverId is appended as stored, so the server sees whichever driver id was last
        // set.
        String url = Global.SERVER_URL + "help.php?driverId=" + Global.driverId;
        Log.d("log url",url);
        try {
            HttpResponse<JsonNode> serverResponse = Unirest.get(url)
                    .header("accept", "application/json")
                    .asJson();
            final JSONObject myObj= serverResponse.getBody().getObject();
            // The view updates in getResult must run on the main thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    getResult(myObj);
                }
            });
        } catch (UnirestException ex) {
            // On failure nothing is posted, and the views keep the text from the layout.
            Log.e("ERROR response", ex.getMessage());
        }
    }
    private void getResult(JSONObject myObj){
        if(myObj !=null) {
            try {
                // The fields are set in order. A missing key throws at that point, so earlier
                // fields stay filled. For example, a missing "email" leaves the phone set while
                // email and wechatName keep their layout text.
                phone.setText(myObj.getString("phone"));
                email.setText(myObj.getString("email"));
                wechatName.setText(myObj.getString("wechatName"));
                // An empty string skips Picasso, so the ImageView keeps its layout image.
                // Otherwise the value is loaded as an image URL in the background and shown when
                // it arrives.
                if(!myObj.getString("wechatQR").equals("")) {
                    Picasso.with(this).load(myObj.getString("wechatQR")).into(wechatQR);
                }
            } catch (JSONException e) {
                Log.d("getMenuResult","no json");
            }
        }else{
            Log.d("getMenuResult","no result");
        }
    }
    private void clickBack(){
        finish();
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
