/*
 * Lets the user set a minute count in the counter text and pick a tuning mode, then sends the
 * matching tuning strength through the shared SPBluetooth instance and closes. Tapping eco, sport
 * or sport plus with a positive count first starts TimerActivity, passing the count, mode label
 * and strength as string extras; with a count of 0 only the strength is sent. The off button sends
 * strength 0. While resumed, the activity acts as the SPBluetooth delegate, and reported tuning
 * strength values restyle the mode buttons to show which one is active.
 */
package de.drarerix.spa;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

public class SetTimerActivity extends AppCompatActivity implements View.OnClickListener, SPBluetooth.SPBluetoothDelegate {

    private TextView counterTextView;
    private Button plusModeButton, minusModeButton, ecoModeButton, sportModeButton, sportPlusModeButton;
    private ImageButton onOffModeButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_timer);

        final Toolbar toolbar = this.findViewById(R.id.setTimerToolbar);
        this.setSupportActionBar(toolbar);

        final ActionBar actionBar = this.getSupportActionBar();

        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
        }

        // The count lives only in this text view, whose text is parsed as an integer on every
        // click, so the layout must start it as a plain whole number.
        this.counterTextView = this.findViewById(R.id.rpmTextView);

        this.plusModeButton = this.findViewById(R.id.plusModeButton);
        this.plusModeButton.setOnClickListener(this);

        this.minusModeButton = this.findViewById(R.id.minusModeButton);
        this.minusModeButton.setOnClickListener(this);

        this.onOffModeButton = this.findViewById(R.id.onOffModeButton);
        this.onOffModeButton.setOnClickListener(this);

        this.ecoModeButton = this.findViewById(R.id.ecoModeButton);
        this.ecoModeButton.setOnClickListener(this);

        this.sportModeButton = this.findViewById(R.id.sportModeButton);
        this.sportModeButton.setOnClickListener(this);

        this.sportPlusModeButton = this.findViewById(R.id.sportPlusModeButton);
        this.sportPlusModeButton.setOnClickListener(this);

        // The off button starts in the light color; bluetoothDidUpdateValues switches it to the
        // accent color when the reported strength matches none of 2, 4 or 6.
        this.onOffModeButton.getDrawable().setColorFilter(ContextCompat.getColor(this, R.color.colorLightBackground), PorterDuff.Mode.SRC_IN);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Registering on each resume lets strength updates reach this screen whenever it is in
        // front.
        SPBluetooth.INSTANCE(this.getApplicationContext()).setDelegate(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The toolbar's up arrow closes the screen without sending any strength.
        if (item.getItemId() == android.R.id.home) {
            this.finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {

        if (this.counterTextView == null) return;

        // parseInt throws NumberFormatException if the text is empty or not a number.
        int counterValue = Integer.parseInt(this.counterTextView.getText().toString());

        if (v == this.plusModeButton) {
            counterValue++;
            this.counterTextView.setText(String.valueOf(counterValue));

        } else if (v == this.minusModeButton) {
            // At 0 the minus tap does nothing, so the count never goes below 0.
            if (counterValue <= 0) return;
            counterValue--;
            this.counterTextView.setText(String.valueOf(counterValue));

        } else if (v == this.onOffModeButton) {
            // Strength 0 turns tuning off, and no timer screen is started.
            SPBluetooth.INSTANCE(this.getApplicationContext()).setTuningStrength(0);
            this.finish();

        } else if (v == this.ecoModeButton) {
            // With count 5, eco starts TimerActivity with timerValue "5", the eco label and
            // timerStrength "2"; with count 0 the timer is skipped but strength 2 is still sent.
            // Sport (4) and sport plus (6) follow the same pattern.
            if (counterValue > 0) {
                Intent mTimerIntent = new Intent(this, TimerActivity.class);
                mTimerIntent.putExtra("timerValue", this.counterTextView.getText().toString());
                mTimerIntent.putExtra("timerMode", this.getString(R.string.eco));
                mTimerIntent.putExtra("timerStrength", "2");
                startActivity(mTimerIntent);
            }
            // The strength is sent after the timer screen is started, and finish removes this
            // screen so going back from the timer does not land here.
            SPBluetooth.INSTANCE(this.getApplicationContext()).setTuningStrength(2);
            this.finish();

        } else if (v == this.sportModeButton) {
            if (counterValue > 0) {
                Intent mTimerIntent = new Intent(this, TimerActivity.class);
                mTimerIntent.putExtra("timerValue", this.counterTextView.getText().toString());
                mTimerIntent.putExtra("timerMode", this.getString(R.string.sport));
                mTimerIntent.putExtra("timerStrength", "4");
                startActivity(mTimerIntent);
            }
            SPBluetooth.INSTANCE(this.getApplicationContext()).setTuningStrength(4);
            this.finish();

        } else if (v == this.sportPlusModeButton) {
            if (counterValue > 0) {
                Intent mTimerIntent = new Intent(this, TimerActivity.class);
                mTimerIntent.putExtra("timerValue", this.counterTextView.getText().toString());
                mTimerIntent.putExtra("timerMode", this.getString(R.string.sportplus));
                mTimerIntent.putExtra("timerStrength", "6");
                startActivity(mTimerIntent);
            }
            SPBluetooth.INSTANCE(this.getApplicationContext()).setTuningStrength(6);
            this.finish();
        }
    }

    //region Delegate Methods: SPBluetooth

    @Override
    public void bluetoothDidUpdateConnection(Boolean connection) {
    }

    @Override
    public void bluetoothDidUpdateValues(JSONObject values) {
        if(values == null) return;

        try {
            // getString throws JSONException when the key is absent; that is caught and printed
            // below, leaving the buttons as they were.
            String extraDataTuningStrength = values.getString("com.example.bluetooth.le.EXTRA_DATA_TUNING_STRENGTH");

            if(extraDataTuningStrength != null) {
                // Every button is reset to its outlined look first, so at most one of the branches
                // below fills a button.
                this.onOffModeButton.getDrawable().setColorFilter(ContextCompat.getColor(this, R.color.colorLightBackground), PorterDuff.Mode.SRC_IN);
                this.ecoModeButton.setBackground(ContextCompat.getDrawable(this.getApplicationContext(), R.drawable.button_border_green));
                this.sportModeButton.setBackground(ContextCompat.getDrawable(this.getApplicationContext(), R.drawable.button_border_orange));
                this.sportPlusModeButton.setBackground(ContextCompat.getDrawable(this.getApplicationContext(), R.drawable.button_border_red));

                // Matching uses contains, tried in the order 2, 4, 6, so a value such as "24"
                // fills only eco. Any other value, for example "0", marks the off button in the
                // accent color and greys out all three mode buttons.
                if(extraDataTuningStrength.contains("2")) {
                    this.ecoModeButton.setBackground(ContextCompat.getDrawable(this.getApplicationContext(), R.drawable.button_filled_green));

                } else if(extraDataTuningStrength.contains("4")) {
                    this.sportModeButton.setBackground(ContextCompat.getDrawable(this.getApplicationContext(), R.drawable.button_filled_orange));

                } else if(extraDataTuningStrength.contains("6")) {
                    this.sportPlusModeButton.setBackground(ContextCompat.getDrawable(this.getApplicationContext(), R.drawable.button_filled_red));

                } else {
                    this.onOffModeButton.getDrawable().setColorFilter(ContextCompat.getColor(this, R.color.colorAccent), PorterDuff.Mode.SRC_IN);
                    this.ecoModeButton.setBackground(ContextCompat.getDrawable(this.getApplicationContext(), R.drawable.button_border_disabled));
                    this.sportModeButton.setBackground(ContextCompat.getDrawable(this.getApplicationContext(), R.drawable.button_border_disabled));
                    this.sportPlusModeButton.setBackground(ContextCompat.getDrawable(this.getApplicationContext(), R.drawable.button_border_disabled));
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //endregion
}
