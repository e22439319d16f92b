package ca.drasavik.admin.kuaichedriver.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.widget.Toast;

import ca.drasavik.admin.kuaichedriver.Global;

import com.mashape.unirest.http.HttpResponse;
import com.mashape.unirest.http.JsonNode;
import com.mashape.unirest.http.Unirest;
import com.mashape.unirest.http.exceptions.UnirestException;

import org.json.JSONException;

/**
 * Loading dialog, toast, alert and fire-and-forget requests shared by the screens. All static, as
 * screens call them both through the class and through a (possibly unset) field. Toast and alert
 * may be called from a request's thread.
 */
public class Functions {

    // Holds the one loading dialog; Global.progressDialog is a per-instance field.
    private static final Global global = new Global();

    public static void showLoading(Context context, String text) {
        hideLoading();
        global.progressDialog = new ProgressDialog(context);
        global.progressDialog.setMessage(text);
        global.progressDialog.setCancelable(false);
        global.progressDialog.show();
    }

    public static void hideLoading() {
        if (global.progressDialog != null) {
            global.progressDialog.dismiss();
            global.progressDialog = null;
        }
    }

    public static void hiding(int ms) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                hideLoading();
            }
        }, ms);
    }

    public static void slowHiding() {
        hiding(1000);
    }

    public static void toast(final Context context, final String text) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            onMain(new Runnable() {
                @Override
                public void run() {
                    toast(context, text);
                }
            });
            return;
        }
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /** Shows at once on the main thread; a request thread's alert is posted to it. */
    public static void alert(final Context context, final String text) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            onMain(new Runnable() {
                @Override
                public void run() {
                    alert(context, text);
                }
            });
            return;
        }
        new AlertDialog.Builder(context)
                .setMessage(text)
                .setPositiveButton("OK", null)
                .show();
    }

    private static void onMain(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /**
     * GETs url. "Quick" runs on the calling thread, any other mode on a new thread. With
     * showMessage the reply's "message" is alerted (on the main thread, see alert).
     */
    public static void send(final Context context, final String url, String mode, final boolean showMessage) {
        Runnable request = new Runnable() {
            @Override
            public void run() {
                Log.d("send", "send: " + url);
                try {
                    HttpResponse<JsonNode> jsonResponse = Unirest.get(url)
                            .header("accept", "application/json")
                            .asJson();
                    if (showMessage) {
                        alert(context, jsonResponse.getBody().getObject().getString("message"));
                    }
                } catch (UnirestException | JSONException e) {
                    Log.e("ERROR response", e.getMessage());
                }
            }
        };
        if (mode.equals("Quick")) {
            request.run();
        } else {
            new Thread(request).start();
        }
    }
}
