/*
 * Launches the app through Robolectric and checks both paths MainActivity takes on create. With no
 * saved serial, it opens TypeActivity. With a serial and the start flag saved, it starts a
 * Bluetooth LE scan, and its button opens SetTimerActivity. Each test first clears the SPBluetooth
 * singleton, so a scan or link left by an earlier test cannot make start() return early.
 */
package de.drarerix.spa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * Starts the app as a launcher does: by the manifest's launcher intent. README's start command
 * runs this class.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void resetLink() {
        // The singleton outlives a test, and start() does nothing while mScanner or mBluetoothGatt
        // is set; clearing mInstance makes INSTANCE build a fresh one for this test's application.
        ReflectionHelpers.setStaticField(SPBluetooth.class, "mInstance", null);
    }

    private Activity launch() throws ClassNotFoundException {
        Intent launcher = this.app.getPackageManager().getLaunchIntentForPackage(this.app.getPackageName());
        // Resolving the component by class name follows whatever activity the launcher intent
        // names; the first test then checks that it is MainActivity.
        Class<? extends Activity> activity = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() drives the activity through resume, which runs onPostResume and so the link
        // start checked in the second test.
        return Robolectric.buildActivity(activity, launcher).setup().get();
    }

    private static String nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void launcherOpensTheSerialEntryWhileNoSerialIsSaved() throws Exception {
        Activity main = this.launch();

        assertTrue(main instanceof MainActivity);
        assertEquals(TypeActivity.class.getName(), nextStarted(main));
    }

    @Test
    public void launcherWithASavedSerialStartsTheLinkAndOpensTheTimerSettings() throws Exception {
        SPCredentials.setStringForKey(this.app, SPCredentialKey.sSERIAL, "12345678");
        SPCredentials.setBoolForKey(this.app, SPCredentialKey.bSTARTBTLE, true);
        BluetoothAdapter adapter = this.app.getSystemService(BluetoothManager.class).getAdapter();
        shadowOf(adapter).setEnabled(true);

        Activity main = this.launch();

        // One scan callback shows start() ran once; it needs the flag from onPostResume and an
        // enabled adapter, because it returns while Bluetooth is off.
        assertEquals(1, shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().size());
        main.findViewById(R.id.setTimerButton).performClick();
        // With a serial saved, onCreate starts nothing, so the first started activity is the one
        // from the click.
        assertEquals(SetTimerActivity.class.getName(), nextStarted(main));
    }
}
