/*
 * Shows a driver's referral screen: onCreate shows a loading view and runs getProcess, whose
 * result goes to getResult to fill the title, body and code views and then start a QR image
 * download. The SMS button sends the typed phone number to the server on a background thread and
 * clears the field on success. The two WeChat buttons build the same webpage message with the
 * driver id and differ only in the WeChat scene they target. Global supplies the driver id, mobile
 * number and WeChat app id used in every request.
 */
package ca.drasavik.admin.kuaichedriver;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import ca.drasavik.admin.kuaichedriver.utils.Functions;

import com.mashape.unirest.http.JsonNode;
import com.mashape.unirest.http.Unirest;
import com.mashape.unirest.http.exceptions.UnirestException;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class ReferActivity extends AppCompatActivity {
    private Functions functions;

    TextView referTitle;
    TextView referBody;
    TextView referCode;
    ImageView referQR;
    EditText friendPhone;
    Button sendSMS;
    Button shareWechat;
    Button shareTimeline;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();

        setContentView(R.layout.refer);

        functions = new Functions();

        // Send SMS
        sendSMS = (Button)findViewById(R.id.sendSMS);
        sendSMS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Functions.showLoading(ReferActivity.this, "");
                // sendSMS runs on its own thread while the loading view is shown.
                new Thread(new Runnable() {
                    public void run() {
                        sendSMS();
                    }
                }).start();
            }
        });

        // Share WeChat
        shareWechat = (Button)findViewById(R.id.shareWechat);
        shareWechat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareWechat();
            }
        });

        // Share Timeline
        shareTimeline = (Button)findViewById(R.id.shareTimeline);
        shareTimeline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareTimeline();
            }
        });

        // The loading view shown here is hidden in getProcess.onPostExecute after getResult runs,
        // whether the request succeeded or not.
        Functions.showLoading(ReferActivity.this, "");
        new getProcess().execute();

        ImageButton btn_back = (ImageButton)findViewById(R.id.btn_back);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickBack();
            }
        });

        // These views are assigned after getProcess starts, which still works because
        // onPostExecute runs on the main thread, only after onCreate has returned.
        referTitle = (TextView)findViewById(R.id.referTitle);
        referBody = (TextView)findViewById(R.id.referBody);
        referCode = (TextView)findViewById(R.id.referCode);
        referQR = (ImageView)findViewById(R.id.referQR);
        friendPhone = (EditText)findViewById(R.id.friendPhone);
    }

    /**
     * Makes a blocking call, so it must stay off the main thread. The driver id goes in the URL
     * and the typed phone goes in a query parameter. On success it hides the loading view, shows
     * the sent alert and clears the field on the UI thread. On UnirestException it only logs and
     * hides the loading view, so the typed number stays in place.
     */
    private void sendSMS() {
        String urlStr = "https://www.taxi-app.example/app/invite-friend.php?driverId=" + Global.driverId;

        try {
            // the phone number is passed as an encoded query parameter
            JsonNode jsonNode = Unirest.get(urlStr).queryString("phone", friendPhone.getText().toString()).header("accept", "application/json").asJson().getBody();
            JSONObject jsonObj = jsonNode.getObject();
            Functions.hideLoading();
            Functions.alert(ReferActivity.this, getString(R.string.sms_sent));
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    friendPhone.setText("");
                }
            });
        } catch (UnirestException e) {
            Log.e("ERROR response", e.getMessage());
            Functions.hideLoading();
        }

    }

    /**
     * Registers with Global.appId on each call. If WeChat is missing, it shows a toast and sends
     * nothing. Otherwise it sends a link to the referring page with the driver id, a fixed title
     * and description, and the app logo as the thumbnail.
     */
    private void shareWechat() {
        //   Access and Register APP with WeChat.
        IWXAPI wxapi = WXAPIFactory.createWXAPI(this, Global.appId);
        wxapi.registerApp(Global.appId);

        //   Check if WeChat is installed
        if (!wxapi.isWXAppInstalled()) {
            Functions.toast(this, "手机没有安装微信");
            return;
        }

        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = "https://www.taxi-app.example/app/driver-referring.php" + "?driverId=" + Global.driverId;

        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = "示例出行-领取打车优惠券！";
        msg.description = "领取打车优惠券！示例出行是海外华人打车APP，让同胞出行更方便，便宜过出租车，讲中文更亲切！";
        Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.new_logo2);
        msg.setThumbImage(thumb);

        //  create text，request，transaction
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "webpage";
        req.message = msg;
        // The scene is the only difference from shareTimeline.
        req.scene = SendMessageToWX.Req.WXSceneSession; //choose send to friends

        wxapi.sendReq(req);
    }

    /**
     * Same steps as shareWechat, but the request targets the WeChat Timeline scene instead of a
     * chat.
     */
    private void shareTimeline() {
        //   Access and Register APP with WeChat.
        IWXAPI wxapi = WXAPIFactory.createWXAPI(this, Global.appId);
        wxapi.registerApp(Global.appId);

        //   Check if WeChat is installed
        if (!wxapi.isWXAppInstalled()) {
            Functions.toast(this, "手机没有安装微信");
            return;
        }

        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = "https://www.taxi-app.example/app/driver-referring.php" + "?driverId=" + Global.driverId;

        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = "示例出行-领取打车优惠券！";
        msg.description = "领取打车优惠券！示例出行是海外华人打车APP，让同胞出行更方便，便宜过出租车，讲中文更亲切！";
        Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.new_logo2);
        msg.setThumbImage(thumb);

        //  create text，request，transaction
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "webpage";
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneTimeline; //choose share to Timeline

        wxapi.sendReq(req);
    }

    /**
     * res is written in doInBackground and read in onPostExecute on the main thread. It stays null
     * if the request throws, and getResult then only logs "no result".
     */
    class getProcess extends AsyncTask<Void,Void,Void> {
        JSONObject res = null;

        @Override
        protected Void doInBackground(Void... voids) {
            // Unlike the other requests, this one is keyed by Global.mobile rather than the driver
            // id.
            String urlStr = "https://www.taxi-app.example/app/my-refercode.php?passengerMobile=" + Global.mobile;
            Log.d("refercode", urlStr);

            try {
                JsonNode jsonNode = Unirest.get(urlStr).header("accept", "application/json").asJson().getBody();
                res = jsonNode.getObject();
            } catch (UnirestException e) {
                Log.e("ERROR response", e.getMessage());
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            getResult(res);
            Functions.hideLoading();
        }
    }

    /**
     * Reads referTitle, referBody and referCode in that order, and each view is set as soon as its
     * key is read. A missing key throws JSONException, so the fields before it stay filled and the
     * QR download is skipped. For example, with no referCode key the title and body show, the code
     * view keeps its layout text, and no QR thread starts.
     */
    public void getResult(JSONObject res) {
        try {
            if (res != null) {
                String title = res.getString("referTitle");
                referTitle.setText(title);
                String content = res.getString("referBody");
                referBody.setText(content);
                String code = res.getString("referCode");
                referCode.setText(code);

                // The QR URL depends only on the driver id, not on anything in the response.
                final String urlStr = "https://www.taxi-app.example/app/driver-qr.php" + "?driverId=" + Global.driverId;
                // The download runs on its own thread, and the image is set on the main thread. A
                // null bitmap clears the image view.
                new Thread(new Runnable() {
                    public void run() {
                        final Bitmap qr = getBitmapFromURL(urlStr);
                        runOnUiThread(new Runnable() {
                            public void run() {
                                referQR.setImageBitmap(qr);
                            }
                        });
                    }
                }).start();
            } else {
                Log.d("refercode", "no result");
            }
        } catch (JSONException e) {
            Log.d("refercode", "no json");
        }
    }

    /**
     * Blocking download, so it must run off the main thread, as getResult does. It returns null on
     * IOException. BitmapFactory.decodeStream also returns null when the bytes are not a decodable
     * image.
     */
    private static Bitmap getBitmapFromURL(String src) {
        try {
            URL url = new URL(src);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();

            Bitmap myBitmap = BitmapFactory.decodeStream(input);
            input.close();
            connection.disconnect();
            Log.e("Bitmap", "returned");
            return myBitmap;
        } catch (IOException e) {
            e.printStackTrace();
            Log.e("Exception",  e.getMessage());
            return null;
        }
    }

    private void clickBack() {
        finish();
    }

    /**
     * Records this screen's name in Global.currentActivity on every resume, including the return
     * from WeChat after a share.
     */
    @Override
    public void onResume() {
        super.onResume();
        Global.currentActivity = "ReferActivity";
    }
}
