/*
 * Drives MainActivity under Robolectric to check routing, the splash, locale, update prompts,
 * media and transfer permissions, download tickets, collection data and callback reuse. setUp
 * clears the recorded analytics events and unblocks the update prompt gate before each test, since
 * both live in application or static state shared across tests. launch builds and sets up an
 * activity with optional start and push routes, then drains the main looper so that posted work
 * has run before any assertion. screen reads the shown route as text from the content root.
 */
package com.community.newroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import AB.CollectionEntry;
import AB.CollectionItem;
import AB.CollectionScreenData;
import AB.CollectionType;
import AB.DownloadAccepted;
import AB.DownloadFailure;
import AB.DownloadRecord;
import AB.DownloadRejected;
import AB.DownloadStatusReporter;
import AB.DownloadTicket;
import AB.DownloadTokenStore;
import AB.FailureReason;
import AB.FailureStage;
import AB.HomeScreenState;
import AB.LibraryState;
import AB.MediaAccess;
import AB.MediaPermissionState;
import AB.MediaPermissionViewModel;
import AB.MyListState;
import AB.MyListViewModel;
import AB.PermissionRequestHandle;
import AB.PlayerScreenState;
import AB.ProfileScreenState;
import AB.QueueScreenState;
import AB.RejectionReason;
import AB.RemoteConfigs;
import AB.ScreenActions;
import AB.SearchScreenState;
import AB.SettingsScreenState;
import AB.StateStore;
import AB.TransferDialogState;
import AB.TransferScreenState;
import AB.TransferViewModel;
import AB.UiComposer;
import AB.UpdateOffer;
import AB.UpdatePromptGate;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The two grants the media test toggles on the shadow app: full video access and user-selected
     * partial access.
     */
    private static final String VIDEO = "android.permission.READ_MEDIA_VIDEO";
    private static final String PICKED = "android.permission.READ_MEDIA_VISUAL_USER_SELECTED";
    private MovieBoxApplication app;

    @Before
    public void setUp() {
        app = (MovieBoxApplication) RuntimeEnvironment.getApplication();
        FirebaseAnalytics.getInstance(app).events.clear();
        UpdatePromptGate.blocked = false;
    }

    private ActivityController<MainActivity> launch(String startRoute, String pushRoute) {
        Intent intent = new Intent(app, MainActivity.class);
        if (startRoute != null) {
            intent.putExtra("startRoute", startRoute);
        }
        // fcmRoute carries a push route; the first test shows it wins over startRoute when both
        // are set.
        if (pushRoute != null) {
            intent.putExtra("fcmRoute", pushRoute);
        }
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        // setup runs create, start and resume; idling the main looper then runs whatever those
        // steps posted.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    private static String screen(MainActivity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Expects the content root's first child to be a ViewGroup whose first child is a TextView
        // holding the route name; any other layout makes a cast fail.
        return ((TextView) ((ViewGroup) content.getChildAt(0)).getChildAt(0)).getText().toString();
    }

    private static MediaPermissionState mediaState(MainActivity activity) {
        return (MediaPermissionState) ((MediaPermissionViewModel) activity.mediaPermissionViewModel.getValue()).state.getValue();
    }

    @Test
    public void freshStartShowsTheSplashThenHomeAndRoutesSkipIt() {
        MainActivity activity = launch(null, null).get();
        assertTrue(FirebaseAnalytics.getInstance(app).events.contains("splash_cool"));
        AB.SplashState splash = (AB.SplashState) app.splashState.getValue();
        assertTrue(splash.shown && splash.active);
        assertEquals("splash", screen(activity));
        assertEquals(Integer.valueOf(R.style.Theme_AlviRel), shadowOf(activity).callGetThemeResId());
        // Two seconds of simulated main-looper time let the splash hand over to the home route.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("home_trending", screen(activity));
        assertTrue(activity.contentReady);

        MainActivity search = launch("search", null).get();
        assertEquals("search", screen(search));
        // The route extra is removed from the intent once it has been consumed.
        assertFalse(search.getIntent().hasExtra("startRoute"));
        // With both extras present, the push route decides the screen.
        MainActivity pushed = launch("search", "downloads").get();
        assertEquals("downloads", screen(pushed));
        assertFalse(pushed.getIntent().hasExtra("fcmRoute"));

        FirebaseAnalytics.getInstance(app).events.clear();
        // Clearing shown makes it look as if the splash never ran. An activity restored from a
        // saved Bundle must still skip the splash and log no splash event.
        splash.shown = false;
        MainActivity restored = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup(new Bundle()).get();
        assertEquals("home_trending", screen(restored));
        assertFalse(FirebaseAnalytics.getInstance(app).events.contains("splash_cool"));
    }

    @Test
    public void newIntentWithARouteSwitchesTheRunningContent() {
        ActivityController<MainActivity> controller = launch("search", null);
        Intent routed = new Intent(app, MainActivity.class).putExtra("fcmRoute", "library");
        // A new intent with a push route switches the running activity's content and becomes its
        // intent.
        controller.newIntent(routed);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("library", screen(controller.get()));
        assertSame(routed, controller.get().getIntent());

        // A startRoute of splash, and an intent with no route at all, both leave the screen and
        // the stored intent unchanged.
        controller.newIntent(new Intent(app, MainActivity.class).putExtra("startRoute", "splash"));
        controller.newIntent(new Intent(app, MainActivity.class));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("library", screen(controller.get()));
        assertSame(routed, controller.get().getIntent());
    }

    @Test
    public void savedLanguageLocalizesTheActivity() {
        // commit writes synchronously, so the tag is saved before the activity reads it while
        // being created.
        app.getSharedPreferences("application_language_preferences", 0).edit().putString("selected_language_tag", "fr").commit();
        MainActivity activity = launch("search", null).get();
        assertEquals("fr", activity.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }

    @Test
    public void everyStartChecksForUpdatesWithinTheBudget() {
        // Remote config offers version 2.0 as forced. Launching must expose this as an UpdateOffer
        // and log update_funnel_prompt.
        RemoteConfigs.getInstance().setValues(Map.of("update_version", "2.0", "update_forced", "true"));
        ActivityController<MainActivity> controller = launch("search", null);
        MainActivity activity = controller.get();
        UpdateOffer offer = (UpdateOffer) activity.updateOfferState.getValue();
        assertEquals("2.0", offer.version);
        assertEquals(Boolean.TRUE, offer.forced);
        assertTrue(FirebaseAnalytics.getInstance(app).events.contains("update_funnel_prompt"));
        // Stopping clears the offer and restarting checks again, so by the next assertion two
        // checks have counted against updateCheckBudget.
        controller.pause().stop();
        assertNull(activity.updateOfferState.getValue());
        controller.restart();
        assertNotNull(activity.updateOfferState.getValue());
        assertEquals(2, activity.updateCheckBudget.attempts);

        // With the prompt gate blocked, a restart leaves no offer.
        UpdatePromptGate.blocked = true;
        controller.stop().restart();
        assertNull(activity.updateOfferState.getValue());
        UpdatePromptGate.blocked = false;
        // With the remote values cleared, five more restarts still end with attempts at 5, fewer
        // than the number of starts made, and with no offer.
        RemoteConfigs.getInstance().setValues(Collections.emptyMap());
        for (int i = 0; i < 5; i++) {
            controller.stop().restart();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(5, activity.updateCheckBudget.attempts);
        assertNull(activity.updateOfferState.getValue());
    }

    @Test
    public void recreatedActivityKeepsTheRouteItShowed() {
        ActivityController<MainActivity> controller = launch("profile", null);
        // A recreated activity comes back on the route it was showing, here profile.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("profile", screen(controller.get()));

        // A route delivered by a new intent is the one a later recreation restores.
        controller.newIntent(new Intent(app, MainActivity.class).putExtra("startRoute", "library"));
        shadowOf(Looper.getMainLooper()).idle();
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("library", screen(controller.get()));
    }

    @Test
    public void resumeRefreshesMediaAccessFromTheLiveGrants() {
        ActivityController<MainActivity> controller = launch("search", null);
        MainActivity activity = controller.get();
        MediaPermissionViewModel model = (MediaPermissionViewModel) activity.mediaPermissionViewModel.getValue();
        assertEquals(MediaAccess.Requestable, mediaState(activity).access);

        // After two failed requests, with the rationale flag set, access stays Requestable.
        activity.failedPermissionRequests = 2;
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(VIDEO, true);
        controller.pause().resume();
        assertEquals(MediaAccess.Requestable, mediaState(activity).access);
        // Once the rationale flag is cleared after failed requests, a resume marks access
        // PermanentlyDenied and raises requestGeneration by exactly one.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(VIDEO, false);
        long generation = model.requestGeneration;
        controller.pause().resume();
        assertEquals(MediaAccess.PermanentlyDenied, mediaState(activity).access);
        assertEquals(generation + 1, model.requestGeneration);

        // Granting only the user-selected permission gives PartialAccess, resets the failure count
        // and starts a load job. Each further resume in that state raises the generation again.
        shadowOf(app).grantPermissions(PICKED);
        controller.pause().resume();
        assertEquals(MediaAccess.PartialAccess, mediaState(activity).access);
        assertEquals(0, activity.failedPermissionRequests);
        assertNotNull(model.loadJob);
        generation = model.requestGeneration;
        controller.pause().resume();
        assertEquals(generation + 1, model.requestGeneration);

        // With full video access, a resume leaves the generation unchanged.
        shadowOf(app).grantPermissions(VIDEO);
        controller.pause().resume();
        assertEquals(MediaAccess.FullAccess, mediaState(activity).access);
        generation = model.requestGeneration;
        controller.pause().resume();
        assertEquals(generation, model.requestGeneration);

        StateStore state = model.state;
        // Puts a listed item and a selection into the state, then revokes both grants; the next
        // resume must reset access and clear both.
        state.setValue(MediaPermissionState.copy(mediaState(activity), null, Arrays.asList("clip"), null, "clip", null, null, null, 117));
        shadowOf(app).denyPermissions(VIDEO, PICKED);
        controller.pause().resume();
        assertEquals(MediaAccess.Requestable, mediaState(activity).access);
        assertTrue(mediaState(activity).items.isEmpty());
        assertNull(mediaState(activity).selected);
    }

    @Test
    public void transferPermissionsGoThroughTheRegisteredActivity() {
        ActivityController<MainActivity> first = launch("search", null);
        TransferViewModel model = first.get().getTransferViewModel();
        // The view model's current permission handle must belong to this activity: its id equals
        // the activity's transferRequestId.
        PermissionRequestHandle handle = model.permissionRequests.current;
        assertEquals(first.get().transferRequestId.longValue(), handle.id);
        assertEquals(app.languageMonitor.currentTag(), app.languageMonitor.lastTag);

        String nearby = "android.permission.NEARBY_WIFI_DEVICES";
        // Invoking the handle makes the activity ask the system for the permission. Answering with
        // 0, which is PackageManager.PERMISSION_GRANTED, records a grant in the session.
        handle.request.invoke(new String[]{nearby});
        ShadowActivity.PermissionsRequest request = shadowOf(first.get()).getLastRequestedPermission();
        assertEquals(Arrays.asList(nearby), Arrays.asList(request.requestedPermissions));
        first.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{0});
        assertEquals(Boolean.TRUE, model.session.grants.get(nearby));
        // A resume re-reads the live grants, and since the shadow app never granted the
        // permission, it flips back to false.
        first.pause().resume();
        assertEquals(Boolean.FALSE, model.session.grants.get(nearby));

        // A newer activity replaces the registration; destroying the older one keeps it.
        ActivityController<MainActivity> second = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class));
        // Copying the view model store gives the second activity the same TransferViewModel before
        // its setup runs.
        second.get().getViewModelStore().putAll(first.get().getViewModelStore());
        second.setup();
        assertEquals(second.get().transferRequestId.longValue(), model.permissionRequests.current.id);
        // The older activity's teardown also clears its own transferRequestId.
        first.pause().stop().destroy();
        assertNotNull(model.permissionRequests.current);
        assertNull(first.get().transferRequestId);
    }

    @Test
    public void downloadTicketsAreMadeOnceAndResultsReported() {
        MainActivity activity = launch("search", null).get();
        DownloadRecord record = new DownloadRecord("r1", "Title", "http://127.0.0.1/v.mp4", null, "v.mp4", "video/mp4", 40, 2,
                null, null, null, null, null, null, "720p", null, null, null, null, null, null);
        // ensureDownloadTicket returns a new record that carries a ticket and leaves the given
        // record without one; the ticket's token goes into the token store.
        DownloadRecord ticketed = activity.ensureDownloadTicket(record, "a", "b");
        DownloadTicket ticket = ticketed.ticket();
        assertNotNull(ticket);
        assertEquals("r1", ticketed.id());
        assertEquals(record.ticket(), null);
        assertTrue(((DownloadTokenStore) activity.downloadTokenStore.getValue()).tokens.contains(ticket.token()));
        // A record that already has a ticket comes back as the same object and adds no second
        // token.
        assertSame(ticketed, activity.ensureDownloadTicket(ticketed, "a", "b"));
        assertEquals(1, ((DownloadTokenStore) activity.downloadTokenStore.getValue()).tokens.size());

        MainActivity.reportDownloadResult(activity, ticketed, new DownloadAccepted(true));
        assertNull(DownloadStatusReporter.outcomes.get(ticket.token()).failure);
        // Indexed by RejectionReason ordinal, so this array must follow the enum's declaration
        // order. Each rejection is reported at the ENQUEUE stage with the reason at its index.
        FailureReason[] expected = {FailureReason.INVALID_SOURCE, FailureReason.SOURCE_PREPARATION, FailureReason.SERVICE_UNAVAILABLE, FailureReason.UNKNOWN};
        for (RejectionReason reason : RejectionReason.values()) {
            MainActivity.reportDownloadResult(activity, ticketed, new DownloadRejected(reason, null));
            DownloadFailure failure = DownloadStatusReporter.outcomes.get(ticket.token()).failure;
            assertEquals(FailureStage.ENQUEUE, failure.stage);
            assertEquals(expected[reason.ordinal()], failure.reason);
        }
        // A rejection that carries its own failure is reported with that exact object instead of a
        // mapped one.
        DownloadFailure carried = new DownloadFailure(FailureStage.ENQUEUE, FailureReason.UNKNOWN, "disk full", 0);
        MainActivity.reportDownloadResult(activity, ticketed, new DownloadRejected(RejectionReason.INVALID_SOURCE, carried));
        assertSame(carried, DownloadStatusReporter.outcomes.get(ticket.token()).failure);
        int reported = DownloadStatusReporter.outcomes.size();
        // Reporting for a record without a ticket stores no outcome.
        MainActivity.reportDownloadResult(activity, record, new DownloadAccepted(true));
        assertEquals(reported, DownloadStatusReporter.outcomes.size());
    }

    @Test
    public void collectionScreenGathersItemSelectionAndLists() {
        MainActivity activity = launch("search", null).get();
        CollectionItem item = new CollectionItem("m1");
        app.contentRepository().collections.items.add(item);
        ((StateStore) app.contentRepository().preferences.mappings.flow).setValue(Collections.singletonMap("m1", "movie"));
        List liked = Arrays.asList(item);
        ((StateStore) ((MyListViewModel) activity.myListViewModel.getValue()).state.flow).setValue(new MyListState(liked));
        ((StateStore) activity.getLibraryViewModel().state.flow).setValue(new LibraryState(liked, Collections.emptyList()));
        // Two items share the id m1. The one selected is the earlier one, which is also the
        // repository's instance.
        activity.selectCollectionItem("m1", Arrays.asList(new CollectionItem("m0"), item, new CollectionItem("m1")), CollectionType.LIKE);
        assertSame(item, activity.selectedItem);

        // entries lists the liked items first and watch history third; watch history is empty
        // here.
        CollectionScreenData data = activity.buildCollectionScreen("m1");
        assertSame(item, data.item);
        assertSame(item, data.selectedItem);
        assertEquals(CollectionType.LIKE, data.selectedCollection);
        assertEquals("movie", data.mappings.get("m1"));
        CollectionEntry watched = (CollectionEntry) data.entries.get(2);
        assertEquals(CollectionType.WATCH_HISTORY, watched.type);
        assertTrue(watched.items.isEmpty());
        assertSame(liked, ((CollectionEntry) data.entries.get(0)).items);

        // An id missing from the list clears the selected item but still records the chosen
        // collection.
        activity.selectCollectionItem("m9", liked, CollectionType.MY_LIST);
        assertNull(activity.selectedItem);
        assertEquals(CollectionType.MY_LIST, activity.selectedCollection);
    }

    @Test
    public void appSettingsOpenTheDetailsScreenOrSayTheyAreUnavailable() {
        MainActivity activity = launch("search", null).get();
        activity.openAppSettings();
        // With an activity available to handle it, the app details settings screen opens for this
        // package.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", started.getAction());
        assertEquals("package:com.community.newroom", started.getDataString());

        // checkActivities makes startActivity throw when nothing resolves the intent, so the
        // fallback toast is shown.
        shadowOf(app).checkActivities(true);
        activity.openAppSettings();
        assertEquals("Settings are unavailable", ShadowToast.getTextOfLatestToast());
        MainActivity.showDetailsNotSavedToast(activity);
        assertEquals("Download started, but its details could not be saved", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Flattens nested ScreenActions depth first, so an inner group's callbacks take the positions
     * where that group sits.
     */
    private static List<Object> callbacks(ScreenActions actions) {
        List<Object> all = new ArrayList<>();
        for (Object callback : actions.callbacks) {
            if (callback instanceof ScreenActions) {
                all.addAll(callbacks((ScreenActions) callback));
            } else {
                all.add(callback);
            }
        }
        return all;
    }

    /** Builds twice with the same keys, then once with build's changed key; answers the indices rebuilt. */
    private static List<Integer> rebuilt(Function<Boolean, ScreenActions> build) {
        List<Object> first = callbacks(build.apply(false));
        List<Object> again = callbacks(build.apply(false));
        // Building again with unchanged keys must return the very same callback object at every
        // index.
        for (int i = 0; i < first.size(); i++) {
            assertSame(first.get(i), again.get(i));
        }
        List<Object> changed = callbacks(build.apply(true));
        List<Integer> indices = new ArrayList<>();
        // Indices are positions in the flattened list; a callback rebuilt under the changed key is
        // a different object there.
        for (int i = 0; i < first.size(); i++) {
            if (first.get(i) != changed.get(i)) {
                indices.add(i);
            }
        }
        return indices;
    }

    @Test
    public void screenActionsKeepTheirCallbacksUntilTheirKeyChanges() {
        MainActivity activity = launch("search", null).get();
        UiComposer composer = new UiComposer();
        Map<String, String> map = Collections.emptyMap();
        HomeScreenState home = new HomeScreenState();
        // Only the callback at index 0 depends on the home state, so a new HomeScreenState
        // rebuilds just that one.
        assertEquals(Arrays.asList(0), rebuilt(c -> MainActivity.homeActions(activity, c ? new HomeScreenState() : home, map, composer)));
        MediaPermissionState media = mediaState(activity);
        // For the media picker, transfer and library actions, several callbacks depend on the
        // changed state, and each expected list names exactly those flattened positions.
        assertEquals(Arrays.asList(0, 1, 2, 6, 7), rebuilt(c -> MainActivity.mediaPickerActions(activity, c ? MediaPermissionState.copy(media, null, null, null, null, null, null, null, 127) : media, composer)));
        TransferScreenState transfer = new TransferScreenState();
        TransferDialogState dialog = new TransferDialogState();
        assertEquals(Arrays.asList(0, 1, 2, 6, 7, 16), rebuilt(c -> MainActivity.transferActions(activity, c ? new TransferScreenState() : transfer, media, dialog, composer)));
        MyListState myList = new MyListState(Collections.emptyList());
        LibraryState library = new LibraryState(Collections.emptyList(), Collections.emptyList());
        // Only the MyListState changes here; the library state stays the same.
        assertEquals(Arrays.asList(0, 3, 6, 9, 15, 24), rebuilt(c -> MainActivity.libraryActions(activity, library, c ? new MyListState(Collections.emptyList()) : myList, composer)));
        QueueScreenState queue = new QueueScreenState();
        assertEquals(Arrays.asList(0), rebuilt(c -> MainActivity.queueActions(activity, c ? new QueueScreenState() : queue, composer)));
        ProfileScreenState profile = new ProfileScreenState();
        assertEquals(Arrays.asList(0), rebuilt(c -> MainActivity.profileActions(activity, c ? new ProfileScreenState() : profile, composer)));
        PlayerScreenState player = new PlayerScreenState();
        assertEquals(Arrays.asList(0), rebuilt(c -> MainActivity.playerActions(activity, c ? new PlayerScreenState() : player, composer)));
        SettingsScreenState settings = new SettingsScreenState();
        assertEquals(Arrays.asList(0), rebuilt(c -> MainActivity.settingsActions(activity, c ? new SettingsScreenState() : settings, composer)));
        SearchScreenState search = new SearchScreenState();
        assertEquals(Arrays.asList(0), rebuilt(c -> MainActivity.searchActions(activity, c ? new SearchScreenState() : search, composer)));
        // drawerActions takes no state, so nothing is rebuilt, yet another activity gets new
        // callbacks, which ties them to the activity.
        assertEquals(Collections.emptyList(), rebuilt(c -> MainActivity.drawerActions(activity, composer)));
        assertNotSame(MainActivity.drawerActions(activity, composer).callbacks[0], MainActivity.drawerActions(launch("search", null).get(), composer).callbacks[0]);
    }
}
