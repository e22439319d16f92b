/*
 * Runs the driver login screen. If a username was saved earlier, a splash banner is shown and
 * login runs on its own after three seconds; otherwise the login form is shown. onCreate loads the
 * saved credentials, push token and driverId from the activity's private preferences. It also asks
 * for location permission, starting MyService once granted, and registers for a push token in the
 * background if none is stored. login checks the fields and hands off to doLogin on a new thread.
 * doLogin sends a GET request and posts the JSON reply to doProcessResult on the UI thread. A good
 * reply saves the credentials, fills Global fields and opens MapsActivity.
 */
package ca.drasavik.admin.kuaichedriver;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ca.drasavik.admin.kuaichedriver.utils.Functions;

import com.mashape.unirest.http.HttpResponse;
import com.mashape.unirest.http.JsonNode;
import com.mashape.unirest.http.Unirest;
import com.mashape.unirest.http.exceptions.UnirestException;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.util.Locale;

import me.pushy.sdk.Pushy;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity  {

    private int mInterval = 5000;

    RelativeLayout loginView;
    RelativeLayout splashView;
    Button skipSplash;
    Button clickSplash;
    ImageView splashBanner;
    Button clickSignup;
    Handler handler;

    /**
     * Push token sent in the login URL. It comes from preferences in onCreate or from
     * getTokenProcess, and string concatenation writes it as the text null if neither has set it
     * yet.
     */
    String token;

    /**
     * Request code passed to requestPermissions; onRequestPermissionsResult acts only on replies
     * carrying this value.
     */
    public static final int MY_PERMISSIONS_REQUEST_LOCATION = 99;

    Button sendBtn,clickForget;
    TextView error_msg;
    EditText username,password;
    String strUsername,strPassword;

    private Functions functions;

    private Handler mHandler;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getPreferences uses a file private to this activity, and the same file is written by
        // doProcessResult and getTokenProcess. The key names "username", "password", "driverId"
        // and "token" must match across those places.
        SharedPreferences sharedPref = getPreferences(Context.MODE_PRIVATE);
        String savedUsername = sharedPref.getString("username", null);

        Global.driverId = sharedPref.getString("driverId", null);
        Log.d("driverId","driverId: "+Global.driverId);

        getSupportActionBar().hide();

        setContentView(R.layout.activity_main);

        // The permission check runs before the task-root check below, so even an instance that
        // finishes at once still requests permission or restarts MyService.
        checkLocationPermission();

        // permitAll lifts StrictMode's limits for the main thread, so disk or network work done
        // there is not flagged.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        // When the launcher starts this activity while the task already holds other activities,
        // this extra instance closes. That brings back the existing screens instead of a second
        // login screen.
        if (!isTaskRoot()
                && getIntent().hasCategory(Intent.CATEGORY_LAUNCHER)
                && getIntent().getAction() != null
                && getIntent().getAction().equals(Intent.ACTION_MAIN)) {

            finish();
            return;

        }

        functions=new Functions();

        handler=new Handler();

        error_msg=(TextView) findViewById(R.id.error_msg);
        username=(EditText) findViewById(R.id.passengerMobile);
        password=(EditText) findViewById(R.id.password);

        clickSignup=(Button) findViewById(R.id.clickSignup);
        clickForget=(Button) findViewById(R.id.clickForget);

        skipSplash=(Button) findViewById(R.id.skipSplash);
        clickSplash=(Button) findViewById(R.id.clickSplash);

        loginView=(RelativeLayout) findViewById(R.id.loginView);
        splashView=(RelativeLayout) findViewById(R.id.splashView);
        splashBanner=(ImageView) findViewById(R.id.splashBanner);

        skipSplash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passing null clears every pending runnable on this handler, including the
                // three-second auto-login, so login is not started twice.
                handler.removeCallbacksAndMessages(null);
                functions.showLoading(MainActivity.this,"");
                login();

            }
        });
        clickSplash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancels the pending auto-login so the driver stays on this screen while the
                // browser opens.
                handler.removeCallbacksAndMessages(null);
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.ridehail.example/app/splash-driver.php"));
                startActivity(browserIntent);
            }
        });

        // login reads these fields, so the auto-login below sends the values saved by the last
        // successful login.
        username.setText(sharedPref.getString("username", null));
        password.setText(sharedPref.getString("password", null));

        token=sharedPref.getString("token", null);

        // Registration runs only when no token is stored. It is asynchronous, so a login that
        // starts before it ends sends whatever token is set at that moment.
        if( token==null ){

            new getTokenProcess().execute();
        }

        getVersion();

        // A saved username exists only after doProcessResult has stored one from a successful
        // login.
        if (savedUsername!=null) {
            loginView.setVisibility(View.INVISIBLE);
            splashView.setVisibility(View.VISIBLE);

            // NO_CACHE skips the memory cache on lookup and NO_STORE keeps the result out of it,
            // so the banner image is fetched again on each launch.
            Picasso.with(this)
                    .load("https://www.ridehail.example/images/app/driver.jpg")
                    .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                    .into(splashBanner);

            // Replaces the handler made earlier. The skipSplash and clickSplash listeners read the
            // field when clicked, so their cancel calls reach this handler and its delayed login.
            handler= new Handler();
            // After 3000 ms this runs login with the prefilled fields, unless a splash button has
            // cleared it first.
            handler.postDelayed(new Runnable() {
                public void run() {
                    login();
                }
            }, 3000);
        }else {
            loginView.setVisibility(View.VISIBLE);
            splashView.setVisibility(View.INVISIBLE);
        }

        sendBtn = (Button)findViewById(R.id.btnSend);
        sendBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override public void onClick(View v){
                login();
            }
        });

        clickSignup.setOnClickListener(new View.OnClickListener()
        {
            @Override public void onClick(View v){
                clickSignup();
            }
        });

        clickForget.setOnClickListener(new View.OnClickListener()
        {
            @Override public void onClick(View v){
                clickForget();
            }
        });

    }


    /**
     * Opens the driver signup page in the device browser.
     */
    private void clickSignup() {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.ridehail.example/driver/signup.php"));
        startActivity(browserIntent);
    }

    /**
     * Both fields are trimmed first. If either is blank, the method returns with no request and no
     * message. The request runs on a new thread because doLogin blocks until the server replies.
     */
    private void login() {

        strUsername=username.getText().toString().trim();
        strPassword=password.getText().toString().trim();

        if("".equals(strUsername)){
            return;
        }
        if("".equals(strPassword)){
            return;
        }

        new Thread(new Runnable() {
            public void run() {
                doLogin();
            }
        }).start();

    }

    /**
     * Stores the app's versionName in Global.version for the login URL. The value stays "0" if the
     * package lookup fails.
     */
    private void getVersion() {
        String version = "0";
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            version = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        Global.version=version;
    }

    /**
     * Runs off the UI thread and blocks on the HTTP call. Username and password are URL-encoded,
     * and lang is the default locale's language code, such as "en".
     */
    private void doLogin() {

        String lang= Locale.getDefault().getLanguage();

        String url="https://www.ridehail.example/app/login.php?phoneType=Android&version="+ Global.version
                +"&username="+Uri.encode(strUsername)
                +"&password="+Uri.encode(strPassword)
                +"&androidToken="+token+"&lang="+lang;

        // Log the URL without the password
        Log.d("loginurl",url.replace("&password="+Uri.encode(strPassword), "&password=***"));

        HttpResponse<JsonNode> jsonResponse = null;
        try {
            jsonResponse = Unirest.get(url)
                    .header("accept", "application/json")
                    .asJson();
            // The reply is handed to the UI thread because doProcessResult updates views and
            // starts activities.
            final JSONObject result = jsonResponse.getBody().getObject();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    doProcessResult(result);
                }
            });
        } catch (UnirestException e) {
            functions.hideLoading();
            Log.e("ERROR response", e.getMessage());
            functions.alert(MainActivity.this,"没有网络");
        }
    }

    /**
     * An empty "Error" string means success, and any other text is shown as a toast. A missing key
     * throws JSONException, which is caught below and hides the loading indicator. A null result
     * does nothing.
     */
    public void doProcessResult(JSONObject result) {
        if (result != null) {
            try {

                String error=result.getString("Error");

                if ( ! "".equals(error) ) {
                    functions.toast(MainActivity.this, error);
                    Log.d("login","failed");
                    functions.hideLoading();
                } else {

                    Log.d("login","success");

                    SharedPreferences sharedPref = MainActivity.this.getPreferences(Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPref.edit();
                    // These saved values make savedUsername non-null on the next launch, which
                    // turns on the splash and auto-login.
                    editor.putString("username", strUsername);
                    editor.putString("password", strPassword);
                    editor.putString("mobile", result.getString("mobile"));
                    // Preferences keep the reply's driverId field, which onCreate loads into
                    // Global.driverId on the next launch. For this session, Global.driverId is set
                    // from the userId field a few lines below.
                    editor.putString("driverId", result.getString("driverId"));
                    editor.apply();

                    Global.driverId =result.getString("userId");
                    Global.mobile=result.getString("mobile");
                    Global.username=result.getString("username");

                    LoginToMain();

                    // Finishing removes the login screen, so back from MapsActivity does not
                    // return here.
                    this.finish();
                }
            } catch (org.json.JSONException e) {
                e.printStackTrace();
                functions.hideLoading();
            }
        }

    }


    private void LoginToMain() {
        Intent intent = new Intent(getBaseContext(), MapsActivity.class);
        startActivity(intent);
    }

    private void clickForget() {
        Intent intent = new Intent(getBaseContext(), ForgetActivity.class);
        startActivity(intent);
    }

    /**
     * Returns false when the permission is missing, after asking for it either directly or after a
     * dialog. Returns true when it is granted, after restarting MyService.
     */
    public boolean checkLocationPermission(){
        if (ContextCompat.checkSelfPermission(this,
                android.Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {

            Log.d("checkLocationPermission", "checkLocationPermission: ask for perm" );
            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    android.Manifest.permission.ACCESS_FINE_LOCATION)) {

                // Show an explanation to the user *asynchronously* -- don't block
                // this thread waiting for the user's response! After the user
                // sees the explanation, try again to request the permission.

                new AlertDialog.Builder(this)
                        .setTitle("location")
                        .setMessage("location")
                        .setPositiveButton("ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                //Prompt the user once explanation has been shown
                                ActivityCompat.requestPermissions(MainActivity.this,
                                        new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},
                                        MY_PERMISSIONS_REQUEST_LOCATION);
                            }
                        })
                        .create()
                        .show();


            } else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this,
                        new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},
                        MY_PERMISSIONS_REQUEST_LOCATION);
            }
            return false;
        } else {
            Log.d("checkLocationPermission", "checkLocationPermission: ok" );

            // Stopping before starting makes MyService start fresh even if it was already running.
            Intent intent = new Intent(getBaseContext(), MyService.class);
            stopService(intent);
            startService(intent);


            return true;
        }
    }

    /**
     * Only MY_PERMISSIONS_REQUEST_LOCATION is handled. A grant restarts MyService the same way
     * checkLocationPermission does; a denial or cancelled request (empty arrays) does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_LOCATION: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    Intent intent = new Intent(getBaseContext(), MyService.class);
                    stopService(intent);
                    startService(intent);

                    Log.d("checkLocationPermission", "checkLocationPermission: allowed" );

                    ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION);

                }
                return;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Records which screen is in front under a fixed name string.
        Global.currentActivity = "MainActivity";
    }


    /**
     * Push registration blocks on the network, so it runs in doInBackground. It sets the outer
     * token field and saves it to preferences. Any exception is swallowed, leaving token as it
     * was.
     */
    class getTokenProcess extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {

            try {

                // Assign a unique token to this device
                token = Pushy.register(getApplicationContext());
                // Log it for debugging purposes
                Log.d("token", "Pushy device token: " + token);

                // Saving the token lets later launches skip registration, because onCreate only
                // starts this task when no token is stored.
                SharedPreferences sharedPref = getPreferences(Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putString("token", token);
                editor.apply();

            } catch (Exception e) {
                // Registration failed; ignored
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

        }
    }




}
