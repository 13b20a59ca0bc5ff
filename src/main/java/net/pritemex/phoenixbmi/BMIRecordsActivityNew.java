/*
 * Shows one user's stored BMI and weight history as two paged line charts with a list of
 * under/over weight notes, and can export the charts as a PDF and share it. onCreate reads the
 * user row from MainActivity.TheDatabaseM, fills the header, then calls LoadUserBMIDetails and
 * LoadUserWeightDetails. Each of those reads the records again, fills its own lists, draws the
 * newest page of up to ten records and wires prev/next buttons that redraw other pages.
 * drawBMIGraph colours points by gender-specific BMI bands, while drawWeightGraph turns the same
 * bands into weights from each record's height and appends note rows below the charts. The two
 * loaders share entryIndex, so the weight loader resets it. The options menu opens the records
 * list or builds the PDF from the views on screen.
 */
package net.pritemex.phoenixbmi;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.appindexing.Thing;
import com.google.android.gms.common.api.GoogleApiClient;
import com.itextpdf.text.BadElementException;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Activity for one user's BMI and weight charts. Most fields are working state shared between the
 * loaders, the draw methods and the button listeners.
 */
public class BMIRecordsActivityNew extends AppCompatActivity {

    private static final String TAG = " ";
    /**
     * Request code passed to requestPermissions when a PDF is about to be written.
     */
    private static final int PERMISSION_WRITE_EXTERNAL_STORAGE =1 ;
    /**
     * App Indexing client, built in onCreate, connected in onStart and disconnected in onStop.
     */
    private GoogleApiClient client;
    /**
     * Name of the current user, taken from MainActivity and also passed on by ShowWeightRecords.
     */
    String UserNameM ="";
    /**
     * Id from the user row. Both loaders pass it to GetUserBMIRecords.
     */
    String UserIdM ="";
    /**
     * Header text for the gender: "Male" for code "M" and "Female" for any other code.
     */
    String GenderL;
    String date;
    /**
     * Raw gender code from the user row. drawBMIGraph and drawWeightGraph choose their BMI bounds
     * by comparing it with "M".
     */
    String gender;

    String BirthDateStringL;
    Date ExistingBirthDateL;
    SimpleDateFormat SimpleDateFormatL;
    /**
     * BMI of the record most recently parsed by LoadUserBMIDetails. The weight loader uses a local
     * of the same name instead.
     */
    float BMIValueL;

    /**
     * Next x index for chart entries. Paging listeners set it to 0 before rebuilding a page, so
     * every page's entries run 0 to page size - 1, matching positions in the label list.
     */
    int entryIndex=0;
    /**
     * X index counters for the three bound lines of the weight chart. drawWeightGraph resets them
     * on each call so the bound points line up with the weight points from x = 0.
     */
    int minBoundIndex=0;
    int maxBoundIndex=0;
    int obsBoundIndex=0;

    /**
     * The BMI chart and the weight chart keep separate paging state. Each loader sets it and each
     * chart's own prev/next listeners change it.
     */
    int bmiLastPageStart=0;
    int bmiPageStart=0;
    int bmiPageEnd=0;
    int bmiEarliestPageMark=0;
    int weightLastPageStart=0;
    int weightPageStart=0;
    int weightPageEnd=0;
    int weightEarliestPageMark=0;

    float HeighInMetter = 0;
    /**
     * Height of the last record parsed by the weight loader, in centimetres, as the /100f
     * conversions in drawWeightGraph show.
     */
    float UserHight = 0;
    /**
     * Scratch values for the note text. Weight_Difference holds the weight at a BMI bound and
     * underWeight the gap to it, for over weight too.
     */
    float Weight_Difference = 0;
    float underWeight = 0;
    float overWeight = 0;

    /**
     * Full weight history in record order. WeightValues, HightValues, BMIValuesW and DatesW are
     * filled together, so index i refers to the same record in all four.
     */
    ArrayList<Float> WeightValues = new ArrayList<>();
    ArrayList<Float> HightValues = new ArrayList<>();
    /**
     * Bound weights for the records on the weight page, rebuilt by drawWeightGraph from each
     * record's height.
     */
    ArrayList<Float> maxWeight = new ArrayList<>();
    ArrayList<Float> minWeight = new ArrayList<>();
    ArrayList<Float> oBSWeight = new ArrayList<>();
    /**
     * HightValuesW, WeightValuesW, bmiValuesW and Wdates hold just the records on the weight page,
     * copied from the full lists by the loader and the paging listeners.
     */
    ArrayList<Float> HightValuesW = new ArrayList<>();
    ArrayList<Float> WeightValuesW = new ArrayList<>();
    /**
     * BMIValues with Dates is the full BMI history. bmiValues with dates is the BMI page currently
     * drawn.
     */
    ArrayList<Float> BMIValues = new ArrayList<>();
    ArrayList<Float> bmiValues = new ArrayList<>();
    ArrayList<Float> BMIValuesW = new ArrayList<>();
    ArrayList<Float> bmiValuesW = new ArrayList<>();
    ArrayList<String> Dates = new ArrayList<>();
    ArrayList<String> dates = new ArrayList<>();
    ArrayList<String> Wdates = new ArrayList<>();
    ArrayList<String> DatesW = new ArrayList<>();
    /**
     * Chart entries for the current pages. BMIDataL and WeightDataL carry the measured values, and
     * the three ...DataLW lists carry the bound lines.
     */
    List<Entry> BMIDataL = new ArrayList<>();
    List<Entry> WeightDataL = new ArrayList<>();
    List<Entry> MinWeightDataLW = new ArrayList<>();
    List<Entry> MaxWeightDataLW = new ArrayList<>();
    List<Entry> OBSWeightDataLW = new ArrayList<>();
    /**
     * UnderOver collects each computed weight gap. BMINotation holds one note string per record on
     * the weight page and is cleared at the start of drawWeightGraph.
     */
    List<Float> UnderOver = new ArrayList<>();
    List<String> BMINotation = new ArrayList<>();

    /**
     * Chart views bound in onCreate before the loaders draw into them.
     */
    LineChart ChartBMI;
    LineChart ChartWeight;
    /**
     * Container for the note rows. drawWeightGraph appends to it, and the weight prev/next
     * listeners empty it first.
     */
    LinearLayout record_list_linear;

    /**
     * Request code for the read permission asked for in onCreate.
     */
    private static final int PERMISSION_READ_EXTERNAL_STORAGE = 1;

    /**
     * Builds the screen in a fixed order: permission request, StrictMode and Bluetooth setup, view
     * binding, user header, then both charts. gender, BirthDateStringL and UserIdM are set only
     * when the user lookup succeeds, and the header and both loaders read them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bmirecords_new);

        // On Android 6.0 and later the read permission is requested at run time.
        // requestPermissions returns at once, so onCreate carries on without waiting for the
        // user's answer.
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE ) != PackageManager.PERMISSION_GRANTED ){
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},PERMISSION_READ_EXTERNAL_STORAGE);    }}

        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // If Bluetooth is off, the adapter is asked to turn it on, which happens asynchronously,
        // and DeviceScanActivity.gaurav is set to 0.
        final BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (!bluetoothAdapter.isEnabled()) {
            Toast.makeText(getApplicationContext(), "Bluetooth restarted",Toast.LENGTH_LONG ).show();
            bluetoothAdapter.enable();
            DeviceScanActivity.gaurav = 0;
        }

        //binding
        record_list_linear = (LinearLayout)findViewById(R.id.record_list_linear);
        // The add button goes through AddBMIRecordForUser, which applies the record limit before
        // starting the device scan screen.
        ImageButton fab = (ImageButton) findViewById(R.id.fab_bmi);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AddBMIRecordForUser();
            }
        });

        //action bar back button
        try{ getSupportActionBar().setDisplayHomeAsUpEnabled(true);} catch (Exception error){}
        ChartBMI = (LineChart) findViewById(R.id.bmi_chart);
        ChartWeight = (LineChart) findViewById((R.id.weight_chart));

        // Locking to portrait means a rotation of the device does not change the configuration, so
        // the screen is not rebuilt and the loaders do not run again.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Only the App Indexing API is added. The client is not connected until onStart.
        client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();

        // ReadUserData returns a Result. When it succeeds, getReturnValue gives an
        // ObjectInformation whose GetValue looks fields up by name.
        UserNameM = MainActivity.GetCurrentUserName();

        Result ResultL = MainActivity.TheDatabaseM.ReadUserData(UserNameM);

        if(ResultL.IsSuccessful() == true)
        {
            ObjectInformation UserDataL = ResultL.getReturnValue();

            // The Id keys every record query made by both loaders.
            UserIdM = UserDataL.GetValue("Id");
            BirthDateStringL = UserDataL.GetValue("BirthDate");
            // Birth dates are stored as yyyy/MM/dd (see NewUser), not in this dd/MM/yyyy form, and
            // ExistingBirthDateL is not read; the header below parses the stored form itself.
            SimpleDateFormatL = new SimpleDateFormat("dd/MM/yyyy");
            try {
                ExistingBirthDateL = SimpleDateFormatL.parse(BirthDateStringL.toString());

            } catch (ParseException e1) {
            }

            Float.parseFloat(UserDataL.GetValue("Height"));

            // Gender code kept raw for the band choice in the draw methods.
            gender = UserDataL.GetValue("Gender");

        }

        // Only the exact code "M" counts as male. Every other code gets the female header text
        // and, in the draw methods, the female BMI bounds.
        if(gender.equals("M"))
        {
            GenderL = "Male";
        }
        else
        {
            GenderL = "Female";
        }

        // Date.parse reads the stored yyyy/MM/dd birth date into milliseconds, and sdf prints it
        // as day, short month name and year, so 1990/05/17 becomes 17-May-1990 in the header.
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy");

        long milliseconds = Date.parse(BirthDateStringL);
        date = sdf.format(milliseconds);
        TextView txtName,txtDOB;
        txtName = (TextView)findViewById(R.id.txtUserName);
        txtDOB = (TextView)findViewById(R.id.txtUserDOB);

        // Header lines built from the user name, the formatted birth date and the gender text.
        txtName.setText("Welcome "+ UserNameM);
        txtDOB.setText("DOB : "+date+"\t\t\t\t\tGender : "+ GenderL);

        // Both loaders read the records independently. The weight loader resets the shared counter
        // entryIndex left over from this one.
        LoadUserBMIDetails();

        LoadUserWeightDetails();
    }

    @Override
    public void onResume(){
        super.onResume();
    }

    /**
     * Reads every record for UserIdM and keeps the date label and BMI of each one that parses in
     * Dates and BMIValues, in the order the database returns them. It then draws either the last
     * ten or all of them and installs the paging listeners on the BMI buttons. With no records the
     * BMI heading and legend are hidden and no listener is set.
     */
    public void LoadUserBMIDetails()
    {

        ObjectInformation[] UserBMIRecordsL;

        // Each call queries the database afresh. Dates and BMIValues are only appended to here,
        // and this runs once per activity instance.
        UserBMIRecordsL =  MainActivity.TheDatabaseM.GetUserBMIRecords(UserIdM);
        Log.d(TAG, "UserBMIRecordsL: "+UserBMIRecordsL.length);

        // An empty result skips charting entirely and goes to the branch that hides the BMI
        // heading.
        if (UserBMIRecordsL.length > 0) {
            for (ObjectInformation BMIRecordL : UserBMIRecordsL) {
                try {

                    // Stored dates are read as yyyy/MM/dd HH:mm:ss and shown as dd MMM yyyy HH:mm.
                    // A record whose date or BMI does not parse adds nothing.
                    Date oldDate = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").parse(BMIRecordL.GetValue("RecordDate"));
                    String outputText = (String) DateFormat.format("dd MMM yyyy HH:mm", oldDate);

                    // Both adds come after both parses, so Dates and BMIValues stay the same
                    // length and index i in one matches index i in the other. The paging loops
                    // rely on this when they copy labels and values by the same index.
                    BMIValueL = Float.parseFloat(BMIRecordL.GetValue("BMI"));
                    Dates.add(outputText);
                    BMIValues.add(BMIValueL);
                } catch (Exception Error) {}}

            Log.d(" ", "LoadUserBMIDetails: "+Dates);
            Log.d(" ", "LoadUserBMIDetails: "+ BMIValues.size());

            Log.d(" ", "LoadUserBMIDetails: "+ Dates.size());
            Log.d(" ", "LoadUserBMIDetails: "+Dates);

            // The BMI page buttons are final so the anonymous listeners below can show and hide
            // each other.
            final ImageButton bmi_prev_btn = (ImageButton) findViewById(R.id.bmi_prev_btn);
            final ImageButton bmi_next_btn = (ImageButton) findViewById(R.id.bmi_next_btn);
            final LinearLayout layout = (LinearLayout) findViewById(R.id.b_btn_linear);

            // Page lists are cleared before the first page is built from the full history.
            BMIDataL.clear();
            dates.clear();

            // More than ten records start on the newest page with prev shown and next hidden,
            // since nothing lies after it.
            if(BMIValues.size()>10)
            {
                bmi_prev_btn.setVisibility(View.VISIBLE);
                bmi_next_btn.setVisibility(View.GONE);
                // Paging state for the BMI chart: bmiLastPageStart is the start of the last ten
                // records, bmiPageStart the first index and bmiPageEnd the end (exclusive) of the
                // page on screen, and bmiEarliestPageMark marks when the earliest, shorter page
                // comes next. With 25 records the first view is 15..24 (last page start = page
                // start = 15, end = 25). Prev shows 5..14 (start 5, end 15, mark 5). Prev again
                // shows 0..4 (end 5, mark 6) and hides prev. Next then shows 5..14 and then
                // 15..24, where the end equals the size and next is hidden.
                bmiLastPageStart=BMIValues.size()-10;
                for (int i =bmiLastPageStart ; i <BMIValues.size() ; i++) {
                    // entryIndex is still 0 from its field initialiser here, so the ten entries
                    // get x indices 0 to 9, matching their positions in dates.
                    BMIDataL.add(new Entry(BMIValues.get(i), entryIndex++));
                    dates.add(Dates.get(i));
                    bmiValues.add(BMIValues.get(i));
                }
                // The page is drawn first and the paging state set afterwards. The listeners read
                // only the state, not what the chart shows.
                drawBMIGraph(BMIDataL, dates, bmiValues);
                bmiPageStart=bmiLastPageStart;
                bmiPageEnd=BMIValues.size();

            }else
            {
                // Up to ten records are shown whole, each entry taking its list position as x
                // index.
                for (int i =0; i < BMIValues.size(); i++)
                {
                    BMIDataL.add(new Entry(BMIValues.get(i), i));
                    bmiValues.add(BMIValues.get(i));
                }
                // With ten or fewer records everything fits on one page, so the full Dates list
                // serves as labels and the paging state stays 0.
                drawBMIGraph(BMIDataL,Dates,bmiValues);
            }

            // Steps back one page of the BMI chart. Besides the existing trace, with 20 records
            // the first page starts at 10, so the first test fails and the second matches through
            // bmiLastPageStart. Records 0 to 9 are shown, the page end becomes 10 and the mark
            // becomes 11.
            bmi_prev_btn.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {

                    Log.d(" ", "onClick: "+ bmiLastPageStart);
                    // More than ten records lie before this page, so a full page of ten fits and
                    // bmiPageStart moves back by ten. Once it is 10 or less, bmiEarliestPageMark is
                    // set so that the next press takes the branch for the earliest records.
                    if(bmiPageStart>10) {
                        bmi_next_btn.setVisibility(View.VISIBLE);
                        bmiPageStart = bmiPageStart - 10;
                        // The page lists and the x counter are reset before refilling, so the new
                        // page replaces the old one and its entries start at x = 0.
                        bmiValues.clear();
                        BMIDataL.clear();
                        dates.clear();
                        entryIndex = 0;

                            // Copies records bmiPageStart to bmiPageStart + 9. With 35 records the
                            // first view is 25..34, and prev gives start 15 and shows 15..24.
                            for (int i = bmiPageStart; i < (bmiPageStart + 10); i++) {
                                BMIDataL.add(new Entry(BMIValues.get(i), entryIndex++));
                                dates.add(Dates.get(i));
                                bmiValues.add(BMIValues.get(i));
                            }
                            drawBMIGraph(BMIDataL, dates, bmiValues);
                            // Both paths set the page end to start + 10. The difference is that a
                            // start of 10 or less also sets the mark, so the next prev press takes
                            // the earliest-page branch.
                            if (bmiPageStart <= 10) {
                                bmiPageEnd = bmiPageStart + 10;
                                bmiEarliestPageMark = bmiPageStart;
                            } else bmiPageEnd = bmiPageStart + 10;

                    }else if(bmiEarliestPageMark == bmiPageStart || bmiLastPageStart==bmiPageStart) {
                        // Reached when the mark equals the page start (set by the branch above) or
                        // when the first page started at bmiLastPageStart. Records 0 to
                        // bmiPageStart - 1, at most ten of them, are shown, prev is hidden and the
                        // mark moves one past the page start.
                        bmiValues.clear();
                        BMIDataL.clear();
                        dates.clear();
                        entryIndex = 0;

                        // Copies records 0 to bmiPageStart - 1. With a start of 5 that is five
                        // records, and with a start of 10 it is ten.
                        for (int i = 0; i < bmiPageStart; i++) {
                            BMIDataL.add(new Entry(BMIValues.get(i), entryIndex++));
                            dates.add(Dates.get(i));
                            bmiValues.add(BMIValues.get(i));
                        }
                        drawBMIGraph(BMIDataL, dates, bmiValues);
                        bmiPageEnd = bmiPageStart;
                        // Setting the mark one past the page start makes the else-if condition
                        // false on a later prev press, unless next has reset it.
                        bmiEarliestPageMark = bmiPageStart + 1;
                        bmi_prev_btn.setVisibility(View.GONE);
                        bmi_next_btn.setVisibility(View.VISIBLE);
                    }

                }
            });
            // Steps forward one page of the BMI chart and hides next once the page ends at the
            // last record. With 20 records shown as 0..9 (end 10), next moves the end to 20, shows
            // 10..19, sets start and mark to 10 and hides next.
            bmi_next_btn.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {

                    // Stepping forward shows the ten records from bmiPageEnd, which relies on ten
                    // more records lying past it. The page start and the mark are set to the new
                    // page start so that prev steps back from here.
                    if(bmiPageEnd<BMIValues.size())
                    {
                        bmi_prev_btn.setVisibility(View.VISIBLE);
                        bmi_next_btn.setVisibility(View.VISIBLE);
                        // The page end moves first, and the loop and the new start are both
                        // derived from it.
                        bmiPageEnd = bmiPageEnd + 10;
                        bmiValues.clear();
                        BMIDataL.clear();
                        dates.clear();
                        entryIndex=0;
                        for(int i =bmiPageEnd-10; i<bmiPageEnd; i++)
                        {
                            BMIDataL.add(new Entry(BMIValues.get(i), entryIndex++));
                            dates.add(Dates.get(i));
                            bmiValues.add(BMIValues.get(i));
                        }
                        drawBMIGraph(BMIDataL,dates,bmiValues);
                        // Start and mark both become the new page start, so the next prev press
                        // either steps back ten or, for a start of 10 or less, goes to the
                        // earliest-page branch.
                        bmiPageStart=bmiPageEnd-10;
                        bmiEarliestPageMark=bmiPageEnd-10;

                    }
                    // The visibility is reset and rechecked on every press, even when the page did
                    // not move, so next disappears exactly when the page end equals the record
                    // count.
                    bmi_next_btn.setVisibility(View.VISIBLE);
                    if(bmiPageEnd == BMIValues.size())
                    {
                        bmi_next_btn.setVisibility(View.GONE);
                    }
                }
            });


        }
        else{
                // With no BMI records the heading and the notation legend are hidden and the chart
                // keeps no data.
                TextView head = (TextView) findViewById(R.id.bmi_head);
                LinearLayout notation = (LinearLayout)findViewById(R.id.linear_bmi_notation);
                notation.setVisibility(View.GONE);
                head.setVisibility(View.GONE);

            }
    }

    /**
     * Draws one page of BMI values on ChartBMI: limit lines at the gender's band edges, a y axis
     * from 0 with room above, and each point's circle coloured by its band. arrayList holds the
     * entries, dates the x labels and BMIvalues the same values as floats for the maximum and the
     * colouring. All three follow the same record order.
     */
    private void drawBMIGraph(List<Entry> arrayList,List<String> dates, List<Float> BMIvalues)
    {
        LineDataSet dataSetBMI = new LineDataSet(arrayList, "BMI");

        ArrayList<Integer> colors = new ArrayList<Integer>();
        ArrayList<Integer> points = new ArrayList<Integer>();

        if(gender.equals("M"))
        {
            // Labels go under the chart and are turned -90 degrees so each dd MMM yyyy HH:mm label
            // runs vertically under its point.
            XAxis xAxis = ChartBMI.getXAxis();
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
            xAxis.setLabelRotationAngle(-90f);
            // Male bands: healthy from 21.5 to 23.5, obese from 30. The two healthy lines are
            // green and the obese line red.
            LimitLine maxBMI = new LimitLine(23.5f, "Max BMI 23.5" );
            LimitLine minBMI = new LimitLine(21.5f, "Min BMI 21.5" );
            LimitLine obsBMI = new LimitLine(30f, "Obese BMI 30.0" );

            maxBMI.setLineColor(Color.parseColor("#32CD32"));
            minBMI.setLineColor(Color.parseColor("#32CD32"));
            obsBMI.setLineColor(Color.RED);

            maxBMI.setLineWidth(2);
            minBMI.setLineWidth(2);
            obsBMI.setLineWidth(2);

            maxBMI.setTextSize(10);
            minBMI.setTextSize(10);
            obsBMI.setTextSize(10);

            maxBMI.setTextColor(Color.parseColor("#32CD32"));
            minBMI.setTextColor(Color.parseColor("#32CD32"));
            obsBMI.setTextColor(Color.RED);

            // Limit lines are added to the left axis, so they are drawn across the chart at those
            // BMI values.
            ChartBMI.getAxisLeft().addLimitLine(maxBMI);
            ChartBMI.getAxisLeft().addLimitLine(minBMI);
            ChartBMI.getAxisLeft().addLimitLine(obsBMI);

            // The axis top is 20 above the higher of the page maximum and the obese line. Any
            // maximum below 30 gives max + (30 - max) + 20 = 50, and a maximum of 32 gives 52. A
            // maximum from 30 to 30.5 takes neither branch and the axis keeps its previous range.
            float max_value = Collections.max(BMIvalues);
            Log.d(" ", "max_valueB: "+max_value);
            float maxLimitB ;
            if(max_value < 30)
            {
                maxLimitB= max_value+(30-max_value) +20;
                Log.d(" ", "maxLimitB: "+maxLimitB);
                ChartBMI.getAxisLeft().setAxisMaxValue(maxLimitB);
                ChartBMI.getAxisLeft().setAxisMinValue(0f);
            }else if(max_value > 30.5){
                maxLimitB= max_value +20;
                Log.d(" ", "maxLimitB: "+maxLimitB);
                ChartBMI.getAxisLeft().setAxisMaxValue(maxLimitB);
                ChartBMI.getAxisLeft().setAxisMinValue(0f);
            }


            if(BMIvalues.size()==1)
                points.add(Color.CYAN);

            // Circle colours follow the bands in test order. 20.0 gives blue, 22.0 green
            // (#32CD32), 25.0 orange (#FF9900) and 31.0 red. A value such as 23.55 passes the
            // green test first and stays green.
            for (int i = 0; i < BMIvalues.size(); i++) {
                try {
                    if (i != BMIvalues.size() - 1) {
                        if (BMIvalues.get(i) < 21.5) {
                            colors.add(Color.BLUE);
                        } else if (BMIvalues.get(i) > 21.5 && BMIvalues.get(i) < 23.6 ) {
                            colors.add(Color.parseColor("#32CD32"));
                        } else if (BMIvalues.get(i) > 23.5 && BMIvalues.get(i) < 30.1) {
                            colors.add(Color.parseColor("#FF9900"));
                        } else if (BMIvalues.get(i) > 30.0f) {
                            colors.add(Color.RED);
                        }
                    } else {
                        if (BMIvalues.get(i) < 21.5) {
                            colors.add(Color.BLUE);
                        } else if (BMIvalues.get(i) > 21.5 && BMIvalues.get(i) < 23.6) {
                            colors.add(Color.parseColor("#32CD32"));
                        } else if (BMIvalues.get(i) > 23.5 && BMIvalues.get(i) < 30.1) {
                            colors.add(Color.parseColor("#FF9900"));
                        } else if (BMIvalues.get(i) > 30.0f) {
                            colors.add(Color.RED);
                        }
                    }
                } catch (Exception error) {
                    Log.e(" ", "LoadUserDetails: ", error);
                }
            }
            // setColor replaces the colour list set just before, so the connecting line is grey
            // while the circles keep their band colours from setCircleColors.
            dataSetBMI.setColors(ColorTemplate.JOYFUL_COLORS);
            dataSetBMI.setCircleColors(colors);
            dataSetBMI.setColor(Color.parseColor("#808080"));
            dataSetBMI.setLineWidth(3f);
            dataSetBMI.setCircleSize(5F);
            dataSetBMI.setValueTextSize(11f);
            dataSetBMI.setLabel("BMI");
            Log.d(" ", "Dates: "+Dates);

            // This chart version pairs each entry with a label through its x index, so dates must
            // have an entry for every x index used.
            LineData Linedata = new LineData(dates,dataSetBMI);

            // The chart animates over two seconds on both axes each time a page is drawn.
            ChartBMI.animateXY(2000,2000);
            ChartBMI.setDescription("BMI graph");
            ChartBMI.setData(Linedata);
            ChartBMI.invalidate();
        }
        else
        {
            // The other gender codes use female bands: healthy from 18.5 to 21.5, obese from 26.5.
            XAxis xAxis = ChartBMI.getXAxis();
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
            xAxis.setLabelRotationAngle(-90f);
            LimitLine maxBMI = new LimitLine(21.5f, "Max BMI 21.5" );
            LimitLine minBMI = new LimitLine(18.5f, "Min BMI 18.5" );
            LimitLine obsBMI = new LimitLine(26.5f, "Obese BMI 26.5" );

            maxBMI.setLineColor(Color.parseColor("#32CD32"));
            minBMI.setLineColor(Color.parseColor("#32CD32"));
            obsBMI.setLineColor(Color.RED);

            maxBMI.setLineWidth(2);
            minBMI.setLineWidth(2);
            obsBMI.setLineWidth(2);

            maxBMI.setTextSize(10);
            minBMI.setTextSize(10);
            obsBMI.setTextSize(10);

            maxBMI.setTextColor(Color.parseColor("#32CD32"));
            minBMI.setTextColor(Color.parseColor("#32CD32"));
            obsBMI.setTextColor(Color.RED);

            ChartBMI.getAxisLeft().addLimitLine(maxBMI);
            ChartBMI.getAxisLeft().addLimitLine(minBMI);
            ChartBMI.getAxisLeft().addLimitLine(obsBMI);
            // A default range of 0 to 50 is set first, and the test below may replace it.
            ChartBMI.getAxisLeft().setAxisMaxValue(50f);
            ChartBMI.getAxisLeft().setAxisMinValue(0f);

            // As above, but against the line at 26.5. A maximum of 24 gives (26.5 - 24) + 24 + 20
            // = 46.5, a maximum of 28 gives 48, and exactly 26.5 keeps the 0 to 50 set just above.
            float max_value = Collections.max(BMIvalues);
            float maxLimitB;
            if(max_value < 26.5)
            {
                maxLimitB= (float) (26.5-max_value)+max_value+20;
                Log.d(" ", "maxLimitB: "+maxLimitB);
                ChartBMI.getAxisLeft().setAxisMaxValue(maxLimitB);
                ChartBMI.getAxisLeft().setAxisMinValue(0f);
            }else if(max_value > 26.5){
                maxLimitB= max_value +20;
                Log.d(" ", "maxLimitB: "+maxLimitB);
                ChartBMI.getAxisLeft().setAxisMaxValue(maxLimitB);
                ChartBMI.getAxisLeft().setAxisMinValue(0f);
            }


            if(BMIvalues.size()==1)
                points.add(Color.CYAN);

            // Female band colours: 18.55 gives blue, 21.55 green, 26.55 orange and 27.0 red. The
            // earlier test wins where two ranges overlap.
            for(int i = 0 ; i < BMIvalues.size(); i++)
            {
                try {
                    if(i != BMIvalues.size()-1) {
                        if (BMIvalues.get(i) < 18.6) {
                            colors.add(Color.BLUE);
                        } else if (BMIvalues.get(i) > 18.5 && BMIvalues.get(i) < 21.6 ) {
                            colors.add(Color.parseColor("#32CD32"));
                        } else if (BMIvalues.get(i) > 21.5 && BMIvalues.get(i) < 26.6) {
                            colors.add(Color.parseColor("#FF9900"));
                        } else if (BMIvalues.get(i) > 26.5) {
                            colors.add(Color.RED);
                        }
                    }else
                    {
                        if (BMIvalues.get(i) < 18.6) {
                            colors.add(Color.BLUE);
                        } else if (BMIvalues.get(i) > 18.5 && BMIvalues.get(i) < 21.6 ) {
                            colors.add(Color.parseColor("#32CD32"));
                        } else if (BMIvalues.get(i) > 21.5 && BMIvalues.get(i) < 26.6) {
                            colors.add(Color.parseColor("#FF9900"));
                        } else if (BMIvalues.get(i) > 26.5) {
                            colors.add(Color.RED);
                        }
                    }
                } catch (Exception error) {
                    Log.e(" ", "LoadUserDetails: ", error);
                }
            }

            dataSetBMI.setColors(ColorTemplate.JOYFUL_COLORS);//set set of colors
            dataSetBMI.setCircleColors(colors);
            dataSetBMI.setColor(Color.parseColor("#808080"));
            dataSetBMI.setLineWidth(3f);
            dataSetBMI.setCircleSize(5F);
            dataSetBMI.setValueTextSize(11f);
            dataSetBMI.setLabel("BMI");
            Log.d(" ", "Dates: "+Dates);

            LineData Linedata = new LineData(dates,dataSetBMI);

            ChartBMI.animateXY(2000,2000);
            ChartBMI.setDescription("BMI graph");//set caption
            ChartBMI.setData(Linedata);
            // In this branch at most 9 x units are visible at once, and the rest of the page is
            // reached by scrolling.
            ChartBMI.setVisibleXRangeMaximum(9f);
            ChartBMI.invalidate();
        }

    }

    /**
     * Reads the records again and keeps the date label, height, BMI and weight of each record
     * whose four fields all parse, then draws the last ten or all of them on the weight chart. The
     * prev/next buttons page through the history like the BMI chart does and also empty the note
     * list before each redraw. With no records the weight heading and legend are hidden.
     */
    void LoadUserWeightDetails()
    {

        ObjectInformation[] UserBMIRecordsL;
        // entryIndex is shared with the BMI loader, which leaves it advanced past its first page,
        // so it is reset here to start the weight x indices at 0.
        entryIndex=0;

        // Same query as the BMI loader. A record can be charted for BMI yet left out here if its
        // weight or height does not parse, so the two histories can differ in length.
        UserBMIRecordsL =  MainActivity.TheDatabaseM.GetUserBMIRecords(UserIdM);

        if (UserBMIRecordsL.length > 0) {

            for (ObjectInformation BMIRecordL : UserBMIRecordsL) {
                try {
                    Date oldDate = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").parse(BMIRecordL.GetValue("RecordDate"));
                    String outputText = (String) DateFormat.format("dd MMM yyyy HH:mm", oldDate);

                    // All four values are parsed before any list grows, so DatesW, HightValues,
                    // BMIValuesW and WeightValues stay index-aligned.
                    float weight = Float.parseFloat(BMIRecordL.GetValue("Weight"));
                    float BMIValueL = Float.parseFloat(BMIRecordL.GetValue("BMI"));
                    UserHight = Float.parseFloat(BMIRecordL.GetValue("Height"));
                    DatesW.add(outputText);

                    HightValues.add(UserHight);
                    BMIValuesW.add(BMIValueL);
                    WeightValues.add(weight);
                } catch (Exception Error) {}}
            // Loop variable declared outside so both branches below can reuse it.
            int i = 0;

            // The weight page buttons are final so the listeners can change each other's
            // visibility.
            final ImageButton wght_prev_btn = (ImageButton) findViewById(R.id.wght_prev_btn);
            final ImageButton wght_next_btn = (ImageButton) findViewById(R.id.wght_next_btn);
            final LinearLayout layout = (LinearLayout) findViewById(R.id.w_btn_linear);

            // The per-page lists are cleared before the first page is copied from the full
            // history.
            bmiValuesW.clear();
            WeightValuesW.clear();
            WeightDataL.clear();
            HightValuesW.clear();
            Wdates.clear();

            // The record count is read from BMIValuesW. The other full lists have the same length,
            // so it fits any of them.
            if(BMIValuesW.size()>10)
            {
                wght_prev_btn.setVisibility(View.VISIBLE);
                wght_next_btn.setVisibility(View.GONE);
                // Same paging scheme as the BMI chart, with the weight fields in the roles of the
                // BMI ones.
                weightLastPageStart=BMIValuesW.size()-10;
                for (i = weightLastPageStart ; i <BMIValuesW.size() ; i++) {
                    // With entryIndex reset above, the first page's entries get x indices 0 to 9.
                    WeightDataL.add(new Entry(WeightValues.get(i), entryIndex++));
                    Wdates.add(DatesW.get(i));
                    bmiValuesW.add(BMIValuesW.get(i));
                    WeightValuesW.add(WeightValues.get(i));
                    HightValuesW.add(HightValues.get(i));
                }
                drawWeightGraph(WeightDataL, Wdates, bmiValuesW,WeightValuesW,HightValuesW);
                weightPageStart=weightLastPageStart;
                weightPageEnd=BMIValuesW.size();


            }else
            {
                for (i =0; i < BMIValuesW.size(); i++)
                {
                    WeightDataL.add(new Entry(WeightValues.get(i), i));
                    bmiValuesW.add(BMIValuesW.get(i));
                }
                // Up to ten records are drawn from the full lists directly, with DatesW as the
                // labels.
                drawWeightGraph(WeightDataL,DatesW,bmiValuesW,WeightValues,HightValues);
            }

            // Weight chart prev button. It steps back exactly like the BMI prev listener, using
            // the weight paging fields and the four weight-side page lists.
            wght_prev_btn.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                     Log.d(" ", "onClick: "+ weightLastPageStart);
                    // drawWeightGraph appends a note row per record without clearing the
                    // container, so the old rows are removed first. Without this, notes from
                    // earlier pages would pile up below the chart.
                    record_list_linear.removeAllViews();
                    // More than ten records precede the page, so it moves back a full ten. A new
                    // start of 10 or less sets the mark for the earliest page.
                    if(weightPageStart>10) {
                        wght_next_btn.setVisibility(View.VISIBLE);
                        weightPageStart = weightPageStart - 10;
                        bmiValuesW.clear();
                        WeightValuesW.clear();
                        WeightDataL.clear();
                        HightValuesW.clear();
                        Wdates.clear();
                        entryIndex = 0;
                        for (int i = weightPageStart; i < (weightPageStart + 10); i++) {
                            WeightDataL.add(new Entry(WeightValues.get(i), entryIndex++));
                            Wdates.add(DatesW.get(i));
                            bmiValuesW.add(BMIValuesW.get(i));
                            WeightValuesW.add(WeightValues.get(i));
                            HightValuesW.add(HightValues.get(i));
                        }
                        drawWeightGraph(WeightDataL, Wdates, bmiValuesW, WeightValuesW, HightValuesW);
                        if (weightPageStart <= 10) {
                            weightPageEnd = weightPageStart + 10;
                            weightEarliestPageMark = weightPageStart;
                        } else weightPageEnd = weightPageStart + 10;

                    }else if(weightEarliestPageMark==weightPageStart || weightLastPageStart==weightPageStart) {
                        bmiValuesW.clear();
                        WeightValuesW.clear();
                        WeightDataL.clear();
                        HightValuesW.clear();
                        Wdates.clear();
                        entryIndex = 0;

                        for (int i = 0; i < weightPageStart; i++) {
                            WeightDataL.add(new Entry(WeightValues.get(i), entryIndex++));
                            Wdates.add(DatesW.get(i));
                            bmiValuesW.add(BMIValuesW.get(i));
                            WeightValuesW.add(WeightValues.get(i));
                            HightValuesW.add(HightValues.get(i));
                        }
                        drawWeightGraph(WeightDataL, Wdates, bmiValuesW, WeightValuesW, HightValuesW);
                        weightPageEnd = weightPageStart;
                        weightEarliestPageMark = weightPageStart + 1;
                        wght_prev_btn.setVisibility(View.GONE);
                        wght_next_btn.setVisibility(View.VISIBLE);
                    }

                }
            });
            // Weight chart next button. It empties the note rows and steps forward ten records
            // from weightPageEnd, as the BMI next listener does.
            wght_next_btn.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    record_list_linear.removeAllViews();
                    if(weightPageEnd<BMIValuesW.size())
                    {
                        wght_prev_btn.setVisibility(View.VISIBLE);
                        wght_next_btn.setVisibility(View.VISIBLE);
                        weightPageEnd = weightPageEnd + 10;
                        bmiValuesW.clear();
                        WeightValuesW.clear();
                        WeightDataL.clear();
                        HightValuesW.clear();
                        Wdates.clear();
                        entryIndex=0;
                        for(int i =weightPageEnd-10; i<weightPageEnd; i++)
                        {
                            WeightDataL.add(new Entry(WeightValues.get(i), entryIndex++));
                            Wdates.add(DatesW.get(i));
                            bmiValuesW.add(BMIValuesW.get(i));
                            WeightValuesW.add(WeightValues.get(i));
                            HightValuesW.add(HightValues.get(i));
                        }
                        drawWeightGraph(WeightDataL,Wdates,bmiValuesW,WeightValuesW,HightValuesW);
                        weightPageStart=weightPageEnd-10;
                        weightEarliestPageMark=weightPageEnd-10;
                    }
                    // Next is hidden once the page end reaches the record count.
                    wght_next_btn.setVisibility(View.VISIBLE);
                    if(weightPageEnd == BMIValuesW.size())
                    {
                        wght_next_btn.setVisibility(View.GONE);
                    }
                }
            });

        }
        else{
            // No records: the weight heading and legend are hidden and no chart data is set.
            TextView head = (TextView) findViewById(R.id.weight_head);
            LinearLayout notation = (LinearLayout)findViewById(R.id.linear_weight_notation);
            notation.setVisibility(View.GONE);
            head.setVisibility(View.GONE);


        }
    }

    /**
     * Draws one page on ChartWeight: the measured weights plus three bound lines (minimum, maximum
     * and obese weight for each record's height), followed by one coloured note row per record in
     * record_list_linear. The lists passed in must be index-aligned and the same length. Any
     * exception inside ends the method quietly, leaving whatever was drawn or appended up to that
     * point.
     */
    private void drawWeightGraph(List<Entry> arrayList,ArrayList<String> dates, ArrayList<Float> BMIvalues, ArrayList<Float> Wvalues, ArrayList<Float> Hvalues)
    {
        // The notes and the bound lists describe only the page being drawn, so they are emptied on
        // each call.
        BMINotation.clear();
        // The bounds are those of this page alone.
        maxWeight.clear();
        minWeight.clear();
        oBSWeight.clear();
        MinWeightDataLW.clear();
        MaxWeightDataLW.clear();
        OBSWeightDataLW.clear();
        minBoundIndex = maxBoundIndex = obsBoundIndex = 0;

        GradientDrawable gd = new GradientDrawable();
        gd.setShape(GradientDrawable.RECTANGLE);
        gd.setStroke(2, Color.parseColor("#808080"));
        gd.setCornerRadius(0f);

        try {
            // BMI bounds of the healthy range and of obesity, by gender
            double minBMI;
            double maxBMI;
            double obsBMI;
            // A bound weight is height in metres squared times the BMI bound. For 175 cm, male
            // bounds give 1.75 × 1.75 × 21.5 ≈ 65.84 kg, × 23.5 ≈ 71.97 kg and × 30 ≈ 91.88 kg.
            if (gender.equals("M")) {
                minBMI = 21.5;
                maxBMI = 23.5;
                obsBMI = 30.0;
                for (int i = 0; i < Hvalues.size(); i++) {
                    maxWeight.add((float) ((Hvalues.get(i) / 100f) * maxBMI * (Hvalues.get(i) / 100f)));
                    minWeight.add((float) ((Hvalues.get(i) / 100f) * minBMI * (Hvalues.get(i) / 100f)));
                    oBSWeight.add((float) ((Hvalues.get(i) / 100f) * obsBMI * (Hvalues.get(i) / 100f)));
                }
            } else {
                // Female bounds for 160 cm: 2.56 × 18.5 = 47.36 kg, 2.56 × 21.5 = 55.04 kg and
                // 2.56 × 26.5 = 67.84 kg.
                minBMI = 18.5;
                maxBMI = 21.5;
                obsBMI = 26.5;
                for (int i = 0; i < Hvalues.size(); i++) {
                    maxWeight.add((float) ((Hvalues.get(i) / 100f) * maxBMI * (Hvalues.get(i) / 100f)));
                    minWeight.add((float) ((Hvalues.get(i) / 100f) * minBMI * (Hvalues.get(i) / 100f)));
                    oBSWeight.add((float) ((Hvalues.get(i) / 100f) * obsBMI * (Hvalues.get(i) / 100f)));
                }

            }

            // Each record gets its own bound point, so a change of height between records moves
            // the bound lines from that record on.
            for(int i =0; i < Hvalues.size(); i++)
            {
                // The bound index fields give each bound point its x index.
                MinWeightDataLW.add(new Entry(minWeight.get(i), minBoundIndex++));
                MaxWeightDataLW.add(new Entry(maxWeight.get(i), maxBoundIndex++));
                OBSWeightDataLW.add(new Entry(oBSWeight.get(i), obsBoundIndex++));

            }

            // Same label placement as the BMI chart, with long date labels turned to run
            // vertically.
            XAxis xAxis = ChartWeight.getXAxis();
            xAxis.setPosition((XAxis.XAxisPosition.BOTTOM));
            xAxis.setLabelRotationAngle(-90f);

            // With a single record each bound series has one point and draws no segment, so limit
            // lines at those weights mark the bounds across the chart.
            if (maxWeight.size() == 1){
                float maxw = maxWeight.get(0);
                float minw = minWeight.get(0);
                float obsw = oBSWeight.get(0);

                LimitLine max = new LimitLine(maxw, "");
                LimitLine min = new LimitLine(minw, "");
                LimitLine obs = new LimitLine(obsw, "");

                max.setLineColor(Color.parseColor("#32CD32"));
                min.setLineColor(Color.parseColor("#32CD32"));
                obs.setLineColor(Color.RED);

                max.setLineWidth(2);
                min.setLineWidth(2);
                obs.setLineWidth(2);

                max.setTextSize(10);
                min.setTextSize(10);
                obs.setTextSize(10);

                max.setTextColor(Color.parseColor("#32CD32"));
                min.setTextColor(Color.parseColor("#32CD32"));
                obs.setTextColor(Color.RED);

                ChartWeight.getAxisLeft().addLimitLine(max);
                ChartWeight.getAxisLeft().addLimitLine(min);
                ChartWeight.getAxisLeft().addLimitLine(obs);
            }

            // The axis top is 20 above the larger of the heaviest weight and the highest obese
            // bound. A weight of 70 with a 91.88 bound gives about 111.88, and a weight of 95
            // gives 115. When they are equal, neither branch runs and the axis keeps its range.
            float max_value = Collections.max(Wvalues);
            float maxLimitB;
            if(max_value < Collections.max(oBSWeight))
            {
                maxLimitB= max_value+(Collections.max(oBSWeight)-max_value)+20;
                Log.d(" ", "maxLimitB: "+maxLimitB);
                ChartWeight.getAxisLeft().setAxisMaxValue(maxLimitB);
                ChartWeight.getAxisLeft().setAxisMinValue(0f);
            }else if(max_value > Collections.max(oBSWeight)){
                maxLimitB= max_value +20;
                Log.d(" ", "maxLimitB: "+maxLimitB);
                ChartWeight.getAxisLeft().setAxisMaxValue(maxLimitB);
                ChartWeight.getAxisLeft().setAxisMinValue(0f);
            }

            // build the under / over weight note for each record
            for(int i = 0; i < Wvalues.size(); i++)
            {
                float minw = (float) ((Hvalues.get(i) / 100f) * minBMI * (Hvalues.get(i) / 100f));
                float maxw = (float) ((Hvalues.get(i) / 100f) * maxBMI * (Hvalues.get(i) / 100f));
                float obsw = (float) ((Hvalues.get(i) / 100f) * obsBMI * (Hvalues.get(i) / 100f));

                // Under the minimum: at 160 cm, 45 kg is BMI about 17.58, and 45 × 18.5 / 17.58 ≈
                // 47.36, so the note reads "Under weight by 2.4 kg" after ##.# formatting.
                if(Wvalues.get(i) < minw){
                    underWeight = 0;
                    Weight_Difference = (float) (Wvalues.get(i) * minBMI / BMIvalues.get(i));
                    underWeight = Weight_Difference - Wvalues.get(i);
                    UnderOver.add(underWeight);
                    BMINotation.add("Under weight by " + new DecimalFormat("##.#").format(underWeight) + " kg");
                }else if(Wvalues.get(i) > maxw && Wvalues.get(i) < obsw){
                    underWeight = 0;
                    Weight_Difference = (float) (Wvalues.get(i) * maxBMI / BMIvalues.get(i));
                    underWeight = Wvalues.get(i) - Weight_Difference;
                    UnderOver.add(underWeight);
                    BMINotation.add("Over weight by " + new DecimalFormat("##.#").format(underWeight) + " kg");
                }else if(!(Wvalues.get(i) > obsw)){
                    BMINotation.add("You are healthy");
                }else{
                    underWeight = 0;
                    Weight_Difference = (float) (Wvalues.get(i) * maxBMI / BMIvalues.get(i));
                    underWeight = Wvalues.get(i) - Weight_Difference;
                    UnderOver.add(underWeight);
                    BMINotation.add("Over weight by " + new DecimalFormat("##.#").format(underWeight) + " kg (Obese)");
                }
            }

            // The measured-weight set is created first and added first. All four sets carry the
            // label "Weight".
            LineDataSet dataSetWeight = new LineDataSet(arrayList, "Weight");
            LineDataSet dataSetMinWeight = new LineDataSet(MinWeightDataLW, "Weight");
            LineDataSet dataSetMaxWeight = new LineDataSet(MaxWeightDataLW, "Weight");
            LineDataSet dataSetOBSWeight = new LineDataSet(OBSWeightDataLW, "Weight");

            ArrayList<Integer> points = new ArrayList<Integer>();
            ArrayList<Integer> colors = new ArrayList<Integer>();
            if(Wvalues.size()==1)
                points.add(Color.CYAN);

            // Circle colours compare each weight with that record's bound weights. At 175 cm male,
            // 70 kg falls between 65.84 and 71.97 and is coloured green.
            for(int i = 0 ; i < Wvalues.size(); i++)
            {
                try {
                    if(i!= Wvalues.size()-1)
                    {
                        if(Wvalues.get(i)<minWeight.get(i))
                            colors.add(Color.BLUE);
                        else if(Wvalues.get(i)>minWeight.get(i) && Wvalues.get(i)<maxWeight.get(i))
                            colors.add(Color.parseColor("#32CD32"));
                        else if(Wvalues.get(i)>maxWeight.get(i) && Wvalues.get(i)<oBSWeight.get(i))
                            colors.add(Color.parseColor("#FF9900"));
                        else if(Wvalues.get(i)>oBSWeight.get(i))
                            colors.add(Color.RED);
                    }else
                    {
                        if(Wvalues.get(i)<minWeight.get(i))
                            colors.add(Color.BLUE);
                        else if(Wvalues.get(i)>minWeight.get(i) && Wvalues.get(i)<maxWeight.get(i))
                            colors.add(Color.parseColor("#32CD32"));
                        else if(Wvalues.get(i)>maxWeight.get(i) && Wvalues.get(i)<oBSWeight.get(i))
                            colors.add(Color.parseColor("#FF9900"));
                        else if(Wvalues.get(i)>oBSWeight.get(i))
                            colors.add(Color.RED);
                    }

                } catch (Exception error) {
                    Log.e(" ", "LoadUserDetails: ", error);
                }}
            // Bound lines are thin with tiny circles and a value text size of 0, so their points
            // show no numbers.
            dataSetMinWeight.setColors(ColorTemplate.JOYFUL_COLORS);//set colors
            dataSetMinWeight.setColor(Color.parseColor("#32CD32"));
            dataSetMinWeight.setLineWidth(2);
            dataSetMinWeight.setCircleSize(1f);
            dataSetMinWeight.setValueTextSize(0f);
            dataSetMinWeight.setLabel("Weight");

            dataSetMaxWeight.setColors(ColorTemplate.JOYFUL_COLORS);//set colors
            dataSetMaxWeight.setColor(Color.parseColor("#32CD32"));
            dataSetMaxWeight.setLineWidth(2);
            dataSetMaxWeight.setCircleSize(1f);
            dataSetMaxWeight.setValueTextSize(0f);
            dataSetMaxWeight.setLabel("Weight");

            dataSetOBSWeight.setColors(ColorTemplate.JOYFUL_COLORS);//set colors
            dataSetOBSWeight.setColor(Color.RED);
            dataSetOBSWeight.setLineWidth(2);
            dataSetOBSWeight.setCircleSize(1f);
            dataSetOBSWeight.setValueTextSize(0f);
            dataSetOBSWeight.setLabel("Weight");

            // As on the BMI chart, setColor replaces the colour list, so the weight line is grey
            // and only the circles carry band colours.
            dataSetWeight.setColors(ColorTemplate.JOYFUL_COLORS);//set set of colors
            dataSetWeight.setCircleColors(colors);
            dataSetWeight.setColor(Color.parseColor("#808080"));
            dataSetWeight.setLineWidth(3f);
            dataSetWeight.setCircleSize(5F);
            dataSetWeight.setValueTextSize(11f);
            dataSetWeight.setLabel("Weight");
            Log.d(" ", "Dates: "+DatesW);

            // dates supplies one label per x index, shared by the weight line and the three bound
            // lines.
            LineData Linedata = new LineData(dates,dataSetWeight);
            Linedata.addDataSet(dataSetMinWeight);
            Linedata.addDataSet(dataSetMaxWeight);
            Linedata.addDataSet(dataSetOBSWeight);

            ChartWeight.animateXY(2000,2000);
            ChartWeight.setDescription("weight graph");//set caption
            ChartWeight.setData(Linedata);



            ChartWeight.invalidate();
            Log.d(" ", "BMIValues: "+BMIValuesW);
            Log.d(" ", "BMIValues: "+BMINotation);
            if (gender.equals("M")) {
                Log.d(" ", "BMIValues: "+BMINotation.size());
            }

            // The notes heading becomes visible once at least one note exists.
            if(BMINotation.size() != 0){
                TextView head = (TextView) findViewById(R.id.head);
                head.setVisibility(View.VISIBLE);
            }
            // One row per note: the record's date in black, followed by the note in its band
            // colour (blue under, green between bounds, orange over, red otherwise). The same
            // bound formula picks the colour, so a row's colour matches its point's circle.
            for(int i = 0; i<BMINotation.size(); i++){
                float minw = (float) ((Hvalues.get(i) / 100f) * minBMI * (Hvalues.get(i) / 100f));
                float maxw = (float) ((Hvalues.get(i) / 100f) * maxBMI * (Hvalues.get(i) / 100f));
                float obsw = (float) ((Hvalues.get(i) / 100f) * obsBMI * (Hvalues.get(i) / 100f));

                if(Wvalues.get(i)< minw){
                    LinearLayout linearLayout = new LinearLayout(this);
                    linearLayout.setOrientation(LinearLayout.HORIZONTAL);

                    TextView txtDate = new TextView(this);

                    txtDate.setText(dates.get(i) + " : ");
                    txtDate.setTextColor(Color.BLACK);

                    TextView txtDate1 = new TextView(this);
                    txtDate1.setText(BMINotation.get(i));
                    txtDate1.setTextColor(Color.BLUE);


                    LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    linearLayoutParams.setMargins(0, 15, 0, 0);

                    LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    // A top margin of -2 makes each bordered row overlap the one above by two
                    // pixels.
                    lparams.setMargins(0, -2, 0, 0);
                    linearLayout.setLayoutParams(lparams);

                    linearLayout.addView(txtDate);
                    linearLayout.addView(txtDate1);

                    linearLayout.setBackgroundResource(R.drawable.list_layout_back);

                    linearLayout.setPadding(25, 15, 15, 15);
                    // Rows are appended to record_list_linear. Clearing old rows is left to the
                    // weight paging listeners.
                    record_list_linear.addView(linearLayout);
                }else if(Wvalues.get(i) > minw && Wvalues.get(i) < maxw){
                    LinearLayout linearLayout = new LinearLayout(this);
                    linearLayout.setOrientation(LinearLayout.HORIZONTAL);

                    TextView txtDate = new TextView(this);

                    txtDate.setText(dates.get(i) + " : ");
                    txtDate.setTextColor(Color.BLACK);

                    TextView txtDate1 = new TextView(this);
                    txtDate1.setText(BMINotation.get(i));
                    txtDate1.setTextColor(Color.parseColor("#32CD32"));


                    LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    linearLayoutParams.setMargins(0, 15, 0, 0);

                    LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    lparams.setMargins(0, -2, 0, 0);
                    linearLayout.setLayoutParams(lparams);

                    linearLayout.addView(txtDate);
                    linearLayout.addView(txtDate1);

                    linearLayout.setBackgroundResource(R.drawable.list_layout_back);

                    linearLayout.setPadding(25, 15, 15, 15);
                    record_list_linear.addView(linearLayout);
                }
                else if(Wvalues.get(i) > maxw && Wvalues.get(i) < obsw){
                    LinearLayout linearLayout = new LinearLayout(this);
                    linearLayout.setOrientation(LinearLayout.HORIZONTAL);

                    TextView txtDate = new TextView(this);

                    txtDate.setText(dates.get(i) + " : ");
                    txtDate.setTextColor(Color.BLACK);

                    TextView txtDate1 = new TextView(this);
                    txtDate1.setText(BMINotation.get(i));
                    txtDate1.setTextColor(Color.parseColor("#FF9900"));


                    LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    linearLayoutParams.setMargins(0, 15, 0, 0);

                    LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    lparams.setMargins(0, -2, 0, 0);
                    linearLayout.setLayoutParams(lparams);

                    linearLayout.addView(txtDate);
                    linearLayout.addView(txtDate1);

                    linearLayout.setBackgroundResource(R.drawable.list_layout_back);

                    linearLayout.setPadding(25, 15, 15, 15);
                    record_list_linear.addView(linearLayout);
                }else{
                    LinearLayout linearLayout = new LinearLayout(this);
                    linearLayout.setOrientation(LinearLayout.HORIZONTAL);

                    TextView txtDate = new TextView(this);

                    txtDate.setText(dates.get(i) + " : ");
                    txtDate.setTextColor(Color.BLACK);

                    TextView txtDate1 = new TextView(this);
                    txtDate1.setText(BMINotation.get(i));
                    txtDate1.setTextColor(Color.RED);


                    LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    linearLayoutParams.setMargins(0, 15, 0, 0);

                    LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    lparams.setMargins(0, -2, 0, 0);
                    linearLayout.setLayoutParams(lparams);

                    linearLayout.addView(txtDate);
                    linearLayout.addView(txtDate1);

                    linearLayout.setBackgroundResource(R.drawable.list_layout_back);

                    linearLayout.setPadding(25, 15, 15, 15);
                    record_list_linear.addView(linearLayout);
                }


            }


        } catch (Exception error) {
            // Any failure while drawing or building notes ends the method with no message. Later
            // pages can still be drawn by the paging buttons.
            return;
        }

    }


    /**
     * The menu comes from user_data_menu. Its items are handled in onOptionsItemSelected.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.user_data_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The records-list item opens BMIRecords and the share item exports the PDF. Other items,
        // such as the toolbar's up button, are left to the superclass.
        int id = item.getItemId();

        switch (id)
        {
            case R.id.user_wt_records:
                ShowWeightRecords();
                return true;
            case R.id.share_graph:
                shareBMIGraph();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Draws the BMI chart section, the weight chart section and the notes section of the live
     * window into bitmaps. Each becomes a PNG on its own A2 page of a new PDF in external storage,
     * which is then offered to other apps through an ACTION_SEND intent. The write-permission
     * request does not wait for an answer, so without the grant the file cannot be opened and the
     * IOException branch shows a message instead.
     */
    private void shareBMIGraph() {
        try
        {
            if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_WRITE_EXTERNAL_STORAGE);
                }
            }


            // The timestamp runs to the second, so exports made in different seconds get different
            // file names.
            String timeStamp = new SimpleDateFormat("dd-MM-yyyy_HH-mm-ss").format(new Date());

            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            LinearLayout view = (LinearLayout) inflater.inflate(R.layout.content_bmidetails, null);
            view.setDrawingCacheEnabled(true);

            // The bitmaps are taken from the views on screen at their current size. createBitmap
            // rejects a zero width or height, which laid-out views avoid, and a menu press comes
            // after layout.
            Bitmap bmiBitmap = getBitmapFromView(getWindow().findViewById(R.id.bmi_linear));
            Bitmap weightBitmap = getBitmapFromView(getWindow().findViewById(R.id.weight_linear));
            Bitmap notesBitmap = getBitmapFromView(getWindow().findViewById(R.id.weight_record_linear));

            // A2 page with left and right margins of 60, a top margin of 10 and no bottom margin.
            com.itextpdf.text.Document doc = new com.itextpdf.text.Document(PageSize.A2, 60, 60, 10, 0);
            File pdfFile = null;

            try {
                // Files go to a folder at the root of external storage, created with any missing
                // parents on first use.
                String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/PAS BMI App Data";
                String names = System.getProperty("line.separator");
                File dir = new File(path);
                if (!dir.exists())
                    dir.mkdirs();

                File file = new File(dir, "Graphical_Record_Details_"+timeStamp+".pdf");

                pdfFile = file;
                pdfFile.setReadable(true, false);
                FileOutputStream fOut = new FileOutputStream(file);

                // The writer must be attached to the document before open, and open must come
                // before anything is added.
                PdfWriter.getInstance(doc, fOut);

                //open the document
                doc.open();

                // Each bitmap is encoded to PNG bytes in memory and placed with newPage and
                // addImage. iText ignores newPage on a page that is still empty, so the three
                // images fill three pages.
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                bmiBitmap.compress(Bitmap.CompressFormat.PNG, 100 /*ignored for PNG*/, baos);
                byte[] bitmapdata = baos.toByteArray();
                doc.newPage();
                addImage(doc, bitmapdata);

                ByteArrayOutputStream baoss = new ByteArrayOutputStream();
                weightBitmap.compress(Bitmap.CompressFormat.PNG, 100 /*ignored for PNG*/, baoss);
                byte[] bitmapdatas = baoss.toByteArray();
                doc.newPage();
                addImage(doc, bitmapdatas);

                ByteArrayOutputStream baosss = new ByteArrayOutputStream();
                notesBitmap.compress(Bitmap.CompressFormat.PNG, 100 /*ignored for PNG*/, baosss);
                byte[] bitmapdatass = baosss.toByteArray();
                doc.newPage();
                addImage(doc, bitmapdatass);

            } catch (DocumentException de) {
                Log.e("PDFCreator", "DocumentException:" + de);
                MainActivity.ShowMessage(this, "Failed to create the PDF\r\n" + de.getMessage());
                return;
            } catch (IOException e) {
                Log.e("PDFCreator", "ioException:" + e);
                MainActivity.ShowMessage(this, "Failed to create the PDF\r\n" + e.getMessage());
                return;
            } finally {
                // Closing writes out the PDF. It runs even after a failure above, which is shown
                // and shares nothing.
                doc.close();
            }
            Uri pdfUri =  Uri.fromFile(pdfFile);

            Intent shareAttachment = new Intent();
            shareAttachment.setAction(Intent.ACTION_SEND);
            shareAttachment.setType("application/pdf");
            shareAttachment.putExtra(Intent.EXTRA_STREAM, pdfUri);
            // The intent names only the action, the PDF type and the stream, so the system picks
            // or offers the receiving app.
            startActivity(shareAttachment);


        }
        catch(Exception e)
        {
            // Any other failure, such as a view not being found, is printed and the share is
            // dropped.
            e.printStackTrace();
        }
    }
    /**
     * Turns PNG bytes into an iText Image and adds it at the current position of the open
     * document. The checked exceptions are printed instead of passed on, so the caller goes on to
     * the next page.
     */
    private void addImage(Document document,byte[] byteArray)
    {
        Image image = null;
        try {
            image = Image.getInstance(byteArray);
        } catch (BadElementException e) {
            e.printStackTrace();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            document.add(image);
        } catch (DocumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Draws a view into a new ARGB_8888 bitmap of its current size. Its background, or plain white
     * when it has none, is painted first, so transparent parts come out opaque in the PNG.
     */
    public static Bitmap getBitmapFromView(View view) {
        //Define a bitmap with the same size as the view
        Bitmap returnedBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(),Bitmap.Config.ARGB_8888);
        //Bind a canvas to it
        Canvas canvas = new Canvas(returnedBitmap);
        //Get the view's background
        Drawable bgDrawable = view.getBackground();
        if (bgDrawable!=null)
            //has background drawable, then draw it on the canvas
            bgDrawable.draw(canvas);
        else
            //does not have background drawable, then draw white background on the canvas
            canvas.drawColor(Color.WHITE);
        // draw the view on the canvas
        view.draw(canvas);
        //return the bitmap
        return returnedBitmap;
    }

    /**
     * Opens the BMIRecords screen, passing the user name under the "UserName" key.
     */
    public void ShowWeightRecords()
    {
        Intent intent = new Intent(getApplicationContext(), BMIRecords.class);
        Bundle bundle = new Bundle();
        bundle.putString("UserName", UserNameM);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Starts the device scan screen for a new measurement unless the record table already holds
     * 100 or more rows, in which case a toast asks the user to delete one first. The count is read
     * without a user id.
     */
    public void AddBMIRecordForUser()
    {
        long LimitL = MainActivity.TheDatabaseM.gerRowCountBMIRecords();
        if (LimitL > 99)
        {
            Toast.makeText(getApplicationContext(), "BMI record limit is exceeded, please delete atleast one recod", Toast.LENGTH_SHORT).show();
        }
        else {
           startActivity(new Intent(this,DeviceScanActivity.class));
        }
    }



    /**
     * Describes this screen as a completed VIEW action for App Indexing. onStart starts it and
     * onStop ends it through client.
     */
    public Action getIndexApiAction() {
        Thing object = new Thing.Builder()
                .setName("BMIRecordsActivityNew Page")
                .setUrl(Uri.parse("http://[ENTER-YOUR-URL-HERE]"))
                .build();
        return new Action.Builder(Action.TYPE_VIEW)
                .setObject(object)
                .setActionStatus(Action.STATUS_TYPE_COMPLETED)
                .build();
    }

    @Override
    public void onStart() {
        super.onStart();

        // The client is connected before the indexing call that uses it.
        client.connect();
        AppIndex.AppIndexApi.start(client, getIndexApiAction());
    }

    @Override
    public void onStop() {
        super.onStop();

        // Ending the action comes before disconnecting, the reverse of onStart.
        AppIndex.AppIndexApi.end(client, getIndexApiAction());
        client.disconnect();
    }
    /**
     * Returning to this screen after it was stopped finishes it and starts a new instance with the
     * same intent. onCreate then reads the records again, including any added in the meantime,
     * since the loaders only ever append to their lists.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        finish();
        startActivity(getIntent());
    }

}
