/*
 * Shows one bill's summary figures and the orders it covers, for the bill chosen in BillActivity
 * through Global.billId. onCreate binds the views, shows a loading indicator and starts two
 * independent worker threads. getBill fetches the summary for getBillResult, and getBills fetches
 * the order list for getBillsResult. Each handler runs on the main thread through runOnUiThread,
 * and they may finish in either order because they write to separate views.
 */
package ca.drasavik.admin.kuaichedriver;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import ca.drasavik.admin.kuaichedriver.Adapter.BillOrdersAdapter;
import ca.drasavik.admin.kuaichedriver.Bean.BillOrder;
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

public class BillDetailActivity extends AppCompatActivity {

    Functions functions;

    BillOrdersAdapter adapter;
    ListView listView;

    /**
     * Filled by getBillResult; amount and billAmount both show the same "amount" value from the
     * response.
     */
    TextView   billAmount, billCreated, billName, amount, amountText, totalOrders, acceptPercentage, cancelPercentage, online, rating, commission, totalMoney, totalReward, notes;
    LinearLayout billCover;
    Button checkCommission;

    /**
     * Order rows for the list adapter, cleared and rebuilt on each response.
     */
    List<BillOrder> bills = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().hide();
        setContentView(R.layout.bill_detail_activity);

        functions = new Functions();

        // The indicator shown here is hidden only by getBills and getBillsResult, never by getBill.
        functions.showLoading(this, "");

        billCover = findViewById(R.id.billCover);
        billAmount = findViewById(R.id.billAmount);
        billCreated = findViewById(R.id.billCreated);
        billName = findViewById(R.id.billName);

        totalOrders = findViewById(R.id.totalOrders);
        acceptPercentage = findViewById(R.id.acceptPercentage);
        cancelPercentage = findViewById(R.id.cancelPercentage);
        notes = findViewById(R.id.notes);
        online = findViewById(R.id.online);
        rating = findViewById(R.id.rating);
        commission = findViewById(R.id.commission);
        totalMoney = findViewById(R.id.totalMoney);
        totalReward = findViewById(R.id.totalReward);


        amount = findViewById(R.id.amount);
        amountText = findViewById(R.id.amountText);

        listView = findViewById(R.id.ordersList);

        checkCommission = findViewById(R.id.checkCommission);

        ImageButton btn_back = findViewById(R.id.btn_back);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        checkCommission.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is hidden for 1000 ms and then shown again by a Handler on the main
                // thread; the click does nothing else.
                checkCommission.setVisibility(View.INVISIBLE);

                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        checkCommission.setVisibility(View.VISIBLE);
                    }
                }, 1000);
            }
        });

        // The summary and the order list are each fetched on their own thread, so the screen stays
        // responsive while the requests are under way.
        new Thread(new Runnable() {
            @Override
            public void run() {
                getBill();
            }
        }).start();

        new Thread(new Runnable() {
            @Override
            public void run() {
                getBills();
            }
        }).start();
    }

    private void getBill() {
        String url = "https://www.rideapp.example/app/bill-info.php";

        try {

            url += "?driverId=" + Global.driverId;
            // For example, driverId 42 and billId 9 give "bill-info.php?driverId=42&billId=9".
            url += "&billId=" + Global.billId;

            Log.d("getBills", "getBills: " + url);

            HttpResponse<JsonNode> jsonResponse = Unirest.get(url)
                    .header("accept", "application/json")
                    .asJson();

            final JSONObject result = jsonResponse.getBody().getObject();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    getBillResult(result);
                }
            });
        } catch (UnirestException e) {
            // A network failure here leaves the summary views at their layout defaults. The
            // indicator is still cleared by the order-list request.
            Log.e("ERROR response", e.getMessage());
        }
    }

    public void getBillResult(JSONObject jsonObject) {
        if(jsonObject != null) {
            try {

                // Any missing key throws at that key. Fields above it are already set, and the
                // rest, including the billCover choice, keep their previous state.
                totalOrders.setText(jsonObject.getString("totalOrders"));
                acceptPercentage.setText(jsonObject.getString("acceptPercentage"));
                cancelPercentage.setText(jsonObject.getString("cancelPercentage"));
                online.setText(jsonObject.getString("online"));
                rating.setText(jsonObject.getString("rating"));
                commission.setText(jsonObject.getString("commission"));
                totalMoney.setText(jsonObject.getString("totalMoney"));
                totalReward.setText(jsonObject.getString("totalReward"));
                amount.setText(jsonObject.getString("amount"));
                amountText.setText(jsonObject.getString("amountText"));
                billName.setText(jsonObject.getString("name"));
                billCreated.setText(jsonObject.getString("created"));
                billAmount.setText(jsonObject.getString("amount"));
                notes.setText(jsonObject.getString("notes"));


                // "onetime" must be exactly the string "1" to show billCover. Any other value,
                // such as "0", sets it to GONE, which also removes its space from the layout.
                if(jsonObject.getString("onetime").equals("1")) {
                    billCover.setVisibility(View.VISIBLE);
                } else {
                    billCover.setVisibility(View.GONE);
                }
            }
            catch (JSONException e){
                Log.d("getBills", "no json");
            }
        } else {
            Log.d("getBills", "no result");
        }
    }

    private void getBills() {
        String url = "https://www.rideapp.example/app/bill-detail.php";

        try {

            url += "?phoneType=Android";
            url += "&billId=" + Global.billId;
            // The query carries three parameters in a fixed order; for example, billId 9 and
            // driverId 42 give "?phoneType=Android&billId=9&driverId=42".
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
            functions.hideLoading();
        }
    }

    public void getBillsResult(JSONObject jsonObject) {
        if(jsonObject != null) {
            try {
                // A missing "bills" key throws before the list is cleared. A missing field in
                // entry i leaves entries 0 to i-1 in the list, but no new adapter is set, so the
                // list shown does not change.
                JSONArray array = jsonObject.getJSONArray("bills");

                bills.clear();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = array.getJSONObject(i);

                    BillOrder bill = new BillOrder();

                    bill.setOrderNumber(obj.getString("orderNumber"));
                    bill.setCreateDatetime(obj.getString("createDatetime"));
                    bill.setTotalMoney(obj.getString("totalMoney"));
                    bill.setReward(obj.getString("reward"));
                    bill.setReceivable(obj.getString("receivable"));
                    bill.setCommission(obj.getString("commission"));
                    bill.setCommissionAmount(obj.getString("commissionAmount"));
                    // The response's "discount" field is stored through setCoupon, and "reward2"
                    // is kept separate from "reward".
                    bill.setCoupon(obj.getString("discount"));
                    bill.setReward2(obj.getString("reward2"));
                    bill.setMoneyReceived(obj.getString("moneyReceived"));
                    bill.setPayable(obj.getString("payable"));
                    bill.setAmount(obj.getString("amount"));
                    bill.setAmountText(obj.getString("amountText"));

                    Log.d("getBills", "getBills: " + obj.getString("createDatetime"));

                    bills.add(bill);
                }

                // A new adapter is built over the refilled list on each successful response.
                adapter = new BillOrdersAdapter(this, bills);
                listView.setAdapter(adapter);

                // Every path through this method hides the indicator, and so does a
                // UnirestException in getBills.
                functions.hideLoading();

            }
            catch (JSONException e){
                Log.d("getBills", "no json");
                functions.hideLoading();
            }
        } else {
            Log.d("getBills", "no result");
            functions.hideLoading();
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

        // Set on every resume, so the value is restored when this screen comes back to the front.
        Global.currentActivity = "BillDetailActivity";
    }
}
