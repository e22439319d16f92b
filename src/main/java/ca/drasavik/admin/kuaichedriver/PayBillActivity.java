/*
 * Lets the driver pay the outstanding balance by card, Alipay or WeChat, and each tap first
 * records the choice in Global.paymentMethod. Card opens CardsActivity, and Alipay opens an
 * external viewer on a server page built from Global.driverId and Global.balanceAmount. WeChat
 * shows the loading view and, on a worker thread, either opens PayActivity or fetches a prepay
 * order from the server and hands its fields to the WeChat SDK. onResume records the screen's name
 * in Global.currentActivity.
 */
package ca.drasavik.admin.kuaichedriver;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import ca.drasavik.admin.kuaichedriver.utils.Functions;

import com.mashape.unirest.http.HttpResponse;
import com.mashape.unirest.http.JsonNode;
import com.mashape.unirest.http.Unirest;
import com.mashape.unirest.http.exceptions.UnirestException;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class PayBillActivity extends AppCompatActivity{
    LinearLayout clickWechat, clickAlipay, clickCreditCard ;
    Functions functions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        getSupportActionBar().hide();
        setContentView(R.layout.paybill_activity);

        functions = new Functions();

        clickWechat = (LinearLayout) findViewById(R.id.clickWechat);
        clickAlipay = (LinearLayout) findViewById(R.id.clickAlipay);
        clickCreditCard = (LinearLayout) findViewById(R.id.clickCreditCard);

        clickWechat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickWechat();
            }
        });

        clickAlipay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickAlipay();
            }
        });

        clickCreditCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickCreditCard();
            }
        });

        ImageButton btn_back = (ImageButton) findViewById(R.id.btn_back);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

    }

    private void clickCreditCard(){
        // Each payment path sets Global.paymentMethod before leaving this screen, so the shared
        // value holds the method tapped last.
        Global.paymentMethod = "Credit Card";
        Intent intent = new Intent(getBaseContext(), CardsActivity.class);
        startActivity(intent);
    }

    private void clickAlipay(){

        Global.paymentMethod = "Alipay";
        String payurl;
        // A value of "1" picks alipay.php and any other value picks the wappay page; driver 42
        // with balance 15.5, for example, gives alipay.php?driverId=42&amount=15.5, with both
        // values appended as they stand.
        if (Global.noAlipay.equals("1"))
            payurl = "https://www.kuaiche.example/order/alipay.php?driverId=" + Global.driverId + "&amount=" + Global.balanceAmount;
        else
            payurl = "https://www.kuaiche.example/order/alipay/wappay/pay.php?driverId=" + Global.driverId + "&amount=" + Global.balanceAmount;

        // ACTION_VIEW on an https URI hands the page to a browser or other app that handles the
        // link, so the Alipay payment itself runs outside this activity.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(payurl));
        startActivity(intent);

    }

    /**
     * Shows the loading view, then runs doWechat on its own thread so the view stays drawn while
     * that work is under way. hideLoading runs after doWechat returns, including its early return.
     */
    private void clickWechat(){

        // Shown on the main thread before the worker starts, since doWechat blocks on a network
        // call.
        functions.showLoading(this, "");

        Runnable r = new Runnable() {
            public void run() {
                doWechat();
                functions.hideLoading();
            }
        };

        new Thread(r).start();

    }

    private void doWechat(){

        Global.paymentMethod = "Wechat";

        Log.d("doWechat", "doWechat: " + Global.noWechatPay);

        // "1" skips the server call and the SDK and opens PayActivity instead.
        if (Global.noWechatPay.equals("1")) {
            Intent intent = new Intent(getBaseContext(), ca.drasavik.admin.kuaichedriver.PayActivity.class);
            startActivity(intent);
        }
        else {

            // The order request carries the driver id and Global.mobile as the item parameter.
            String url = "https://www.kuaiche.example/order/wechat-order.php?driverId=" + Global.driverId + "&item=" + Global.mobile;

            Log.d("wechatpay url", url);

            HttpResponse<JsonNode> jsonResponse;
            try {
                // asJson blocks until the server replies, which is why this method runs off the
                // main thread; Android rejects network calls made on it.
                jsonResponse = Unirest.get(url)
                        .header("accept", "application/json")
                        .asJson();

                JsonNode body = jsonResponse.getBody();
                JSONObject result = body.getObject();

                try {
                    Log.d("wechatpay json", result.toString());

                    String APP_ID  = Global.appId;
                    String MCH_ID  = Global.partnerId;

                    // All four fields are read before return_code is checked, so a reply missing
                    // any of them, even a failure reply, goes to the JSONException branch and its
                    // toast rather than to the else branch.
                    String nonceStr = result.getString("nonce_str");
                    String prepayId = result.getString("prepay_id");
                    String sign = result.getString("sign");
                    String timeStamp = result.getString("timestamp");

                    String return_code = result.getString("return_code");
                    if (return_code.equals("SUCCESS")) {

                        IWXAPI api = WXAPIFactory.createWXAPI(this, APP_ID);
                        api.registerApp(APP_ID);

                        // Without WeChat installed the method returns after the toast, and no
                        // request is sent.
                        if (!api.isWXAppInstalled()) {
                            functions.toast(this, "手机没有安装微信");
                            return;
                        }

                        PayReq req = new PayReq();
                        req.appId = APP_ID;
                        req.partnerId = MCH_ID;
                        req.prepayId = prepayId;
                        // The fixed package value of the WeChat app-pay request; the remaining
                        // fields come unchanged from the server's reply and the Global ids.
                        req.packageValue = "Sign=WXPay";
                        req.nonceStr = nonceStr;
                        req.timeStamp = timeStamp;
                        req.sign = sign;

                        // sendReq only reports whether the request was handed to WeChat; that flag
                        // is logged, and nothing in this class waits for the payment outcome.
                        String wechatpay = Boolean.toString(api.sendReq(req));

                        Log.d("wechatpay", "wechatpay return: " + wechatpay);

                    }
                    else{
                        // Any return_code other than SUCCESS ends here, and no request reaches
                        // WeChat.
                        functions.toast(this, "操作没成功，请稍后再试");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.d("wechatpay", "wechatpay error 1");
                    functions.toast(this, "支付没成功，请稍后再试");
                }

            } catch (UnirestException e) {
                // A failed request shows the same payment-failed toast.
                Log.d("wechatpay", e.getMessage());
                functions.toast(this, "支付没成功，请稍后再试");
            }

        }

    }

    @Override
    public void onBackPressed (){
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        Global.currentActivity = "PayBillActivity";

    }

}
