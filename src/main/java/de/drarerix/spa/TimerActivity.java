/*
 * Shows a minute countdown started from SetTimerActivity's extras, with a circular bar that drains
 * once per minute and colors that follow the tuning strength. One Handler runnable, created lazily
 * and reused, ticks every 0.6 seconds: 100 ticks make one minute, after which the minute text
 * drops by one and the bar refills. The screen closes when the text reaches "0" or when the skip
 * button is pressed. The remaining minutes live only in the text view, which the runnable parses
 * and rewrites on each minute.
 */
package de.drarerix.spa;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.mikhaellopez.circularprogressbar.CircularProgressBar;

public class TimerActivity extends AppCompatActivity implements View.OnClickListener {

    private CircularProgressBar progressView;
    private TextView timerText, modeText;
    private String timerMode, timerValue, timerStrength;
    private Button skipButton;
    private Handler mHandler;
    private Runnable mRunnable;
    /**
     * mProgress counts the ticks left in the current minute, from 100 down; sdk picks the branch
     * for setting button backgrounds.
     */
    private int mProgress = 100, sdk = android.os.Build.VERSION.SDK_INT;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_timer);

        final Toolbar toolbar = this.findViewById(R.id.toolbar);
        this.setSupportActionBar(toolbar);
        this.setTitle("");

        this.progressView = this.findViewById(R.id.progressView);
        // Turning the bar by 180 degrees moves its starting point to the opposite side of the
        // circle.
        this.progressView.setRotation(180f);
        this.progressView.setProgress(this.mProgress);

        this.timerText = this.findViewById(R.id.rpmTextView);
        this.modeText = this.findViewById(R.id.timerModeText);

        this.skipButton = this.findViewById(R.id.skipButton);
        this.skipButton.setOnClickListener(this);

        // The extras are read as strings, matching how SetTimerActivity puts them; getExtras is
        // null for an intent that carries none.
        final Bundle mBundle = this.getIntent().getExtras();

        this.timerMode = mBundle.getString("timerMode");
        this.timerValue = mBundle.getString("timerValue");
        this.timerStrength = mBundle.getString("timerStrength");

        // Without both mode and value, the layout's own count text stays, and the runnable parses
        // that text.
        if (this.timerMode != null && this.timerValue != null) {
            this.timerText.setText(this.timerValue);
            this.modeText.setText(this.timerMode);
        }

        // recolorObjects also returns early when timerMode is null, so both extras are needed for
        // the colors.
        if (this.timerStrength != null) this.recolorObjects();
        // Created on the main thread, this Handler runs the ticks there, where they may update
        // views.
        this.mHandler = new Handler();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // The first tick runs 0.6 seconds after the screen is shown. The pending tick is removed
        // first, so resuming never schedules the runnable twice.
        this.mHandler.removeCallbacks(this.getRunnable());
        this.mHandler.postDelayed(this.getRunnable(), 600);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Since getRunnable returns the same instance that was posted, removing it here stops
        // further ticks once the screen is gone.
        this.mHandler.removeCallbacks(this.getRunnable());
    }

    @Override
    public void onClick(View v) {

        if (v == this.skipButton) this.finish();
    }

    /**
     * The runnable must be created only once, because removeCallbacks matches by instance and a
     * fresh runnable would leave earlier ticks posted.
     */
    private Runnable getRunnable() {

        if (this.mRunnable == null) {
            this.mRunnable = new Runnable() {
                @Override
                public void run() {

                    // Runs every 0.6 seconds, lowering the bar by one of 100 steps.
                    mProgress--;

                    // A full progress cycle counts down one minute
                    if (mProgress <= 0) {
                        mProgress = 100;
                        // Starting from "3", the text becomes "2" after 100 ticks (60 seconds);
                        // after three minutes it reads "0", and the check below finishes the
                        // screen.
                        timerText.setText(String.valueOf(Integer.parseInt(timerText.getText().toString()) - 1));
                    }

                    progressView.setProgress(mProgress);

                    // Stops by finishing when the count text reads "0". Otherwise it reposts
                    // itself 0.6 seconds later.
                    if (timerText.getText().toString().equalsIgnoreCase("0")) finish();
                    else mHandler.postDelayed(this, 600);
                }
            };

        }
        return this.mRunnable;
    }

    private void recolorObjects() {

        if (this.timerMode == null) return;

        // Strength is matched with contains, in the order 0, 2, 4, 6: "0" gives white, "2" green,
        // "4" orange and "6" the accent color, and any other value keeps the layout's colors.
        if (this.timerStrength.contains("0")) {
            this.progressView.setColor(ContextCompat.getColor(this, android.R.color.white));
            this.modeText.setTextColor(ContextCompat.getColor(this, android.R.color.white));

            // setBackground exists only from Jelly Bean on, so older devices use
            // setBackgroundDrawable.
            if (this.sdk < Build.VERSION_CODES.JELLY_BEAN)
                this.skipButton.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.button_border_white));
            else
                this.skipButton.setBackground(ContextCompat.getDrawable(this, R.drawable.button_border_white));

        } else if (this.timerStrength.contains("2")) {
            this.progressView.setColor(ContextCompat.getColor(this, R.color.greenColor));
            this.modeText.setTextColor(ContextCompat.getColor(this, R.color.greenColor));

            if (this.sdk < Build.VERSION_CODES.JELLY_BEAN)
                this.skipButton.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.button_border_green));
            else
                this.skipButton.setBackground(ContextCompat.getDrawable(this, R.drawable.button_border_green));

        } else if (this.timerStrength.contains("4")) {
            this.progressView.setColor(ContextCompat.getColor(this, R.color.orangeColor));
            this.modeText.setTextColor(ContextCompat.getColor(this, R.color.orangeColor));

            if (this.sdk < Build.VERSION_CODES.JELLY_BEAN)
                this.skipButton.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.button_border_orange));
            else
                this.skipButton.setBackground(ContextCompat.getDrawable(this, R.drawable.button_border_orange));

        } else if (this.timerStrength.contains("6")) {
            this.progressView.setColor(ContextCompat.getColor(this, R.color.colorAccent));
            this.modeText.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));

            if (this.sdk < Build.VERSION_CODES.JELLY_BEAN)
                this.skipButton.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.button_border_red));
            else
                this.skipButton.setBackground(ContextCompat.getDrawable(this, R.drawable.button_border_red));
        }
    }
}
