/*
 * Takes an eight-digit serial, either typed or scanned through ZXing's IntentIntegrator, and
 * stores it with SPCredentials together with a flag to start Bluetooth LE, then closes. Both paths
 * strip every non-digit before the length check.
 */
package de.drarerix.spa;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.zxing.integration.android.IntentIntegrator;

public class TypeActivity extends AppCompatActivity implements View.OnClickListener {

    private Button loginTypeButton;
    private EditText loginCodeEditText;
    /**
     * \D matches any non-digit, so replacing it with nothing keeps only the digits: "AB-1234 5678"
     * becomes "12345678".
     */
    private final String onlyNumbersRegEx = "\\D";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_type);

        Toolbar toolbar = this.findViewById(R.id.typeToolbar);
        this.setSupportActionBar(toolbar);

        this.loginCodeEditText = this.findViewById(R.id.loginCodeEditText);
        this.loginTypeButton = this.findViewById(R.id.loginTypeButton);
        this.loginTypeButton.setOnClickListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflaterMenu = this.getMenuInflater();
        inflaterMenu.inflate(R.menu.menu_login, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.action_scan) {
            this.startCodeScanner();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // A cancelled scan does nothing.
        if (resultCode == RESULT_OK) {
            String mCode;

            // A successful result without a SCAN_RESULT string restarts the scanner.
            if ((mCode = intent.getStringExtra("SCAN_RESULT")) != null) {

                mCode = mCode.replaceAll(this.onlyNumbersRegEx, "");
                this.saveCode(mCode);

            } else {
                this.startCodeScanner();
            }
        }
    }

    private void startCodeScanner() {

        IntentIntegrator mIntentIntegrator = new IntentIntegrator(this);

        mIntentIntegrator.addExtra("PROMPT_MESSAGE", this.getString(R.string.scaninfo));
        // Asks the scanner not to keep this code in its history.
        mIntentIntegrator.addExtra("SAVE_HISTORY", false);

        // Scans for any code format; the result comes back through onActivityResult.
        mIntentIntegrator.initiateScan(IntentIntegrator.ALL_CODE_TYPES);
    }

    /**
     * A code that is not exactly 8 digits long, such as a scan yielding 7, is ignored, and the
     * screen stays open.
     */
    private void saveCode(String code) {
        if(code == null) return;
        if(code.length() != 8) return;

        // The serial is stored before the start flag is set, and only then does the screen close.
        SPCredentials.setStringForKey(this.getApplicationContext(), SPCredentialKey.sSERIAL, code);
        SPCredentials.setBoolForKey(this.getApplicationContext(), SPCredentialKey.bSTARTBTLE, true);
        this.finish();
    }

    @Override
    public void onClick(View v) {

        if (v == this.loginTypeButton) {
            String inputCode = this.loginCodeEditText.getText().toString().replaceAll(this.onlyNumbersRegEx, "");
            if (inputCode != null && inputCode.length() == 8) this.saveCode(inputCode);
        }
    }
}
