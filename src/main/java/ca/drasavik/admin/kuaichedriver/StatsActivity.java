/*
 * Shows a driver's performance report fetched from the server, and offers two more server actions
 * from the same screen. onCreate binds the views, wires the buttons and starts getStats on a
 * background thread. The JSON reply is handed back to the UI thread, where getStatsResult fills
 * the text views and setBar picks how many of the ten rate images show. The lowerCommission button
 * runs checkOtherApps, which gets a list of name fragments, matches them against packages
 * installed on the device, sends the matches back, and two seconds later asks the server for a
 * message to show. The resetPerformance button sends a reset request on a plain thread.
 */
package ca.drasavik.admin.kuaichedriver;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import ca.drasavik.admin.kuaichedriver.utils.Functions;

import com.mashape.unirest.http.HttpResponse;
import com.mashape.unirest.http.JsonNode;
import com.mashape.unirest.http.Unirest;
import com.mashape.unirest.http.exceptions.UnirestException;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StatsActivity extends AppCompatActivity {
    TextView review, acceptance, overallAccepted, totalAccepted, notAccepted, cancellationRate, feedback, onlineTime, commission, rewardLabel1, rewardLabel2;
    TextView star1, star2, star3, star4, star5;
    Handler handler;
    Button checkCommission, lowerCommission, resetPerformance;
    /**
     * Ten images forming a level bar. setBar always shows a leading run of them, starting with
     * rate1, and hides the rest.
     */
    ImageView rate1, rate2, rate3, rate4, rate5, rate6, rate7, rate8, rate9, rate10;

    private Functions functions;
    /**
     * Comma-separated list of matched installed package names, rebuilt from an empty string on
     * each checkOtherAppsResult call. Each entry is followed by ", ", so a non-empty list ends
     * with that separator.
     */
    String otherApps;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set here and again in onResume, so Global.currentActivity names this screen whenever it
        // comes to the front.
        Global.currentActivity = "StatsActivity";
        getSupportActionBar().hide();
        setContentView(R.layout.stats);

        functions = new Functions();

        handler = new Handler();
        review = findViewById(R.id.review);
        acceptance = findViewById(R.id.acceptance);
        overallAccepted = findViewById(R.id.overallAccepted);
        totalAccepted = findViewById(R.id.totalAccepted);
        notAccepted = findViewById(R.id.notAccepted);
        cancellationRate = findViewById(R.id.cancellationRate);
        checkCommission = findViewById(R.id.checkCommission);
        rewardLabel1 = findViewById(R.id.rewardLabel1);
        rewardLabel2 = findViewById(R.id.rewardLabel2);
        feedback = findViewById(R.id.feedback);
        lowerCommission = findViewById(R.id.lowerCommission);
        resetPerformance = findViewById(R.id.resetPerformance);
        onlineTime = findViewById(R.id.onlineTime);
        commission = findViewById(R.id.commission);
        rate1 = findViewById(R.id.rate1);
        rate2 = findViewById(R.id.rate2);
        rate3 = findViewById(R.id.rate3);
        rate4 = findViewById(R.id.rate4);
        rate5 = findViewById(R.id.rate5);
        rate6 = findViewById(R.id.rate6);
        rate7 = findViewById(R.id.rate7);
        rate8 = findViewById(R.id.rate8);
        rate9 = findViewById(R.id.rate9);
        rate10 = findViewById(R.id.rate10);
        star1 = findViewById(R.id.star1);
        star2 = findViewById(R.id.star2);
        star3 = findViewById(R.id.star3);
        star4 = findViewById(R.id.star4);
        star5 = findViewById(R.id.star5);

        ImageButton btn_back = findViewById(R.id.btn_back);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickBack();
            }
        });

        lowerCommission.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                checkOtherApps();
            }
        });

        resetPerformance.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The network call blocks, so it runs off the UI thread. resetPerformanceResult is
                // then also called on this worker thread.
                new Thread(new Runnable() {
                    public void run() {
                        resetPerformance();
                    }
                }).start();
            }
        });

        checkCommission.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                showCommission();
            }
        });

        // The loading view shown here is hidden either by getStatsResult on each of its paths or
        // by getStats itself when the request throws.
        Functions.showLoading(this, "");
        new Thread(new Runnable() {
            @Override
            public void run() {
                getStats();
            }
        }).start();
    }

    /**
     * Hides the check button for one second, then shows it again. No request is made and the
     * commission text is not changed here.
     */
    private void showCommission() {
        checkCommission.setVisibility(View.INVISIBLE);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                checkCommission.setVisibility(View.VISIBLE);
            }
        }, 1000);
    }

    /**
     * Runs on a worker thread as a blocking Unirest GET for this driver's report. The body object
     * is passed to getStatsResult on the UI thread, because views may only be touched there. On a
     * UnirestException the loading view is hidden from this worker thread and no field changes.
     */
    private void getStats() {
        String url = "https://www.driverapp.example/app/driver-report.php?driverId=" + Global.driverId;
        Log.d("driverstats", url);

        try {
            HttpResponse<JsonNode> jsonResponse = Unirest.get(url)
                    .header("accept", "application/json")
                    .asJson();

            final JSONObject result = jsonResponse.getBody().getObject();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    getStatsResult(result);
                }
            });
        } catch (UnirestException e) {
            Log.e("ERROR response", e.getMessage());
            Functions.hideLoading();
        }
    }

    /**
     * Copies each report key into its view with getString, which throws JSONException if a key is
     * missing. Views filled before the missing key keep their new text, later ones keep their old
     * text, and the bar is not updated. The server's totalCancels value goes into the
     * cancellationRate view.
     */
    public void getStatsResult(JSONObject result) {
        if(result != null) {
            try {
                commission.setText(result.getString("commission"));
                overallAccepted.setText(result.getString("overallAccepted"));
                acceptance.setText(result.getString("acceptance"));
                totalAccepted.setText(result.getString("totalAccepted"));
                notAccepted.setText(result.getString("notAccepted"));
                cancellationRate.setText(result.getString("totalCancels"));
                feedback.setText(result.getString("feedback"));
                rewardLabel1.setText(result.getString("reward1"));
                rewardLabel2.setText(result.getString("reward2"));
                onlineTime.setText(result.getString("onlineTime"));
                review.setText(result.getString("review"));
                star1.setText(result.getString("star1"));
                star2.setText(result.getString("star2"));
                star3.setText(result.getString("star3"));
                star4.setText(result.getString("star4"));
                star5.setText(result.getString("star5"));

                // The bar changes only when priority is exactly one of the strings handled in
                // setBar. Any other text, such as "7" or "1.0", matches no case and leaves the bar
                // as it was.
                setBar(result.getString("priority"));
                Functions.hideLoading();
            } catch (JSONException e) {
                Log.d("getMenuResult", "no json");
                Functions.hideLoading();
            }
        } else {
            Log.d("getMenuResult", "no result");
            Functions.hideLoading();
        }
    }

    // Priority "6" shows one bar, each lower level one more, down to "-3" showing all ten
    private void setBar(String level) {
        // Each case sets all ten images, so the result does not depend on the previous level.
        // Hidden images use INVISIBLE rather than GONE, so they keep their space in the layout.
        // For example, "2" leaves rate1 to rate5 visible and hides rate6 to rate10.
        switch (level) {
            case "-3" :
                rate1.setVisibility(View.VISIBLE);
                rate2.setVisibility(View.VISIBLE);
                rate3.setVisibility(View.VISIBLE);
                rate4.setVisibility(View.VISIBLE);
                rate5.setVisibility(View.VISIBLE);
                rate6.setVisibility(View.VISIBLE);
                rate7.setVisibility(View.VISIBLE);
                rate8.setVisibility(View.VISIBLE);
                rate9.setVisibility(View.VISIBLE);
                rate10.setVisibility(View.VISIBLE);
                break;
            case "-2" :
                rate1.setVisibility(View.VISIBLE);
                rate2.setVisibility(View.VISIBLE);
                rate3.setVisibility(View.VISIBLE);
                rate4.setVisibility(View.VISIBLE);
                rate5.setVisibility(View.VISIBLE);
                rate6.setVisibility(View.VISIBLE);
                rate7.setVisibility(View.VISIBLE);
                rate8.setVisibility(View.VISIBLE);
                rate9.setVisibility(View.VISIBLE);
                rate10.setVisibility(View.INVISIBLE);
                break;
            case "-1" :
                rate1.setVisibility(View.VISIBLE);
                rate2.setVisibility(View.VISIBLE);
                rate3.setVisibility(View.VISIBLE);
                rate4.setVisibility(View.VISIBLE);
                rate5.setVisibility(View.VISIBLE);
                rate6.setVisibility(View.VISIBLE);
                rate7.setVisibility(View.VISIBLE);
                rate8.setVisibility(View.VISIBLE);
                rate9.setVisibility(View.INVISIBLE);
                rate10.setVisibility(View.INVISIBLE);
                break;
            case "0" :
                rate1.setVisibility(View.VISIBLE);
                rate2.setVisibility(View.VISIBLE);
                rate3.setVisibility(View.VISIBLE);
                rate4.setVisibility(View.VISIBLE);
                rate5.setVisibility(View.VISIBLE);
                rate6.setVisibility(View.VISIBLE);
                rate7.setVisibility(View.VISIBLE);
                rate8.setVisibility(View.INVISIBLE);
                rate9.setVisibility(View.INVISIBLE);
                rate10.setVisibility(View.INVISIBLE);
                break;
            case "1" :
                rate1.setVisibility(View.VISIBLE);
                rate2.setVisibility(View.VISIBLE);
                rate3.setVisibility(View.VISIBLE);
                rate4.setVisibility(View.VISIBLE);
                rate5.setVisibility(View.VISIBLE);
                rate6.setVisibility(View.VISIBLE);
                rate7.setVisibility(View.INVISIBLE);
                rate8.setVisibility(View.INVISIBLE);
                rate9.setVisibility(View.INVISIBLE);
                rate10.setVisibility(View.INVISIBLE);
                break;
            case "2" :
                rate1.setVisibility(View.VISIBLE);
                rate2.setVisibility(View.VISIBLE);
                rate3.setVisibility(View.VISIBLE);
                rate4.setVisibility(View.VISIBLE);
                rate5.setVisibility(View.VISIBLE);
                rate6.setVisibility(View.INVISIBLE);
                rate7.setVisibility(View.INVISIBLE);
                rate8.setVisibility(View.INVISIBLE);
                rate9.setVisibility(View.INVISIBLE);
                rate10.setVisibility(View.INVISIBLE);
                break;
            case "3" :
                rate1.setVisibility(View.VISIBLE);
                rate2.setVisibility(View.VISIBLE);
                rate3.setVisibility(View.VISIBLE);
                rate4.setVisibility(View.VISIBLE);
                rate5.setVisibility(View.INVISIBLE);
                rate6.setVisibility(View.INVISIBLE);
                rate7.setVisibility(View.INVISIBLE);
                rate8.setVisibility(View.INVISIBLE);
                rate9.setVisibility(View.INVISIBLE);
                rate10.setVisibility(View.INVISIBLE);
                break;
            case "4" :
                rate1.setVisibility(View.VISIBLE);
                rate2.setVisibility(View.VISIBLE);
                rate3.setVisibility(View.VISIBLE);
                rate4.setVisibility(View.INVISIBLE);
                rate5.setVisibility(View.INVISIBLE);
                rate6.setVisibility(View.INVISIBLE);
                rate7.setVisibility(View.INVISIBLE);
                rate8.setVisibility(View.INVISIBLE);
                rate9.setVisibility(View.INVISIBLE);
                rate10.setVisibility(View.INVISIBLE);
                break;
            case "5" :
                rate1.setVisibility(View.VISIBLE);
                rate2.setVisibility(View.VISIBLE);
                rate3.setVisibility(View.INVISIBLE);
                rate4.setVisibility(View.INVISIBLE);
                rate5.setVisibility(View.INVISIBLE);
                rate6.setVisibility(View.INVISIBLE);
                rate7.setVisibility(View.INVISIBLE);
                rate8.setVisibility(View.INVISIBLE);
                rate9.setVisibility(View.INVISIBLE);
                rate10.setVisibility(View.INVISIBLE);
                break;
            case "6" :
                rate1.setVisibility(View.VISIBLE);
                rate2.setVisibility(View.INVISIBLE);
                rate3.setVisibility(View.INVISIBLE);
                rate4.setVisibility(View.INVISIBLE);
                rate5.setVisibility(View.INVISIBLE);
                rate6.setVisibility(View.INVISIBLE);
                rate7.setVisibility(View.INVISIBLE);
                rate8.setVisibility(View.INVISIBLE);
                rate9.setVisibility(View.INVISIBLE);
                rate10.setVisibility(View.INVISIBLE);
                break;
        }
    }

    /**
     * Fetches this driver's list of app name fragments in the background. If the request fails,
     * result stays null, and checkOtherAppsResult then does nothing before the loading view is
     * hidden.
     */
    class checkOtherAppsProcess extends AsyncTask<Void, Void, Void> {
        JSONObject result;

        @Override
        protected void onPreExecute() { }

        @Override
        protected Void doInBackground(Void... params) {
            String url = "https://www.driverapp.example/app/get-other-apps.php?phoneType=Android&driverId=" + Global.driverId;

            try {
                HttpResponse<JsonNode> jsonResponse = Unirest.get(url)
                        .header("accept", "application/json")
                        .asJson();

                result = jsonResponse.getBody().getObject();
            } catch (UnirestException e) {
                Log.e("ERROR", e.getMessage());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
           checkOtherAppsResult(this.result);
            Functions.hideLoading();
        }
    }

    /**
     * Built the same way as checkOtherAppsProcess, but the reply carries a message that
     * checkInstalledAppsResult shows as an alert.
     */
    class checkInstalledAppsProcess extends AsyncTask<Void, Void, Void> {
        JSONObject result;

        @Override
        protected void onPreExecute() { }

        @Override
        protected Void doInBackground(Void... params) {
            String url = "https://www.driverapp.example/app/check-installed-apps.php?driverId=" + Global.driverId;

            try {
                HttpResponse<JsonNode> jsonResponse = Unirest.get(url)
                        .header("accept", "application/json")
                        .asJson();

                result = jsonResponse.getBody().getObject();
            } catch (UnirestException e) {
                Log.e("ERROR", e.getMessage());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            checkInstalledAppsResult(this.result);
            Functions.hideLoading();
        }
    }

    /**
     * Starts two separate tasks. The first builds and sends the installed-app list, and the second
     * is posted two seconds later to read the server's reply. The delay is the only ordering
     * between them: nothing waits for the first task or its update request to finish. Each task
     * hides the loading view when it ends.
     */
    public void checkOtherApps() {
        Functions.showLoading(this, "");
        new checkOtherAppsProcess().execute();

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                new checkInstalledAppsProcess().execute();
            }
        }, 2000);

    }

    /**
     * Runs on the UI thread from onPostExecute. Every installed package is tested against every
     * fragment, and a match is appended each time, so a package matching two fragments is listed
     * twice. For example, fragments ["taxi"] and an installed "com.example.taxi.driver" give
     * otherApps = "com.example.taxi.driver, ".
     */
    private void checkOtherAppsResult(JSONObject result) {
        if(result != null) {
            try {
                otherApps = "";
                JSONArray apps = result.getJSONArray("apps");
                Log.d("log", apps.toString());

                PackageManager packageManager = getPackageManager();
                List<PackageInfo> pkgList = packageManager.getInstalledPackages(PackageManager.GET_ACTIVITIES);

                if (pkgList != null) {
                    for (PackageInfo pkgInfo : pkgList) {
                        String packageName = pkgInfo.packageName;
                        for(int i = 0; i < apps.length(); i++)
                        {
                        	// indexOf >= 0 is a substring test, so a fragment matches anywhere in
                        	// the package name, not just the whole name.
                        	boolean installed = packageName.indexOf(apps.getString(i)) >= 0;
                            if(installed) {
                                Log.d("packageName", "packageName: " + packageName);
                                otherApps = otherApps + packageName + ", ";
                            }
                        }
                    }
                }

                Log.d("packageName", "otherApps: " + otherApps);
                // Uri.encode keeps the commas and spaces of the list from breaking the query
                // string. The request is sent even when no package matched and otherApps is empty.
                String url = "https://www.driverapp.example/app/update-installed-apps.php?request=1&phoneType=Android&apps=" + Uri.encode(otherApps)  + "&driverId=" + Global.driverId;
                functions.send(this, url, "Thread", false);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows the server's message as an alert. A null result or a missing message key shows
     * nothing.
     */
    private void checkInstalledAppsResult(JSONObject result) {
        if(result != null) {
            try {
                String message = result.getString("message");
                Functions.alert(this, message);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Called on the worker thread started by the resetPerformance button. The blocking GET and
     * resetPerformanceResult both run there, so Functions.alert is reached off the UI thread.
     */
    private void resetPerformance() {
        String url = "https://www.driverapp.example/app/reset-performance.php?driverId=" + Global.driverId;
        try {
            HttpResponse<JsonNode> jsonResponse = Unirest.get(url)
                    .header("accept", "application/json")
                    .asJson();

            JSONObject result = jsonResponse.getBody().getObject();
            resetPerformanceResult(result);
        } catch (UnirestException e) {
            Log.e("ERROR", e.getMessage());
        }
    }

    private void resetPerformanceResult(JSONObject result) {
        if(result != null) {
            try {
                String message = result.getString("message");
                Functions.alert(this, message);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void clickBack() {
        finish();
    }

    @Override
    public void onResume(){
        super.onResume();
        Global.currentActivity = "StatsActivity";
    }
}
