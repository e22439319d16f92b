/*
 * Lists the driver's saved cards by their last four digits, lets one be chosen, and charges the
 * balance to it. Cards are loaded by an AsyncTask on create, on every resume and after each
 * selection, and each reply refills the cards list that is passed to the adapter. Choosing a card
 * only stores its digits in Global.last4. The pay button sends the driver id, Global.balanceAmount
 * and that value on a worker thread, reports the outcome on the UI thread, and closes the screen
 * two seconds after a success.
 */
package ca.drasavik.admin.kuaichedriver;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;

import ca.drasavik.admin.kuaichedriver.Adapter.CardsAdapter;
import ca.drasavik.admin.kuaichedriver.Bean.Card;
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

public class CardsActivity extends AppCompatActivity {

    ImageButton btn_back;
    Button clickNewCard;
    Button clickCharge; //pay button
    /**
     * Backing data for the list. The adapter is built over it, and tapped item positions index
     * into it.
     */
    List<Card> cards = new ArrayList<Card>();
    ListView listView;

    CardsAdapter adapter;

    private Functions functions;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().hide(); // hide action bar
        setContentView(R.layout.list_cards);

        functions = new Functions();

        // The load finishes in onPostExecute after onCreate has returned, and by then adapter has
        // been assigned below.
        getCards();

        listView = (ListView) findViewById(R.id.cardsList);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The selection is kept only in Global.last4, which doCharge reads. The list is
                // then reloaded.
                Global.last4 = cards.get(position).getLast4();
                Log.d("last4","last4: " + Global.last4);
                getCards();
            }
        });
        // Create a CardsAdapter from List
        adapter = new CardsAdapter(this, cards);
        listView.setAdapter(adapter);

        btn_back =(ImageButton)findViewById(R.id.btn_back);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickBack();
            }
        });

        clickNewCard = (Button) findViewById(R.id.clickNewCard);
        clickNewCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getBaseContext(), AddCardActivity.class);
                startActivity(intent);
            }
        });

        clickCharge = (Button) findViewById(R.id.clickCharge);
        clickCharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickCharge();
            }
        });
    }

    /**
     * Shows the loader here; getCardProcess hides it again in onPostExecute.
     */
    private void getCards() {
        functions.showLoading(this,"");
        CardsActivity.getCardProcess getCard = new CardsActivity.getCardProcess();
        getCard.execute();
    }


    class getCardProcess extends AsyncTask<Void,Void,Void> {
        /**
         * Stays null when the request fails, and getCardsResult treats null as nothing to show.
         */
        JSONObject result;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            String URL = "https://www.ride-driver.example/app/get-cards.php?phoneType=Android&driverId="+ Global.driverId;
            Log.d("getCards", URL);
            HttpResponse<JsonNode> jsonResponse = null;
            try {
                jsonResponse = Unirest.get(URL).header("accept", "application/json").asJson();
                result = jsonResponse.getBody().getObject();
            } catch (UnirestException e) {
                Log.e("ERROR response", e.getMessage());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            getCardsResult(this.result);
            functions.hideLoading();
        }
    }

    /**
     * Empties the list and the adapter, then adds one Card per "cards" entry, each carrying only
     * last4. If parsing fails partway, the cards added so far stay and the adapter is still
     * notified. A null reply leaves the current list untouched.
     */
    public void getCardsResult(JSONObject result) {
        if (result!=null) {
            try {
                cards.clear();
                adapter.clear();

                JSONArray cardArr = result.getJSONArray("cards");
                for (int i = 0; i < cardArr.length(); i++) {
                    JSONObject objCard = cardArr.getJSONObject(i);
                    Card card = new Card();
                    card.setLast4(objCard.getString("last4"));
                    cards.add(card);
                }
                adapter.notifyDataSetChanged();
            }catch (org.json.JSONException e) {
                Log.d("getCards","no json");
                adapter.notifyDataSetChanged();
            }
        } else {
            Log.d("getCards","no result");
        }
    }

    /**
     * The charge request blocks, so it runs on a new thread, which hides the loader after doCharge
     * returns.
     */
    private void clickCharge() {
        functions.showLoading(this,"");

        new Thread(new Runnable() {
            @Override
            public void run() {
                doCharge();
                functions.hideLoading();
            }
        }).start();
    }

    private void doCharge() {
        // The amount and card digits come straight from Global, so last4 is whichever card was
        // last tapped.
        String URL = "https://www.ride-driver.example/checkout/charge.php?driverId="+ Global.driverId+"&amount="+Global.balanceAmount+"&last4="+Global.last4;
        Log.d("docharge", ""+URL);
        HttpResponse<JsonNode> jsonResponse = null;
        try {
            jsonResponse = Unirest.get(URL).header("accept", "application/json").asJson();

            org.json.JSONObject obj1;

            obj1 = jsonResponse.getBody().getObject();
            // Result handling moves to the UI thread because it shows alerts and posts to a
            // Handler.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    getChargeResult(obj1);
                }
            });
        } catch (UnirestException e) {
            Log.e("ERROR response", e.getMessage());
            functions.alert(this, getString(R.string.payment_failed));
        }
    }

    /**
     * Only a "success" value of "1" counts as paid. In that case an alert is shown and the screen
     * finishes 2000 ms later through a Handler created on the UI thread. Any other value shows a
     * failure alert and leaves the screen open. A null reply or a missing key is only logged.
     */
    private void getChargeResult(org.json.JSONObject result){
        if (result!=null) {
            try {
                if (result.getString("success").equals("1")) {
                    Log.d("docharge","ok");
                    functions.alert(this,getString(R.string.payment_successful));

                    Handler chargeSuccessHandler = new Handler();

                    chargeSuccessHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    }, 2000);
                } else {
                    Log.d("docharge","failed");
                    functions.alert(this,getString(R.string.payment_failed));
                }
            } catch (JSONException e) {
                Log.d("docharge","no json");
            }
        } else {
            Log.d("docharge","no result");
        }
    }

    private void clickBack() {
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Global.currentActivity = "CardsActivity";
        // Reloads on every resume, so the list reflects changes made while away, for example on
        // returning from AddCardActivity.
        getCards();
    }
}
