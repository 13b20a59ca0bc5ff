/*
 * Shows the current user's BMI records in a list, in the reverse of the order the database returns
 * them, and lets the user select rows, delete them or export them as a shared PDF. LoadBMIRecords
 * reads the user and the records, fills the header and builds the adapter through CallList. Two
 * static lists hold the selection and are shared with the adapter: ArrayFlag keeps one checked
 * state per row, and BMIRecordRecyclerAdapter.row_id keeps the ids chosen for deletion. Deleting
 * or returning to the screen goes through onRestart, which clears both lists and relaunches the
 * activity so that onCreate loads again from the database.
 */
package net.pritemex.phoenixbmi;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.FontFactory;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class BMIRecords extends AppCompatActivity {

    private static final String TAG = " ";
    private TextView rec_txtNameL, rec_txtDOB_GENDER, blank_msg;
    String UserNameM = "", GenderLL, date, genderLL, UserIdM = "", BirthDateString, date_record;
    /**
     * Because it is static, this holds the checkbox of whichever instance ran onCreate most
     * recently, and onCreate reassigns it.
     */
    public static CheckBox txt_selectAll;
    /**
     * Rows in display order after the reversal in LoadBMIRecords, so index i matches ArrayFlag[i]
     * and the adapter position.
     */
    ObjectInformation[] UserBMIRecordsL;
    BMIRecordRecyclerAdapter adapter;
    RecyclerView BMIRecordsListM;

    ArrayList<Boolean> ArrayTrue = new ArrayList<>();
    ArrayList<Boolean> ArrayFalse = new ArrayList<>();
    /**
     * One Boolean per row, handed to the adapter to set each row's checked state. It is static, so
     * it outlives an instance, which is why onCreate and onRestart empty it before refilling.
     */
    static ArrayList<Boolean> ArrayFlag = new ArrayList<>();

    private static final int PERMISSION_WRITE_EXTERNAL_STORAGE = 1;
    private static final int PERMISSION_READ_EXTERNAL_STORAGE = 1;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bmi_records);

        //request permission to read external storage
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            // From Android 6.0 on, the permission is asked at run time; the request shows a dialog
            // without blocking, so loading continues at once.
            if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
            {
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, PERMISSION_READ_EXTERNAL_STORAGE);

            }
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        BMIRecordsListM = (RecyclerView) findViewById(R.id.BMIRecordsList);
        rec_txtNameL = (TextView) findViewById(R.id.rec_txtUserName);
        rec_txtDOB_GENDER = (TextView) findViewById(R.id.rec_txtUserDOB);
        blank_msg = (TextView) findViewById(R.id.rec_blank_msgss);
        txt_selectAll = (CheckBox) findViewById(R.id.selectAll);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Records must be loaded before the select-all listener can run, because the listener
        // walks UserBMIRecordsL.
        // Flags left from an earlier visit would misalign flags and rows.
        ArrayFlag.clear();
        LoadBMIRecords();

        // Both branches rebuild ArrayFlag with one entry per row and then recreate the adapter, so
        // every row redraws with the new checked state.
        txt_selectAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {
                    ArrayFlag.clear();
                    for(int i = 0; i < UserBMIRecordsL.length; i++){

                        ObjectInformation ui = UserBMIRecordsL[i];
                        // Checking select-all adds every row's id to the deletion selection.
                        BMIRecordRecyclerAdapter.row_id.add(ui.GetValue("id").toString());
                        ArrayFlag.add(true);
                        Log.d(TAG, "WHORecordsAdapter.row_id_add  " + BMIRecordRecyclerAdapter.row_id.toString());

                    }
                    CallList(ArrayFlag);
                } else {
                    ArrayFlag.clear();
                    for(int i = 0; i < UserBMIRecordsL.length; i++){
                        ObjectInformation ui = UserBMIRecordsL[i];
                        // Unchecking removes each row's id from the selection again.
                        BMIRecordRecyclerAdapter.row_id.remove(ui.GetValue("id").toString());
                        ArrayFlag.add(false);
                        Log.d(TAG, "WHORecordsAdapter.row_id_remove  " + BMIRecordRecyclerAdapter.row_id.toString());
                    }
                    CallList(ArrayFlag);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onCreate and on every return to the foreground, so a visible screen starts
        // with no ids marked for deletion.
        BMIRecordRecyclerAdapter.row_id.clear();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        ArrayFlag.clear();
        BMIRecordRecyclerAdapter.row_id.clear();
        Intent intent = getIntent();
        finish();
        startActivity(intent);
    }

    /**
     * Looks up the user by the current name, fetches that user's records by id, fills the name,
     * birth date and gender header, then reverses the rows, sets one false flag per row and builds
     * the adapter.
     */
    void LoadBMIRecords()
    {
        UserNameM = MainActivity.GetCurrentUserName();
        //Read user details
        Result res = MainActivity.TheDatabaseM.ReadUserData(UserNameM);
        if(res.IsSuccessful())
        {
            ObjectInformation output = res.getReturnValue();
            UserIdM = output.GetValue("Id");
            BirthDateString = output.GetValue("BirthDate");
            genderLL = output.GetValue("Gender");
        }

        UserBMIRecordsL = MainActivity.TheDatabaseM.GetUserBMIRecords(UserIdM);
        //Show user information
        if(genderLL.equals("M"))
        {
            GenderLL = "Male";
        }
        else
        {
            GenderLL = "Female";
        }

        // Date.parse reads the stored birth date string into milliseconds, which the formatter
        // prints as a two-digit day, a month abbreviation and a four-digit year.
        SimpleDateFormat formatter1 = new SimpleDateFormat("dd-MMM-yyyy");
        date = formatter1.format(Date.parse(BirthDateString));

        rec_txtNameL.setText("Name : " + UserNameM);
        rec_txtDOB_GENDER.setText("DOB : " + date + "\t\t\t\t\tGender : " + GenderLL);

        // With no records, the blank message and a hidden select-all replace the list, and no
        // adapter is built.
        if(UserBMIRecordsL.length > 0) {
            blank_msg.setVisibility(View.GONE);
            txt_selectAll.setVisibility(View.VISIBLE);

            //reverse the record order
            int n = UserBMIRecordsL.length;
            // Swaps from both ends in place; for n = 5 it swaps 0 with 4 and 1 with 3 and leaves
            // index 2 where it is.
            for (int i = 0; i < n / 2; i++) {
                ObjectInformation t = UserBMIRecordsL[i];
                UserBMIRecordsL[i] = UserBMIRecordsL[n - i - 1];
                UserBMIRecordsL[n - i - 1] = t;
            }

            // ArrayFlag was emptied in onCreate, so it ends with exactly one false per row.
            for (int i = 0; i < UserBMIRecordsL.length; i++) {
                ArrayFlag.add(false);
            }

            CallList(ArrayFlag);
        }else {
            blank_msg.setVisibility(View.VISIBLE);
            txt_selectAll.setVisibility(View.GONE);
        }

    }

    /**
     * Builds a new adapter and layout manager on each call instead of notifying the old adapter;
     * the adapter gets the same list object as the flags, not a copy.
     */
    private void CallList(ArrayList<Boolean> flg)
    {
        adapter = new BMIRecordRecyclerAdapter(this, UserBMIRecordsL, UserNameM, flg);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        BMIRecordsListM.setLayoutManager(layoutManager);
        BMIRecordsListM.setAdapter(adapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.bmi_record_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.multiple_delete) {
            // row_id holds the ids the user has marked, through row checkboxes or select-all.
            if(BMIRecordRecyclerAdapter.row_id.isEmpty() ){
                Toast.makeText(getBaseContext(), "Please select record to be deleted", Toast.LENGTH_SHORT).show();
            }
            else
            {
                AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
                builder1.setTitle("Confirm");
                builder1.setMessage("Do you want to delete selected BMI record?");
                // Yes closes the dialog, then deletes; No only closes it.
                builder1.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        DeleteSelectedRecordsAfterConfirmation();
                    }
                });
                builder1.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
                AlertDialog alert11 = builder1.create();
                alert11.show();
            }
            // Returning true marks the menu item as handled.
            return true;
        }

        if (id == R.id.share_data) {

            // The permission request is asynchronous, and the export below proceeds right away; a
            // failed export is shown and shares nothing.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                {
                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_WRITE_EXTERNAL_STORAGE);

                }
            }

            // The timestamp in the file name gives each export its own file.
            SimpleDateFormat formatter1 = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss");
            String currentDate = formatter1.format(new Date());
            // A4 page with margins of 5 points left and right, 60 at the top and 30 at the bottom.
            Document document = new Document(PageSize.A4, 5, 5, 60, 30);

            File file = null;
            try {
                String extStorageDirectory = Environment.getExternalStorageDirectory().getAbsolutePath();

                String folderName = "/PAS BMI App Data";
                String newLine = System.getProperty("line.separator");
                File folder = new File(extStorageDirectory + folderName);
                if (!folder.exists()) {
                    folder.mkdirs();
                }
                file = new File(folder, "Record Details " + currentDate + ".pdf");
                // Ties the writer to the document and the output file; content can be added only
                // after document.open below.
                PdfWriter.getInstance(document, new FileOutputStream(file));

                // Five columns with relative widths summing to 9, so the date column takes 3/9, a
                // third of the table width.
                PdfPTable table = new PdfPTable(new float[]{1, 3,1.5f, 1.5f,2});
                table.getDefaultCell().setHorizontalAlignment(Element.ALIGN_CENTER);
                table.getDefaultCell().setVerticalAlignment(Element.ALIGN_MIDDLE);
                // Every body cell is fixed at 70 points high.
                table.getDefaultCell().setFixedHeight(70f);

                Paragraph p;

                table.addCell(new Phrase("Sr No",FontFactory.getFont("Times-Roman", 22 ,Font.BOLD)));

                table.addCell(new Phrase("Date & Time",FontFactory.getFont("Times-Roman", 22 ,Font.BOLD)));

                table.addCell(new Phrase("Weight (kg)",FontFactory.getFont("Times-Roman", 22 ,Font.BOLD)));

                table.addCell(new Phrase("Height (cm)",FontFactory.getFont("Times-Roman", 22 ,Font.BOLD)));

                table.addCell(new Phrase("BMI (kg/Sq. m)",FontFactory.getFont("Times-Roman", 22 ,Font.BOLD)));

                // Marks the first row as a header that iText repeats on each page the table spans.
                table.setHeaderRows(1);

                // Rows follow the reversed on-screen order, and Sr No is i + 1, so numbering
                // starts at 1.
                for(int i = 0;i< UserBMIRecordsL.length ;i++){
                    SimpleDateFormat output = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss");
                    date_record = output.format(Date.parse(UserBMIRecordsL[i].GetValue("RecordDate")));
                    table.addCell(new Phrase(String.valueOf(i+1),FontFactory.getFont("Times-Roman", 22)));

                    table.addCell(new Phrase(date_record,FontFactory.getFont("Times-Roman", 22)));

                    table.addCell(new Phrase(UserBMIRecordsL[i].GetValue("Weight"),FontFactory.getFont("Times-Roman", 22)));

                    table.addCell(new Phrase(UserBMIRecordsL[i].GetValue("Height"),FontFactory.getFont("Times-Roman", 22)));

                    table.addCell(new Phrase(UserBMIRecordsL[i].GetValue("BMI"),FontFactory.getFont("Times-Roman", 22)));
                }
                // The document is opened only after the table is built; the heading paragraph goes
                // in first, then the table.
                document.open();
                p = new Paragraph("Name : " + UserNameM + "\nDOB : " + date + "  \t\tGender : " + GenderLL + newLine + newLine,FontFactory.getFont("Times-Roman", 22 ,Font.BOLD, BaseColor.BLACK));
                document.add(p);
                document.add(table);
            } catch (DocumentException de) {
                Log.e("PDFCreator", "DocumentException:" + de);
                MainActivity.ShowMessage(this, "Failed to create the PDF\r\n" + de.getMessage());
                return true;
            } catch (IOException e) {
                Log.e("PDFCreator", "ioException:" + e);
                MainActivity.ShowMessage(this, "Failed to create the PDF\r\n" + e.getMessage());
                return true;
            }
            finally
            {
                // Closing writes the PDF out to the file; it runs on success and on both error
                // paths.
                document.close();
            }
            // Attaches the file through EXTRA_STREAM with a PDF type; with no chooser, the system
            // picks which app receives it.
            Uri pdfFile = Uri.fromFile(file);
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.setType("application/pdf");
            intent.putExtra(Intent.EXTRA_STREAM, pdfFile);
            startActivity(intent);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    //Deleting multiple records
    private void DeleteSelectedRecordsAfterConfirmation()
    {
        // The whole selection is passed to deleteInfo in one call.
        System.out.println("BMI record " + BMIRecordRecyclerAdapter.row_id.toString());
        Result result = MainActivity.TheDatabaseM.deleteInfo(BMIRecordRecyclerAdapter.row_id);
        if(!result.IsSuccessful())
        {
            MainActivity.ShowMessage(this, "Failed to Delete BMI Record\r\n" + result.getShortErrorMessage());
        }
        // Called directly so the screen relaunches with the rows that remain, whether or not the
        // delete succeeded.
        onRestart();
    }
}
