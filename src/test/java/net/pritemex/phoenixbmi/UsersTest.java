/*
 * Robolectric tests of user handling, from the start screen's list through the NewUser form to the
 * BMIDatabase held in MainActivity.TheDatabaseM. Some tests write users straight into that
 * database and then pause and resume the start screen so its list shows them. Others type into the
 * form's fields, click its add button and read back what was stored. Heights are typed in inches
 * unless the centimetre button is chosen and are stored in centimetres, while birth dates are
 * typed as day, month name and year but stored as year/month/day. Each test expects the database
 * to start empty.
 */
package net.pritemex.phoenixbmi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.NavUtils;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class UsersTest
{
    /**
     * Set up fresh in startApp before every test; tests pause and resume it to make the start
     * screen reload its list.
     */
    ActivityController<MainActivity> mainController;
    MainActivity main;

    @Before
    public void startApp()
    {
        mainController = Robolectric.buildActivity(MainActivity.class).setup();
        main = mainController.get();
    }

    /**
     * Builds the four user keys the database takes, in their stored forms: a gender letter, a
     * year/month/day date and a height in centimetres.
     */
    static ObjectInformation User(String name, String gender, String birthDate, String height)
    {
        ObjectInformation user = new ObjectInformation();
        user.SetValue("Name", name);
        user.SetValue("Gender", gender);
        user.SetValue("BirthDate", birthDate);
        user.SetValue("Height", height);
        return user;
    }

    /**
     * Asserts the intent names NewUser, then runs that screen through its full setup with the
     * intent, so extras such as UserName reach it.
     */
    NewUser OpenNewUser(Intent intent)
    {
        assertEquals(NewUser.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(NewUser.class, intent).setup().get();
    }

    static void Type(NewUser screen, int id, String text)
    {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    static String Text(NewUser screen, int id)
    {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void tappingAUserMakesItCurrentAndOpensItsBMIScreen()
    {
        MainActivity.TheDatabaseM.AddNewUser(User("Ann", "F", "1990/05/17", "160"));
        // Pausing and resuming reloads the list, so the user written straight into the database
        // appears at position 0.
        mainController.pause().resume();
        ListView users = (ListView) main.findViewById(R.id.UsersList);
        assertEquals("Ann", users.getItemAtPosition(0));

        // The tap must both make Ann the current user, read back through GetCurrentUserName, and
        // start BMIRecordsActivityNew, whose greeting shows her name.
        shadowOf(users).performItemClick(0);

        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(BMIRecordsActivityNew.class.getName(), next.getComponent().getClassName());
        assertEquals("Ann", MainActivity.GetCurrentUserName());
        BMIRecordsActivityNew screen = Robolectric.buildActivity(BMIRecordsActivityNew.class, next).setup().get();
        assertEquals("Welcome Ann", ((TextView) screen.findViewById(R.id.txtUserName)).getText().toString());
    }

    @Test
    public void addingAUserStoresCentimetresAndTheStoredDateForm()
    {
        shadowOf(main).clickMenuItem(R.id.add_user);
        NewUser screen = OpenNewUser(shadowOf(main).getNextStartedActivity());
        Type(screen, R.id.txtName, "Bob");
        Type(screen, R.id.txtBirthDate, "17 May 1990");
        // No radio button is touched, so the height is taken as inches and the gender is left at
        // the form's default.
        Type(screen, R.id.txtHeight, "70");

        screen.findViewById(R.id.btnAdd).performClick();

        assertEquals("New user Bob added", ShadowToast.getTextOfLatestToast());
        // Saving leads back to the start screen, checked here through the parent activity that
        // NavUtils finds for NewUser.
        assertEquals(MainActivity.class.getName(), NavUtils.getParentActivityIntent(screen).getComponent().getClassName());
        ObjectInformation bob = MainActivity.TheDatabaseM.ReadUserData("Bob").getReturnValue();
        // 70 inches times 2.54 is 177.8, stored with two decimals as 177.80; the date typed as 17
        // May 1990 is stored as 1990/05/17, and the unset gender as M.
        assertEquals("M", bob.GetValue("Gender"));
        assertEquals("1990/05/17", bob.GetValue("BirthDate"));
        assertEquals("177.80", bob.GetValue("Height"));
        mainController.pause().resume();
        assertEquals("Bob", ((ListView) main.findViewById(R.id.UsersList)).getItemAtPosition(0));
    }

    @Test
    public void anEmptyNameDateOrHeightIsRefused()
    {
        // An intent with no UserName extra opens the form for a new user.
        NewUser screen = OpenNewUser(new Intent(main, NewUser.class));
        screen.findViewById(R.id.btnAdd).performClick();
        // The fields are checked in order (name, then date, then height), and each click reports
        // only the first empty one.
        assertEquals("Please enter name", ShadowToast.getTextOfLatestToast());

        Type(screen, R.id.txtName, "Bob");
        screen.findViewById(R.id.btnAdd).performClick();
        assertEquals("Please enter date", ShadowToast.getTextOfLatestToast());

        Type(screen, R.id.txtBirthDate, "17 May 1990");
        screen.findViewById(R.id.btnAdd).performClick();
        assertEquals("Please enter height", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.findViewById(R.id.txtHeight).hasFocus());

        // A refused click neither closes the form nor writes a user.
        assertFalse(screen.isFinishing());
        assertTrue(MainActivity.TheDatabaseM.GetUserNames().isEmpty());
    }

    @Test
    public void editingAUserFillsTheFormAndUpdatesIt()
    {
        MainActivity.TheDatabaseM.AddNewUser(User("Ann", "F", "1990/05/17", "160"));
        mainController.pause().resume();
        ListView users = (ListView) main.findViewById(R.id.UsersList);
        // The long-click listener is called directly with a null view, so it must work from the
        // position alone; it opens the form for editing that user.
        users.getOnItemLongClickListener().onItemLongClick(users, null, 0, 0);
        NewUser screen = OpenNewUser(shadowOf(main).getNextStartedActivity());

        assertEquals("Ann", Text(screen, R.id.txtName));
        assertTrue(((RadioButton) screen.findViewById(R.id.rbFemale)).isChecked());
        assertEquals("17 May 1990", Text(screen, R.id.txtBirthDate));
        // The stored 160 cm is shown in inches: 160 / 2.54 = 62.992..., rounded to two decimals as
        // 62.99, and the button reads Update in edit mode.
        assertEquals("62.99", Text(screen, R.id.txtHeight));
        assertEquals("Update", Text(screen, R.id.btnAdd));

        // Switching to centimetres converts the shown 62.99 first; the typed 165 then replaces it,
        // so the stored height is the typed value.
        screen.findViewById(R.id.rbCms).performClick();
        Type(screen, R.id.txtHeight, "165");
        screen.findViewById(R.id.btnAdd).performClick();

        assertEquals("Information updated", ShadowToast.getTextOfLatestToast());
        ObjectInformation ann = MainActivity.TheDatabaseM.ReadUserData("Ann").getReturnValue();
        assertEquals("165", ann.GetValue("Height"));
        assertEquals("F", ann.GetValue("Gender"));
        assertEquals("1990/05/17", ann.GetValue("BirthDate"));
    }

    @Test
    public void datePickerStartsFromTheFieldAndWritesTheChosenDateBack()
    {
        ActivityController<NewUser> controller = Robolectric.buildActivity(NewUser.class, new Intent(main, NewUser.class)).setup();
        NewUser screen = controller.get();
        Type(screen, R.id.txtBirthDate, "17 May 1990");
        // Robolectric's activity reports no focus of itself; the window's is the name field.
        shadowOf(screen).setCurrentFocus(screen.getWindow().getCurrentFocus());

        // Clicking the date field opens the picker; idling the main looper runs the posted work so
        // the dialog exists before it is read.
        screen.findViewById(R.id.txtBirthDate).performClick();
        ShadowLooper.idleMainLooper();

        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The picker starts from the field's date; DatePicker months count from 0, so May is 4.
        assertEquals(1990, picker.getDatePicker().getYear());
        assertEquals(4, picker.getDatePicker().getMonth());
        assertEquals(17, picker.getDatePicker().getDayOfMonth());
        // Year 1985, month 0 and day 2 is 2 January, written back as 02 Jan 1985.
        picker.updateDate(1985, 0, 2);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals("02 Jan 1985", Text(screen, R.id.txtBirthDate));

        // Turned while the picker shows, the screen comes back with a picker that writes into its new field.
        screen.findViewById(R.id.txtBirthDate).performClick();
        ShadowLooper.idleMainLooper();
        // recreate() replaces the activity with a new instance, so screen must point at it; the
        // picker found next is the one shown after the rebuild.
        screen = controller.recreate().get();
        picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(1986, 1, 3);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("03 Feb 1986", Text(screen, R.id.txtBirthDate));
    }

    @Test
    public void heightUnitToggleConvertsOnceEachWay()
    {
        NewUser screen = OpenNewUser(new Intent(main, NewUser.class));
        Type(screen, R.id.txtHeight, "70");

        // 70 inches times 2.54 gives 177.8; the form shows it without the trailing zero that
        // storage adds.
        screen.findViewById(R.id.rbCms).performClick();
        assertEquals("177.8", Text(screen, R.id.txtHeight));
        // A second click on the unit already chosen must not convert again, which would give
        // 451.61.
        screen.findViewById(R.id.rbCms).performClick();
        assertEquals("177.8", Text(screen, R.id.txtHeight));
        screen.findViewById(R.id.rbInches).performClick();
        assertEquals("70", Text(screen, R.id.txtHeight));

        // Centimetres are stored as typed.
        screen.findViewById(R.id.rbCms).performClick();
        Type(screen, R.id.txtName, "Cy");
        Type(screen, R.id.txtBirthDate, "01 Jan 2000");
        Type(screen, R.id.txtHeight, "181.5");
        screen.findViewById(R.id.btnAdd).performClick();
        assertEquals("181.5", MainActivity.TheDatabaseM.ReadUserData("Cy").getReturnValue().GetValue("Height"));
    }

    @Test
    @Config(qualifiers = "de")
    public void heightsKeepTheirDecimalPointOnACommaLocale()
    {
        // Under the German locale the date is typed with a German month name, yet the height is
        // typed and stored with a decimal point: 70.5 × 2.54 = 179.07.
        NewUser screen = OpenNewUser(new Intent(main, NewUser.class));
        Type(screen, R.id.txtName, "Di");
        Type(screen, R.id.txtBirthDate, "17 Mai 1990");
        Type(screen, R.id.txtHeight, "70.5");
        screen.findViewById(R.id.btnAdd).performClick();
        assertEquals("179.07", MainActivity.TheDatabaseM.ReadUserData("Di").getReturnValue().GetValue("Height"));

        // The UserName extra opens Di for editing; 179.07 cm shows as 70.5 inches, still with a
        // point.
        screen = OpenNewUser(new Intent(main, NewUser.class).putExtra("UserName", "Di"));
        assertEquals("70.5", Text(screen, R.id.txtHeight));
        // Switching to centimetres and saving again gives back 179.07 unchanged, so the round trip
        // loses nothing.
        screen.findViewById(R.id.rbCms).performClick();
        assertEquals("179.07", Text(screen, R.id.txtHeight));
        screen.findViewById(R.id.btnAdd).performClick();
        assertEquals("179.07", MainActivity.TheDatabaseM.ReadUserData("Di").getReturnValue().GetValue("Height"));
    }

    @Test
    public void databaseRules()
    {
        // Exercises BMIDatabase directly and relies on it holding no users or records when the
        // test starts.
        BMIDatabase db = MainActivity.TheDatabaseM;
        assertTrue(db.AddNewUser(User("Ann", "F", "1990/05/17", "160")).IsSuccessful());
        // A second user with a name already taken is refused with a non-empty short message,
        // whatever its other fields hold.
        Result taken = db.AddNewUser(User("Ann", "M", "1980/01/01", "180"));
        assertFalse(taken.IsSuccessful());
        assertFalse(taken.getShortErrorMessage().isEmpty());
        assertFalse(db.ReadUserData("Nobody").IsSuccessful());

        String annId = db.ReadUserData("Ann").getReturnValue().GetValue("Id");
        // An update holding only Height changes just that value; the other fields stay as stored.
        ObjectInformation height = new ObjectInformation();
        height.SetValue("Height", "158");
        assertTrue(db.UpdateUser(annId, height).IsSuccessful());
        ObjectInformation ann = db.ReadUserData("Ann").getReturnValue();
        assertEquals("158", ann.GetValue("Height"));
        assertEquals("F", ann.GetValue("Gender"));
        assertEquals("1990/05/17", ann.GetValue("BirthDate"));

        assertEquals(0, db.GetUserBMIRecords(annId).length);
        // Records are added out of date order; GetUserBMIRecords returns them oldest first, each
        // tagged with the user's Id as UserId.
        for (String date : new String[]{"2024/03/02 08:00:00", "2023/12/31 23:59:59", "2024/03/01 20:00:00"})
        {
            ObjectInformation record = new ObjectInformation();
            record.SetValue("Weight", "55");
            record.SetValue("Height", "158");
            record.SetValue("BMI", "22.03");
            record.SetValue("RecordDate", date);
            assertTrue(db.AddBMIRecordForUser(annId, record).IsSuccessful());
        }
        ObjectInformation[] records = db.GetUserBMIRecords(annId);
        assertArrayEquals(new String[]{"2023/12/31 23:59:59", "2024/03/01 20:00:00", "2024/03/02 08:00:00"},
                Arrays.stream(records).map(r -> r.GetValue("RecordDate")).toArray());
        assertEquals(annId, records[0].GetValue("UserId"));
        assertEquals(3, db.gerRowCountBMIRecords());

        // deleteInfo takes a list of record ids, read under the key id rather than the user's Id;
        // removing the middle record leaves the other two in order.
        assertTrue(db.deleteInfo(new ArrayList<>(Arrays.asList(records[1].GetValue("id")))).IsSuccessful());
        records = db.GetUserBMIRecords(annId);
        assertEquals(2, records.length);
        assertEquals("2024/03/02 08:00:00", records[1].GetValue("RecordDate"));
        assertEquals(2, db.gerRowCountBMIRecords());
    }
}
