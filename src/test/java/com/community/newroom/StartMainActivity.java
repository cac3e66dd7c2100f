/*
 * Runs MainActivity under Robolectric with the launcher's MAIN/LAUNCHER intent and prints the text
 * of its first screen twice. The first print comes right after setup, the second after two seconds
 * of main-looper time, so text set by delayed work also shows. A -Droute=NAME system property is
 * passed on as the startRoute extra.
 */
package com.community.newroom;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/** Starts MainActivity as the launcher does (start route from -Droute=NAME, if given) and prints what it shows. */
@RunWith(RobolectricTestRunner.class)
public class StartMainActivity {

    @Test
    public void start() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), MainActivity.class.getName());
        // An empty default means no extra is added, so the intent matches a plain launch.
        String route = System.getProperty("route", "");
        if (!route.isEmpty()) {
            intent.putExtra("startRoute", route);
        }
        // setup() takes the activity through create, start and resume, as a real launch would.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Assumes the first child of the content's root view is a TextView; any other layout fails
        // here with a ClassCastException.
        TextView screen = (TextView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
        System.out.println("MainActivity shows: " + screen.getText());
        // Runs main-looper tasks posted up to two seconds ahead, so the second print shows any
        // text changed by delayed work.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        System.out.println("MainActivity shows: " + screen.getText());
    }
}
