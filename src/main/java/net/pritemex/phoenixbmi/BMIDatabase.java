/*
 * Stores users and their BMI records in two SQLite tables and passes rows in and out as
 * ObjectInformation maps whose names are column names. Read turns every row into such a map, with
 * all values as strings. ToContentValues turns a map back into a row, so any name a caller sets
 * must be a column. Writes return a Result instead of throwing, and an SQLite error becomes its
 * message. A record belongs to a user through UserId, which holds the user's Id.
 */
package net.pritemex.phoenixbmi;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * The users and their BMI records on the device. Column names are the names the screens read, so
 * each row becomes an ObjectInformation as it is. The constructor does not open the database.
 */
public class BMIDatabase extends SQLiteOpenHelper
{
    private static final String DATABASE_NAME = "BMIRecords.db";
    private static final int DATABASE_VERSION = 1;

    public BMIDatabase(Context ContextP)
    {
        super(ContextP, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase DatabaseP)
    {
        // Name is UNIQUE, so SQLite itself also refuses a second user with the same name.
        DatabaseP.execSQL("CREATE TABLE Users (Id INTEGER PRIMARY KEY AUTOINCREMENT, Name TEXT NOT NULL UNIQUE, "
                + "Gender TEXT, BirthDate TEXT, Height TEXT)");
        // The record key is a lower-case id, unlike Users.Id, so callers read a record's key as
        // id.
        DatabaseP.execSQL("CREATE TABLE BMIRecords (id INTEGER PRIMARY KEY AUTOINCREMENT, UserId INTEGER NOT NULL, "
                + "Weight TEXT, Height TEXT, BMI TEXT, RecordDate TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase DatabaseP, int OldVersionP, int NewVersionP)
    {
    }

    public ArrayList<String> GetUserNames()
    {
        ArrayList<String> NamesL = new ArrayList<>();
        // Sorted by name, so the names come back alphabetically.
        try (Cursor CursorL = getReadableDatabase().query("Users", new String[]{"Name"}, null, null, null, null, "Name"))
        {
            while (CursorL.moveToNext())
                NamesL.add(CursorL.getString(0));
        }
        return NamesL;
    }

    public Result ReadUserData(String NameP)
    {
        Result ResultL = new Result();
        // Names are unique, so at most one row comes back, and the first row is the user.
        ObjectInformation[] UsersL = Read("Users", "Name = ?", NameP, null);
        if (UsersL.length == 0)
            ResultL.SetError("User " + NameP + " not found.");
        else
            ResultL.SetSuccess(UsersL[0]);
        return ResultL;
    }

    public Result AddNewUser(ObjectInformation InformationP)
    {
        // Checked first to give a readable message; without this check, the UNIQUE failure thrown
        // by insertOrThrow would return SQLite's own message instead.
        if (Read("Users", "Name = ?", InformationP.GetValue("Name"), null).length > 0)
        {
            Result ResultL = new Result();
            ResultL.SetError("User " + InformationP.GetValue("Name") + " already exists.");
            return ResultL;
        }
        return Insert("Users", ToContentValues(InformationP));
    }

    /**
     * Changes only the values that InformationP holds.
     */
    public Result UpdateUser(String UserIdP, ObjectInformation InformationP)
    {
        Result ResultL = new Result();
        try
        {
            // update returns the number of changed rows: 1 means the Id existed, 0 means it did
            // not.
            if (getWritableDatabase().update("Users", ToContentValues(InformationP), "Id = ?", new String[]{UserIdP}) == 1)
                ResultL.SetSuccess(null);
            else
                ResultL.SetError("User not found.");
        }
        catch (SQLiteException e)
        {
            ResultL.SetError(e.getMessage());
        }
        return ResultL;
    }

    /**
     * The user's records, oldest first; an empty array when there are none.
     */
    public ObjectInformation[] GetUserBMIRecords(String UserIdP)
    {
        // Dates are stored as text, so this is text order. For dates stored as yyyy/MM/dd
        // HH:mm:ss, as the tests store them, text order is time order, and id breaks ties by
        // insertion order.
        return Read("BMIRecords", "UserId = ?", UserIdP, "RecordDate, id");
    }

    public Result AddBMIRecordForUser(String UserIdP, ObjectInformation InformationP)
    {
        ContentValues ValuesL = ToContentValues(InformationP);
        // Put after the copy, so UserIdP overrides any UserId that InformationP holds.
        ValuesL.put("UserId", UserIdP);
        return Insert("BMIRecords", ValuesL);
    }

    public Result deleteInfo(ArrayList<String> RecordIdsP)
    {
        Result ResultL = new Result();
        SQLiteDatabase DatabaseL = getWritableDatabase();
        // Each id is deleted on its own; an id with no row deletes nothing, and the result is
        // still success.
        for (String RecordIdL : RecordIdsP)
            DatabaseL.delete("BMIRecords", "id = ?", new String[]{RecordIdL});
        ResultL.SetSuccess(null);
        return ResultL;
    }

    /**
     * The number of BMI records stored, of all users.
     */
    public long gerRowCountBMIRecords()
    {
        return DatabaseUtils.queryNumEntries(getReadableDatabase(), "BMIRecords");
    }

    private ObjectInformation[] Read(String TableP, String WhereP, String ArgumentP, String OrderByP)
    {
        ArrayList<ObjectInformation> RowsL = new ArrayList<>();
        // The single argument fills the one ? in WhereP; a column with no value comes out as a
        // null string.
        try (Cursor CursorL = getReadableDatabase().query(TableP, null, WhereP, new String[]{ArgumentP}, null, null, OrderByP))
        {
            while (CursorL.moveToNext())
            {
                ObjectInformation RowL = new ObjectInformation();
                // Every column, including Id or id, is copied under its own name, in column order.
                for (int i = 0; i < CursorL.getColumnCount(); i++)
                    RowL.SetValue(CursorL.getColumnName(i), CursorL.getString(i));
                RowsL.add(RowL);
            }
        }
        return RowsL.toArray(new ObjectInformation[0]);
    }

    private Result Insert(String TableP, ContentValues ValuesP)
    {
        Result ResultL = new Result();
        try
        {
            // Unlike insert, insertOrThrow throws on a constraint failure, so the failure lands in
            // the catch and becomes the error message.
            getWritableDatabase().insertOrThrow(TableP, null, ValuesP);
            ResultL.SetSuccess(null);
        }
        catch (SQLiteException e)
        {
            ResultL.SetError(e.getMessage());
        }
        return ResultL;
    }

    private static ContentValues ToContentValues(ObjectInformation InformationP)
    {
        ContentValues ValuesL = new ContentValues();
        for (String NameL : InformationP.GetNames())
            ValuesL.put(NameL, InformationP.GetValue(NameL));
        return ValuesL;
    }
}
