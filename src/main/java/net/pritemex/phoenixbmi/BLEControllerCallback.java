/*
 * Receives what a BLEController posts: scan results, notification bytes, error messages and
 * disconnection.
 */
package net.pritemex.phoenixbmi;

import android.bluetooth.BluetoothDevice;

import java.util.HashMap;

/**
 * What BLEController reports, always on the main thread.
 */
public interface BLEControllerCallback
{
    /**
     * The devices seen by the scan that have a name, keyed by that name; empty when none was seen.
     */
    void OnBleScanComplete(HashMap<String, BluetoothDevice> KnownDeviceList);

    /**
     * The bytes of one notification of the connected device.
     */
    void NotificationReceived(byte LBytes[]);

    /**
     * Gets a readable message, such as a missing adapter, a failed scan or a failed service
     * discovery.
     */
    void ErrorsOccured(String LErrorMessage);

    void DeviceIsDisconnected();
}
