/*
 * Shows one help question and its answer, chosen by Global.questionId for the current driver.
 * onCreate shows a loading indicator, binds the views and starts a worker thread running
 * getAnswer, which fetches the pair and posts the parsed body to getResult on the main thread.
 * Every outcome, including a network failure, removes the indicator through functions.slowHiding.
 * onResume records this screen in Global.currentActivity.
 */
package ca.drasavik.admin.kuaichedriver;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import ca.drasavik.admin.kuaichedriver.utils.Functions;

import com.mashape.unirest.http.HttpResponse;
import com.mashape.unirest.http.JsonNode;
import com.mashape.unirest.http.Unirest;
import com.mashape.unirest.http.exceptions.UnirestException;

import org.json.JSONException;
import org.json.JSONObject;

public class AnswerActivity extends AppCompatActivity {

    TextView question, answer;
    Button clickHelp;

    private Functions functions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.getSupportActionBar().hide();

        setContentView(R.layout.answer);

        functions = new Functions();

        functions.showLoading(this, "");

        ImageButton btn_back = findViewById(R.id.btn_back);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickBack();
            }
        });

        question = findViewById(R.id.question);
        answer = findViewById(R.id.answer);
        clickHelp = findViewById(R.id.clickHelp);

        clickHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getBaseContext(), HelpActivity.class);
                startActivity(intent);
            }
        });

        // The request runs on its own thread while the loading indicator shows. Its result is
        // shown on the main thread, after the views above are bound.
        new Thread(new Runnable() {
            @Override
            public void run() {
                getAnswer();
            }
        }).start();


    }

    private void getAnswer() {
        // Both ids come from Global and are concatenated without encoding, so they must be set
        // before this screen opens; for example, questionId 7 and driverId 42 give
        // "?questionId=7&driverId=42".
        String url = "https://www.rideapp.example/app/driver-answer.php" + "?questionId=" + Global.questionId +"&driverId=" + Global.driverId;

        Log.d("log url", url);

        try {
            HttpResponse<JsonNode> jsonResponse = Unirest.get(url)
                    .header("accept", "application/json")
                    .asJson();

            // This runs on the worker thread, so the body is handed to the main thread, because
            // getResult sets TextViews.
            final JSONObject result = jsonResponse.getBody().getObject();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    getResult(result);
                }
            });
        } catch (UnirestException e) {
            Log.e("ERROR response", e.getMessage());
            functions.slowHiding();
        }
    }

    /**
     * Success, a missing key and a null body all end in slowHiding, as does a UnirestException in
     * getAnswer.
     */
    public void getResult(JSONObject jsonObject) {
        if(jsonObject != null) {

            try {

                question.setText(jsonObject.getString("question"));
                // If "question" is present but "answer" is missing, the question text is already
                // set when the catch below runs, and the catch still clears the indicator.
                answer.setText(jsonObject.getString("answer"));

                functions.slowHiding();

            }
            catch (JSONException e){
                Log.d("getMenuResult", "no json");
                functions.slowHiding();
            }
        } else {
            Log.d("getMenuResult", "no result");
            functions.slowHiding();
        }

    }

    /**
     * Ends the activity and returns to whichever screen started it.
     */
    private void clickBack() {
        finish();
    }

    private void clickHelp() {

    }


    @Override
    public void onResume() {
        super.onResume();

        // Set in onResume, so the value is restored each time this screen comes back to the front.
        Global.currentActivity = "AnswerActivity";



    }
}
