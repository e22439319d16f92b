/*
 * Lists the driver's bills and shows the current balance, with pay and withdraw buttons chosen by
 * the balance's sign. Each onResume shows a loading indicator and starts one worker thread that
 * calls getBills and then getBalance. Each fetch posts its parsed body to the matching result
 * handler on the main thread. Tapping a bill stores its id in Global.billId and opens
 * BillDetailActivity, which reads that id. getBalanceResult also copies the balance, balanceAmount
 * and email into Global.
 */
package ca.drasavik.admin.kuaichedriver;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import ca.drasavik.admin.kuaichedriver.Adapter.BillsAdapter;
import ca.drasavik.admin.kuaichedriver.Bean.Bill;
import ca.drasavik.admin.kuaichedriver.utils.Functions;

import com.mashape.unirest.http.HttpResponse;
import com.mashape.unirest.http.JsonNode;
import com.mashape.unirest.http.Unirest;
import com.mashape.unirest.http.exceptions.UnirestException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BillActivity extends AppCompatActivity {

    Functions functions;

    BillsAdapter adapter;
    ListView listView;

    TextView created, amount, paidText, balanceText, balanceAmount;
    /**
     * Backing list for the adapter. ListView positions match indexes here, and the item click
     * relies on that.
     */
    List<Bill> bills = new ArrayList<>();

    Button payButton, withdrawButton;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().hide();
        setContentView(R.layout.bill_activity);

        functions = new Functions();

        created = (TextView) findViewById(R.id.created);
        amount = (TextView) findViewById(R.id.amount);
        paidText = (TextView) findViewById(R.id.paidText);
        balanceText = (TextView) findViewById(R.id.balanceText);
        balanceAmount = (TextView) findViewById(R.id.balanceAmount);
        payButton = (Button) findViewById(R.id.payButton);
        withdrawButton = (Button) findViewById(R.id.withdrawButton);

        listView = (ListView) findViewById(R.id.bill_list);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // position indexes bills directly, so bills must still hold the list the adapter
                // was built from; getBillsResult replaces both in the same step.
                Bill bill = bills.get(position);
                // Global.billId must be set before the intent starts, because BillDetailActivity
                // builds its requests from it and not from intent extras.
                Global.billId = bill.getBillId();
                Log.d("billdetail", "billId " + bill.getBillId());

                Intent intent = new Intent(getBaseContext(), BillDetailActivity.class);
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

        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getBaseContext(), PayBillActivity.class);
                startActivity(intent);
            }
        });

        withdrawButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getBaseContext(), WithdrawActivity.class);
                startActivity(intent);
            }
        });

        functions.showLoading(this, "");
    }

    private void getBills() {
        String url = "https://www.rideapp.example/app/bill.php";

        try {

            // The query is built by plain concatenation; for example, driverId 42 gives
            // "bill.php?phoneType=Android&driverId=42".
            url += "?phoneType=Android";
            url += "&driverId=" + Global.driverId;

            Log.d("getBills", "getBills: " + url);

            HttpResponse<JsonNode> jsonResponse = Unirest.get(url)
                    .header("accept", "application/json")
                    .asJson();

            final JSONObject result = jsonResponse.getBody().getObject();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    getBillsResult(result);
                }
            });
        } catch (UnirestException e) {
            Log.e("ERROR response", e.getMessage());
            // On a network failure getBillsResult never runs, so the indicator is hidden here;
            // getBalance still runs next on the same thread.
            functions.hideLoading();
        }
    }

    public void getBillsResult(JSONObject jsonObject) {
        if(jsonObject != null) {
            try {
                // A missing "bills" key throws before the list is cleared. A missing field in
                // entry i throws after entries 0 to i-1 were added, and the catch then only
                // notifies the existing adapter, if there is one, instead of building a new one.
                JSONArray array = jsonObject.getJSONArray("bills");

                bills.clear();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = array.getJSONObject(i);

                    Bill bill = new Bill();

                    bill.setBillId(obj.getString("billId"));
                    bill.setAmount(obj.getString("amount"));
                    bill.setCreated(obj.getString("created"));
                    bill.setPaidText(obj.getString("paidText"));

                    bills.add(bill);
                }

                // Each successful response builds a new adapter rather than updating the old one.
                adapter = new BillsAdapter(this, bills);
                listView.setAdapter(adapter);

                // Only the bills request hides the loading indicator. getBalance runs after it and
                // never touches the indicator.
                functions.hideLoading();

            }
            catch (JSONException e){
                Log.d("getBills", "no json");
                if (adapter != null) adapter.notifyDataSetChanged();
                functions.hideLoading();
            }
        } else {
            Log.d("getBills", "no result");
            functions.hideLoading();
        }
    }

    private void getBalance() {
        String url = "https://www.rideapp.example/app/get-driver.php";

        try {

            url += "?driverId=" + Global.driverId;

            Log.d("getBalance", "getBalance: " + url);

            HttpResponse<JsonNode> jsonResponse = Unirest.get(url)
                    .header("accept", "application/json")
                    .asJson();

            final JSONObject result = jsonResponse.getBody().getObject();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    getBalanceResult(result);
                }
            });
        } catch (UnirestException e) {
            Log.e("ERROR response", e.getMessage());
        }
    }

    public void getBalanceResult(JSONObject jsonObject) {
        if(jsonObject != null) {
            try {

                // Amounts arrive as strings. Double.valueOf parses the balance for the sign test
                // below; for example, "-20.00" gives -20.0, which picks the withdraw branch.
                balanceText.setText("$" + jsonObject.getString("balance"));
                Global.balance = Double.valueOf(jsonObject.getString("balance"));
                Global.balanceAmount = jsonObject.getString("balanceAmount");
                Global.email = jsonObject.getString("email");

                balanceAmount.setText("$" + Global.balanceAmount);
                // A positive balance means the driver owes, so only pay shows. A negative balance
                // is credit, so only withdraw shows. Exactly zero hides both. INVISIBLE keeps each
                // button's space in the layout.
                if(Global.balance > 0) {
                    balanceText.setText(getString(R.string.owe));

                    withdrawButton.setVisibility(View.INVISIBLE);
                    payButton.setVisibility(View.VISIBLE);
                }
                else if(Global.balance < 0){
                    balanceText.setText(getString(R.string.balance));

                    withdrawButton.setVisibility(View.VISIBLE);
                    payButton.setVisibility(View.INVISIBLE);
                } else {
                    balanceText.setText(getString(R.string.balance));

                    withdrawButton.setVisibility(View.INVISIBLE);
                    payButton.setVisibility(View.INVISIBLE);
                }
            }
            catch (JSONException e){
                Log.d("getBalance", "no json");
            }
        } else {
            Log.d("getBalance", "no result");
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        finish();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs every time this screen returns to the front, so the bills and balance refresh after
        // the pay, withdraw or detail screens close.
        functions.showLoading(this, "");

        Global.currentActivity = "BillActivity";

        // Both requests run in one runnable on its own thread, one after the other: bills first,
        // then balance.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // getBalance starts only after getBills has returned, whether that request
                // succeeded or failed.
                getBills();
                getBalance();
            }
        }).start();
    }
}
