/*
 * Shows the driver FAQ list from the server and opens AnswerActivity for a tapped question,
 * passing its id through Global.questionId. onCreate shows the loading view, binds the adapter to
 * the questions list and starts a thread running getQuestions, which fetches the JSON for
 * Global.driverId and posts getResult to the main thread. getResult appends one Question per
 * entry, notifies the adapter and hides the loading view on each path, as the failure path in
 * getQuestions also does.
 */
package ca.drasavik.admin.kuaichedriver;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import ca.drasavik.admin.kuaichedriver.Adapter.QuestionsAdapter;
import ca.drasavik.admin.kuaichedriver.Bean.Question;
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

public class QuestionsActivity extends AppCompatActivity {
    ListView listView;
    ImageButton btn_back;
    /**
     * Filled only by getResult and indexed by position on click, so the list order has to match
     * the rows the adapter shows.
     */
    List<Question> questions = new ArrayList<>();
    private Functions functions;
    QuestionsAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.list_questions);

        functions = new Functions();
        functions.showLoading(this, "");

        adapter = new QuestionsAdapter(this, questions);

        listView = (ListView) findViewById(R.id.questionsList);
        listView.setAdapter(adapter);

        // Runs on its own thread so the layout and loading view can be drawn meanwhile. getResult
        // is handed back to the main thread, where it may update the adapter directly.
        new Thread(new Runnable() {
            public void run() {
                getQuestions();
            }

        }).start();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View container, int position, long id) {

                // The tapped row's position indexes questions directly; the id reaches
                // AnswerActivity through the shared Global field, not through the intent.
                Global.questionId = questions.get(position).getQuestionId();

                Log.d("setquestionid", "setquestionid="+Global.questionId);

                Intent intent = new Intent(getBaseContext(), AnswerActivity.class);
                startActivity(intent);

            }
        });

        btn_back= (ImageButton) findViewById(R.id.btn_back);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickBack();
            }
        });


    }

    //获取FAQ list
    private void getQuestions(){
        String url = "https://www.kuaiche.example/app/driver-faq2.php?driverId=" + Global.driverId;
        Log.d("getfaq", url);

        HttpResponse<JsonNode> jsonResponse;
        try {
            jsonResponse = Unirest.get(url)
                    .header("accept", "application/json")
                    .asJson();

            JsonNode body = jsonResponse.getBody();
            final JSONObject result = body.getObject();

            // Views and the adapter may only be touched on the main thread, so parsing and list
            // updates are posted there.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    getResult(result);
                }
            });


        } catch (UnirestException e) {
            // A failed request leaves the list empty and only hides the loading view.
            Log.e("ERROR response", e.getMessage());
            functions.hideLoading();
        }

    }

    public void getResult(JSONObject result) {

        if (result != null) {
            try {
                // The reply must hold an array under "message"; for example
                // {"message":[{"question":"Q","questionId":"7"}]} yields one row whose click sets
                // Global.questionId to "7".
                JSONArray array = result.getJSONArray("message");
                JSONObject obj;
                Question question;

                // Each entry needs "question" and "questionId". A missing key ends the loop with a
                // JSONException, and entries added before it stay in the list and are shown.
                for (int i = 0; i < array.length(); i++) {
                    obj = array.getJSONObject(i);

                    question = new Question();

                    question.setQuestion(obj.getString("question"));
                    question.setQuestionId(obj.getString("questionId"));

                    questions.add(question);


                }

                adapter.notifyDataSetChanged();

                functions.hideLoading();

            } catch (JSONException e) {
                Log.d("getfaq", "no json");
                // Notifying and hiding the loading view here keeps a parse failure from leaving
                // the screen stuck behind the loading view.
                adapter.notifyDataSetChanged();
                functions.hideLoading();
            }

        } else {
            Log.d("getfaq", "no result");
            // A null object still hides the loading view, leaving an empty list.
            functions.hideLoading();
        }
    }

    private void clickBack(){
            this.finish();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Each resume records this screen's name in the shared Global.currentActivity.
        Global.currentActivity = "QuestionsActivity";
    }
}
