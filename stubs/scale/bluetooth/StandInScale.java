/*
 * Stand-in for the Bluetooth LE weighing scale, a device, for tests and tries under Robolectric
 * (on the test class path only). It makes Robolectric's Bluetooth shadows show a scale of the
 * given name to the next scans, answers the app's connection and service discovery with one
 * service whose characteristic notifies, and, once the app has turned its notifications on,
 * sends each frame given to Send through that characteristic, as the scale does when weighed.
 */
package bluetooth;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.UUID;

public class StandInScale {

    static final UUID SERVICE_UUID = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    static final UUID WEIGHT_UUID = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
    static final UUID CLIENT_CONFIGURATION_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final BluetoothDevice mDevice;
    private BluetoothGatt mGatt;
    private BluetoothGattCharacteristic mWeight;

    public StandInScale(String name, String address) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        mDevice = adapter.getRemoteDevice(address);
        shadowOf(mDevice).setName(name);
        shadowOf(mDevice).setGattConnectionInterceptor(this::Accept);
        // This result has no scan record (null), while a real scale's scan result carries its
        // advertised data.
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(mDevice, null, -60, 0L));
    }

    /** A new connection of the app: offer the weight service and answer as connected, as a device does later. */
    private void Accept(BluetoothGatt gatt) {
        mGatt = gatt;
        BluetoothGattService service = new BluetoothGattService(SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        mWeight = new BluetoothGattCharacteristic(WEIGHT_UUID, BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_READ);
        mWeight.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIGURATION_UUID,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(mWeight);
        ShadowBluetoothGatt shadow = shadowOf(gatt);
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(mWeight);
        new Handler(Looper.getMainLooper()).post(() -> shadow.notifyConnection(mDevice.getAddress()));
    }

    /** Sends one frame, such as "!72.5 kg#"; the app must be connected with notifications on. */
    public void Send(String frame) {
        if (mGatt == null || !shadowOf(mGatt).isConnected() || shadowOf(mGatt).isClosed()) {
            throw new IllegalStateException("The app is not connected to the scale.");
        }
        byte[] configuration = mWeight.getDescriptor(CLIENT_CONFIGURATION_UUID).getValue();
        if (!Arrays.equals(configuration, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
            throw new IllegalStateException("The app has not turned the scale's notifications on.");
        }
        // The whole frame goes out as one value whatever its length, while a real notification
        // carries at most 20 bytes at the default MTU.
        mWeight.setValue(frame.getBytes(StandardCharsets.US_ASCII));
        shadowOf(mGatt).getGattCallback().onCharacteristicChanged(mGatt, mWeight);
    }
}
