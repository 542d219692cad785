/*
 * Starts TimerActivity with a count, mode label and strength as extras, then checks what it shows
 * and how it counts down. The countdown is driven by idling Robolectric's main looper for set
 * durations. The activity finishes when the count reaches zero, and skip finishes it at once.
 */
package de.drarerix.spa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.mikhaellopez.circularprogressbar.CircularProgressBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class TimerActivityTest {

    private static ActivityController<TimerActivity> startTimer(String value) {
        // All three extras are strings; "Eco" with strength "2" is the case whose text and bar are
        // checked for green below.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TimerActivity.class)
                .putExtra("timerValue", value)
                .putExtra("timerMode", "Eco")
                .putExtra("timerStrength", "2");
        return Robolectric.buildActivity(TimerActivity.class, intent).setup();
    }

    @Test
    public void showsTheExtrasAndCountsDownToClosing() {
        TimerActivity timer = startTimer("1").get();
        TextView modeText = timer.findViewById(R.id.timerModeText);
        CircularProgressBar progressView = timer.findViewById(R.id.progressView);
        int green = timer.getColor(R.color.greenColor);

        assertEquals("1", ((TextView) timer.findViewById(R.id.rpmTextView)).getText().toString());
        assertEquals("Eco", modeText.getText().toString());
        assertEquals(green, modeText.getCurrentTextColor());
        assertEquals(green, progressView.getColor());

        // One unit is one minute: 100 bar steps of 0.6 seconds. Checked halfway between steps.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(59700));
        // At 59.7 s, 99 steps of 0.6 s have passed, so the bar, counting down from 100, stands at
        // 1.
        assertEquals(1f, progressView.getProgress(), 0f);
        assertFalse(timer.isFinishing());

        // 600 ms more passes the 100th step at 60 s: the count drops to 0 and the activity
        // finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals("0", ((TextView) timer.findViewById(R.id.rpmTextView)).getText().toString());
        assertTrue(timer.isFinishing());
    }

    @Test
    public void skipCloses() {
        TimerActivity timer = startTimer("5").get();
        timer.findViewById(R.id.skipButton).performClick();
        assertTrue(timer.isFinishing());
    }

    @Test
    public void pauseAndResumeKeepTheSpeed() {
        ActivityController<TimerActivity> controller = startTimer("5");
        // A second timer running after resume would take the bar down twice per step, leaving 80
        // rather than the 90 checked below.
        controller.pause().resume();

        // Ten steps of 0.6 seconds, checked halfway before the eleventh.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(6300));
        CircularProgressBar progressView = controller.get().findViewById(R.id.progressView);
        assertEquals(90f, progressView.getProgress(), 0f);
    }
}
