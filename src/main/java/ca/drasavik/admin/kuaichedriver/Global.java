/*
 * Holds app-wide state as public static fields that any class can read or write: the driver's
 * identity, order data, payment details, the location to show on a map and the server base URL.
 * Screens write values here and later screens read them.
 */
package ca.drasavik.admin.kuaichedriver;

import android.app.ProgressDialog;
import android.media.MediaPlayer;

import org.json.JSONObject;

public class Global {
    public static  JSONObject checkOrder;
    public static  JSONObject order;
    public static  JSONObject orders;
    /**
     * Read by LocationActivity, which places its marker and builds its Maps link from this pair.
     */
    public static  float send_longitude;
    public static  float send_latitude;
    /**
     * Unlike the other fields this is per instance, not static.
     */
    public ProgressDialog progressDialog;
    public static MediaPlayer mp;
    public static String username = "";
    public static String tabUrl = "";
    public static String mobile = "";
    public static String driverId = "";
    public static int tabPos;
    public static String orderId = "";
    public static String orderNumber = "";
    public static String newOrderId = "";
    public static String questionId = "";
    public static String version = "";
    public static double balance;
    public static String balanceAmount = "";
    public static String chatId = "";
    /**
     * Kept as strings, with "0" as the starting value.
     */
    public static String noCreditCard = "0";
    public static String noAlipay = "0";
    public static String noWechatPay = "0";
    public static String billId = "";
    public static String paymentMethod = "";
    public static String email = "";
    public static String last4 = "";
    /**
     * Ends with a slash, so endpoint names such as "forget.php" and "help.php" are appended
     * directly.
     */
    public static final String SERVER_URL = "https://www.rideservice.example/app/";
    /**
     * Starts as "MapsActivity" and is overwritten when screens such as ForgetActivity resume.
     */
    public static String currentActivity = "MapsActivity";
    public static String partnerId = "YOUR_PARTNER_ID";
    public static String appId = "YOUR_APP_ID";
}
