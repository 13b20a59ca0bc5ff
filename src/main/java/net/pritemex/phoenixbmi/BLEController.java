/*
 * Runs a timed Bluetooth LE scan that collects named devices, then connects to one chosen by name
 * and turns on every characteristic it offers that can notify. StartScan fills KnownDevicesM, and
 * after SCAN_PERIOD_MS ScanTimeOutM ends the scan and reports the map. ConnectToDevice looks
 * devices up in that map, so it only finds devices from the latest scan. Once connected, service
 * discovery queues one descriptor write per notifying characteristic, and each finished write
 * starts the next. Results that arrive on system threads are posted through MainHandlerM before
 * they reach CallBackM.
 */
package net.pritemex.phoenixbmi;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Scans for Bluetooth LE devices for a fixed time, connects to one of them by name and hands its
 * notifications on. Every callback is delivered on the main thread.
 */
public class BLEController
{
    /**
     * How long a scan lasts before ScanTimeOutM stops it and reports what was found.
     */
    static final long SCAN_PERIOD_MS = 5000;
    // Client Characteristic Configuration: writing ENABLE_NOTIFICATION_VALUE turns notifications on.
    static final UUID CLIENT_CONFIGURATION_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final Context ContextM;
    /**
     * Bound to the main looper, so every post made here runs on the main thread, whichever thread
     * posts it.
     */
    private final Handler MainHandlerM = new Handler(Looper.getMainLooper());
    /**
     * Keyed by device name, so a second device with the same name replaces the first.
     */
    private final HashMap<String, BluetoothDevice> KnownDevicesM = new HashMap<>();
    // GATT allows one descriptor write at a time, so the rest wait here.
    private final ConcurrentLinkedQueue<BluetoothGattDescriptor> PendingDescriptorsM = new ConcurrentLinkedQueue<>();
    /**
     * Read each time a posted report runs, so a callback set later still gets reports posted
     * before it was set; while it is null, reports are dropped.
     */
    private BLEControllerCallback CallBackM;
    private BluetoothLeScanner ScannerM;
    /**
     * The one open connection, or null; ConnectToDevice and Disconnect keep it to at most one.
     */
    private BluetoothGatt GattM;

    public BLEController(Context ContextP)
    {
        ContextM = ContextP;
    }

    public void SetCallBack(BLEControllerCallback CallBackP)
    {
        CallBackM = CallBackP;
    }

    public void StartScan()
    {
        // Cancels any running scan and its pending timeout, so a restart gives only one report,
        // for the new scan.
        StopScan();
        BluetoothAdapter AdapterL = BluetoothAdapter.getDefaultAdapter();
        // getBluetoothLeScanner returns null while Bluetooth is off, so this check covers both a
        // missing adapter and an adapter that is turned off.
        ScannerM = AdapterL == null ? null : AdapterL.getBluetoothLeScanner();
        if (ScannerM == null)
        {
            ReportError("Bluetooth is not available.");
            return;
        }
        // Cleared only here, so the map holds this scan's devices alone and stays readable after
        // the scan has ended.
        KnownDevicesM.clear();
        ScannerM.startScan(ScanCallbackM);
        // The timeout is the only path that reports a completed scan.
        MainHandlerM.postDelayed(ScanTimeOutM, SCAN_PERIOD_MS);
    }

    /**
     * Ends a scan early; nothing is reported.
     */
    public void StopScan()
    {
        // Removing the pending timeout is what keeps an early stop from reporting anything.
        MainHandlerM.removeCallbacks(ScanTimeOutM);
        if (ScannerM != null)
        {
            try
            {
                ScannerM.stopScan(ScanCallbackM);
            }
            catch (IllegalStateException e)
            {
                // Bluetooth was turned off meanwhile, which ends the scan too.
            }
            // Set to null so that a second StopScan does nothing.
            ScannerM = null;
        }
    }

    public void ConnectToDevice(String DeviceNameP)
    {
        // Closes any earlier connection and drops its queued descriptor writes before a new one is
        // opened.
        Disconnect();
        BluetoothDevice DeviceL = KnownDevicesM.get(DeviceNameP);
        if (DeviceL == null)
        {
            ReportError("Device " + DeviceNameP + " was not found by the last scan.");
            return;
        }
        // autoConnect false asks for a direct connection now; progress then arrives in
        // GattCallbackM.
        GattM = DeviceL.connectGatt(ContextM, false, GattCallbackM);
    }

    public void Disconnect()
    {
        // Cleared first, so no descriptor of a closed connection is written on a later one.
        PendingDescriptorsM.clear();
        if (GattM != null)
        {
            GattM.disconnect();
            GattM.close();
            GattM = null;
        }
    }

    private final Runnable ScanTimeOutM = new Runnable()
    {
        @Override
        public void run()
        {
            StopScan();
            // Hands over a copy, so the next StartScan, which clears KnownDevicesM, leaves the
            // reported map as it was.
            if (CallBackM != null)
                CallBackM.OnBleScanComplete(new HashMap<>(KnownDevicesM));
        }
    };

    private final ScanCallback ScanCallbackM = new ScanCallback()
    {
        @Override
        public void onScanResult(int callbackType, ScanResult result)
        {
            String NameL = result.getDevice().getName();
            // Devices without a name are skipped, since ConnectToDevice can only find a device by
            // its name.
            if (NameL != null)
                KnownDevicesM.put(NameL, result.getDevice());
        }

        @Override
        public void onScanFailed(int errorCode)
        {
            // Stopping also cancels the timeout, so a failed scan reports only the error and never
            // a completion.
            StopScan();
            ReportError("Bluetooth scan failed, error " + errorCode + ".");
        }
    };

    private final BluetoothGattCallback GattCallbackM = new BluetoothGattCallback()
    {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState)
        {
            if (newState == BluetoothProfile.STATE_CONNECTED)
            {
                // The discovery result comes back in onServicesDiscovered, which sets up the
                // notifications.
                gatt.discoverServices();
            }
            else if (newState == BluetoothProfile.STATE_DISCONNECTED)
            {
                // GATT callbacks do not run on the main thread, so this report is posted; other
                // states, such as connecting, are ignored.
                MainHandlerM.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (CallBackM != null)
                            CallBackM.DeviceIsDisconnected();
                    }
                });
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status)
        {
            if (status != BluetoothGatt.GATT_SUCCESS)
            {
                ReportError("Service discovery failed, status " + status + ".");
                return;
            }
            for (BluetoothGattService ServiceL : gatt.getServices())
            {
                for (BluetoothGattCharacteristic CharacteristicL : ServiceL.getCharacteristics())
                {
                    if ((CharacteristicL.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) == 0)
                        continue;
                    // This only enables delivery on the phone's side; the device starts sending
                    // once its configuration descriptor is written.
                    gatt.setCharacteristicNotification(CharacteristicL, true);
                    BluetoothGattDescriptor DescriptorL = CharacteristicL.getDescriptor(CLIENT_CONFIGURATION_UUID);
                    if (DescriptorL != null)
                    {
                        DescriptorL.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                        // Queued rather than written, because a second writeDescriptor is not
                        // accepted while the first is still pending. With three notifying
                        // characteristics, three descriptors wait here.
                        PendingDescriptorsM.add(DescriptorL);
                    }
                }
            }
            // Starts the chain: this writes the first queued descriptor, and each
            // onDescriptorWrite writes the next one, so the three of the example go out one after
            // another. When nothing is queued, nothing is written.
            WriteNextDescriptor(gatt);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status)
        {
            // Moves on whatever the status is, so one failed write does not stall the remaining
            // ones.
            WriteNextDescriptor(gatt);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic)
        {
            // Copied before posting, because the next notification can replace the
            // characteristic's value before the main thread runs the post.
            final byte[] ValueL = characteristic.getValue().clone();
            MainHandlerM.post(new Runnable()
            {
                @Override
                public void run()
                {
                    if (CallBackM != null)
                        CallBackM.NotificationReceived(ValueL);
                }
            });
        }
    };

    private void WriteNextDescriptor(BluetoothGatt GattP)
    {
        // poll removes the head of the queue, or returns null once the queue is empty, which ends
        // the chain.
        BluetoothGattDescriptor DescriptorL = PendingDescriptorsM.poll();
        if (DescriptorL != null)
            GattP.writeDescriptor(DescriptorL);
    }

    private void ReportError(final String MessageP)
    {
        // Posted, so errors raised on GATT threads reach the callback on the main thread just like
        // errors raised on the main thread.
        MainHandlerM.post(new Runnable()
        {
            @Override
            public void run()
            {
                if (CallBackM != null)
                    CallBackM.ErrorsOccured(MessageP);
            }
        });
    }
}
