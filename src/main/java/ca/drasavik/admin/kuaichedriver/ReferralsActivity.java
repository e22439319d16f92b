/*
 * Shows a driver's referrals and referral totals, and links to the invite screen. getReferrals
 * runs two blocking requests one after the other on a worker thread. Each request posts its parsed
 * JSON to the main thread. There, getReferralsResult fills the list through ReferralsAdapter, and
 * getDataResult fills the user count and total views. The invite button opens ReferActivity and
 * closes this screen.
 */
package ca.drasavik.admin.kuaichedriver;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import ca.drasavik.admin.kuaichedriver.Adapter.ReferralsAdapter;
import ca.drasavik.admin.kuaichedriver.Bean.Referral;
import ca.drasavik.admin.kuaichedriver.utils.Functions;

import com.mashape.unirest.http.JsonNode;
import com.mashape.unirest.http.Unirest;
import com.mashape.unirest.http.exceptions.UnirestException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReferralsActivity extends AppCompatActivity {
    private Functions functions;
    Button clickRefer;
    ListView listView;
    ReferralsAdapter adapter;
    ImageButton btn_back;

    TextView referUsers;
    TextView referTotal;

    /**
     * Parsed items are appended here and never cleared. Because getReferrals runs once per
     * onCreate, the list holds a single response.
     */
    List<Referral> referrals = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();

        setContentView(R.layout.list_referrals);

        functions = new Functions();

        referUsers = (TextView)findViewById(R.id.referUsers);
        referTotal = (TextView)findViewById(R.id.referTotal);

        // This runs before listView is assigned below. The results are posted to the main thread,
        // so they are read only after onCreate returns and listView is set.
        getReferrals();

        listView = (ListView)findViewById(R.id.referralsList);
        btn_back = (ImageButton)findViewById(R.id.btn_back);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickBack();
            }
        });

        //  Onclick Invite
        clickRefer = (Button)findViewById(R.id.clickRefer);
        clickRefer.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // go to Refer activity screen
                Intent intent = new Intent(getBaseContext(), ReferActivity.class);
                startActivity(intent);
                // Finishing here removes this screen, so backing out of ReferActivity does not
                // return to it.
                finish();
            }
        });
    }

    private void getReferrals() {
        Functions.showLoading(ReferralsActivity.this, "");
        // Both requests run one after the other on their own thread; the loading view is hidden
        // only after both finish.
        new Thread(new Runnable() {
            public void run() {
                getReferralsProcess();
                getDataProcess();
                Functions.hideLoading();
            }
        }).start();
    }

    /**
     * The request carries phoneType and the driver id. If it throws, nothing is posted to the UI
     * thread and the list stays empty.
     */
    private void getReferralsProcess() {
        String urlStr = "https://www.taxi-app.example/app/my-referrals.php?phoneType=Android&driverId=" + Global.driverId;
        Log.d("getReferrals", urlStr);

        try {
            JsonNode jsonNode = Unirest.get(urlStr).header("accept", "application/json").asJson().getBody();
            final JSONObject jsonObj = jsonNode.getObject();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    getReferralsResult(jsonObj);
                }
            });

        } catch (UnirestException e) {
            Log.e("ReferralsError", e.getMessage());
        }
    }

    /**
     * Expects a "message" array whose items each have phone, status and amount strings. A bad item
     * ends the loop before the adapter is set. For example, with three items where the second
     * lacks "amount", the first is added to referrals, but the list shows nothing.
     */
    public void getReferralsResult(JSONObject jsonObj) {

        if (jsonObj != null) {
            try {
                JSONArray array = jsonObj.getJSONArray("message");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.getJSONObject(i);
                    Referral refer = new Referral();

                    refer.setPhone(item.getString("phone"));
                    refer.setStatus(item.getString("status"));
                    refer.setAmount(item.getString("amount"));

                    referrals.add(refer);
                }
                // A new adapter is built over the whole referrals list each time a response is
                // parsed.
                adapter = new ReferralsAdapter(ReferralsActivity.this, referrals);
                listView.setAdapter(adapter);
            }
            catch (JSONException e) {

            }
        }
    }

    /**
     * Same endpoint that ReferActivity uses for its refer text, but keyed by driver id; its
     * referUsers and referTotal fields fill the header views.
     */
    private void getDataProcess() {
        String urlStr = "https://www.taxi-app.example/app/my-refercode.php?driverId=" + Global.driverId;
        Log.d("getrefercode", urlStr);

        try {
            JsonNode jsonNode = Unirest.get(urlStr).header("accept", "application/json").asJson().getBody();
            final JSONObject jsonObj = jsonNode.getObject();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    getDataResult(jsonObj);
                }
            });

        } catch (UnirestException e) {
            Log.e("ReferralsError", e.getMessage());
        }
    }

    /**
     * referUsers is set before referTotal is read, so a response without referTotal still updates
     * the user count.
     */
    private void getDataResult(JSONObject jsonObj) {
        if (jsonObj != null) {
            try {
                referUsers.setText(jsonObj.getString("referUsers"));
                referTotal.setText(jsonObj.getString("referTotal"));
            }
            catch (JSONException e) {

            }
        }
    }

    private void clickBack() {
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
