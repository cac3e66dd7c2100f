/*
 * Tests that the recovery screen opens only while `OfficialRecoveryState.enabled` is true, and
 * that it reports whether its intent carried a recovery action it can read. The public static
 * helpers launch any activity with one optional string extra and read the first text view under
 * its content root.
 */
package com.community.newroom.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import AB.EdgeToEdge;
import AB.OfficialRecoveryState;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OfficialRecoveryActivityTest {

    public static Activity launch(Class<? extends Activity> type, String key, String value) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
        // A null value leaves the extra out entirely, which is how the missing-action case is
        // tested.
        if (value != null) {
            intent.putExtra(key, value);
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    public static ViewGroup content(Activity activity) {
        return activity.findViewById(android.R.id.content);
    }

    public static String shown(Activity activity) {
        // Assumes the content root's first child is a ViewGroup whose first child is a TextView.
        return ((TextView) ((ViewGroup) content(activity).getChildAt(0)).getChildAt(0)).getText().toString();
    }

    private static Activity launch(String action) {
        return launch(OfficialRecoveryActivity.class, "official_recovery_action", action);
    }

    @Test
    public void disabledFinishesAtOnce() {
        // When disabled, the activity finishes during setup and adds no views.
        OfficialRecoveryState.enabled.set(false);
        Activity activity = launch("{}");
        assertTrue(activity.isFinishing());
        assertEquals(0, content(activity).getChildCount());
    }

    @Test
    public void enabledShowsTheActionEdgeToEdgeAndKeepsBack() {
        OfficialRecoveryState.enabled.set(true);
        Activity activity = launch("{}");
        assertEquals("Recovery: action received", shown(activity));
        // The empty object `{}` counts as an action, but a missing extra, text that is not JSON,
        // or an object with an unknown key all show "no action".
        for (String bad : new String[] {null, "not json", "{\"unknown\":1}"}) {
            assertEquals("Recovery: no action", shown(launch(bad)));
        }
        // Edge-to-edge drawing leaves the status bar transparent (0) and gives the navigation bar
        // the light scrim, or the dark scrim under the night qualifier.
        assertEquals(0, activity.getWindow().getStatusBarColor());
        assertEquals(EdgeToEdge.DEFAULT_LIGHT_SCRIM, activity.getWindow().getNavigationBarColor());
        // Back is consumed, so the activity stays open.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        RuntimeEnvironment.setQualifiers("+night");
        assertEquals(EdgeToEdge.DEFAULT_DARK_SCRIM, launch("{}").getWindow().getNavigationBarColor());
    }
}
