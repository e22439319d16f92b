/*
 * Walks the driver's question list, answer, profile, help and complaint screens, with driver 119
 * in Global.driverId before each start. Most tests wait for server text and then check it, follow
 * a tapped link through nextStarted to the activity it would open, or read the alert an action
 * leaves. Two tests change the input instead. One passes getResult a list with a malformed entry,
 * and one takes the network down to check that each screen's loading indicator still closes.
 */
package ca.drasavik.admin.kuaichedriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.ListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class ProfileTest extends AppTest {
    /**
     * Compares only the class name of the intent's component, so extras and flags are not checked.
     */
    private static void assertOpens(Class<?> type, Intent intent) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
    }

    /** Waits for Picasso to put the stand-in's 96-pixel image into the view. */
    private static void untilLoaded(ImageView image) {
        // Checking the bitmap width as well as the drawable type tells the loaded image apart from
        // any other bitmap the view might hold.
        until("the image", () -> image.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 96);
    }

    @Test
    public void aTappedQuestionOpensItsAnswerWithAHelpLink() {
        Global.driverId = "119";
        QuestionsActivity q = start(QuestionsActivity.class);
        ListView list = q.findViewById(R.id.questionsList);
        until("the questions", () -> list.getAdapter().getCount() == 4);
        // Clicks position 1, the second row, which the next assertion ties to question id "2".
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        assertEquals("2", Global.questionId);
        Intent next = nextStarted(q);
        assertOpens(AnswerActivity.class, next);
        // The started intent is handed to the built AnswerActivity so it opens with what the list
        // screen put in it.
        AnswerActivity a = Robolectric.buildActivity(AnswerActivity.class, next).setup().get();
        until("the answer", () -> a.answer.getText().length() > 0);
        assertEquals("乘客没付款怎么办？", a.question.getText().toString());
        assertTrue(a.answer.getText().toString().startsWith("在订单页点“乘客未付款”"));
        a.clickHelp.performClick();
        assertOpens(HelpActivity.class, nextStarted(a));
    }

    @Test
    public void aQuestionMissingAKeyKeepsTheOnesBeforeItListed() throws Exception {
        Global.driverId = "119";
        QuestionsActivity q = start(QuestionsActivity.class);
        ListView list = q.findViewById(R.id.questionsList);
        until("the questions", () -> list.getAdapter().getCount() == 4);
        q.getResult(new JSONObject().put("message", new JSONArray()
                .put(new JSONObject().put("question", "Q5").put("questionId", "5")).put(new JSONObject().put("question", "Q6"))));
        // Five rows means the four loaded first plus Q5; Q6, which has no questionId, is left out.
        assertEquals(5, list.getCount());
    }

    @Test
    public void withTheNetworkDownTheQuestionsAndAnswerLoadingCloses() {
        Global.driverId = "119";
        networkDown();
        start(QuestionsActivity.class);
        // Each screen is started in turn, and its own loading must close before the next one
        // starts.
        until("the questions' loading to close", () -> !loading());
        start(AnswerActivity.class);
        until("the answer's loading to close", () -> !loading());
    }

    @Test
    public void theProfileShowsTheDriverAndLinksToComplainAndHelp() {
        Global.driverId = "119";
        AboutActivity a = start(AboutActivity.class);
        until("the profile", () -> a.nickName.getText().length() > 0);
        assertEquals("马师傅", a.nickName.getText().toString());
        assertEquals("13900000119", a.mobile.getText().toString());
        assertTrue(a.desc.getText().toString().startsWith("温哥华开车八年"));
        untilLoaded(a.photo);
        a.clickComplain.performClick();
        assertOpens(ComplainActivity.class, nextStarted(a));
        a.clickHelp.performClick();
        assertOpens(HelpActivity.class, nextStarted(a));
    }

    @Test
    public void helpShowsTheServiceContactsAndQr() {
        Global.driverId = "119";
        HelpActivity h = start(HelpActivity.class);
        until("the contacts", () -> h.phone.getText().length() > 0);
        assertEquals("1-800-555-0199", h.phone.getText().toString());
        assertEquals("support@ridehail.example", h.email.getText().toString());
        assertEquals("RideHailHelp", h.wechatName.getText().toString());
        untilLoaded(h.wechatQR);
    }

    @Test
    public void aFullComplaintIsStoredAndItsMessageShown() {
        Global.driverId = "119";
        ComplainActivity c = start(ComplainActivity.class);
        c.passengerMobile.setText("+1 604 555 0191");
        // Choosing the second radio supplies the reason, so with the phone set the complaint is
        // sent.
        c.radio2.performClick();
        c.clickComplain.performClick();
        until("the server's answer", () -> String.valueOf(dialogText()).startsWith("投诉已提交"));
        // The stored complaint's message echoes the phone exactly as typed, spaces and plus sign
        // included.
        assertTrue(dialogText().contains("乘客 +1 604 555 0191"));
    }

    @Test
    public void aComplaintWithoutPhoneOrReasonIsNotSent() {
        Global.driverId = "119";
        ComplainActivity c = start(ComplainActivity.class);
        // With nothing entered, the first alert asks for the phone; once a number is set, the next
        // asks for a reason, so the checks run in that order.
        c.clickComplain.performClick();
        idle(500);
        assertEquals("请输入客人电话号码", dialogText());
        c.passengerMobile.setText("16045550192");
        c.clickComplain.performClick();
        idle(500);
        assertEquals("请选择投诉原因", dialogText());
    }
}
