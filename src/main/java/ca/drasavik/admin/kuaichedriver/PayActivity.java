/*
 * Loads a payment page for the driver's balance into a WebView with JavaScript on, passing
 * Global.driverId and Global.balanceAmount as query parameters. Global.paymentMethod picks the
 * page. One value chooses between two pages by a flag equal to "1", and another value picks a
 * third page. Any other value keeps the default page set first. The on-screen back button and
 * system back both just finish the activity.
 */
package ca.drasavik.admin.kuaichedriver;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Timer;

import org.json.JSONObject;

public class PayActivity extends AppCompatActivity {

    JSONObject result;
    TextView paymentStatus;
    ImageView paidIcon;
    private static Timer checktimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().hide();
        setContentView(R.layout.pay_activity);

        paymentStatus=(TextView)findViewById(R.id.paymentStatus);
        paidIcon = (ImageView)findViewById(R.id.paidIcon);

        ImageButton btn_back = (ImageButton) findViewById(R.id.btn_back);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


        // Default page, kept when paymentMethod matches neither value checked below.
        String url="https://www.ridehail.example/order/alipay.php?driverId="+Global.driverId+"&amount="+Global.balanceAmount;

        if (Global.paymentMethod.equals("Alipay")){

            // A flag of "1" sends this method to the same page as the default; any other flag
            // value picks the alternate page.
            if (Global.noAlipay.equals("1")){
                url="https://www.ridehail.example/order/alipay.php?driverId="+Global.driverId+"&amount="+Global.balanceAmount;
            }else{
                url="https://www.ridehail.example/order/alipay/wappay/pay.php?driverId="+Global.driverId+"&amount="+Global.balanceAmount;
            }

        }

        if (Global.paymentMethod.equals("Wechat")){
            url="https://www.ridehail.example/order/wechat.php?driverId="+Global.driverId+"&amount="+Global.balanceAmount;
        }

        WebView wv = (WebView) findViewById(R.id.webView);
        wv.getSettings().setJavaScriptEnabled(true);
        wv.loadUrl(url);
    }

    @Override
    public void onBackPressed() {

        finish();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Records this screen as the one in front under a fixed name string.
        Global.currentActivity = "PayActivity";
    }

}
