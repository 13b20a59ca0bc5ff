/*
 * A date picker dialog tied to an EditText that SetTextBox must supply before the dialog is built,
 * including after the fragment is recreated. It opens on the date already in the field, read as
 * "dd MMM yyyy", or on today. It writes the chosen date back in that same pattern.
 */
package net.pritemex.phoenixbmi;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.text.Editable;
import android.text.format.DateFormat;
import android.widget.DatePicker;
import android.widget.EditText;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DatePickerFragment extends DialogFragment
        implements android.app.DatePickerDialog.OnDateSetListener {

    EditText txtDateM;
    public void SetTextBox(EditText txt)
    {
        txtDateM = txt;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        final Calendar c = Calendar.getInstance();

        Editable dateString = txtDateM.getText();
        if(!dateString.equals(""))
        {
            SimpleDateFormat formatter = new SimpleDateFormat("dd MMM yyyy");
            try {
                Date date = formatter.parse(dateString.toString());
                c.setTime(date);
            } catch (ParseException e) {
            }
        }

        int year = c.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, as DatePickerDialog expects.
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog dpd = new DatePickerDialog(getActivity(), this, year, month, day);
        return dpd;

    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        final Calendar c = Calendar.getInstance();
        // The picker also reports a zero-based month, so it goes into Calendar unchanged.
        c.set(Calendar.YEAR, year);
        c.set(Calendar.MONTH, month);
        c.set(Calendar.DAY_OF_MONTH, day);

        Date date = c.getTime();
        txtDateM.setText(DateFormat.format("dd MMM yyyy", date));
    }
}
