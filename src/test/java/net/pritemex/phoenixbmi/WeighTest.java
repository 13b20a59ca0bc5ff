/*
 * Robolectric tests of weighing. The before-method picks Ann on the start screen, opens her BMI
 * screen and taps its fab, leaving the scan screen built but not set up so that each test starts
 * it itself. WeighOn scans for the StandInScale, taps it in the list and has it send one frame of
 * the form !value unit#. A dialog then offers to change the height, after which a record dialog
 * shows weight, BMI and normal ranges and saves to the database. DeviceScanActivity.gaurav is
 * static, so it is set back to 0 before each test.
 */
package net.pritemex.phoenixbmi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import bluetooth.StandInScale;

@RunWith(RobolectricTestRunner.class)
public class WeighTest
{
    BMIRecordsActivityNew bmiScreen;
    ActivityController<DeviceScanActivity> scanController;
    DeviceScanActivity scan;

    /** Ann, 175 cm, picked on the start screen; the fab of her BMI screen opens the scan screen. */
    @Before
    public void openScanFromTheBMIScreen()
    {
        DeviceScanActivity.gaurav = 0;
        // Location is on here, so the scan message carries no GPS hint; scanBranches turns it off
        // for its last scan.
        Settings.Secure.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.LOCATION_MODE,
                Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Ann is stored as 175 cm, and every BMI figure below is worked from that height.
        MainActivity.TheDatabaseM.AddNewUser(UsersTest.User("Ann", "M", "1990/05/17", "175"));
        main.pause().resume();
        shadowOf((ListView) main.get().findViewById(R.id.UsersList)).performItemClick(0);
        bmiScreen = Robolectric.buildActivity(BMIRecordsActivityNew.class, shadowOf(main.get()).getNextStartedActivity()).setup().get();
        bmiScreen.findViewById(R.id.fab_bmi).performClick();
        Intent next = shadowOf(bmiScreen).getNextStartedActivity();
        assertEquals(DeviceScanActivity.class.getName(), next.getComponent().getClassName());
        scanController = Robolectric.buildActivity(DeviceScanActivity.class, next);
    }

    void Scan()
    {
        // Runs the main looper just past BLEController.SCAN_PERIOD_MS so the scan's timed end,
        // with its message and list, has happened.
        ShadowLooper.idleMainLooper(BLEController.SCAN_PERIOD_MS + 100, TimeUnit.MILLISECONDS);
    }

    String Message()
    {
        return ((TextView) scan.findViewById(R.id.pickDeviceMsg)).getText().toString();
    }

    /** Scans, taps the scale and lets it send the frame; returns the change-height dialog. */
    Dialog WeighOn(StandInScale scale, String frame)
    {
        scan = scanController.setup().get();
        Scan();
        assertEquals("Please select a weighing scale below to connect", Message());
        ListView devices = (ListView) scan.findViewById(R.id.deviceslist);
        assertEquals("Scale 1", devices.getItemAtPosition(0));
        shadowOf(devices).performItemClick(0);
        // Idling after the tap and again after the frame runs the work they post, so the dialog
        // exists before it is read.
        ShadowLooper.idleMainLooper();
        scale.Send(frame);
        ShadowLooper.idleMainLooper();
        return ShadowDialog.getLatestDialog();
    }

    static String Text(Dialog dialog, int id)
    {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** Saves the record shown; returns Ann's stored records. */
    static ObjectInformation[] Save(AlertDialog record)
    {
        record.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        String annId = MainActivity.TheDatabaseM.ReadUserData("Ann").getReturnValue().GetValue("Id");
        return MainActivity.TheDatabaseM.GetUserBMIRecords(annId);
    }

    @Test
    public void weighingShowsAndSavesTheNewRecord()
    {
        StandInScale scale = new StandInScale("Scale 1", "00:11:22:33:44:55");
        Dialog changeHeight = WeighOn(scale, "!72.5 kg#");
        assertEquals("Weight : 72.5 kg", Text(changeHeight, R.id.calculated_weight));
        // 175 cm is 68.9 inches, shown as 5 feet and 8.9 inches.
        assertEquals("Height : 5' 8.9\"", Text(changeHeight, R.id.old_height));

        // Cancel keeps the stored height and goes on to the record dialog.
        changeHeight.findViewById(R.id.cancel_btn).performClick();
        AlertDialog record = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("72.5 kg", Text(record, R.id.txtWeight));
        // 72.5 / 1.75² = 72.5 / 3.0625 = 23.67. The normal BMI range of 21.5 to 23.5 times 3.0625
        // gives 65.8 to 72 kg, and 72.5 - 71.97 = 0.53 kg over.
        assertEquals("BMI: 23.67", Text(record, R.id.txtBMI));
        assertEquals("Overweight by : 0.53 kg", Text(record, R.id.txtWtPosition));
        assertEquals("21.5 - 23.5", Text(record, R.id.nVal));
        assertEquals("65.8 - 72 kg", Text(record, R.id.nwVal));

        ObjectInformation[] records = Save(record);
        // Saving finishes the scan screen and stores one record with the weight, the BMI and Ann's
        // unchanged height.
        assertTrue(scan.isFinishing());
        assertEquals(1, records.length);
        assertEquals("72.5", records[0].GetValue("Weight"));
        assertEquals("23.67", records[0].GetValue("BMI"));
        assertEquals("175", records[0].GetValue("Height"));

        // Coming back, the BMI screen starts again and charts the new record.
        bmiScreen = Robolectric.buildActivity(BMIRecordsActivityNew.class, bmiScreen.getIntent()).setup().get();
        assertEquals(1, bmiScreen.ChartBMI.getData().getDataSets().get(0).getEntries().size());
    }

    @Test
    public void scanBranches()
    {
        // Nothing found: said so, and the third empty scan in a row turns Bluetooth off and goes back.
        scan = scanController.setup().get();
        Scan();
        assertEquals("No Phoenix Scale found, please try again.", Message());
        assertEquals(0, ((ListView) scan.findViewById(R.id.deviceslist)).getCount());
        // Each pause and resume starts another scan; the first two empty ones leave Bluetooth on.
        scanController.pause().resume();
        Scan();
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
        scanController.pause().resume();
        Scan();
        assertFalse(BluetoothAdapter.getDefaultAdapter().isEnabled());
        Intent back = shadowOf(scan).getNextStartedActivity();
        assertEquals(BMIRecordsActivityNew.class.getName(), back.getComponent().getClassName());
        // The way back to the BMI screen clears the activities above it.
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        // With location off the message says that scanning may need it.
        BluetoothAdapter.getDefaultAdapter().enable();
        Settings.Secure.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.LOCATION_MODE,
                Settings.Secure.LOCATION_MODE_OFF);
        scanController.pause().resume();
        Scan();
        assertTrue(Message().endsWith("Your device may require you to turn on GPS for bluetooth scanning."));
    }

    @Test
    public void framesWithoutTheEndMarkOrTheUnitAreNotRead()
    {
        StandInScale scale = new StandInScale("Scale 1", "00:11:22:33:44:55");
        // Without the closing # the frame is not read, so no record follows and the scan screen
        // stays open.
        WeighOn(scale, "!72.5 kg");
        assertFalse(scan.isFinishing());

        // A weight without its unit starts the scan again.
        scale.Send("!72.5#");
        ShadowLooper.idleMainLooper();
        // A complete frame with no unit finishes this scan screen and starts a new one.
        assertTrue(scan.isFinishing());
        assertEquals(DeviceScanActivity.class.getName(), shadowOf(scan).getNextStartedActivity().getComponent().getClassName());
    }

    /** On a comma-decimal locale: stored and re-read numbers keep their point, shown ones follow the locale. */
    @Test
    @Config(qualifiers = "de")
    public void poundsAreConvertedAndANewHeightIsStoredFirst()
    {
        StandInScale scale = new StandInScale("Scale 1", "00:11:22:33:44:55");
        Dialog changeHeight = WeighOn(scale, "!160.2 lb#");
        // This is 160.2 lb in kilograms, shown unrounded and with a point even on this locale; it
        // is stored rounded to two decimals as 72.67.
        assertEquals("Weight : 72.66624 kg", Text(changeHeight, R.id.calculated_weight));

        ((EditText) changeHeight.findViewById(R.id.chnage_Height)).setText("70");
        // OK with 70 typed stores the new height, 70 × 2.54 = 177.80 cm, before the record dialog
        // appears.
        changeHeight.findViewById(R.id.ok_btn).performClick();

        assertEquals("177.80", MainActivity.TheDatabaseM.ReadUserData("Ann").getReturnValue().GetValue("Height"));
        AlertDialog record = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("160.2 lb", Text(record, R.id.txtWeight));
        // 72.66624 / 1.778² = 72.66624 / 3.161284 = 22.99, which lies inside 21.5 to 23.5, so the
        // record shows Normal.
        assertEquals("BMI: 22.99", Text(record, R.id.txtBMI));
        assertEquals("Normal", Text(record, R.id.txtWtPosition));
        // The record keeps the units that were used: the weight in pounds as weighed, and the
        // height of 70 inches as 5 feet 10.
        assertEquals("5' 10\"", Text(record, R.id.txtHeightNew));
        // The normal range in pounds, 149.8 to 163.8, is shown with the locale's decimal comma.
        assertEquals("149,8 - 163,8 lb", Text(record, R.id.nwVal));

        ObjectInformation saved = Save(record)[0];
        assertEquals("72.67", saved.GetValue("Weight"));
        assertEquals("177.80", saved.GetValue("Height"));
    }
}
