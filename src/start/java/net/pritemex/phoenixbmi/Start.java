/*
 * Launches the app the way a launcher would and prints the visible view tree of its first screen.
 * start asks the package manager for the launch intent, loads that activity class by name and runs
 * it to resumed. Text then walks the window's decor view, and Append writes one indented line per
 * visible view, adding the text of each text view. Groups are walked recursively, two spaces
 * deeper per level.
 */
package net.pritemex.phoenixbmi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app under Robolectric as a launcher would, from the activity that the manifest names
 * for MAIN and LAUNCHER, and prints what its screen shows. Run it with: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start
{
    @Test
    public void start() throws Exception
    {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup runs create, start and resume, so the screen is filled as a user would first see
        // it.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        System.out.println("Screen of " + launcher.getSimpleName() + ":");
        System.out.print(Text(activity.getWindow().getDecorView()));
    }

    /** What a view shows: a line for it and for each shown view inside it, with the text of each that holds text. */
    static String Text(View view)
    {
        StringBuilder text = new StringBuilder();
        Append(text, view, "  ");
        return text.toString();
    }

    private static void Append(StringBuilder text, View view, String indent)
    {
        // A view that is not visible is left out, together with everything inside it.
        if (view.getVisibility() != View.VISIBLE)
            return;
        text.append(indent).append(view.getClass().getSimpleName());
        if (view instanceof TextView)
            text.append(": ").append(((TextView) view).getText());
        text.append('\n');
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                Append(text, ((ViewGroup) view).getChildAt(i), indent + "  ");
    }
}
