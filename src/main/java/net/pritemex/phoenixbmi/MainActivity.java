/*
 * Lists the user names from the database and routes to the other screens. A tap stores the tapped
 * name as the current user before starting BMIRecordsActivityNew. A long press starts NewUser with
 * the name as the UserName extra. The menu starts NewUser or HelpActivity. Other screens reach the
 * database, the Bluetooth controller and the current user's name through the static fields and
 * getters.
 */
package net.pritemex.phoenixbmi;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * The start: lists the users. A tap makes that user the current one and opens the BMI screen, a
 * long press edits the user. Holds what every screen shares: the database, the Bluetooth
 * controller and the current user.
 */
public class MainActivity extends AppCompatActivity
{
    /**
     * Public, so screens and tests use it directly; each run of onCreate replaces it with a new
     * helper.
     */
    public static BMIDatabase TheDatabaseM;
    private static BLEController TheBLEControllerM;
    /**
     * Empty until a user is tapped.
     */
    private static String CurrentUserNameM = "";
    private static ObjectInformation LastBMIUserM;
    private static float LastBMIM;

    ListView UsersListM;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        TheDatabaseM = new BMIDatabase(getApplicationContext());
        TheBLEControllerM = new BLEController(getApplicationContext());

        UsersListM = (ListView) findViewById(R.id.UsersList);
        UsersListM.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> adapter, View view, int position, long id)
            {
                // Set before startActivity, so the screen that opens reads this name through
                // GetCurrentUserName.
                CurrentUserNameM = (String) adapter.getItemAtPosition(position);
                startActivity(new Intent(MainActivity.this, BMIRecordsActivityNew.class));
            }
        });
        UsersListM.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
        {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapter, View view, int position, long id)
            {
                Intent intent = new Intent(MainActivity.this, NewUser.class);
                intent.putExtra("UserName", (String) adapter.getItemAtPosition(position));
                startActivity(intent);
                // Returning true consumes the long press, so the tap listener does not fire as
                // well.
                return true;
            }
        });
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Read again on every return, so an added or edited user shows.
        UsersListM.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, TheDatabaseM.GetUserNames()));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case R.id.add_user:
                // Started without a UserName extra, unlike the long-press path.
                startActivity(new Intent(this, NewUser.class));
                return true;
            case R.id.help:
                startActivity(new Intent(this, HelpActivity.class));
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public static String GetCurrentUserName()
    {
        return CurrentUserNameM;
    }

    public static BLEController GetBLEController()
    {
        return TheBLEControllerM;
    }

    public static void ShowMessage(Context ContextP, String MessageP)
    {
        // A null listener on OK simply closes the dialog.
        new AlertDialog.Builder(ContextP).setMessage(MessageP).setPositiveButton("OK", null).show();
    }

    public static void SetLastBMIUser(ObjectInformation UserInformationP)
    {
        LastBMIUserM = UserInformationP;
    }

    public static void SetLastBMI(float BMIP)
    {
        LastBMIM = BMIP;
    }

    public static int getColor(Context ContextP, int ColorIdP)
    {
        // ContextCompat picks the colour lookup that suits the running Android version.
        return ContextCompat.getColor(ContextP, ColorIdP);
    }
}
