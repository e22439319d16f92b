/*
 * Lets a driver pick one of five cancellation reasons for the current order and send it to the
 * server. Each reason button records a code and its text, highlights itself after all buttons are
 * reset, and shows the confirm button. Only reason 7 reveals the date, hour and minute spinners.
 * The date list is fetched in the background when the screen is created, while the hour and minute
 * lists are fixed. Confirming sends the driver and order ids from Global, the reason and a built
 * datetime on a worker thread, and a dialog on the UI thread then reports the reply and closes the
 * screen when dismissed.
 */
package ca.drasavik.admin.kuaichedriver;

import android.content.DialogInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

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

public class CancelActivity extends AppCompatActivity {
    Spinner spinnerDate;
    Spinner spinnerHour;
    Spinner spinnerMin;
    TextView cancelText;
    LinearLayout bookDatetimeView;
    Button clickCancel1;
    Button clickCancel2;
    Button clickCancel4;
    Button clickCancel5;
    Button clickCancel7;

    Button clickCancel; //do cancel order
    Button clickDontCancel; //don't cancel order
    ImageButton backButton;

    /**
     * Reason code sent to the server, one of "1", "2", "4", "5" or "7". A reason button sets it
     * before hideshowBooking reads it.
     */
    String reasonNum;
    /**
     * Localized reason text, sent URL-encoded alongside the code.
     */
    String cancelReason; //reason

    private Functions functions;

    /**
     * Parts of the requested datetime, filled by the spinner listeners. Each stays empty until its
     * spinner reports a selection, so the date stays empty if the date list never loads.
     */
    private String getBookDate="";
    private String getBookHour="";
    private String getBookMin="";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().hide();
        setContentView(R.layout.cancel);

        functions = new Functions();

        cancelText = (TextView) findViewById(R.id.cancelText);
        bookDatetimeView = (LinearLayout) findViewById(R.id.bookDatetimeView);


        clickCancel7 = (Button) findViewById(R.id.clickCancel7);
        clickCancel2 = (Button) findViewById(R.id.clickCancel2);
        clickCancel5 = (Button) findViewById(R.id.clickCancel5);
        clickCancel4 = (Button) findViewById(R.id.clickCancel4);
        clickCancel1 = (Button) findViewById(R.id.clickCancel1);
        // Every reason starts unselected. Padding is set again after each background change
        // because a new background can replace a view's padding.
        clickCancel5.setBackgroundResource(R.layout.cancel_off);
        clickCancel5.setPadding(10,5,5,5);
        clickCancel2.setBackgroundResource(R.layout.cancel_off);
        clickCancel2.setPadding(10,5,5,5);
        clickCancel4.setBackgroundResource(R.layout.cancel_off);
        clickCancel4.setPadding(10,5,5,5);
        clickCancel1.setBackgroundResource(R.layout.cancel_off);
        clickCancel1.setPadding(10,5,5,5);
        clickCancel7.setBackgroundResource(R.layout.cancel_off);
        clickCancel7.setPadding(10,5,5,5);

        clickCancel = (Button) findViewById(R.id.clickCancel);
        // Sends whatever reason code, reason text and datetime parts the fields hold at the moment
        // of the click.
        clickCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelBooking();
            }
        });

        clickDontCancel = (Button) findViewById(R.id.clickDontCancel);
        clickDontCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dontCancelBooking();
            }
        });

        backButton = (ImageButton) findViewById(R.id.btn_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Each reason listener sets reasonNum before calling hideshowBooking, which reads it. It
        // calls unselectAll before highlighting its own button, because unselectAll also turns
        // that button off.
        clickCancel1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelReason = getString(R.string.this_booking_time_cant);
                clickCancel.setVisibility(View.VISIBLE);
                reasonNum = "1";
                hideshowBooking();
                unselectAll();

                clickCancel1.setBackgroundResource(R.layout.cancel_on);
                clickCancel1.setPadding(10,5,5,5);
            }
        });

        clickCancel4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelReason = getString(R.string.cant_get_a_hold);
                clickCancel.setVisibility(View.VISIBLE);
                reasonNum = "4";
                hideshowBooking();
                unselectAll();

                clickCancel4.setBackgroundResource(R.layout.cancel_on);
                clickCancel4.setPadding(10,5,5,5);
            }
        });

        clickCancel5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelReason = getString(R.string.i_want_to_cancel);
                clickCancel.setVisibility(View.VISIBLE);
                reasonNum = "5";
                hideshowBooking();
                unselectAll();

                clickCancel5.setBackgroundResource(R.layout.cancel_on);
                clickCancel5.setPadding(10,5,5,5);
            }
        });

        clickCancel2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelReason = getString(R.string.customer_request_cancel);
                clickCancel.setVisibility(View.VISIBLE);
                reasonNum = "2";
                hideshowBooking();
                unselectAll();

                clickCancel2.setBackgroundResource(R.layout.cancel_on);
                clickCancel2.setPadding(10,5,5,5);
            }
        });

        clickCancel7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only code "7" shows the datetime row. The spinner values are still sent with
                // every reason, since doCancelBooking always builds the datetime.
                cancelReason = getString(R.string.change_to_booking);
                clickCancel.setVisibility(View.VISIBLE);
                reasonNum = "7";
                hideshowBooking();
                unselectAll();

                clickCancel7.setBackgroundResource(R.layout.cancel_on);
                clickCancel7.setPadding(10,5,5,5);

            }
        });

        // Hours run 1 to 23 and then "00", 24 entries in all. The text is sent exactly as chosen,
        // so position 0 gives "1" and the last position gives "00".
        String[] spinnerHourList = new String[] {"1","2","3","4","5","6","7","8","9","10","11","12",
                "13","14","15","16","17","18","19","20","21","22","23","00"};

        // Minutes come only in quarter-hour steps.
        String[] spinnerMinList = new String[] {"00","15","30","45"};

        spinnerHour = (Spinner) findViewById(R.id.bookHour);
        ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(CancelActivity.this,android.R.layout.simple_spinner_item,spinnerHourList);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerHour.setAdapter(adapter);
        spinnerHour.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                getBookHour=parent.getItemAtPosition(position).toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spinnerMin = (Spinner) findViewById(R.id.bookMin);
        ArrayAdapter<CharSequence> adap = new ArrayAdapter<CharSequence>(CancelActivity.this,android.R.layout.simple_spinner_item,spinnerMinList);
        adap.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerMin.setAdapter(adap);
        spinnerMin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                getBookMin=parent.getItemAtPosition(position).toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // The date spinner gets its adapter only when this task finishes with a list.
        clickDateProcess click = new clickDateProcess(); //get dates from server
        click.execute();
    }

    /**
     * Turns all five reason buttons off; callers highlight the chosen one afterwards.
     */
    private void unselectAll() {
        clickCancel5.setBackgroundResource(R.layout.cancel_off);
        clickCancel5.setPadding(10,5,5,5);

        clickCancel2.setBackgroundResource(R.layout.cancel_off);
        clickCancel2.setPadding(10,5,5,5);

        clickCancel4.setBackgroundResource(R.layout.cancel_off);
        clickCancel4.setPadding(10,5,5,5);

        clickCancel1.setBackgroundResource(R.layout.cancel_off);
        clickCancel1.setPadding(10,5,5,5);

        clickCancel7.setBackgroundResource(R.layout.cancel_off);
        clickCancel7.setPadding(10,5,5,5);
    }

    /**
     * Shows the datetime row for code "7" and hides it for every other code. reasonNum must be
     * non-null when this runs.
     */
    private void hideshowBooking() {
        if (reasonNum.equals("7")) {
            bookDatetimeView.setVisibility(View.VISIBLE);
        } else {
            bookDatetimeView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed(){
        Log.d("cancelorder","onBackPressed: ");
        finish();
    }

    public void dontCancelBooking() {
        finish();
    }

    /**
     * The loader is shown on the UI thread. The blocking Unirest request then runs on a new
     * thread, which hides the loader after doCancelBooking returns.
     */
    public void cancelBooking() {
        functions.showLoading(this,"");

        new Thread(new Runnable() {
            @Override
            public void run() {
                doCancelBooking();
                functions.hideLoading();

            }
        }).start();
    }

    private void doCancelBooking() {
        // Joins the three spinner values, so a date d with hour "14" and minute "45" gives "d
        // 14:45". With nothing chosen the result is " :".
        String bookDatetime = getBookDate + " " + getBookHour + ":" + getBookMin;

        // The order is sent with status Pending. The reason text and datetime are URL-encoded,
        // while the ids from Global are added as they are.
        String URL = "https://www.ride-driver.example/app/change-status.php?driverId=" + Global.driverId + "&orderId=" + Global.orderId + "&orderStatus=Pending&reasonNum=" + reasonNum + "&reason=" + Uri.encode(cancelReason) + "&bookDatetime=" + Uri.encode(bookDatetime);

        Log.d("cancelorder",URL);
        Log.d("log url",URL);
        HttpResponse<JsonNode> jsonResponse = null;
        try {
            jsonResponse = Unirest.get(URL)
                    .header("accept", "application/json")
                    .asJson();

            org.json.JSONObject obj1;

            obj1 = jsonResponse.getBody().getObject();
            // The reply is handled on the UI thread because doCancelResult builds and shows
            // dialogs.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    doCancelResult(obj1);
                }
            });
        } catch (UnirestException e) {
            // On a network failure only a log line is written, so no dialog appears and the screen
            // stays open.
            Log.e("ERROR response", e.getMessage());
        }

    }

    /**
     * An "error" value of "0" or empty counts as success and shows a fixed cancelled message; any
     * other value is shown as the message itself. Either dialog's OK closes the screen through
     * onBackPressed. A null reply, or a reply without an "error" key, shows nothing.
     */
    public void doCancelResult(org.json.JSONObject result) {
        if (result!=null) {
            try {
                if (result.getString("error").equals("0") || result.getString("error").equals("")) {
                    Log.d("cancelorder","ok");

                    android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
                    builder.setMessage(getString(R.string.order_is_canceled));
                    builder.setTitle(getString(R.string.message));
                    builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            onBackPressed();
                        }
                    });
                    builder.show();
                } else {
                    Log.d("cancelorder","failed");

                    android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
                    builder.setMessage(result.getString("error"));
                    builder.setTitle(getString(R.string.message));
                    builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            onBackPressed();
                        }
                    });
                    builder.show();
                }
            }catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Called from onPostExecute on the UI thread. It builds the date adapter from the server list
     * and keeps getBookDate in step with the selection.
     */
    private void clickDateResult(List<String> list) {
        spinnerDate = (Spinner) findViewById(R.id.bookDate);
        ArrayAdapter<String> ad = new ArrayAdapter<String>(CancelActivity.this,android.R.layout.simple_spinner_item,list);
        ad.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerDate.setAdapter(ad);
        spinnerDate.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                getBookDate=parent.getItemAtPosition(position).toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }




    /**
     * Reads date strings from the "date" array of the reply. allDates is created only after that
     * array is read, so after a network error or a missing array it stays null and onPostExecute
     * leaves the date spinner without an adapter.
     */
    class clickDateProcess extends AsyncTask<Void,Void,Void> {
        List<String> allDates;
        @Override
        protected Void doInBackground(Void... params) {
            String URL = "https://www.ride-driver.example/app/get-dates.php";
            Log.d("log","loaddates1");

            HttpResponse<JsonNode> request = null;
            try {
                request = Unirest.get(URL).header("accept", "application/json").asJson();
                Log.d("log","loaddates2");
                JSONArray dateArr = request.getBody().getObject().getJSONArray("date");
                Log.d("log",dateArr.toString());

                allDates = new ArrayList<String>();
                for (int i = 0; i < dateArr.length(); i++) {
                    String date = dateArr.getString(i);
                    allDates.add(date);
                }
            }catch (UnirestException e) {
                Log.e("ERROR", e.getMessage());

            } catch (org.json.JSONException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (allDates != null) {
                clickDateResult(allDates);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Records this screen as the current one in Global each time it comes to the foreground.
        Global.currentActivity = "CancelActivity";
    }
}
