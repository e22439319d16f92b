/*
 * Lets a driver ask to withdraw part of their balance, or cancel a pending request. getDriver
 * loads the driver's withdraw state through getDriverProcess. getDriverResult stores bankTransfer,
 * requestId, requestDate and minAmount in fields and the balance in Global, then shows either the
 * pending-request view or the transfer form. clickWithdraw checks the typed amount against those
 * stored values before doWithdraw sends the request on a worker thread and reloads the state on
 * success. The two radio buttons set paymentMethod, which doWithdraw sends and which clickWithdraw
 * uses to decide whether an email is required.
 */
package ca.drasavik.admin.kuaichedriver;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import ca.drasavik.admin.kuaichedriver.utils.Functions;

import com.mashape.unirest.http.HttpResponse;
import com.mashape.unirest.http.JsonNode;
import com.mashape.unirest.http.Unirest;
import com.mashape.unirest.http.exceptions.UnirestException;

import org.json.JSONException;
import org.json.JSONObject;

public class WithdrawActivity extends AppCompatActivity {
    LinearLayout requestView, transferView;

    ImageButton radioWechat, radioBank;
    Button transferButton, clickCancel, uploadWechat;
    EditText emailText, enterBalance;

    /**
     * Holds either "wechat" or "emt". Only clickRadioBank switches it to "emt", and only while
     * bankTransfer is "1".
     */
    String paymentMethod = "wechat";

    TextView balanceText, transferText;

    Functions functions;

    /**
     * Server state written by getDriverResult. A requestId of "0" means no pending request. These
     * defaults hold until the first load succeeds.
     */
    String bankTransfer = "0";
    String requestId = "0";
    String requestDate = "";
    int minAmount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.withdraw_activity);

        functions = new Functions();

        transferView = findViewById(R.id.transferView);
        requestView = findViewById(R.id.requestView);
        radioWechat = findViewById(R.id.radioWechat);
        radioBank = findViewById(R.id.radioBank);
        transferButton = findViewById(R.id.transferButton);
        clickCancel = findViewById(R.id.clickCancel);
        uploadWechat = findViewById(R.id.uploadWechat);
        emailText = findViewById(R.id.emailText);
        enterBalance = findViewById(R.id.enterBalance);
        balanceText = findViewById(R.id.balanceText);
        transferText = findViewById(R.id.transferText);

        ImageButton btn_back = findViewById(R.id.btn_back);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        radioWechat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickRadioWechat();
            }
        });

        radioBank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickRadioBank();
            }
        });

        transferButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickWithdraw();
            }
        });

        uploadWechat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uploadWechat();
            }
        });

        clickCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelRequest();
            }
        });

        getDriver();
    }

    private void uploadWechat() {
        // Opens a page for this driver in whatever app handles ACTION_VIEW for the URL, outside
        // this activity.
        String url = "https://www.driverapp.example/driver/pay-qr.php?driverId=" + Global.driverId + "&username=" + Global.username;
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }

    private void clickRadioWechat() {
        paymentMethod = "wechat";
        radioWechat.setBackgroundResource(R.drawable.radio_on);
        radioBank.setBackgroundResource(R.drawable.radio_off);
    }

    private void clickRadioBank() {
        if(bankTransfer.equals("1")) {
            paymentMethod = "emt";
            radioBank.setBackgroundResource(R.drawable.radio_on);
            radioWechat.setBackgroundResource(R.drawable.radio_off);
        } else {
            Functions.alert(this, "Bank transfer not available in your area");
        }
    }

    private void cancelRequest() {
        String driverUrl = "https://www.driverapp.example/app/bill-cancel.php?driverId=" + Global.driverId;

        // getDriver is called right after send, so the reloaded state shows the cancel only if the
        // server has handled it by then.
        functions.send(this, driverUrl, "Quick", false);
        getDriver();
    }

    /**
     * Each failing check overwrites error, so only the last one that fails is shown. error starts
     * from transferText's text only when requestId is "0", and getDriverResult sets that text to
     * "" in that state. Example: with minAmount 20 and balanceAmount "50", an input of "60" gives
     * amount_over_balance, and an input of "5" gives not_over_min_withdraw_limit.
     */
    private void clickWithdraw() {
        String error = "";
        String value = enterBalance.getText().toString();

        if(requestId.equals("0")) {
            error = transferText.getText().toString();
        }

        if(value.length() == 0 || value.equals(".")) { 
            error = getString(R.string.please_enter_amount);
        } else {
            // Only an empty field and a lone "." are screened before parsing. Double.valueOf
            // throws NumberFormatException on any other text that is not a number.
            double amount = Double.valueOf(value);
            if (amount > Double.valueOf(Global.balanceAmount)) {
                error = getString(R.string.amount_over_balance);
            }
            if (amount < Double.valueOf(minAmount)) {
                error = getString(R.string.not_over_min_withdraw_limit);
            }
        }

        // The test is on the text, so a plain "0" is rejected whatever minAmount is, while "0.0"
        // is judged only by the numeric checks above.
        if(value.equals("0")) {
            error = getString(R.string.please_enter_amount);
        }

        if(paymentMethod.equals("emt") && emailText.getText().toString().equals("")) {
            error = getString(R.string.please_enter_email);
        }

        if(!error.equals("")) {
            Functions.alert(this, error);
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    doWithdraw();
                }
            }).start();
        }
    }

    /**
     * Runs on a worker thread. The amount goes into the URL as typed, while the email is encoded.
     * A non-empty message is alerted from this thread, and when error is "0", getDriver is posted
     * to the UI thread to reload the state. A missing message or error key skips everything after
     * it.
     */
    private void doWithdraw() {
        String url = "https://www.driverapp.example/app/bill-withdraw.php?task=Withdraw&driverId=" + Global.driverId + "&paymentMethod=" + paymentMethod + "&amount=" + enterBalance.getText() + "&email=" + Uri.encode(emailText.getText().toString());
        Log.d("getBalance", "getBalance: " + url);
        try {
            HttpResponse<JsonNode> jsonResponse = Unirest.get(url)
                    .header("accept", "application/json")
                    .asJson();

            JSONObject result = jsonResponse.getBody().getObject();
            if(result != null) {
                try {
                    if(!result.getString("message").equals("")) {
                        Functions.alert(this, result.getString("message"));
                    }
                    if(result.getString("error").equals("0")) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                getDriver();
                            }
                        });
                    }
                } catch (JSONException e) {
                    Log.d("getDriver", "no json");
                }
            }
        } catch (UnirestException e) {
            Log.e("ERROR response", e.getMessage());
        }
    }

    private void getDriver() {
        Functions.showLoading(this, "");
        // The request runs in getDriverProcess, whose onPostExecute hides the loading view on
        // every path.
        new getDriverProcess().execute();
    }

    /**
     * Runs on the UI thread from onPostExecute. A missing key throws partway through: fields
     * assigned before it hold new values, and the rest, including the views, stay as they were.
     */
    public void getDriverResult(JSONObject result) {
        if(result != null) {
            try {
                bankTransfer = result.getString("bankTransfer");
                requestId = result.getString("requestId");
                requestDate = result.getString("requestDate");
                minAmount = result.getInt("minAmount");
                Global.balance = result.getDouble("balance");
                Global.balanceAmount = result.getString("balanceAmount");
                // balanceAmount is kept as text, shown here and parsed again by clickWithdraw,
                // while the numeric balance goes to Global.balance.
                balanceText.setText(getString(R.string.there_is_transfer_limit) + " $" + Global.balanceAmount);
                emailText.setText(Global.email);

                // A requestId other than "0" hides the transfer form and shows the server's
                // message in the request view.
                if(!requestId.equals("0")) {
                    requestView.setVisibility(View.VISIBLE);
                    transferView.setVisibility(View.GONE);
                    transferText.setText(result.getString("message"));
                } else {
                    transferText.setText("");
                    requestView.setVisibility(View.GONE);
                    transferView.setVisibility(View.VISIBLE);
                }

                if(result.getString("paymentMethod").equals("wechat")) {
                    uploadWechat.setVisibility(View.VISIBLE);
                } else {
                    uploadWechat.setVisibility(View.GONE);
                }

                Functions.hideLoading();
            } catch (JSONException e) {
                Log.d("getDriver", "no json");
            }
        } else {
            Log.d("getDriver", "no result");
        }
    }

    /**
     * Background GET of the withdraw state. A failed request leaves result null, and
     * getDriverResult then only logs.
     */
    class getDriverProcess extends AsyncTask<Void, Void, Void> {
        JSONObject result;

        @Override
        protected void onPreExecute() { }

        @Override
        protected Void doInBackground(Void... params) {
            String url = "https://www.driverapp.example/app/bill-withdraw.php?driverId=" + Global.driverId;

            try {
                HttpResponse<JsonNode> jsonResponse = Unirest.get(url)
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
            getDriverResult(this.result);
            Functions.hideLoading();
        }
    }

    /**
     * Ends the activity the same way btn_back does, without calling super.
     */
    @Override
    public void onBackPressed(){
        finish();
    }

    @Override
    public void onResume(){
        super.onResume();
        Global.currentActivity = "WithdrawActivity";
    }

}
