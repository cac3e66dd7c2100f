/*
 * Checks that the website-sessions screen copies its "website_session" extra into the view model
 * once and shows it. Recreating the activity must keep the same view model without copying the
 * extra again. A null extra must still mark the saved state initialized, leave the session null
 * and show "No website session".
 */
package com.community.newroom.ui.screen.website_sessions;

import static com.community.newroom.security.OfficialRecoveryActivityTest.launch;
import static com.community.newroom.security.OfficialRecoveryActivityTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import AB.WebsiteSessionsViewModel;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class WebsiteSessionsActivityTest {

    @Test
    public void loadsTheSessionOnceAcrossRecreation() {
        ActivityController<WebsiteSessionsActivity> controller = Robolectric.buildActivity(WebsiteSessionsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WebsiteSessionsActivity.class).putExtra("website_session", "session-1")).setup();
        WebsiteSessionsViewModel viewModel = controller.get().getViewModel();
        assertEquals("session-1", viewModel.session);
        assertEquals("session-1", shown(controller.get()));
        // Clearing the field makes a second load visible: had recreation read the extra again,
        // session would be session-1 once more.
        viewModel.session = null;
        controller.recreate();
        assertSame(viewModel, controller.get().getViewModel());
        assertNull(viewModel.session);
        assertEquals("session-1", shown(controller.get()));
    }

    @Test
    public void withoutASessionNothingLoads() {
        WebsiteSessionsActivity activity = (WebsiteSessionsActivity) launch(WebsiteSessionsActivity.class, "website_session", null);
        // The flag is set even when there was nothing to load, so the first start still counts as
        // handled.
        assertEquals(Boolean.TRUE, activity.getViewModel().savedState.get("website_request_initialized"));
        assertNull(activity.getViewModel().session);
        assertEquals("No website session", shown(activity));
    }
}
