package de.drarerix.spa;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

/**
 * The launcher screen. Opens the serial entry while no serial is saved, starts the Bluetooth LE
 * link once the flag is set, and opens the timer settings from its button.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    private Button setTimerButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        this.setTimerButton = this.findViewById(R.id.setTimerButton);
        this.setTimerButton.setOnClickListener(this);

        // Only on the first create, so backing out of the serial entry leaves this screen.
        if (savedInstanceState == null && SPCredentials.getStringForKey(this.getApplicationContext(), SPCredentialKey.sSERIAL) == null) {
            startActivity(new Intent(this, TypeActivity.class));
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // TypeActivity sets the flag with the serial, so coming back from it starts the link.
        if (SPCredentials.getBoolForKey(this.getApplicationContext(), SPCredentialKey.bSTARTBTLE)) {
            SPBluetooth.INSTANCE(this.getApplicationContext()).start();
        }
    }

    @Override
    public void onClick(View v) {

        if (v == this.setTimerButton) startActivity(new Intent(this, SetTimerActivity.class));
    }
}
