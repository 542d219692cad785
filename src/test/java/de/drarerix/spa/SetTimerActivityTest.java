/*
 * Drives SetTimerActivity's buttons against a real SPBluetooth whose adapter, scanner, GATT and
 * box are Robolectric shadows. Each test resets the singleton, saves the serial and starts the
 * scan. scanFinds then feeds a scan result, gives the opened GATT a service holding the strength
 * characteristic and reports the connection. That runs discovery, the notification descriptor
 * write and the first read. The tests check which strength each button writes, what it starts, and
 * how reported strengths repaint the mode buttons.
 */
package de.drarerix.spa;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.*;
import android.bluetooth.le.*;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Looper;
import android.widget.ImageButton;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * SetTimerActivity and the real SPBluetooth, linked to a box that Robolectric's Bluetooth shadows
 * stand in for.
 */
@RunWith(RobolectricTestRunner.class)
public class SetTimerActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final BluetoothGattCharacteristic strength = new BluetoothGattCharacteristic(
            UUID.fromString(SampleGattAttributes.TUNING_STRENGTH), 2 | 8 | 16, 1 | 16); // read, write, notify
    private BluetoothAdapter adapter;

    @Before
    public void startLink() {
        // Clearing the singleton drops any scan or GATT from an earlier test, which would
        // otherwise make start() return early.
        ReflectionHelpers.setStaticField(SPBluetooth.class, "mInstance", null);
        SPCredentials.setStringForKey(this.app, SPCredentialKey.sSERIAL, "12345678");
        this.adapter = this.app.getSystemService(BluetoothManager.class).getAdapter();
        shadowOf(this.adapter).setEnabled(true);
        // Runs with the adapter enabled and before any scanFinds, so the scan callback is
        // registered when results are fed to it.
        SPBluetooth.INSTANCE(this.app).start();
        this.strength.addDescriptor(new BluetoothGattDescriptor(UUID.fromString(SampleGattAttributes.CLIENT_CHARACTERISTIC_CONFIG), 16));
        // The box starts at strength 2, so the read after the descriptor write hands "2" to the
        // delegate, as the last test expects.
        this.strength.setValue(new byte[]{2});
    }

    /** The scan finds a box of that name; returns the GATT opened to it, or null. */
    private BluetoothGatt scanFinds(String name) {
        BluetoothDevice box = this.adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(box).setName(name);
        for (ScanCallback callback : shadowOf(this.adapter.getBluetoothLeScanner()).getScanCallbacks()) {
            // onScanResult ignores names that do not contain the saved serial, so no GATT is
            // opened and this method returns null for them.
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, new ScanResult(box, null, -50, 0));
        }
        if (shadowOf(box).getBluetoothGatts().isEmpty()) return null;

        BluetoothGatt gatt = shadowOf(box).getBluetoothGatts().get(0);
        BluetoothGattService service = new BluetoothGattService(UUID.fromString(SampleGattAttributes.REMOTE_CONTROL_SERVICE), 0);
        service.addCharacteristic(this.strength);
        shadowOf(gatt).addDiscoverableService(service);
        shadowOf(gatt).allowCharacteristicNotification(this.strength);
        // Reporting the connection runs onConnectionStateChange, which posts the connected flag
        // and starts discovery; the service must be added before this, or onServicesDiscovered
        // finds nothing.
        shadowOf(gatt).notifyConnection(box.getAddress());
        return gatt;
    }

    private void notifyStrength(BluetoothGatt gatt, int value) {
        this.strength.setValue(new byte[]{(byte) value});
        // Calls the GATT callback as a notification would, then idles the main looper so the
        // posted delegate update runs before the assertions.
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, this.strength);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static SetTimerActivity click(int... ids) {
        SetTimerActivity activity = Robolectric.buildActivity(SetTimerActivity.class).setup().get();
        // Each call builds a new activity, so the count never carries over; the second check of
        // the first test relies on this.
        for (int id : ids) activity.findViewById(id).performClick();
        return activity;
    }

    private static int backgroundOf(SetTimerActivity activity, int id) {
        // Compares backgrounds by the drawable resource they were created from, so tests can
        // assert R.drawable ids.
        return shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId();
    }

    @Test
    public void counterCountsButNeverBelowZero() {
        SetTimerActivity activity = click(R.id.plusModeButton, R.id.plusModeButton, R.id.minusModeButton);
        // Two pluses and a minus go 0, 1, 2, 1.
        assertEquals("1", ((TextView) activity.findViewById(R.id.rpmTextView)).getText().toString());

        activity = click(R.id.minusModeButton);
        // A minus at 0 leaves the count at 0.
        assertEquals("0", ((TextView) activity.findViewById(R.id.rpmTextView)).getText().toString());
    }

    @Test
    public void ecoWritesItsStrengthAndOpensTheTimer() {
        BluetoothGatt gatt = this.scanFinds("SPA 12345678");
        SetTimerActivity activity = click(R.id.plusModeButton, R.id.ecoModeButton);

        // Eco with a count of one writes strength 2 as a single byte, passes count, mode label and
        // strength as string extras, and finishes.
        assertArrayEquals(new byte[]{2}, shadowOf(gatt).getLatestWrittenBytes());
        Intent timer = shadowOf(activity).getNextStartedActivity();
        assertEquals(TimerActivity.class.getName(), timer.getComponent().getClassName());
        assertEquals("1", timer.getStringExtra("timerValue"));
        assertEquals(activity.getString(R.string.eco), timer.getStringExtra("timerMode"));
        assertEquals("2", timer.getStringExtra("timerStrength"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void modesAtZeroOnlyWriteTheirStrength() {
        BluetoothGatt gatt = this.scanFinds("SPA 12345678");

        // At a count of zero, a mode writes its strength but opens no timer: sport writes 4 and
        // on/off writes 0.
        assertNull(shadowOf(click(R.id.sportModeButton)).getNextStartedActivity());
        assertArrayEquals(new byte[]{4}, shadowOf(gatt).getLatestWrittenBytes());

        assertNull(shadowOf(click(R.id.onOffModeButton)).getNextStartedActivity());
        assertArrayEquals(new byte[]{0}, shadowOf(gatt).getLatestWrittenBytes());
    }

    @Test
    public void reportedStrengthFillsItsModeAndAnyOtherGreysThem() {
        BluetoothGatt gatt = this.scanFinds("SPA 12345678");
        SetTimerActivity activity = click();

        // A reported 4 fills sport and leaves eco with only its border.
        this.notifyStrength(gatt, 4);
        assertEquals(R.drawable.button_filled_orange, backgroundOf(activity, R.id.sportModeButton));
        assertEquals(R.drawable.button_border_green, backgroundOf(activity, R.id.ecoModeButton));

        // A reported 0 greys every strength mode and tints on/off with the accent color.
        this.notifyStrength(gatt, 0);
        for (int id : new int[]{R.id.ecoModeButton, R.id.sportModeButton, R.id.sportPlusModeButton}) {
            assertEquals(R.drawable.button_border_disabled, backgroundOf(activity, id));
        }
        assertEquals(new PorterDuffColorFilter(activity.getColor(R.color.colorAccent), PorterDuff.Mode.SRC_IN),
                ((ImageButton) activity.findViewById(R.id.onOffModeButton)).getDrawable().getColorFilter());
    }

    @Test
    public void linkConnectsOnlyToTheBoxNamedWithTheSerialAndReportsIt() {
        final List<Object> heard = new ArrayList<>();
        SPBluetooth.INSTANCE(this.app).setDelegate(new SPBluetooth.SPBluetoothDelegate() {
            @Override
            public void bluetoothDidUpdateConnection(Boolean connection) {
                heard.add(connection);
            }

            @Override
            public void bluetoothDidUpdateValues(JSONObject values) {
                heard.add(values.optString("com.example.bluetooth.le.EXTRA_DATA_TUNING_STRENGTH"));
            }
        });

        // A name without the saved serial opens no GATT, and the scan keeps running for the
        // matching box.
        assertNull(this.scanFinds("SPA 87654321"));
        BluetoothGatt gatt = this.scanFinds("SPA 12345678");
        // Notifications were enabled through the descriptor, and its write callback triggered the
        // read of 2.
        assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, this.strength.getDescriptors().get(0).getValue());

        shadowOf(gatt).notifyDisconnection(gatt.getDevice().getAddress());
        shadowOf(Looper.getMainLooper()).idle();
        // Order heard: connected, then the strength read after the descriptor write as a decimal
        // string, then disconnected.
        assertEquals(List.of(true, "2", false), heard);

        // Not connected: nothing is written.
        SPBluetooth.INSTANCE(this.app).setTuningStrength(6);
        // Disconnection closed the GATT and cleared the link, so setTuningStrength returned before
        // touching the characteristic, which keeps the box's 2.
        assertTrue(shadowOf(gatt).isClosed());
        assertArrayEquals(new byte[]{2}, this.strength.getValue());
    }
}
