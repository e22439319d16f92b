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

public class AboutActivity extends AppCompatActivity {

    TextView mobile, desc, nickName, copyright;
    Button clickComplain, clickHelp;
    ImageView photo;

    Functions functions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Global.currentActivity is app-wide state, and it is set here in onCreate rather than in
        // onResume, so this screen sets it again only when it is created again.
        Global.currentActivity = "AboutActivity";
        this.getSupportActionBar().hide();
        setContentView(R.layout.activity_about);

        mobile = findViewById(R.id.mobile);
        desc = findViewById(R.id.desc);
        nickName = findViewById(R.id.nickName);
        photo = findViewById(R.id.photo);
        copyright = findViewById(R.id.copyright);
        clickComplain = findViewById(R.id.clickComplain);
        clickHelp = findViewById(R.id.clickHelp);



        copyright.setText("Copyright©2017-2020 U滴快车 v" + Global.version+"\n版权所有");
        clickComplain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getBaseContext(), ComplainActivity.class);
                startActivity(intent);
            }
        });

        clickHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getBaseContext(), HelpActivity.class);
                startActivity(intent);
            }
        });

        ImageButton btn_back = findViewById(R.id.btn_back);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        functions.showLoading(this, "");
        // The fetch runs on its own thread, so the loading indicator shows meanwhile. hideLoading
        // runs only after the request has returned or failed.
        new Thread(new Runnable() {
            @Override
            public void run() {
                getProcess();
                functions.hideLoading();
            }
        }).start();
    }

    private void getProcess() {
        // Global.driverId is appended as it is, without URL encoding; for example, driverId 42
        // ends the query with "driverId=42".
        String url = "https://www.rideapp.example/app/about.php?driverId=" + Global.driverId;
        Log.d("getResult",url);

        try {
            HttpResponse<JsonNode> jsonResponse = Unirest.get(url)
                    .header("accept", "application/json")
                    .asJson();

            // getProcess runs on the worker thread, so the view update is posted with
            // runOnUiThread, because view setters must run on the main thread.
            final JSONObject result = jsonResponse.getBody().getObject();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    getResult(result);
                }
            });

        } catch (UnirestException e) {
            Log.e("ERROR response", e.getMessage());
        }
    }

    /**
     * Must run on the main thread. A missing key throws at that key, so keys read before it are
     * already shown and the rest stay as they were; for example, if "mobile" is absent, the
     * nickname is set but the mobile, description and photo are not.
     */
    public void getResult(JSONObject jsonObject) {
        if(jsonObject != null) {
            try {
                nickName.setText(jsonObject.getString("nickName"));
                mobile.setText(jsonObject.getString("mobile"));
                desc.setText(jsonObject.getString("desc"));

                // An empty "photo" string skips Picasso and leaves the ImageView with its layout
                // image; otherwise Picasso loads that URL into it asynchronously.
                if(!jsonObject.getString("photo").equals("")) {
                    Picasso.with(this).load(jsonObject.getString("photo")).into(photo);
                }
                // throws when "wechatQR" is missing from the response
                jsonObject.getString("wechatQR").equals("");
            }
            catch (JSONException e){
                Log.d("getResult", "no json");
            }
        } else {
            Log.d("getResult", "no result");
        }
    }
}
