/*
 * Drives the billing screens (bill list, bill detail, pay choices, saved cards, adding a card and
 * withdrawals) against the backend. Each test first sets the Global fields that a screen reads
 * when it starts, then uses until() to wait for the screen's background requests to fill its
 * views. Rows are checked through row(), which has the adapter build a fresh view. Some tests pass
 * hand-built JSON straight to a screen's result handler, so the branches on the balance's sign run
 * without the server. The withdrawal tests share their setup through withdraw() and their refusal
 * checks through refused().
 */
package ca.drasavik.admin.kuaichedriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class BillingTest extends AppTest {
    /**
     * Read from the server for driver 113 to see whether a withdrawal is pending: requestId "0"
     * means none, as the cancel step below asserts.
     */
    static final String WITHDRAW = "https://www.driverapp.example/app/bill-withdraw.php?driverId=113";

    @Test
    public void billsShowWithTheBalanceAndOpenTheTappedBill() {
        Global.driverId = "110";
        BillActivity bills = start(BillActivity.class);
        ListView list = bills.listView;
        // Both conditions are needed, since the adapter being set does not mean the balance text
        // is filled, and the reverse.
        until("bills and balance", () -> list.getAdapter() != null && bills.balanceAmount.getText().length() > 0);
        assertEquals(2, list.getCount());
        assertEquals("16.60", text(row(list, 0), R.id.amount));
        assertEquals("未付", text(row(list, 0), R.id.paidText));
        assertEquals("-27.00", text(row(list, 1), R.id.amount));
        assertEquals(bills.getString(R.string.owe), bills.balanceText.getText().toString());
        // A positive amount owed (16.60) gives the owe label, shows pay and hides withdraw;
        // balance() below checks the same rule with direct input.
        assertEquals("$16.60", bills.balanceAmount.getText().toString());
        assertEquals(View.VISIBLE, bills.payButton.getVisibility());
        assertEquals(View.INVISIBLE, bills.withdrawButton.getVisibility());
        // Clicking position 1 stores that row's bill id ("1102") in Global.billId before the
        // detail screen starts, so the detail screen reads its bill from Global.
        list.performItemClick(row(list, 1), 1, 1);
        assertEquals("1102", Global.billId);
        assertEquals(BillDetailActivity.class.getName(), nextStarted(bills).getComponent().getClassName());
    }

    @Test
    public void billDetailShowsTheBillsSummaryAndOrderLines() {
        Global.driverId = "110";
        Global.billId = "1101";
        // The detail screen takes its bill from Global.billId and driverId set just above; its
        // amount 16.60 matches the first row of the list test.
        BillDetailActivity detail = start(BillDetailActivity.class);
        until("the summary and order lines", () -> detail.listView.getAdapter() != null && detail.billName.getText().length() > 0);
        assertEquals("3", detail.totalOrders.getText().toString());
        assertEquals("16.60", detail.amount.getText().toString());
        assertEquals("2025年1月第2周账单", detail.billName.getText().toString());
        assertEquals(3, detail.listView.getCount());
        // Position 2 is the third and last of the three order lines.
        View line = row(detail.listView, 2);
        assertEquals("KC7703", text(line, R.id.orderNumber));
        assertEquals("5.00", text(line, R.id.coupon));
        assertEquals("-0.40", text(line, R.id.amount));
    }

    @Test
    public void theBalanceIsPaidByWechatAlipayOrCard() {
        Global.driverId = "110";
        Global.balanceAmount = "16.60";
        Global.noAlipay = Global.noWechatPay = "0";
        // The pay screen takes driver and amount from Global: the link asserted below carries
        // driverId=110 and amount=16.60 from the fields set above.
        PayBillActivity pay = start(PayBillActivity.class);
        pay.clickWechat.performClick();
        // WeChat Pay's prepay request is expected to fail for this driver; the test waits for that
        // exact toast before trying the next method.
        until("the WeChat prepay", () -> "操作没成功，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
        pay.clickAlipay.performClick();
        // Alipay is opened as an ACTION_VIEW intent for a browser, not as a screen of the app.
        Intent alipay = nextStarted(pay);
        assertEquals(Intent.ACTION_VIEW, alipay.getAction());
        assertEquals("https://www.kuaiche.example/order/alipay/wappay/pay.php?driverId=110&amount=16.60",
                alipay.getDataString());
        pay.clickCreditCard.performClick();
        assertEquals(CardsActivity.class.getName(), nextStarted(pay).getComponent().getClassName());
        // Choosing a card also records "Credit Card" in Global.paymentMethod, which the pay page
        // reads.
        assertEquals("Credit Card", Global.paymentMethod);
    }

    @Test
    public void thePayPageIsTheChosenMethods() {
        Global.driverId = "110";
        Global.balanceAmount = "16.60";
        Global.noAlipay = "0";
        Global.paymentMethod = "Wechat";
        // The WebView URL depends only on Global.paymentMethod: "Wechat" and "Alipay" give
        // different paths with the same driverId and amount query.
        assertEquals("https://www.ridehail.example/order/wechat.php?driverId=110&amount=16.60", payPage());
        Global.paymentMethod = "Alipay";
        assertEquals("https://www.ridehail.example/order/alipay/wappay/pay.php?driverId=110&amount=16.60", payPage());
    }

    @Test
    public void theTappedCardIsChosenAndADeclinedChargeShowsTheFailure() {
        Global.driverId = "111";
        Global.balanceAmount = "35.50";
        // last4 is emptied so that a checked mark after the tap can only come from the tap itself.
        Global.last4 = "";
        CardsActivity cards = start(CardsActivity.class);
        ListView list = cards.listView;
        until("the cards", () -> list.getCount() == 2);
        assertEquals("4242", text(row(list, 0), R.id.last4));
        assertEquals("1881", text(row(list, 1), R.id.last4));
        list.performItemClick(row(list, 1), 1, 1);
        assertEquals("1881", Global.last4);
        // Gives the list time to take the choice; row() then builds fresh views, so the check
        // marks show the adapter's current state, not a recycled row.
        idle(1000);
        assertEquals(View.INVISIBLE, row(list, 0).findViewById(R.id.checked).getVisibility());
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.checked).getVisibility());
        cards.clickCharge.performClick();
        String failed = cards.getString(R.string.payment_failed);
        // Driver 111's charge is declined by the server, and the decline appears as a dialog with
        // the payment_failed message.
        until("the charge's answer", () -> failed.equals(dialogText()));
    }

    @Test
    public void withTheNetworkDownTheLoadingClosesAndAChargeShowsTheFailure() {
        Global.driverId = "111";
        // With every request sent to a closed port, each screen must close its loading dialog on
        // failure instead of leaving it open. A failed charge must show the same message as a
        // declined one.
        networkDown();
        start(BillActivity.class);
        // loading() looks only at the newest dialog, so each start is followed by its own wait
        // before the next screen opens.
        until("the bills' loading to close", () -> !loading());
        start(BillDetailActivity.class);
        until("the detail's loading to close", () -> !loading());
        CardsActivity cards = start(CardsActivity.class);
        cards.clickCharge.performClick();
        until("the failure", () -> cards.getString(R.string.payment_failed).equals(dialogText()));
    }

    @Test
    public void anAddedCardIsSavedAndListed() throws Exception {
        Global.driverId = "112";
        AddCardActivity add = start(AddCardActivity.class);
        add.cardNumber.setText("4000056655665556");
        add.expMonth.setText("12");
        add.expYear.setText("2030");
        add.clickSave.performClick();
        // With cvc empty, the refusal dialog is asserted with no wait, so the check happens during
        // the click itself.
        assertEquals("请填写完整的卡信息", dialogText());
        add.cvc.setText("123");
        add.clickSave.performClick();
        assertTrue(add.isFinishing());
        // The server is read right after the click with no wait, so the test relies on the card
        // being saved by the time the screen finishes.
        JSONObject saved = backend("https://www.ride-driver.example/app/get-cards.php?driverId=112");
        assertEquals(1, saved.getJSONArray("cards").length());
        // last4 is the last four digits of the entered number: 4000056655665556 gives "5556".
        assertEquals("5556", saved.getJSONArray("cards").getJSONObject(0).getString("last4"));
        CardsActivity cards = start(CardsActivity.class);
        until("the new card", () -> cards.listView.getCount() == 1);
        assertEquals("5556", text(row(cards.listView, 0), R.id.last4));
    }

    @Test
    public void aWithdrawalOverTheBalanceIsRefusedAndARightOneRecordedThenCancelled() throws Exception {
        WithdrawActivity withdraw = withdraw();
        // withdraw() waits for a balance of $150.00, so 200 is over it and refused.
        refused(withdraw, "200", R.string.amount_over_balance);
        // 50 is inside the $150.00 balance and above the minimum that refuses 10 in the other
        // withdrawal test.
        withdraw.enterBalance.setText("50");
        withdraw.transferButton.performClick();
        until("the pending request", () -> withdraw.requestView.getVisibility() == View.VISIBLE);
        assertNotEquals("0", backend(WITHDRAW).getString("requestId"));
        withdraw.clickCancel.performClick();
        until("the cancel", () -> withdraw.requestView.getVisibility() == View.GONE);
        assertEquals("0", backend(WITHDRAW).getString("requestId"));
    }

    @Test
    public void theBalanceSignChoosesPayWithdrawOrNeither() throws Exception {
        Global.driverId = "110";
        BillActivity bills = start(BillActivity.class);
        // Waits for the server's own answer first, so it cannot arrive later and overwrite the
        // direct calls below.
        until("the server's balance", () -> bills.payButton.getVisibility() == View.VISIBLE);
        // The sign of "balance" picks the case: -8 gives the balance label with withdraw only, 0
        // gives neither button, and 12.5 gives the owe label with pay only.
        balance(bills, "-8", R.string.balance, View.INVISIBLE, View.VISIBLE);
        balance(bills, "0", R.string.balance, View.INVISIBLE, View.INVISIBLE);
        balance(bills, "12.5", R.string.owe, View.VISIBLE, View.INVISIBLE);
    }

    @Test
    public void withdrawChecksRefuseEmptyZeroUnderTheMinimumAndBankTransferWithoutEmail() {
        WithdrawActivity withdraw = withdraw();
        refused(withdraw, "", R.string.please_enter_amount);
        // A zero amount gets the same alert as an empty one.
        refused(withdraw, "0", R.string.please_enter_amount);
        refused(withdraw, "10", R.string.not_over_min_withdraw_limit);
        withdraw.radioBank.performClick();
        // After choosing bank transfer, with Global.email emptied in withdraw(), an amount that
        // passes the other checks is still refused for the missing email.
        refused(withdraw, "50", R.string.please_enter_email);
    }

    /**
     * Opens withdrawals for driver 113 with no email and waits until balanceText reads the
     * transfer-limit string followed by " $150.00".
     */
    private static WithdrawActivity withdraw() {
        Global.driverId = "113";
        Global.email = "";
        WithdrawActivity withdraw = start(WithdrawActivity.class);
        until("balance and limits", () -> withdraw.balanceText.getText().toString()
                .equals(withdraw.getString(R.string.there_is_transfer_limit) + " $150.00"));
        return withdraw;
    }

    /**
     * The alert is read right after the click, so each refusal has to appear before any request is
     * made.
     */
    private static void refused(WithdrawActivity withdraw, String amount, int alert) {
        withdraw.enterBalance.setText(amount);
        withdraw.transferButton.performClick();
        assertEquals(withdraw.getString(alert), dialogText());
    }

    /**
     * Calls getBalanceResult on the test thread with JSON shaped like the server's answer;
     * balanceAmount and email stay fixed, so only the sign of balance varies.
     */
    private static void balance(BillActivity bills, String balance, int label, int pay, int withdraw) throws Exception {
        bills.getBalanceResult(new JSONObject().put("balance", balance).put("balanceAmount", "8").put("email", ""));
        assertEquals(bills.getString(label), bills.balanceText.getText().toString());
        assertEquals(pay, bills.payButton.getVisibility());
        assertEquals(withdraw, bills.withdrawButton.getVisibility());
    }

    private static String payPage() {
        // A new PayActivity is started on each call, so the loaded URL follows the current
        // Global.paymentMethod.
        WebView page = start(PayActivity.class).findViewById(R.id.webView);
        return shadowOf(page).getLastLoadedUrl();
    }

    private static View row(ListView list, int position) {
        // convertView is null, so the adapter inflates a new row for the current data each time.
        return list.getAdapter().getView(position, null, list);
    }
}
