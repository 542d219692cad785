/*
 * Drives TypeActivity's two ways to enter a serial, typing into the field and scanning through an
 * external scanner app, and checks what lands in SPCredentials. A serial is kept only as its
 * digits, and only when there are eight of them. Saving it also sets the start flag and finishes
 * the activity; when nothing is saved, neither happens.
 */
package de.drarerix.spa;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TypeActivityTest {

    private static final String SCAN = "com.google.zxing.client.android.SCAN";

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * JUnit makes a new instance of this class for each test, so every test gets its own activity.
     */
    private final TypeActivity activity = Robolectric.buildActivity(TypeActivity.class).setup().get();

    private void type(String code) {
        ((EditText) this.activity.findViewById(R.id.loginCodeEditText)).setText(code);
        this.activity.findViewById(R.id.loginTypeButton).performClick();
    }

    private void assertSaved(String serial) {
        assertEquals(serial, SPCredentials.getStringForKey(this.app, SPCredentialKey.sSERIAL));
        assertEquals(serial != null, SPCredentials.getBoolForKey(this.app, SPCredentialKey.bSTARTBTLE));
        // The saved serial, the start flag and finishing go together: all three hold, or none
        // does.
        assertEquals(serial != null, this.activity.isFinishing());
    }

    /** Installs the scanner app in Robolectric's package manager and picks action_scan. */
    private Intent scan() {
        ResolveInfo scanner = new ResolveInfo();
        scanner.activityInfo = new ActivityInfo();
        scanner.activityInfo.packageName = "com.google.zxing.client.android";
        shadowOf(this.app.getPackageManager()).addResolveInfoForIntent(new Intent(SCAN).addCategory(Intent.CATEGORY_DEFAULT), scanner);
        shadowOf(this.activity).clickMenuItem(R.id.action_scan);
        return this.nextScan();
    }

    private Intent nextScan() {
        Intent sent = shadowOf(this.activity).getNextStartedActivityForResult().intent;
        assertEquals(SCAN, sent.getAction());
        return sent;
    }

    @Test
    public void typedSerialIsFilteredAndSaved() {
        // Non-digits are dropped: "12-34 5678" keeps 12345678, which is eight digits.
        this.type("12-34 5678");
        this.assertSaved("12345678");
    }

    @Test
    public void typedSerialOfAnotherLengthSavesNothing() {
        // Four digits are too few, so nothing is saved and the activity stays open.
        this.type("1234");
        this.assertSaved(null);
    }

    @Test
    public void scannedSerialIsFilteredAndSaved() {
        Intent sent = this.scan();
        assertEquals(this.app.getString(R.string.scaninfo), sent.getStringExtra("PROMPT_MESSAGE"));
        assertFalse(sent.getBooleanExtra("SAVE_HISTORY", true));

        // The scanner's SCAN_RESULT goes through the same filter: "SN 1234-5678" yields 12345678.
        shadowOf(this.activity).receiveResult(sent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "SN 1234-5678"));
        this.assertSaved("12345678");
    }

    @Test
    public void scanWithoutResultScansAgainAndCancelSavesNothing() {
        // An OK result without SCAN_RESULT starts a new scan instead of saving; cancelling that
        // scan ends it with nothing started or saved.
        shadowOf(this.activity).receiveResult(this.scan(), Activity.RESULT_OK, new Intent());

        shadowOf(this.activity).receiveResult(this.nextScan(), Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(this.activity).getNextStartedActivityForResult());
        this.assertSaved(null);
    }
}
