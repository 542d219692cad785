package de.drarerix.spa;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

/**
 * The Bluetooth LE link to the tuning box, one for the app. start() scans for the box whose
 * advertised name holds the saved serial, connects to its GATT and subscribes to TUNING_STRENGTH.
 * The delegate hears of the connection and of every strength value, on the main thread.
 */
public class SPBluetooth {

    public interface SPBluetoothDelegate {
        void bluetoothDidUpdateConnection(Boolean connection);

        void bluetoothDidUpdateValues(JSONObject values);
    }

    /**
     * The key of the strength in the values handed to the delegate, as a decimal string.
     */
    private static final String EXTRA_DATA_TUNING_STRENGTH = "com.example.bluetooth.le.EXTRA_DATA_TUNING_STRENGTH";

    private static SPBluetooth mInstance;

    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private SPBluetoothDelegate mDelegate;
    /**
     * Set while a scan runs, mBluetoothGatt while a link stands, and the characteristic once the
     * services are found.
     */
    private BluetoothLeScanner mScanner;
    private BluetoothGatt mBluetoothGatt;
    private BluetoothGattCharacteristic mTuningStrengthCharacteristic;

    private SPBluetooth(Context context) {
        this.mContext = context;
    }

    public static synchronized SPBluetooth INSTANCE(Context context) {
        if (mInstance == null) mInstance = new SPBluetooth(context.getApplicationContext());
        return mInstance;
    }

    public void setDelegate(SPBluetoothDelegate delegate) {
        this.mDelegate = delegate;
    }

    /**
     * Starts scanning for the box, unless a scan or a link is already going. Does nothing while
     * Bluetooth is off.
     */
    public void start() {
        if (this.mScanner != null || this.mBluetoothGatt != null) return;

        BluetoothAdapter adapter = ((BluetoothManager) this.mContext.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        if (adapter == null || !adapter.isEnabled()) return;

        this.mScanner = adapter.getBluetoothLeScanner();
        this.mScanner.startScan(this.mScanCallback);
    }

    /**
     * Writes the strength (0 off, 2 eco, 4 sport, 6 sport+) as one unsigned byte. Does nothing
     * while the box is not connected.
     */
    public void setTuningStrength(int strength) {
        BluetoothGatt gatt = this.mBluetoothGatt;
        BluetoothGattCharacteristic characteristic = this.mTuningStrengthCharacteristic;
        if (gatt == null || characteristic == null) return;

        characteristic.setValue(strength, BluetoothGattCharacteristic.FORMAT_UINT8, 0);
        gatt.writeCharacteristic(characteristic);
    }

    private final ScanCallback mScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            String serial = SPCredentials.getStringForKey(mContext, SPCredentialKey.sSERIAL);
            String name = result.getDevice().getName();

            if (mScanner == null || serial == null || name == null || !name.contains(serial)) return;

            mScanner.stopScan(this);
            mScanner = null;
            mBluetoothGatt = result.getDevice().connectGatt(mContext, false, mGattCallback);
        }
    };

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            final boolean connected = newState == BluetoothProfile.STATE_CONNECTED;

            // Posted first, so the delegate hears of the connection before any value.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mDelegate != null) mDelegate.bluetoothDidUpdateConnection(connected);
                }
            });

            if (connected) {
                gatt.discoverServices();
            } else {
                // A new start() scans again.
                mTuningStrengthCharacteristic = null;
                mBluetoothGatt = null;
                gatt.close();
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            BluetoothGattService service = gatt.getService(UUID.fromString(SampleGattAttributes.REMOTE_CONTROL_SERVICE));
            if (service == null) return;

            BluetoothGattCharacteristic characteristic = service.getCharacteristic(UUID.fromString(SampleGattAttributes.TUNING_STRENGTH));
            if (characteristic == null) return;
            mTuningStrengthCharacteristic = characteristic;

            gatt.setCharacteristicNotification(characteristic, true);
            BluetoothGattDescriptor descriptor = characteristic.getDescriptor(UUID.fromString(SampleGattAttributes.CLIENT_CHARACTERISTIC_CONFIG));

            // GATT takes one request at a time: once the descriptor is written, onDescriptorWrite
            // reads the strength.
            if (descriptor != null && descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)
                    && gatt.writeDescriptor(descriptor)) return;
            gatt.readCharacteristic(characteristic);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            gatt.readCharacteristic(descriptor.getCharacteristic());
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) updateValues(characteristic);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            updateValues(characteristic);
        }
    };

    private void updateValues(BluetoothGattCharacteristic characteristic) {
        Integer strength = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);
        if (strength == null) return;

        final JSONObject values = new JSONObject();
        try {
            values.put(EXTRA_DATA_TUNING_STRENGTH, String.valueOf(strength));
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        this.mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mDelegate != null) mDelegate.bluetoothDidUpdateValues(values);
            }
        });
    }
}
