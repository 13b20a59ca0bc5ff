/*
 * Drives the BMI screens under Robolectric with one user, Ann, whose records are written straight
 * into MainActivity.TheDatabaseM. Each test builds MainActivity and adds data with AddUser. It
 * then opens BMIRecordsActivityNew by tapping the first list row and, where needed, opens the
 * records list through that screen's menu. The tests check charts, notes, colours, paging,
 * deletion, PDF sharing and the record limit. Helpers read the views back: chart limit lines, note
 * texts, list rows with their colours, and the file behind a share intent.
 */
package net.pritemex.phoenixbmi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.data.LineData;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BMIScreensTest
{
    ActivityController<MainActivity> main;
    String userId;

    @Before
    public void startApp()
    {
        // The user allows storage when the screens ask.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // setup runs MainActivity to resumed, which creates the TheDatabaseM that AddUser writes
        // to.
        main = Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** Adds the user with a record a day for each weight, from 1 March 2024 on; 175 cm for "M", 160 cm else. */
    void AddUser(String gender, float... weights)
    {
        // The height is fixed by gender, so BMI is weight / 3.0625 for "M" and weight / 2.56
        // otherwise; for example, 70 kg for "M" gives 22.86.
        String height = gender.equals("M") ? "175" : "160";
        MainActivity.TheDatabaseM.AddNewUser(UsersTest.User("Ann", gender, "1990/05/17", height));
        userId = MainActivity.TheDatabaseM.ReadUserData("Ann").getReturnValue().GetValue("Id");
        float metres = Float.parseFloat(height) / 100f;
        // Each record is dated one day after the one before, at the same hour, which the chart
        // labels and the paging checks rely on.
        Calendar day = new GregorianCalendar(2024, Calendar.MARCH, 1, 8, 0);
        for (int i = 0; i < weights.length; i++)
        {
            ObjectInformation record = new ObjectInformation();
            record.SetValue("Weight", String.valueOf(weights[i]));
            record.SetValue("Height", height);
            record.SetValue("BMI", String.format("%.2f", weights[i] / (metres * metres)));
            // Stored as yyyy/MM/dd HH:mm:ss, whose text order matches time order when
            // GetUserBMIRecords sorts.
            record.SetValue("RecordDate", new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(day.getTime()));
            day.add(Calendar.DAY_OF_MONTH, 1);
            MainActivity.TheDatabaseM.AddBMIRecordForUser(userId, record);
        }
        // Pausing and resuming reruns onResume, which reloads the names, so Ann appears as row 0.
        main.pause().resume();
    }

    BMIRecordsActivityNew OpenBMIScreen()
    {
        // The tap sets the current user name and starts the BMI screen; the started intent is then
        // built into a real activity.
        shadowOf((ListView) main.get().findViewById(R.id.UsersList)).performItemClick(0);
        return Robolectric.buildActivity(BMIRecordsActivityNew.class, shadowOf(main.get()).getNextStartedActivity()).setup().get();
    }

    BMIRecords OpenRecordsList(BMIRecordsActivityNew screen)
    {
        shadowOf(screen).clickMenuItem(R.id.user_wt_records);
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(BMIRecords.class.getName(), intent.getComponent().getClassName());
        BMIRecords list = Robolectric.buildActivity(BMIRecords.class, intent).setup().get();
        // Runs the work posted to the main looper, so the list's rows exist before Row reads them.
        ShadowLooper.idleMainLooper();
        return list;
    }

    /** The limit values of a chart's left axis. */
    static float[] Limits(LineChart chart)
    {
        List<LimitLine> lines = chart.getAxisLeft().getLimitLines();
        float[] limits = new float[lines.size()];
        for (int i = 0; i < limits.length; i++)
            limits[i] = lines.get(i).getLimit();
        return limits;
    }

    static List<String> Notes(BMIRecordsActivityNew screen)
    {
        LinearLayout rows = (LinearLayout) screen.findViewById(R.id.record_list_linear);
        List<String> notes = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++)
            notes.add(((TextView) ((LinearLayout) rows.getChildAt(i)).getChildAt(1)).getText().toString());
        return notes;
    }

    static View Row(BMIRecords list, int position)
    {
        RecyclerView records = (RecyclerView) list.findViewById(R.id.BMIRecordsList);
        return records.findViewHolderForAdapterPosition(position).itemView;
    }

    static int CardColour(BMIRecords list, int position)
    {
        return ((ColorDrawable) ((CardView) Row(list, position).findViewById(R.id.ocl_card_view)).getBackground()).getColor();
    }

    static int BMIColour(BMIRecords list, int position)
    {
        return ((TextView) Row(list, position).findViewById(R.id.lblBMI)).getCurrentTextColor();
    }

    static File SharedFile(Intent send)
    {
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("application/pdf", send.getType());
        // The file is found from the path of the EXTRA_STREAM Uri.
        return new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
    }

    @Test
    public void bmiScreenShowsHeaderChartsAndNotes()
    {
        AddUser("M", 60f, 70f, 80f, 95f);
        BMIRecordsActivityNew screen = OpenBMIScreen();

        assertEquals("Welcome Ann", ((TextView) screen.findViewById(R.id.txtUserName)).getText().toString());
        assertEquals("DOB : 17-May-1990\t\t\t\t\tGender : Male", ((TextView) screen.findViewById(R.id.txtUserDOB)).getText().toString());

        // These are the male limits. The axis top, 51.02, is 20 above the larger of the highest
        // BMI (95 / 3.0625 = 31.02) and the top limit of 30.
        assertArrayEquals(new float[]{23.5f, 21.5f, 30f}, Limits(screen.ChartBMI), 0f);
        assertEquals(51.02f, screen.ChartBMI.getAxisLeft().getAxisMaximum(), 0.01f);
        LineData bmi = screen.ChartBMI.getData();
        assertEquals(4, bmi.getXVals().size());
        assertEquals("01 Mar 2024 08:00", bmi.getXVals().get(0));
        // One circle colour per record, by band: 60 kg gives 19.59, 70 kg gives 22.86, 80 kg gives
        // 26.12 and 95 kg gives 31.02.
        assertEquals(List.of(Color.BLUE, Color.parseColor("#32CD32"), Color.parseColor("#FF9900"), Color.RED),
                bmi.getDataSets().get(0).getCircleColors());

        LineData weight = screen.ChartWeight.getData();
        assertEquals(4, weight.getDataSets().size());
        // Sets 1 and 2 are the weights at the limit BMIs: 21.5 × 3.0625 = 65.84 kg and 23.5 ×
        // 3.0625 = 71.97 kg. The axis top of 115 is 95 + 20.
        assertEquals(65.84f, weight.getDataSets().get(1).getEntries().get(0).getVal(), 0.01f);
        assertEquals(71.97f, weight.getDataSets().get(2).getEntries().get(0).getVal(), 0.01f);
        assertEquals(115f, screen.ChartWeight.getAxisLeft().getAxisMaximum(), 0.01f);

        // The notes measure against those weights: 65.84 − 60 = 5.8 under, 80 − 71.97 = 8 over and
        // 95 − 71.97 = 23 over.
        assertEquals(List.of("Under weight by 5.8 kg", "You are healthy", "Over weight by 8 kg", "Over weight by 23 kg (Obese)"),
                Notes(screen));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.head).getVisibility());
        // Four records fit on one page, so there is no earlier page to go back to.
        assertEquals(View.GONE, screen.findViewById(R.id.bmi_prev_btn).getVisibility());
    }

    @Test
    public void chartsFollowGenderAndPageTenRecordsAtATime()
    {
        float[] weights = new float[12];
        for (int i = 0; i < weights.length; i++)
            weights[i] = 50f + i;
        AddUser("F", weights);
        BMIRecordsActivityNew screen = OpenBMIScreen();

        // With 12 records, the first page shows the newest ten, so only prev is shown. The top of
        // 46.5 is 26.5 + 20, since the highest BMI, 61 / 2.56 = 23.83, stays under the top limit.
        assertArrayEquals(new float[]{21.5f, 18.5f, 26.5f}, Limits(screen.ChartBMI), 0f);
        assertEquals(46.5f, screen.ChartBMI.getAxisLeft().getAxisMaximum(), 0.01f);
        View prev = screen.findViewById(R.id.bmi_prev_btn);
        View next = screen.findViewById(R.id.bmi_next_btn);
        assertEquals(View.VISIBLE, prev.getVisibility());
        assertEquals(View.GONE, next.getVisibility());
        assertEquals("03 Mar 2024 08:00", screen.ChartBMI.getData().getXVals().get(0));
        assertEquals(10, screen.ChartBMI.getData().getDataSets().get(0).getEntries().size());
        assertEquals(10, Notes(screen).size());

        // The earlier page holds just the two remaining records, not a full ten.
        prev.performClick();
        assertEquals(List.of("01 Mar 2024 08:00", "02 Mar 2024 08:00"), screen.ChartBMI.getData().getXVals());
        assertEquals(View.GONE, prev.getVisibility());
        assertEquals(View.VISIBLE, next.getVisibility());
        next.performClick();
        assertEquals("03 Mar 2024 08:00", screen.ChartBMI.getData().getXVals().get(0));
        assertEquals(View.GONE, next.getVisibility());

        // Paging the weight chart also pages the notes, and its earlier page again holds two.
        screen.findViewById(R.id.wght_prev_btn).performClick();
        assertEquals(2, Notes(screen).size());
        assertEquals(2, screen.ChartWeight.getData().getXVals().size());
    }

    @Test
    public void fortyRecordsPageBackToTheFirstTenAndForwardAgain()
    {
        float[] weights = new float[40];
        for (int i = 0; i < weights.length; i++)
            weights[i] = 50f + i / 2f;
        AddUser("F", weights);
        BMIRecordsActivityNew screen = OpenBMIScreen();

        for (LineChart chart : new LineChart[]{screen.ChartBMI, screen.ChartWeight})
        {
            boolean bmi = chart == screen.ChartBMI;
            View prev = screen.findViewById(bmi ? R.id.bmi_prev_btn : R.id.wght_prev_btn);
            View next = screen.findViewById(bmi ? R.id.bmi_next_btn : R.id.wght_next_btn);
            // Counting from the oldest, pages begin at records 31, 21, 11 and 1, and the newest
            // page is shown first.
            assertEquals("31 Mar 2024 08:00", chart.getData().getXVals().get(0));
            prev.performClick();
            assertEquals("21 Mar 2024 08:00", chart.getData().getXVals().get(0));
            next.performClick();
            assertEquals("31 Mar 2024 08:00", chart.getData().getXVals().get(0));
            assertEquals(View.GONE, next.getVisibility());
            prev.performClick();
            prev.performClick();
            prev.performClick();
            // Forty is a multiple of ten, so the oldest page is full, and prev hides there.
            assertEquals("01 Mar 2024 08:00", chart.getData().getXVals().get(0));
            assertEquals(10, chart.getData().getDataSets().get(0).getEntries().size());
            assertEquals(View.GONE, prev.getVisibility());
            next.performClick();
            assertEquals("11 Mar 2024 08:00", chart.getData().getXVals().get(0));
        }
        // The weight bounds follow the page on screen alone.
        assertEquals(10, Notes(screen).size());
        for (int set = 1; set < 4; set++)
        {
            assertEquals(10, screen.ChartWeight.getData().getDataSets().get(set).getEntries().size());
            // Each bound set has one entry per shown record and starts at x index 0, so it spans
            // only the page on screen.
            assertEquals(0, screen.ChartWeight.getData().getDataSets().get(set).getEntries().get(0).getXIndex());
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void shareGraphSendsAThreePagePdf() throws Exception
    {
        AddUser("M", 60f, 70f, 80f);
        BMIRecordsActivityNew screen = OpenBMIScreen();

        shadowOf(screen).clickMenuItem(R.id.share_graph);

        File pdf = SharedFile(shadowOf(screen).getNextStartedActivity());
        assertTrue(pdf.getName().startsWith("Graphical_Record_Details_"));
        assertEquals(3, new PdfReader(pdf.getPath()).getNumberOfPages());
    }

    @Test
    public void recordsListShowsNewestFirstColouredByBandAndTicks()
    {
        // These BMIs are 17.58, 22.5 and 27.34: below 18.5, between 21.5 and 26.5, and above 26.5,
        // which gives blue, orange and red. Row 0 is the newest record.
        AddUser("F", 45f, 57.6f, 70f);
        BMIRecords list = OpenRecordsList(OpenBMIScreen());

        assertEquals("03 Mar 2024 08:00 AM", ((TextView) Row(list, 0).findViewById(R.id.BMIRecordDate)).getText().toString());
        assertEquals("27.3", ((TextView) Row(list, 0).findViewById(R.id.lblBMI)).getText().toString());
        assertEquals(Color.RED, BMIColour(list, 0));
        assertEquals(Color.parseColor("#FF9900"), BMIColour(list, 1));
        assertEquals(Color.BLUE, BMIColour(list, 2));
        assertEquals(Color.WHITE, CardColour(list, 0));

        // Ticking a row turns its card cyan and adds the record's id to the shared row_id list.
        Row(list, 1).findViewById(R.id.bmi_record_checkbox).performClick();
        assertEquals(Color.CYAN, CardColour(list, 1));
        ObjectInformation[] records = MainActivity.TheDatabaseM.GetUserBMIRecords(userId);
        // records is oldest first, so records[1] is the middle record, the same one that list row
        // 1 shows.
        assertEquals(List.of(records[1].GetValue("id")), BMIRecordRecyclerAdapter.row_id);

        ((CheckBox) list.findViewById(R.id.selectAll)).setChecked(true);
        ShadowLooper.idleMainLooper();
        // Select all sets a flag for every row, and the two other ids join row_id.
        assertEquals(List.of(true, true, true), BMIRecords.ArrayFlag);
        assertEquals(Color.CYAN, CardColour(list, 2));
        assertTrue(BMIRecordRecyclerAdapter.row_id.containsAll(List.of(records[0].GetValue("id"), records[2].GetValue("id"))));

        // A later visit starts with nothing ticked.
        list.finish();
        list = OpenRecordsList(OpenBMIScreen());
        // The flags are static, so this checks that opening the list again resets them.
        assertEquals(List.of(false, false, false), BMIRecords.ArrayFlag);
        assertEquals(Color.WHITE, CardColour(list, 1));
    }

    @Test
    public void aRecordRowBindsWhenItsUserCannotBeRead()
    {
        AddUser("M", 60f);
        // The name Nobody matches no user, so the adapter reads no gender.
        BMIRecordRecyclerAdapter adapter = new BMIRecordRecyclerAdapter(main.get(), MainActivity.TheDatabaseM.GetUserBMIRecords(userId),
                "Nobody", new ArrayList<>(List.of(false)));
        BMIRecordRecyclerAdapter.MyViewHolder row = adapter.onCreateViewHolder(new FrameLayout(main.get()), 0);
        adapter.onBindViewHolder(row, 0);
        // With no gender read, the cut-offs other than the male ones make BMI 19.59 normal.
        assertEquals(Color.parseColor("#32CD32"), row.lblBMI.getCurrentTextColor());
    }

    @Test
    public void deletingNeedsATickAsksAndDeletesTheTickedRecords()
    {
        AddUser("M", 60f, 70f, 80f);
        BMIRecords list = OpenRecordsList(OpenBMIScreen());

        // With nothing ticked, a toast asks for a selection and no dialog opens.
        shadowOf(list).clickMenuItem(R.id.multiple_delete);
        assertEquals("Please select record to be deleted", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        Row(list, 0).findViewById(R.id.bmi_record_checkbox).performClick();
        // Newest first, rows 0 and 2 are the 80 kg and 60 kg records, so only the 70 kg record
        // stays.
        Row(list, 2).findViewById(R.id.bmi_record_checkbox).performClick();
        shadowOf(list).clickMenuItem(R.id.multiple_delete);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Do you want to delete selected BMI record?", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        ObjectInformation[] left = MainActivity.TheDatabaseM.GetUserBMIRecords(userId);
        assertEquals(1, left.length);
        assertEquals("70.0", left[0].GetValue("Weight"));
        // After deleting, the list closes and starts itself again to show what is left.
        assertTrue(list.isFinishing());
        assertEquals(BMIRecords.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void shareDataSendsThePdfTable() throws Exception
    {
        AddUser("M", 60f, 70f);
        BMIRecords list = OpenRecordsList(OpenBMIScreen());

        // Where the file can't be written, the user is told and nothing is sent.
        File folder = new File(Environment.getExternalStorageDirectory(), "PAS BMI App Data");
        // A plain file where the folder belongs keeps the folder from being created, so writing
        // the PDF fails.
        folder.getParentFile().mkdirs();
        assertTrue(folder.createNewFile());
        shadowOf(list).clickMenuItem(R.id.share_data);
        assertNull(shadowOf(list).getNextStartedActivity());
        assertTrue(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString().startsWith("Failed to create the PDF"));
        // Removing the file lets the second share go through.
        assertTrue(folder.delete());

        shadowOf(list).clickMenuItem(R.id.share_data);

        File pdf = SharedFile(shadowOf(list).getNextStartedActivity());
        assertTrue(pdf.getName().startsWith("Record Details "));
        String text = PdfTextExtractor.getTextFromPage(new PdfReader(pdf.getPath()), 1);
        assertTrue(text, text.contains("Name : Ann"));
        assertTrue(text, text.contains("Date & Time"));
        // Rows follow the list, newest first.
        assertTrue(text, text.indexOf("02-Mar-2024") < text.indexOf("01-Mar-2024"));
        // Row 1 is the newest record: 70 kg at 175 cm, with BMI 70 / 3.0625 = 22.86.
        assertTrue(text, text.contains("1 70.0 175 22.86"));
    }

    @Test
    public void addRecordIsRefusedAtOneHundredRecords()
    {
        float[] weights = new float[100];
        Arrays.fill(weights, 70f);
        // A hundred records reach the limit, so the add button refuses.
        AddUser("M", weights);
        BMIRecordsActivityNew screen = OpenBMIScreen();

        screen.findViewById(R.id.fab_bmi).performClick();

        assertEquals("BMI record limit is exceeded, please delete atleast one recod", ShadowToast.getTextOfLatestToast());
        // Nothing is started once the limit is reached.
        assertNull(shadowOf(screen).getNextStartedActivity());
    }
}
