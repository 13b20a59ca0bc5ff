/*
 * A form that adds a user or, when started with a UserName extra, edits that user. In edit mode
 * onCreate loads the stored record, turning the stored yyyy/MM/dd birth date into dd MMM yyyy and
 * the centimetre height into inches when the inches radio is checked. The two unit handlers
 * convert the typed height whenever the unit changes, tracked by HeightIsDisplayedInInchesM.
 * AddUser checks the required fields, converts the values back to stored form, calls UpdateUser or
 * AddNewUser, and on success returns to the parent screen.
 */
package net.pritemex.phoenixbmi;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.format.DateFormat;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Toast;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class NewUser extends AppCompatActivity {

    EditText txtBirthDateM;
    String UserNameM = "";
    /**
     * Chooses between UpdateUser and AddNewUser in AddUser.
     */
    boolean EditModeM = false;
    String UserIdM = "";
    /**
     * Unit of the number now in the height field, so the radio handlers convert only on a real
     * change; edit mode resets it from the inches radio.
     */
    boolean HeightIsDisplayedInInchesM = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_user);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        txtBirthDateM = (EditText) findViewById(R.id.txtBirthDate);
        // A date picker brought back after a rotation writes into this screen's new date field.
        DatePickerFragment DatePickerL = (DatePickerFragment) getFragmentManager().findFragmentByTag("datePicker");
        if (DatePickerL != null)
            DatePickerL.SetTextBox(txtBirthDateM);

        //Set the page in Edit mode
        Bundle b = getIntent().getExtras();
        // Any extras bundle at all puts the screen into edit mode.
        if((b != null))
        {
            UserNameM = b.getString("UserName");
            EditModeM = true;
            EditText txtName = (EditText) findViewById(R.id.txtName);
            RadioButton rbMale = (RadioButton) findViewById(R.id.rbMale);
            RadioButton rbFemale = (RadioButton) findViewById(R.id.rbFemale);
            EditText txtBirthDate = (EditText) findViewById(R.id.txtBirthDate);
            EditText txtHeight = (EditText) findViewById(R.id.txtHeight);
            RadioButton rbInches = (RadioButton) findViewById(R.id.rbInches);

            //Update button caption
            Button btnAddUser = (Button) findViewById(R.id.btnAdd);
            btnAddUser.setText("Update");

            //Read user details
            EditText txtDate = (EditText) findViewById(R.id.txtBirthDate);
            Result res = MainActivity.TheDatabaseM.ReadUserData(UserNameM);
            if(res.IsSuccessful())
            {
                ObjectInformation output = res.getReturnValue();
                UserIdM = output.GetValue("Id");
                txtName.setText(output.GetValue("Name"));
                // Any gender other than "M" checks Female.
                if(output.GetValue("Gender").equals("M"))
                {
                    rbMale.setChecked(true);
                    rbFemale.setChecked(false);
                }
                else
                {
                    rbMale.setChecked(false);
                    rbFemale.setChecked(true);
                }
                //Format dob to dd MMM yyyy
                String dateString = output.GetValue("BirthDate");
                // The stored birth date pattern; if parsing fails the date field stays empty.
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd");
                try {
                    Date date = formatter.parse(dateString.toString());
                    txtDate.setText(DateFormat.format("dd MMM yyyy", date));
                } catch (ParseException e) {
                }

                String heightString = output.GetValue("Height");
                HeightIsDisplayedInInchesM = rbInches.isChecked();
                // Stored heights are in centimetres; 170 / 2.54 = 66.929…, which "#.##" shows as
                // 66.93.
                if(HeightIsDisplayedInInchesM)
                {
                    float height = Float.parseFloat(heightString);
                    height = height / 2.54f;
                    // Locale.US forces "." as the decimal separator, so Float.parseFloat can read
                    // the value back later.
                    heightString = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US)).format(height);
                }
                txtHeight.setText(heightString);
            }
        }
    }

    public void showDatePickerDialog(View v) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);

        DatePickerFragment newFragment = new DatePickerFragment();
        newFragment.SetTextBox(txtBirthDateM);
        // The "datePicker" tag matches the lookup in onCreate that rebinds a recreated picker.
        newFragment.show(getFragmentManager(), "datePicker");
    }

    public void HeightInInches(View v)
    {
        // Already in inches, so dividing again would shrink the value twice.
        if (HeightIsDisplayedInInchesM)
            return;

        HeightIsDisplayedInInchesM = true;

        EditText txtHeight = (EditText) findViewById(R.id.txtHeight);
        String val = txtHeight.getText().toString().trim();
        // With an empty field only the unit flag changes.
        if(val.equals(""))
        {
            return;}

        float height = Float.parseFloat(val);
        // For example, 180 cm becomes 70.866…, shown as 70.87.
        height = height/ 2.54f;
        txtHeight.setText(new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US)).format(height));
    }

    public void HeightInCMs(View v)
    {
        if (!HeightIsDisplayedInInchesM)
            return;

        HeightIsDisplayedInInchesM = false;

        EditText txtHeight = (EditText) findViewById(R.id.txtHeight);
        String val = txtHeight.getText().toString().trim();
        if(val.equals(""))
        {
            return;}

        float height = Float.parseFloat(val);
        // For example, 70 in becomes 177.8 cm, and "#.##" drops the trailing zero.
        height = height * 2.54f;
        txtHeight.setText(new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US)).format(height));
    }

    public void AddUser(View v)
    {
        ObjectInformation oi = new ObjectInformation();

        EditText txtName = (EditText) findViewById(R.id.txtName);
        RadioButton rbMale = (RadioButton) findViewById(R.id.rbMale);
        EditText txtBirthDate = (EditText) findViewById(R.id.txtBirthDate);
        EditText txtHeight = (EditText) findViewById(R.id.txtHeight);
        RadioButton rbInches = (RadioButton) findViewById(R.id.rbInches);

        String name = txtName.getText().toString().trim();
        String dob = txtBirthDate.getText().toString().trim();
        String height = txtHeight.getText().toString().trim();

        //check all mandatory fields
        if(name.equals(""))
        {
            Toast.makeText(getApplicationContext(), "Please enter name", Toast.LENGTH_SHORT).show();
            txtName.requestFocus();
        }
        else if(dob.equals("")) {
            Toast.makeText(getApplicationContext(), "Please enter date", Toast.LENGTH_SHORT).show();
            txtBirthDate.requestFocus();
        }
        else if(height.equals("")) {
            Toast.makeText(getApplicationContext(), "Please enter height", Toast.LENGTH_SHORT).show();
            txtHeight.requestFocus();
        }
        else {
            oi.SetValue("Name", txtName.getText().toString());
            oi.SetValue("Gender", rbMale.isChecked() ? "M" : "F");

            //Change BirthDate to required format
            String dobStr = txtBirthDate.getText().toString();
            // If parsing fails, the typed text is stored as it is.
            try {
                SimpleDateFormat inputFormat = new SimpleDateFormat("dd MMM yyyy");
                Date dobDate = inputFormat.parse(dobStr);
                SimpleDateFormat outFormat = new SimpleDateFormat("yyyy/MM/dd");
                dobStr = outFormat.format(dobDate);
            }
            catch(Exception ex)
            {}

            oi.SetValue("BirthDate", dobStr);

            String heightStr = txtHeight.getText().toString();
            // Uses the radio state to convert inches to centimetres with two fixed decimals; 66.93
            // in gives 170.0022, stored as "170.00".
            if(rbInches.isChecked())
            {
                float htFloat = Float.parseFloat(heightStr);
                htFloat = htFloat * 2.54f;
                heightStr = new DecimalFormat("#.00", DecimalFormatSymbols.getInstance(Locale.US)).format(htFloat);
            }
            oi.SetValue("Height", heightStr);

            Result res;
            if(EditModeM)
            {
                // Updates the record whose id onCreate loaded.
                res = MainActivity.TheDatabaseM.UpdateUser(UserIdM, oi);
                if(res.IsSuccessful()) {
                    Toast.makeText(getApplicationContext(), "Information updated", Toast.LENGTH_SHORT).show();
                    // Returns to this activity's declared parent and ends this screen.
                    NavUtils.navigateUpFromSameTask(this);
                }
                else
                    MainActivity.ShowMessage(this, res.getShortErrorMessage());
            }
            else
            {
                res = MainActivity.TheDatabaseM.AddNewUser(oi);
                if(res.IsSuccessful()) {
                    Toast.makeText(getApplicationContext(), "New user " + txtName.getText().toString() + " added", Toast.LENGTH_SHORT).show();
                    NavUtils.navigateUpFromSameTask(this);
                }
                else
                    MainActivity.ShowMessage(this, res.getShortErrorMessage());
            }
        }
    }
}
