/*
 * Collects card number, expiry month, expiry year and CVC, and refuses the form while any field is
 * empty. It then sends the values with the driver's id as query parameters of a single GET request
 * and closes the screen.
 */
package ca.drasavik.admin.kuaichedriver;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import ca.drasavik.admin.kuaichedriver.utils.Functions;

/**
 * New card form; saves the card for the current driver and closes, CardsActivity reloads on resume.
 */
public class AddCardActivity extends AppCompatActivity {

    EditText cardNumber, expMonth, expYear, cvc;
    Button clickSave;
    ImageButton btn_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.add_card);

        cardNumber = (EditText) findViewById(R.id.cardNumber);
        expMonth = (EditText) findViewById(R.id.expMonth);
        expYear = (EditText) findViewById(R.id.expYear);
        cvc = (EditText) findViewById(R.id.cvc);

        clickSave = (Button) findViewById(R.id.clickSave);
        clickSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickSave();
            }
        });

        btn_back = (ImageButton) findViewById(R.id.btn_back);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void clickSave() {
        // Only emptiness is checked; a single blank field shows the alert and keeps the form open.
        if (cardNumber.getText().length() == 0 || expMonth.getText().length() == 0
                || expYear.getText().length() == 0 || cvc.getText().length() == 0) {
            Functions.alert(this, "请填写完整的卡信息");
            return;
        }
        String url = "https://www.ride-driver.example/app/add-card.php?driverId=" + Global.driverId
                + "&cardNumber=" + cardNumber.getText().toString()
                + "&expMonth=" + expMonth.getText().toString()
                + "&expYear=" + expYear.getText().toString()
                + "&cvc=" + cvc.getText().toString();
        // Mode "Quick" makes send run the request on this thread before returning, so finish()
        // runs only after the reply; with showMessage true the reply's "message" is alerted.
        Functions.send(this, url, "Quick", true);
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Records this screen in Global.currentActivity on every resume.
        Global.currentActivity = "AddCardActivity";
    }
}
