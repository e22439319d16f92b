/*
 * Files a driver's complaint against a passenger. Three image buttons act as a single-choice group
 * that sets the reason text, and the passenger's phone number is typed into a field. The submit
 * button checks both before doComplain builds the request on a background thread and hands it to
 * Functions.send while the loading indicator is shown. doComplain1 with getComplainResult is a
 * second path that sends the same URL with Unirest and shows the server's message before closing.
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

public class ComplainActivity extends AppCompatActivity {

    Functions functions;
    ImageButton radio1, radio2, radio3;
    EditText passengerMobile;
    Button clickComplain;
    ImageButton btn_back;
    /**
     * An empty string means no reason has been chosen yet, and clickComplain refuses to submit in
     * that state.
     */
    String complainReason = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Hide action bar
        getSupportActionBar().hide();

        setContentView(R.layout.complain_activity);

        functions = new Functions();

        passengerMobile = (EditText) findViewById(R.id.passengerMobile);
        radio1 = (ImageButton) findViewById(R.id.radio1);
        // Each radio button sets its own reason and shows only itself as selected. radio2 and
        // radio3 are assigned before any click can reach this listener.
        radio1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                complainReason = "钓鱼执法";
                radio1.setBackgroundResource(R.drawable.radio_on);
                radio2.setBackgroundResource(R.drawable.radio_off);
                radio3.setBackgroundResource(R.drawable.radio_off);
            }
        });
        radio2 = (ImageButton) findViewById(R.id.radio2);
        radio2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                complainReason = "无理取消";
                radio1.setBackgroundResource(R.drawable.radio_off);
                radio2.setBackgroundResource(R.drawable.radio_on);
                radio3.setBackgroundResource(R.drawable.radio_off);
            }
        });
        radio3 = (ImageButton) findViewById(R.id.radio3);
        radio3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                complainReason = "欠费";
                radio1.setBackgroundResource(R.drawable.radio_off);
                radio2.setBackgroundResource(R.drawable.radio_off);
                radio3.setBackgroundResource(R.drawable.radio_on);
            }
        });

        clickComplain = (Button) findViewById(R.id.clickComplain);
        clickComplain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickComplain();
            }
        });

        // Go back button clicks
        btn_back = (ImageButton) findViewById(R.id.btn_back);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

    }

    private void clickComplain() {

        // Only empty input is rejected, so whitespace passes. The checks alert and return before
        // the loading indicator is shown.
        if (passengerMobile.getText().toString().length() == 0) {
            functions.alert(this, "请输入客人电话号码");
            return;
        }
        if (complainReason.length() == 0) {
            functions.alert(this, "请选择投诉原因");
            return;
        }

        functions.showLoading(this, "");
        // The request runs on its own thread while the loading indicator is up.
        new Thread(new Runnable() {
            @Override
            public void run() {
                doComplain();
                // Runs after doComplain returns, on the same background thread.
                functions.hideLoading();
            }
        }).start();
    }

    private void doComplain() {
        // The reason and phone number are encoded, so each stays one query value as entered.
        String url = "https://www.ride-service.example/complain.php?"
                + "submitted=1"
                + "&driverId=" + Global.driverId
                + "&complainReason=" + Uri.encode(complainReason)
                + "&passengerMobile=" + Uri.encode(passengerMobile.getText().toString());
        functions.send(this,url,"Quick", true);
    }
    /**
     * Builds the same URL as doComplain, but sends it directly with a GET and passes the parsed
     * body on.
     */
    private void doComplain1() {
        String url = "https://www.ride-service.example/complain.php?"
                + "submitted=1"
                + "&driverId=" + Global.driverId
                + "&complainReason=" + Uri.encode(complainReason)
                + "&passengerMobile=" + Uri.encode(passengerMobile.getText().toString());
        Log.d("clickComplain", "" + url);
        try {
            HttpResponse<JsonNode> response = Unirest.get(url)
                    .header("accept", "application/json")
                    .asJson();
            JSONObject result = response.getBody().getObject();
            // Runs on whatever thread called doComplain1.
            getComplainResult(result);
        } catch (UnirestException e) {
            Log.e("ERROR response", e.getMessage());
        }
    }

    private void getComplainResult(JSONObject result) {
        if (result != null) {
            try {
                // Shows the server's "message" and then closes the screen. If the key is missing,
                // the exception is only logged and the screen stays open.
                functions.alert(this,result.getString("message"));
                finish();
            } catch (JSONException e) {
                Log.d("clickComplain", "no json");
            }
        } else {
            Log.d("clickComplain", "no result");
        }

    }

    private void clickBack() {
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back simply closes the screen; nothing is sent.
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The current-screen marker is set on every resume, so it is correct again after returning
        // from another screen.
        Global.currentActivity =  "ComplainActivity";
    }
}
