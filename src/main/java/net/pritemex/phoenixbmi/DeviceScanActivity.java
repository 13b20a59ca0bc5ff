/*
 * Runs the screen that finds Bluetooth LE scales, connects to the one the user picks and turns its
 * weight reading into a BMI record for the current user. onResume shows a progress dialog and
 * schedules StartBLEScan, which registers this activity as the controller's callback.
 * OnBleScanComplete fills the list, a tap connects and shows a wait dialog, and
 * NotificationReceived hands each frame to ProcessData. ProcessData parses weight and unit, then
 * the height dialog lets the user correct the stored height before the BMI record dialog, whose
 * Save button writes the record and closes the screen. Retry, cancel and bad frames call
 * onRestart, which here relaunches the activity and so starts a new scan.
 */
package net.pritemex.phoenixbmi;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.appindexing.Thing;
import com.google.android.gms.common.api.GoogleApiClient;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;

/**
 * Receives scan results and notifications from the BLE controller once StartBLEScan has passed
 * this instance to SetCallBack.
 */
public class DeviceScanActivity extends AppCompatActivity
      implements BLEControllerCallback
{
    private GoogleApiClient client;
    private static final String TAG = " ";
    Dialog dialog;
    String height;
    ListView DevicesListM;
    String UserNameM = "";
    String UserNameC = "";
    boolean EditModeM = false;
    String UserIdC = "";
    /**
     * Name of the last tapped device, as passed to ConnectToDevice.
     */
    String DeviceNameL;
    /**
     * Indeterminate dialog for scan progress, created anew in each onResume;
     * ShowProgressMessageInternal updates and shows it and does nothing while it is null.
     */
    private ProgressDialog ProgressDialogM;
    /**
     * Dialog shown from a list tap until a weight frame arrives or the user cancels; it is set
     * back to null whenever dismissed, so the null checks in onPause, onDestroy, CancelGetWeight
     * and ProcessData mean it is gone.
     */
    private ProgressDialog WaitForWeightDialogM;
    /**
     * Message codes for mHandler: MSG_PROGRESS carries the text in msg.obj, MSG_START_SCAN starts
     * a scan.
     */
    private static final int MSG_PROGRESS = 201;
    private static final int MSG_START_SCAN = 202;
    boolean dialogDismiss=false;
    final BMIDatabase db= new BMIDatabase(DeviceScanActivity.this);


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_scan);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // onResume, which runs right after onCreate, clears this text again.
        TextView textView = (TextView) findViewById(R.id.pickDeviceMsg);
        textView.setText("Looking for devices..");

        // Show the Up button in the action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        DevicesListM = (ListView) findViewById(R.id.deviceslist);

        // The client only gets the App Indexing API; it is connected in onStart and disconnected
        // in onStop.
        client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        ProgressDialogM.dismiss();

        if (WaitForWeightDialogM != null)
        {
            WaitForWeightDialogM.dismiss();
            WaitForWeightDialogM = null;
        }


        // Leaving the screen drops the scale connection and stops the scan; the next onResume
        // starts a new scan.
        BLEController LBLEControler = MainActivity.GetBLEController();
        LBLEControler.Disconnect();
        LBLEControler.StopScan();


    }


    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // Either dialog may already be null, for example WaitForWeightDialogM after a weight frame
        // or a cancel, so each is checked before dismissing.
        if (ProgressDialogM != null)
        {
            ProgressDialogM.dismiss();
            ProgressDialogM = null;
        }

        if (WaitForWeightDialogM != null)
        {
            WaitForWeightDialogM.dismiss();
            WaitForWeightDialogM = null;
        }
    }

    @Override
    public void onResume()
    {
        // Clears the status text and shows a one-row list with an empty entry until
        // OnBleScanComplete replaces the adapter with the names it found.
        TextView textView = (TextView) findViewById(R.id.pickDeviceMsg);
        textView.setText("");
        String[] Values = new String[] { "" };
        ArrayAdapter adapter =new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, Values);

        DevicesListM.setAdapter(adapter);
        DevicesListM.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> adapter, View arg1, int position, long arg3)
            {
                // Connect to the selected device and wait for the weight.
                ShowWaitingForWeight();

                // The tapped row is a simple_list_item_1 TextView, so its text is the device name
                // key taken from KnownDeviceList, and that name is what ConnectToDevice receives.
                DeviceNameL = ((TextView) arg1).getText().toString();

                BLEController LBLEControler = MainActivity.GetBLEController();
                LBLEControler.ConnectToDevice(DeviceNameL);
            }
        });

        // A fresh dialog each resume; it cannot be cancelled by back or an outside touch, so it
        // stays until OnBleScanComplete or NotificationReceived hides it or onPause dismisses it.
        ProgressDialogM = new ProgressDialog(this);
        ProgressDialogM.setIndeterminate(true);
        ProgressDialogM.setCancelable(false);

        ShowProgressMessageInternal("Scanning for Devices...");


        // The scan starts 50 ms later through mHandler rather than inside onResume itself.
        mHandler.postDelayed(StartBLEScanRunnable, 50);

        super.onResume();
    }

    /**
     * Lets onResume post StartBLEScan to mHandler as a delayed task.
     */
    private Runnable StartBLEScanRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            StartBLEScan();
        }
    };


    /**
     * Shows the stored height and the measured weight and lets the user save a new height before
     * the BMI record appears. FinalWeight is in kg; DisplayWtLN and MULN are the weight text and
     * unit as the scale sent them and are only passed on. OK with a non-blank entry and Cancel
     * both disconnect the scale and lead to the record dialog; cancelling the dialog itself
     * disconnects and relaunches the screen.
     */
    private void showDialogToChangeHeight(float FinalWeight,String DisplayWtLN, String MULN)
    {

        dialog =new Dialog(this);
        dialog.setContentView(R.layout.change_height_layout);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.WRAP_CONTENT);
        final EditText chnage_Height = (EditText) dialog.findViewById(R.id.chnage_Height);
        Button  cancel = (Button) dialog.findViewById(R.id.cancel_btn);
        Button ok = (Button) dialog.findViewById(R.id.ok_btn);
        TextView calculated_Wt = (TextView) dialog.findViewById(R.id.calculated_weight);
        TextView old_Height = (TextView) dialog.findViewById(R.id.old_height);
        final RadioButton change_rbInches = (RadioButton) dialog.findViewById(R.id.change_rbInches);
        final RadioButton change_rcCms = (RadioButton) dialog.findViewById(R.id.change_rcCms);
        // Shows the raw float, labelled kg whatever unit the scale sent.
        calculated_Wt.append(String.valueOf(FinalWeight)+" kg");

        try
        {
            UserNameM = MainActivity.GetCurrentUserName();
            ObjectInformation LUserInformation = MainActivity.TheDatabaseM.ReadUserData(UserNameM).getReturnValue();
            String Height = LUserInformation.GetValue("Height");
            float HeightL = Float.parseFloat(Height);

            Log.d(TAG, "HeightL: " + HeightL);

            // Stored height is in cm: 175 cm becomes 68.9 inches, which splits into 5 feet and 8.9
            // inches and displays as 5' 8.9".
            HeightL = HeightL / 2.54f;
            DecimalFormat df = new DecimalFormat("##");
            DecimalFormat df2 = new DecimalFormat("##.#");

            int ft = (int)(HeightL / 12f );
            float inches = HeightL % 12f;


            old_Height.append(df.format(ft) + "' " + df2.format(inches) + "\"");
        }
        catch (Exception e)
        {
            // Any failure reading or parsing the stored height only leaves the old-height text
            // unfilled; the dialog is still shown.
            Log.e(TAG, "showDialogToChangeHeight: ",e );
        }

        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                BLEController LBLEControler = MainActivity.GetBLEController();
                LBLEControler.Disconnect();

                // onRestart is overridden below to finish and relaunch this activity, so
                // cancelling returns to a fresh scan.
                onRestart();

            }
        });

        ok.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // Blank or whitespace-only input keeps the dialog open and puts focus back on the
                // field.
                if(chnage_Height.getText().toString().trim().equals(""))
                {
                    Toast.makeText(getApplicationContext(), "Please enter height", Toast.LENGTH_SHORT).show();
                    chnage_Height.requestFocus();
                }
                else
                {
                    UserNameC = MainActivity.GetCurrentUserName();
                    Result LResult = MainActivity.TheDatabaseM.ReadUserData(UserNameC);

                    ObjectInformation LUserInformation = LResult.getReturnValue();

                    UserIdC = LUserInformation.GetValue("Id");

                    ObjectInformation LNewInformation = new ObjectInformation();

                    String height=chnage_Height.getText().toString();
                    // Heights are stored in cm. Inches are converted with US symbols so the stored
                    // text uses a dot, e.g. 70 becomes 177.80; a cm entry is stored as typed.
                    if(change_rbInches.isChecked())
                    {
                        float h=Float.parseFloat(height);
                        h=h*2.54f;
                        DecimalFormat df = new DecimalFormat("#.00", DecimalFormatSymbols.getInstance(Locale.US));
                        height= df.format(h);
                    }

                    LNewInformation.SetValue("Height", height);
                    // LNewInformation holds only Height, so that is the single value passed to
                    // UpdateUser for the user id read above.
                    Result LFinalResult = MainActivity.TheDatabaseM.UpdateUser(UserIdC, LNewInformation);

                    // When the update fails nothing happens and the dialog stays open.
                    if(LFinalResult.IsSuccessful())
                    {

                        dialog.dismiss();
                        BLEController LBLEControler = MainActivity.GetBLEController();
                        LBLEControler.Disconnect();
                        // showNewBMIRecordDialog takes the unit before the display weight, the
                        // reverse of this method's parameters.
                        showNewBMIRecordDialog(FinalWeight, MULN, DisplayWtLN);
                    }

                }
            }
        });

        cancel.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {

                // Cancel leaves the stored height as it was and goes on to the record dialog with
                // the same values.
                dialog.dismiss();
                BLEController LBLEControler = MainActivity.GetBLEController();
                LBLEControler.Disconnect();
                showNewBMIRecordDialog(FinalWeight, MULN, DisplayWtLN);

            }
        });

        dialog.show();
    }

    /**
     * Shows the BMI Record we just captured.
     * @param FinalWtInKgsLNew Weight we read in KG.
     * @param unit
     * @param displayWeight
     */
    private void showNewBMIRecordDialog(final float FinalWtInKgsLNew, String unit, String displayWeight)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        View theView;


        theView = inflater.inflate(R.layout.dialog_new_bmi_record, null);
        builder.setView(theView);
        builder.setTitle("New BMI Record");

        ObjectInformation LInformation = new ObjectInformation();
        Log.d(TAG, " DisplayWtL: " + displayWeight);
        // PopulateBMInformation reads the user again and computes BMI from the displayed weight;
        // when the read fails it has already shown a message, and no dialog or vibration follows.
        boolean SuccessL = PopulateBMInformation(LInformation, displayWeight, unit);

        if (SuccessL)
        {
            SetBMIRecordUI(theView, LInformation, displayWeight, unit);

            Vibrator VibratorL = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            // Starts at once, then three 400 ms pulses with 200 ms gaps; repeat index -1 plays the
            // pattern a single time.
            long[] pattern = {0, 400, 200, 400, 200, 400}; // OFF/ON/OFF/ON...
            VibratorL.vibrate(pattern, -1);

            // Back or an outside touch relaunches the screen without saving.
            builder.setOnCancelListener(new DialogInterface.OnCancelListener()
            {
                @Override
                public void onCancel(DialogInterface dialog)
                {
                    onRestart();
                }
            });
            builder.setPositiveButton("Save", new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                    // Saves from the kg float computed in ProcessData, not from the rounded text
                    // shown; on success AddBMIRecordForUser finishes the activity.
                    AddBMIRecordForUser(FinalWtInKgsLNew);
                    dialog.dismiss();
                }
            });
            builder.setNegativeButton("Retry", new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                    // Retry discards the reading and relaunches the screen for a new scan.
                    dialog.cancel();
                    onRestart();
                }
            });

            try {
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }
            catch (Exception e)
            {
                // A failure creating or showing the dialog is reported as a message instead of
                // propagating.
                MainActivity.ShowMessage(this, e.getMessage());
            }
        }
    }

    /**
     * Unit currently in the change-height field, starting as inches; HeightInInch and HeightInCM
     * flip it and convert the text only when the unit really changes.
     */
    boolean HeightIsDisplayedInInchesM = true;

    /**
     * Converts the height field from cm to inches, e.g. 180 becomes 70.87. Returns at once if
     * inches are already shown, so repeated taps never convert twice; the flag is set before the
     * empty check, so an empty field still switches unit. The View argument is not used.
     */
    public void HeightInInch(View view)
    {
        if (HeightIsDisplayedInInchesM)
            return;

        HeightIsDisplayedInInchesM = true;

        EditText LEditText = (EditText) dialog.findViewById(R.id.chnage_Height);

        String Height = LEditText.getText().toString().trim();

        if(Height.equals(""))
            return;

        float HeightInCmsL = Float.parseFloat(Height);


        HeightInCmsL = HeightInCmsL / 2.54f;

        // US symbols keep a dot as decimal separator, so Float.parseFloat can read the text back
        // on the next switch.
        DecimalFormat df = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US));

        Height = df.format(HeightInCmsL);

        LEditText.setText(Height);
    }

    /**
     * Reverse of HeightInInch, inches to cm, e.g. 70 becomes 177.8, guarded by the same flag.
     */
    public void HeightInCM(View view)
    {
        if (!HeightIsDisplayedInInchesM)
            return;

        HeightIsDisplayedInInchesM = false;

        EditText LEditText = (EditText) dialog.findViewById(R.id.chnage_Height);

        String Height = LEditText.getText().toString().trim();

        if(Height.equals(""))
        return;

        float HeightInCmsL = Float.parseFloat(Height);


        HeightInCmsL = HeightInCmsL * 2.54f;

        DecimalFormat df = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US));

        Height = df.format(HeightInCmsL);

        LEditText.setText(Height);
    }

    void StartBLEScan()
    {

        // If MainActivity has no controller, no scan starts.
        BLEController LBLEControler = MainActivity.GetBLEController();
        if (LBLEControler != null)
        {
            // Any earlier connection is dropped before this activity registers and scans;
            // registering before StartScan lets the scan result reach this instance.
            LBLEControler.Disconnect();
            LBLEControler.SetCallBack(this);
            LBLEControler.StartScan();
        }
    }

    /**
     * Handles progress and scan messages on the UI thread.
     */
    private Handler mHandler = new Handler()
    {
        // Runs on the main thread, whose looper the handler took when the activity was
        // constructed; unknown codes are ignored.
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case MSG_PROGRESS:
                {
                    String ProgressMsg = (String) msg.obj;

                    ShowProgressMessageInternal(ProgressMsg);
                    break;
                }

                case MSG_START_SCAN:
                {
                    StartBLEScan();
                    break;
                }

                default:
                    break;
            }
        }
    };

    /**
     * Set true once a valid frame is accepted or the wait is cancelled, so later notifications are
     * ignored; ShowWaitingForWeight clears it for each device pick.
     */
    boolean bReceivedWaitM = false;

    /**
     * Can be called off the main thread: it only queues MSG_PROGRESS, and the dialog is updated
     * when mHandler handles it.
     */
    public void ShowProgressMessage(String ProgressMsg)
    {
        mHandler.sendMessage(Message.obtain(null, MSG_PROGRESS, ProgressMsg));
    }

    /**
     * Replaces the message with bold black text and shows the dialog if hidden; does nothing
     * before onResume creates the dialog or after onDestroy clears it.
     */
    void ShowProgressMessageInternal(String ProgressMsg)
    {
        if (ProgressDialogM == null) return;

        SpannableString Message = new SpannableString(ProgressMsg);
        Message.setSpan(new StyleSpan(Typeface.BOLD), 0, Message.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        Message.setSpan(new ForegroundColorSpan(Color.BLACK), 0, Message.length(), 0);
        ProgressDialogM.setMessage(Message);

        if (!ProgressDialogM.isShowing())
            ProgressDialogM.show();
    }

    /**
     * Builds a new non-cancelable dialog on each call, so only its Cancel button ends the wait
     * without a frame. The flag is cleared first so the next frame is processed.
     */
    void ShowWaitingForWeight()
    {
        bReceivedWaitM = false;

        SpannableString Message = new SpannableString("Please stand on the scale now.");
        Message.setSpan(new StyleSpan(Typeface.BOLD), 0, Message.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        Message.setSpan(new RelativeSizeSpan(1.3f), 0, Message.length(), 0);
        Message.setSpan(new ForegroundColorSpan(Color.BLACK), 0, Message.length(), 0);

        WaitForWeightDialogM = new ProgressDialog(this);
        WaitForWeightDialogM.setIndeterminate(true);
        WaitForWeightDialogM.setCancelable(false);

        WaitForWeightDialogM.setButton("Cancel", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface arg0, int arg1)
            {
                CancelGetWeight();
            }
        });

        WaitForWeightDialogM.setMessage(Message);

        WaitForWeightDialogM.show();
    }

    /**
     * Dismisses the wait dialog and relaunches the screen when one is open, and in every case sets
     * bReceivedWaitM so a frame that still arrives is ignored.
     */
    void CancelGetWeight()
    {
        if (WaitForWeightDialogM != null)
        {
            WaitForWeightDialogM.hide();
            WaitForWeightDialogM.dismiss();

            WaitForWeightDialogM = null;

            onRestart();
        }

        bReceivedWaitM = true;
    }




    /**
     * Used on Android M and later to add a GPS hint when a scan finds nothing.
     */
    public boolean isLocationEnabled()
    {
        int locationMode = Settings.Secure.LOCATION_MODE_OFF;

        try
        {
            locationMode = Settings.Secure.getInt(getContentResolver(), Settings.Secure.LOCATION_MODE);
        }
        catch (Settings.SettingNotFoundException e) {
        }

        // A missing setting counts as location off.
        return (locationMode != Settings.Secure.LOCATION_MODE_OFF);
    }

    /**
     * Counts consecutive empty scans whose status carries no location hint; it is static so it
     * outlives the relaunches done by onRestart, and a scan that finds devices resets it.
     */
    static int gaurav=0;


    /** BLEControllerCallback Methods. **/
    /**
     * Pass list of BLE Devices when the scan is complete.
     *
     * @param KnownDeviceList
     */
    @Override
    public void OnBleScanComplete(HashMap<String, BluetoothDevice> KnownDeviceList)
    {
        // hide keeps the dialog object, so a later ShowProgressMessageInternal can show it again.
        ProgressDialogM.hide();
        TextView textView = (TextView) findViewById(R.id.pickDeviceMsg);

        if (KnownDeviceList.size() == 0)
        {
            System.out.println("Size"+KnownDeviceList.size());
            String statusMsg = "No Phoenix Scale found, please try again.";

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            {
                if (!isLocationEnabled())
                {
                    statusMsg = statusMsg + " Your device may require you to turn on GPS for bluetooth scanning.";
                }
            }


            textView.setText(statusMsg);
            // Matches only when the GPS hint was not appended, so empty scans with location off
            // are not counted.
            if(textView.getText().toString().equals("No Phoenix Scale found, please try again."))
            {
                gaurav++;
                System.out.println("tamsin"+gaurav);
                // On the third counted scan Bluetooth is switched off and BMIRecordsActivityNew is
                // opened with CLEAR_TOP, which removes activities above an existing instance of it
                // in the task.
                if(gaurav==3)
                {
                    BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                    mBluetoothAdapter.disable();

                    Intent i= new Intent(DeviceScanActivity.this,BMIRecordsActivityNew.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                }
            }



            // Also support going back to this screen if required.
            String DeviceNames[] = {};

            // An empty adapter clears the list, including the placeholder row set in onResume.
            ArrayAdapter adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, DeviceNames);
            //This would change the list view with the devices names
            DevicesListM.setAdapter(adapter);
        }
        else
        {
            gaurav=0;
            textView.setText("Please select a weighing scale below to connect");

            // Rows follow the HashMap's key order, which is not sorted.
            String[] DeviceNames = KnownDeviceList.keySet().toArray(new String[KnownDeviceList.keySet().size()]);
            ArrayAdapter adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, DeviceNames);

            //This would change the list view with the devices names
            DevicesListM.setAdapter(adapter);
        }
    }

    @Override
    public void NotificationReceived(byte LBytes[])
    {
        // Each notification hides the scan dialog before ProcessData decides whether the bytes
        // form a weight frame.
        ProgressDialogM.hide();
        ProcessData(LBytes);
    }
    /**
     * Errors and disconnects reported by the controller are not acted on here.
     */
    @Override public void ErrorsOccured(String LErrorMessage)
    {
    }
    @Override public void DeviceIsDisconnected()
    {
    }

    /**
     * Parses one frame of the form !payload#. The wait dialog is closed on any notification, even
     * one that is then rejected. A frame is rejected when a wait is already satisfied or
     * cancelled, when it has fewer than two bytes, or when the ! or # marker is missing. An
     * accepted frame sets bReceivedWaitM before parsing, so even one that fails later blocks
     * further frames until the relaunch.
     */
    private void ProcessData(byte LBytes[])
    {
        if (WaitForWeightDialogM != null)
        {
            WaitForWeightDialogM.hide();
            WaitForWeightDialogM.dismiss();

            WaitForWeightDialogM = null;
        }

        if (bReceivedWaitM)
        {
            // Weight already received or the wait was cancelled.
            return;
        }

        // Two bytes is the smallest frame that holds both markers, and the check keeps the
        // last-byte index valid.
        if (LBytes.length < 2)
            return;

        // Check data: a frame starts with ! and ends with #.
        if (LBytes[0] != '!' || LBytes[LBytes.length - 1] != '#')
            return;

        // Stop any more processing of weight.
        bReceivedWaitM = true;

        // The loop below stops at the first #, which exists because the last byte is #, so it
        // cannot run past the array.
        int Index = 0;

        // Found read ! Search for #.
        for (Index = 0; LBytes[Index] != '#'; Index++);

        // Payload excludes both markers: for !72.5 kg# the loop stops at 8, Length is 7 and the
        // text is 72.5 kg.
        int Length = Index - 1;
        byte WeightBytes[] = new byte[Length];
        System.arraycopy(LBytes, 1, WeightBytes, 0, Length);
        // new String without a charset decodes with the platform default charset.
        String WeightDataL = new String(WeightBytes, 0, Length);

        Log.d(TAG, "WeightDataL: " + WeightDataL);
        System.out.print("WeightDataL: " + WeightDataL);

        try
        {
            // Plays the default notification sound; any failure is only printed and parsing
            // continues.
            Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
            r.play();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // The payload is split on single spaces. The last token is the unit and the one before it
        // is the weight, so at least two tokens are needed; with fewer the scan starts again. For
        // "72.5 kg" this gives "72.5" and "kg".
        String[] WeightTokens = WeightDataL.split(" ");

        if (WeightTokens.length < 2)
        {
            onRestart();
            return;
        }

        // Tokens are taken from the end, so anything before the weight is ignored; doubled spaces
        // give empty tokens, which the next check rejects.
        String MULN = WeightTokens[WeightTokens.length-1];
        String WeightStringL = WeightTokens[WeightTokens.length-2];

        if(WeightStringL.isEmpty() || MULN.isEmpty())
        {
            onRestart();
            return;
        }

        float FinalWtInKgsL = Float.parseFloat(WeightStringL);

        // DisplayWtL stays in the scale's unit, rounded to at most two decimals with a dot, so
        // 72.50 shows as 72.5.
        DecimalFormat df = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US));
        String DisplayWtL = df.format(FinalWtInKgsL);

        Log.d(TAG, "DisplayWtL: " + DisplayWtL);

        // Any unit other than KG, in any case or spacing, is treated as pounds: 160 becomes 160 /
        // 2.2046, about 72.58 kg.
        if(MULN.toUpperCase().trim().equals("KG"))
        {
            // Do Nothing.
        }
        else
        {
            // Weight Read is in LBS.
            FinalWtInKgsL = FinalWtInKgsL / 2.2046f;
        }

        Log.d(TAG, " FinalWtInKgsL: " + FinalWtInKgsL);

        // FinalWtInKgsL is in kg; the display text and unit travel along for the record dialog.
        showDialogToChangeHeight(FinalWtInKgsL,DisplayWtL, MULN);

    }

    /**
     * Fill the Information object with values for the BMI Record.
     * Returns false if the current user information could not be read.
     * @param LBMIInformation
     * @param DisplayWtLN
     * @param MIL
     * @return
     */
    private boolean PopulateBMInformation(ObjectInformation LBMIInformation, String DisplayWtLN, String MIL)
    {
        // Converts the rounded display text back to kg, so the weight and BMI set here come from
        // it rather than from the float in ProcessData.
        float FinalWtL = Float.parseFloat(DisplayWtLN);

        if(MIL.toUpperCase().trim().equals("KG"))
        {
            // Do Nothing.
        }
        else
        {
            // Weight Read is in LBS.
            FinalWtL = FinalWtL / 2.2046f;
        }

        Result LResult = MainActivity.TheDatabaseM.ReadUserData(MainActivity.GetCurrentUserName());
        if (!LResult.IsSuccessful())
        {
            MainActivity.ShowMessage(this, "Failed to read current user information.\r\n" + LResult.getShortErrorMessage());
            return false;
        }

        ObjectInformation LUserInformation = LResult.getReturnValue();
        String UserIdL = LUserInformation.GetValue("Id");
        String GenderL = LUserInformation.GetValue("Gender");
        String BirthDate = LUserInformation.GetValue("BirthDate");
        // Birth dates are stored as yyyy/MM/dd; one that cannot be parsed falls back to today,
        // giving an age of 0 months.
        SimpleDateFormat FormatL = new SimpleDateFormat("yyyy/MM/dd");
        Date BirthDateL = null;

        try
        {
            BirthDateL = FormatL.parse(BirthDate.toString());
        }
        catch (ParseException ex)
        {
            BirthDateL = new Date();
        }

        String Height = LUserInformation.GetValue("Height");
        float HeightL = Float.parseFloat(Height);

        float BMIL;

        // BMI is kg over height in metres squared, cm squared divided by 10000: 72.5 kg at 175 cm
        // gives 72.5 / 3.0625 = 23.67. A zero height gives BMI 0 instead of a division by zero.
        if (HeightL != 0)
            BMIL = FinalWtL / ((HeightL * HeightL) / 10000.0f);
        else
            BMIL = 0.0f;

        DecimalFormat df = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US));
        String WeightStringL = df.format(FinalWtL);
        String BMIStringL = df.format(BMIL);

        LBMIInformation.SetValue("UserId", UserIdL);
        LBMIInformation.SetValue("Weight", WeightStringL);
        LBMIInformation.SetValue("Height", Height);
        LBMIInformation.SetValue("BMI", BMIStringL);
        LBMIInformation.SetValue("Gender", GenderL);

        Date Today = new Date();
        Calendar CalToday = new GregorianCalendar();
        CalToday.setTime(Today);
        Calendar BOD = new GregorianCalendar();
        BOD.setTime(BirthDateL);

        // Age uses whole calendar year and month differences and ignores the day: 30 years with a
        // month difference of -4 gives 356 months.
        int YearDiff = CalToday.get(Calendar.YEAR) - BOD.get(Calendar.YEAR);
        int MonthDiff = CalToday.get(Calendar.MONTH) - BOD.get(Calendar.MONTH);

        LBMIInformation.SetValue("Age", Integer.toString((YearDiff * 12) + MonthDiff)); // Age In Months.

        return true;
    }

    /**
     * Fills the record dialog from LInformation, which PopulateBMInformation must have filled with
     * Age, Height, Gender and BMI. Height appears in feet and inches, weight in the scale's unit,
     * and the category from GetBMIPosition is marked and coloured, with the distance to the normal
     * range in the scale's unit.
     */
    private void SetBMIRecordUI(View BMIRecordView, ObjectInformation LInformation, String DisplayWt, String MIL)
    {
        // Get Gender and show appropriate image: Male/Female.
        ImageView GenderImageL = (ImageView) BMIRecordView.findViewById(R.id.GImage);

        int PositionL = GetBMIPosition(LInformation);

        // Compute Age in years.
        TextView AgeViewL = (TextView) BMIRecordView.findViewById(R.id.txtAge);
        TextView HeightViewL = (TextView) BMIRecordView.findViewById(R.id.txtHeightNew);
        TextView WeightViewL = (TextView) BMIRecordView.findViewById(R.id.txtWeight);
        TextView BMIViewL = (TextView) BMIRecordView.findViewById(R.id.txtBMI);
        TextView MessageViewL = (TextView) BMIRecordView.findViewById(R.id.txtWtPosition);

        String AgeMonthsL = LInformation.GetValue("Age");

        // Whole years by integer division: 356 months shows as 29 Yrs.
        int AgeMonthsLI = Integer.parseInt(AgeMonthsL);
        int AgeYearsLI = AgeMonthsLI / 12;
        DecimalFormat df2 = new DecimalFormat("##");
        AgeMonthsL = df2.format(AgeYearsLI);

        AgeMonthsL = AgeMonthsL + " Yrs";

        AgeViewL.setText(AgeMonthsL);

        String Height = LInformation.GetValue("Height");
        float HeightL = Float.parseFloat(Height); // Height in cm.


        float HeightInchesL = HeightL / 2.54f;
        DecimalFormat df = new DecimalFormat("##");
        DecimalFormat df2f = new DecimalFormat("##.#");

        int ft = (int)(HeightInchesL / 12f );
        float inches = HeightInchesL % 12f;


        HeightViewL.setText(df.format(ft) + "' " + df2f.format(inches) + "\"");

        WeightViewL.setText(DisplayWt + " " + MIL);

        // Bold the correct category.
        ImageView imgUW = (ImageView) BMIRecordView.findViewById(R.id.uwpos);
        ImageView imgN = (ImageView) BMIRecordView.findViewById(R.id.npos);
        ImageView imgOW = (ImageView) BMIRecordView.findViewById(R.id.owpos);
        ImageView imgOBI = (ImageView) BMIRecordView.findViewById(R.id.oipos);

        imgUW.setVisibility(View.INVISIBLE);
        imgN.setVisibility(View.INVISIBLE);
        imgOW.setVisibility(View.INVISIBLE);
        imgOBI.setVisibility(View.INVISIBLE);

        TextView lblUW = (TextView) BMIRecordView.findViewById(R.id.lblu);
        TextView uVal1 = (TextView) BMIRecordView.findViewById(R.id.uVal);
        TextView lblN = (TextView) BMIRecordView.findViewById(R.id.lbln);
        TextView nVal1 = (TextView) BMIRecordView.findViewById(R.id.nVal);
        TextView lblOW = (TextView) BMIRecordView.findViewById(R.id.lblow);
        TextView owVal1 = (TextView) BMIRecordView.findViewById(R.id.owVal);
        TextView lblOBI = (TextView) BMIRecordView.findViewById(R.id.lbloci);
        TextView obiVal1 = (TextView) BMIRecordView.findViewById(R.id.ociVal);
        TextView nwVal1 = (TextView) BMIRecordView.findViewById(R.id.nwVal);

        String UM = "";
        float MW = 0.0f;

        // Back to kg for the over or under amount, from the display text as in
        // PopulateBMInformation.
        float FinalWtInKgsL = Float.parseFloat(DisplayWt);

        if(MIL.toUpperCase().trim().equals("KG"))
        {
            // Do Nothing.
        }
        else
        {
            // Weight Read is in LBS.
            FinalWtInKgsL = FinalWtInKgsL / 2.2046f; // Converting to kgs.
        }

        float MinWeight = 0.0f;
        float MaxWeight = 0.0f;

        // Update the normal weight range.
        if (LInformation.GetValue("Gender").equals("M"))
        {
            // Any gender other than M takes the female ranges in the else branch. The normal range
            // is the BMI bounds times metres squared: at 175 cm STD is 3.0625, so 21.5 to 23.5
            // gives about 65.84 to 71.97 kg.
            float BMIUpper = 23.5f, BMILower = 21.5f;
            float STD = (HeightL * HeightL) / 10000; // Standardization
           MinWeight = BMILower * STD; // Min weight should be equal on lowest BMI 21.5.
            MaxWeight = BMIUpper * STD; // Max weight should be equal on largest BMI 23.5.

            // Male.
            GenderImageL.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.male));

            uVal1.setText("< 21.4");
            nVal1.setText("21.5 - 23.5");
            owVal1.setText("23.6 - 30.0");
            obiVal1.setText("> 30.0");
        }
        else
        {
            // At 165 cm STD is 2.7225, so 18.5 to 21.5 gives about 50.4 to 58.5 kg.
            float BMIUpper = 21.5f, BMILower = 18.5f;
            float STD = (HeightL * HeightL) / 10000; // Standardization
            MinWeight = BMILower * STD; // Min weight should be equal on lowest BMI 18.5.
            MaxWeight = BMIUpper * STD; // Max weight should be equal on largest BMI 21.5.

            // Female.
            GenderImageL.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.female));

            uVal1.setText("<18.5");
            nVal1.setText("18.5 - 21.5");
            owVal1.setText("21.6 - 26.5");
            obiVal1.setText("> 26.5");
        }

        // Position 3 and any other value reach default: neutral colour, no marker and an empty
        // message.
        switch (PositionL)
        {
            case -1:
                // underweight
                imgUW.setVisibility(View.VISIBLE);
                lblUW.setTypeface(null, Typeface.BOLD);
                uVal1.setTypeface(null, Typeface.BOLD);
                // Distance below the normal minimum in kg: 60 against a 65.84 minimum gives 5.84.
                MW = MinWeight - FinalWtInKgsL;
                UM = "Underweight by : ";
                MessageViewL.setTextColor(MainActivity.getColor(this, R.color.blue));
                BMIViewL.setTextColor(MainActivity.getColor(this, R.color.blue));
                break;
            case 0:
                // normal
                imgN.setVisibility(View.VISIBLE);
                lblN.setTypeface(null, Typeface.BOLD);
                nVal1.setTypeface(null, Typeface.BOLD);
                UM = "Normal";
                MessageViewL.setTextColor(MainActivity.getColor(this, R.color.green));
                BMIViewL.setTextColor(MainActivity.getColor(this, R.color.green));
                break;
            case 1:
                // Overweight
                imgOW.setVisibility(View.VISIBLE);
                lblOW.setTypeface(null, Typeface.BOLD);
                owVal1.setTypeface(null, Typeface.BOLD);
               // Distance above the normal maximum in kg: 72.5 against 71.97 gives 0.53.
               MW = FinalWtInKgsL - MaxWeight;
                UM = "Overweight by : ";
                MessageViewL.setTextColor(MainActivity.getColor(this, R.color.orange));
                BMIViewL.setTextColor(MainActivity.getColor(this, R.color.orange));
                break;
            case 2:
                // Obese
                imgOBI.setVisibility(View.VISIBLE);
                lblOBI.setTypeface(null, Typeface.BOLD);
                obiVal1.setTypeface(null, Typeface.BOLD);
                // Obese amounts are also measured from the top of the normal range, not from the
                // obese boundary.
                MW = FinalWtInKgsL-MaxWeight;
                UM = "Highly Overweight by : ";
                MessageViewL.setTextColor(MainActivity.getColor(this, R.color.red));
                BMIViewL.setTextColor(MainActivity.getColor(this, R.color.red));
                break;
            default:
                UM = "";
                MessageViewL.setTextColor(MainActivity.getColor(this, R.color.colornw));
                BMIViewL.setTextColor(MainActivity.getColor(this, R.color.colornw));
                break;
        }

        // Set BMI Value.
        String TempStr = "BMI: " + LInformation.GetValue("BMI");
        BMIViewL.setText(TempStr);

        // Set message value.
        if(MW>0)
        {
            // Only a positive distance adds a number; for pounds it is converted back, so 0.53 kg
            // shows as 1.17 followed by the unit.
            if(MIL.toUpperCase().trim().equals("KG"))
            {
            // Do Nothing.
            }
            else
            {
                // Weight Read is in LBS.
                MW = (MW * 2.2046f) ;
            }

            DecimalFormat dfMw=new DecimalFormat("#.##");
            UM = UM + dfMw.format(MW) + " " + MIL;

            MessageViewL.setText(UM);
        }
        else
        {
            MessageViewL.setText(UM);
        }

        // The normal range is shown in the scale's unit too.
        if(!MIL.toUpperCase().trim().equals("KG"))
        {
            MinWeight = (MinWeight * 2.2046f) ;
            MaxWeight = (MaxWeight * 2.2046f) ;
        }

        // Range is rounded to one optional decimal: 65.84 to 71.97 kg shows as 65.8 - 72 kg.
        DecimalFormat df3 = new DecimalFormat("##.#");
        nwVal1.setText(df3.format(MinWeight) + " - " + df3.format(MaxWeight) + " " + MIL);

    }

    /**
     * Return BMI Position:
     * -1 - Underweight
     *  0 - normal weight
     *  1 - overweight.
     *  2 - Obese.
     *  3 - BMI exactly on the overweight/obese boundary.
     * @return
     */
    private int GetBMIPosition(ObjectInformation LInformation)
    {
        // Any gender other than M counts as female; BMI is read back from the rounded text.
        boolean LIsMale = LInformation.GetValue("Gender").equals("M"); // M means male.
        float LBMIValue = Float.parseFloat(LInformation.GetValue("BMI"));

        int Position = -2;

        // Male: below 21.5 underweight, below 23.6 normal, below 30 overweight, above 30 obese,
        // exactly 30.0 gives 3. Female uses 18.5, 21.6 and 26.6 the same way. A male BMI of 23.67
        // returns 1.
        if (LIsMale)
        {
            // Male
            if (LBMIValue < 21.5)
                Position = -1;
            else if (LBMIValue < 23.6)
                Position = 0;
            else if (LBMIValue < 30.0f)
                Position = 1;
            else if (LBMIValue > 30.0f)
                Position = 2;
            else
                Position = 3;
        }
        else
        {
            // Female
            if (LBMIValue < 18.5)
                Position = -1;
            else if (LBMIValue < 21.6)
                Position = 0;
            else if (LBMIValue < 26.6)
                Position = 1;
            else if (LBMIValue > 26.6)
                Position = 2;
            else
                Position = 3;
        }

        return Position;
    }

    /**
     * Reads the current user again, computes BMI from the kg weight passed in, stores a record
     * stamped with the current time and updates MainActivity's last BMI user and value. The
     * activity finishes only when the record was added; each failure shows a message and keeps the
     * screen open.
     */
    public void AddBMIRecordForUser(float FinalWtInKgs)
    {
        String CurrentUserL = MainActivity.GetCurrentUserName();

        Result LResult = MainActivity.TheDatabaseM.ReadUserData(CurrentUserL);
        if (!LResult.IsSuccessful())
        {
            MainActivity.ShowMessage(this, "Failed to add BMI Record.\r\n" + LResult.getShortErrorMessage());
            return;
        }

        ObjectInformation LUserInformation = LResult.getReturnValue();

        String UserIdL = LUserInformation.GetValue("Id");
        String GenderL = LUserInformation.GetValue("Gender");
        String BirthDate = LUserInformation.GetValue("BirthDate");
        SimpleDateFormat FormatL = new SimpleDateFormat("yyyy/MM/dd");
        Date BirthDateL = null;

        try
        {
            BirthDateL = FormatL.parse(BirthDate.toString());
        }
        catch (ParseException ex)
        {
            BirthDateL = new Date();
        }

        String Height = LUserInformation.GetValue("Height");
        float HeightL = Float.parseFloat(Height);
        float BMIL;

        ObjectInformation LInformation = new ObjectInformation();

        // Same formula as PopulateBMInformation but from the unrounded kg float, so the saved BMI
        // can differ in the last digit from the one shown.
        if (HeightL != 0)
            BMIL = FinalWtInKgs / ((HeightL * HeightL) / 10000.0f);
        else
            BMIL = 0f;

        DecimalFormat df = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US));
        String WeightStringL = df.format(FinalWtInKgs);
        String BMIStringL = df.format(BMIL);

        LInformation.SetValue("UserId", UserIdL);
        LInformation.SetValue("Weight", WeightStringL);
        LInformation.SetValue("Height", Height);
        LInformation.SetValue("BMI", BMIStringL);

        // Set before the database add, so they change whether or not the add succeeds.
        MainActivity.SetLastBMIUser(LUserInformation);
        MainActivity.SetLastBMI(BMIL);

        Date Today = new Date();
        // Timestamp uses the device's default time zone and locale.
        SimpleDateFormat tstamp = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        String date = tstamp.format(Today);
        LInformation.SetValue("RecordDate", date);
        Result LAddResult = MainActivity.TheDatabaseM.AddBMIRecordForUser(UserIdL, LInformation);

        if (!LAddResult.IsSuccessful())
        {
            MainActivity.ShowMessage(this, "Failed to add BMI Record\r\n" + LAddResult.getShortErrorMessage());
            return;
        }

        finish();
    }


    /**
     * Builds the App Indexing view action for this page.
     */
    public Action getIndexApiAction()
    {
        Thing object = new Thing.Builder()
                .setName("DeviceScan Page") // TODO: Define a title for the content shown.
                // TODO: Make sure this auto-generated URL is correct.
                .setUrl(Uri.parse("http://[ENTER-YOUR-URL-HERE]"))
                .build();
        // Marks a completed view action; onStart and onStop each build a fresh one.
        return new Action.Builder(Action.TYPE_VIEW)
                .setObject(object)
                .setActionStatus(Action.STATUS_TYPE_COMPLETED)
                .build();
    }

    /**
     * When this Activity starts, connect it to the Google API client
     * for AppIndex.
     */
    @Override
    public void onStart() {
        // Connects before starting the view action; onStop ends it before disconnecting.
        super.onStart();
        client.connect();
        AppIndex.AppIndexApi.start(client, getIndexApiAction());
    }

    @Override
    protected void onRestart()
    {
        // Finishes and relaunches this activity with its original intent, so each call in this
        // class, and each return to a stopped instance, starts a new instance whose onResume scans
        // again.
        super.onRestart();
        finish();

        startActivity(getIntent());
    }

    /**
     * Ends the App Indexing action and disconnects the Google API client.
     */
    @Override
    public void onStop() {
        super.onStop();
        AppIndex.AppIndexApi.end(client, getIndexApiAction());
        client.disconnect();
    }
}
