/*
 * Hosts the app's composed UI and connects it to its view models, service holders, permission
 * launchers and route channel. onCreate registers a transfer-permission handle, picks the start
 * route from a push route, launch extras or saved state, decides whether the splash shows, and
 * then sets the composed content. onNewIntent feeds later routes into routeChannel, and routeFlow
 * exposes that channel to the UI. Static builders such as homeActions and libraryActions run
 * inside composition and return callback bundles; the composer remembers each callback and
 * rebuilds it only when the state or activity it captures changes. Lifecycle hooks share state
 * with these builders: onStart checks for updates, onStop clears the offered update, onResume
 * refreshes language, media access and the transfer session, and onDestroy releases the permission
 * handle.
 */
package com.community.newroom;

import AB.AccountViewModel;
import AB.ActivityCallbacks;
import AB.ActivityExtraCallbacks;
import AB.ActivityInputCallbacks;
import AB.ActivityLazyInit;
import AB.ActivityPairCallbacks;
import AB.ActivityResultLambdas;
import AB.ActivityStateHolder;
import AB.ActivityValueCallbacks;
import AB.Analytics;
import AB.AppExtensions;
import AB.ApplicationUpdateManager;
import AB.BannerController;
import AB.BarStyle;
import AB.BarStyles;
import AB.BaseActivity;
import AB.BoundPairCallbacks;
import AB.CallableReference;
import AB.Callback;
import AB.CancellableJob;
import AB.CatalogLookup;
import AB.CatalogState;
import AB.CatalogViewModel;
import AB.ClassRefs;
import AB.CollectionEntry;
import AB.CollectionItem;
import AB.CollectionScreenData;
import AB.CollectionType;
import AB.ComposableBody;
import AB.ComposeGroups;
import AB.ComposerDefaults;
import AB.ComposerSentinel;
import AB.ConfigMerger;
import AB.ConfigSnapshot;
import AB.ContentRepository;
import AB.ContentSetter;
import AB.CoroutineHelpers;
import AB.DeviceViewModel;
import AB.DiscoverViewModel;
import AB.DownloadAccepted;
import AB.DownloadFailure;
import AB.DownloadRecord;
import AB.DownloadRejected;
import AB.DownloadRequests;
import AB.DownloadResult;
import AB.DownloadStatusReporter;
import AB.DownloadTicket;
import AB.DownloadTickets;
import AB.DownloadTokenStore;
import AB.DrawerActions;
import AB.EdgeToEdge;
import AB.EmptyLists;
import AB.EmptyMaps;
import AB.ExternalPlayerViewModel;
import AB.FailureReason;
import AB.FailureStage;
import AB.FeedViewModel;
import AB.GuideViewModel;
import AB.HomeActions;
import AB.HomeScreenState;
import AB.HomeViewModel;
import AB.LanguageMonitor;
import AB.LanguagePreferences;
import AB.LanguageRefreshTask;
import AB.LazyFactory;
import AB.LazyValue;
import AB.LibraryActions;
import AB.LibraryItemCallbacks;
import AB.LibraryState;
import AB.LibraryStateCallbacks;
import AB.LibraryViewModel;
import AB.Lists;
import AB.MainContent;
import AB.MainScreenViewModel;
import AB.MediaAccess;
import AB.MediaPermissionState;
import AB.MediaPermissionViewModel;
import AB.MediaPermissions;
import AB.MediaPickerActions;
import AB.MethodRefs;
import AB.MutableStateValue;
import AB.MyListCallbacks;
import AB.MyListState;
import AB.MyListViewModel;
import AB.NavigationHost;
import AB.NullChecks;
import AB.OnboardingGuide;
import AB.OpenTabCallback;
import AB.OverlayViewModel;
import AB.PairCallback;
import AB.PermissionChecks;
import AB.PermissionRequestHandle;
import AB.PermissionRequestRegistry;
import AB.PermissionStateCallbacks;
import AB.PlayerActions;
import AB.PlayerFunctionRefs;
import AB.PlayerScreenState;
import AB.PlayerViewModel;
import AB.ProfileActions;
import AB.ProfileScreenState;
import AB.PushRoutes;
import AB.QueueActions;
import AB.QueueFunctionRef;
import AB.QueueScreenState;
import AB.QueueViewModel;
import AB.ReadOnlyState;
import AB.RemoteConfigComponent;
import AB.RequestContracts;
import AB.ResultCallback;
import AB.ResultContracts;
import AB.ResultFunctionRef;
import AB.ResultLauncher;
import AB.Results;
import AB.RetryBudget;
import AB.RouteChannel;
import AB.RouteFlow;
import AB.Runnables;
import AB.ScreenEventCallbacks;
import AB.ScreenStateCallbacks;
import AB.SearchActions;
import AB.SearchScreenState;
import AB.SearchViewModel;
import AB.SettingsActions;
import AB.SettingsItemActions;
import AB.SettingsScreenState;
import AB.SettingsViewModel;
import AB.ShareLauncher;
import AB.SharedLambdas;
import AB.SplashController;
import AB.SplashState;
import AB.StartRoutes;
import AB.StatePolicies;
import AB.StateStore;
import AB.StateStores;
import AB.StateUtils;
import AB.StaticLambdas;
import AB.SyncViewModel;
import AB.TabsViewModel;
import AB.ThemeViewModel;
import AB.Toasts;
import AB.TransferActions;
import AB.TransferCoordinator;
import AB.TransferDialogCallbacks;
import AB.TransferDialogState;
import AB.TransferItemActions;
import AB.TransferItemCallback;
import AB.TransferPermissionCallback;
import AB.TransferScreenState;
import AB.TransferSession;
import AB.TransferStateCallbacks;
import AB.TransferSuspendAction;
import AB.TransferViewModel;
import AB.TripleCallback;
import AB.UiComposer;
import AB.UiEventBuffer;
import AB.UnaryMethodReference;
import AB.UnexpectedBranchException;
import AB.UnitValue;
import AB.UpdateCheckTask;
import AB.UpdateClient;
import AB.UpdateClientHolder;
import AB.UpdateFunnelReporter;
import AB.UpdateFunnelStep;
import AB.UpdateOffer;
import AB.UpdateOfferParser;
import AB.UpdatePromptGate;
import AB.ValueCallback;
import AB.ViewModelDelegate;
import AB.ViewModelExtrasLambdas;
import AB.ViewModelFactoryLambdas;
import AB.ViewModelFunctionRefs;
import AB.ViewModelOwnerLambdas;
import AB.ViewModelStoreLambdas;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

/**
 * View models and services are not held as plain references. Each is read through getValue on a
 * ViewModelDelegate or LazyValue holder. The getters and the static access methods below are the
 * routes by which callbacks and composed content reach them.
 */
public final class MainActivity extends BaseActivity {
    public static boolean launchedOnce;
    /**
     * Holds the id of the permission-request handle that this instance registered with the
     * transfer view model in onCreate. onDestroy uses it to clear only that handle and then resets
     * the field to null.
     */
    public Long transferRequestId;
    /**
     * Becomes true once a listener is attached to the update client's info request. While it is
     * true, checkForUpdate does nothing.
     */
    public boolean updateListenerAttached;
    /**
     * Becomes true when checkForUpdate launches an UpdateCheckTask, and blocks any further launch.
     * Nothing in this class sets it back to false.
     */
    public boolean updateCheckStarted;
    /**
     * Holds the root content built in onCreate. It is null until onCreate runs, so
     * onSaveInstanceState checks it before reading its route.
     */
    public MainContent mainContent;
    public boolean hasPendingAction;
    public String pendingTabId;
    public boolean dialogShown;
    /**
     * selectedItem and selectedCollection are written together by selectCollectionItem and read by
     * buildCollectionScreen. selectedItem is null when the chosen id matched nothing in the list.
     */
    public CollectionItem selectedItem;
    public CollectionType selectedCollection;
    public NavigationHost navigationHost;
    /**
     * Counts unsuccessful media permission requests. refreshMediaAccess resets it to 0 when full
     * or partial access is granted. It treats two or more failures without a rationale as
     * permanent denial, and throws if the count is negative.
     */
    public int failedPermissionRequests;
    public boolean contentReady;
    /**
     * onNewIntent offers accepted routes into this channel. routeFlow wraps this same channel, so
     * anything reading routeFlow receives routes in the order they were offered.
     */
    public final RouteChannel routeChannel = CoroutineHelpers.createChannel(-1, 6, null);
    public final RouteFlow routeFlow = new RouteFlow(routeChannel);
    /**
     * Starts as Boolean.FALSE. Code outside the activity reaches it through accessReadyState.
     */
    public final StateStore readyState = StateStores.create(Boolean.FALSE);
    public final LazyValue coreServices = LazyFactory.of(new ActivityLazyInit(this, 19));
    public final LazyValue sessionServices = LazyFactory.of(new ActivityLazyInit(this, 3));
    public final ActivityStateHolder activityState = new ActivityStateHolder();
    public final ViewModelDelegate mainScreenViewModel;
    public final ViewModelDelegate catalogViewModel;
    public final ViewModelDelegate homeViewModel;
    public final ViewModelDelegate queueViewModel;
    public final ViewModelDelegate overlayViewModel;
    public final ViewModelDelegate accountViewModel;
    public final ViewModelDelegate syncViewModel;
    public final ViewModelDelegate searchViewModel;
    public final ViewModelDelegate libraryViewModel;
    public final ViewModelDelegate myListViewModel;
    public final ViewModelDelegate feedViewModel;
    public final ViewModelDelegate discoverViewModel;
    public final ViewModelDelegate playerViewModel;
    public final ViewModelDelegate guideViewModel;
    public final ViewModelDelegate themeViewModel;
    public final ViewModelDelegate settingsViewModel;
    public final LazyValue bannerController;
    public final LazyValue mediaServices;
    public final LazyValue playbackServices;
    public final LazyValue downloadTokenStore;
    public final LazyValue onboardingGuide;
    public final LazyValue feedServices;
    public final LazyValue accountServices;
    public final LazyValue catalogServices;
    public final LazyValue historyServices;
    public final LazyValue syncServices;
    public final LazyValue cacheServices;
    public final ViewModelDelegate tabsViewModel;
    public final LazyValue shareLauncher;
    public final LazyValue guideServices;
    public final MutableStateValue updateOfferState;
    public final MutableStateValue dialogState;
    public final LazyValue layoutServices;
    /**
     * Limits how many update-check tasks checkForUpdate may launch. The constructor sets the limit
     * to 5, and each launch raises attempts by one.
     */
    public final RetryBudget updateCheckBudget;
    public final ViewModelDelegate externalPlayerViewModel;
    public final ViewModelDelegate deviceViewModel;
    public final LazyValue themeServices;
    public final LazyValue audioServices;
    public final LazyValue storageServices;
    public final LazyValue networkServices;
    public final ViewModelDelegate mediaPermissionViewModel;
    public final ResultLauncher permissionLauncher;
    public final ResultLauncher settingsLauncher;
    public final ViewModelDelegate transferViewModel;
    /**
     * An insertion-ordered set: adding an id that is already present changes nothing and does not
     * move it.
     */
    public final LinkedHashSet handledIds;
    public final LazyValue transferCoordinator;
    public final ResultLauncher transferPermissionLauncher;
    public final UiEventBuffer eventBuffer;

    /**
     * Every view model delegate is built from a class reference, a store lambda, a factory and an
     * extras lambda. Each lambda is bound to this activity together with a numeric selector. The
     * service holders wrap ActivityLazyInit factories in LazyFactory.of.
     */
    public MainActivity() {
        ActivityLazyInit mainScreenFactory = new ActivityLazyInit(this, 14);
        this.mainScreenViewModel = new ViewModelDelegate(ClassRefs.kotlinClass(MainScreenViewModel.class), new ViewModelStoreLambdas(this, 13), mainScreenFactory, new ViewModelStoreLambdas(this, 21));
        ActivityLazyInit catalogFactory = new ActivityLazyInit(this, 25);
        this.catalogViewModel = new ViewModelDelegate(ClassRefs.kotlinClass(CatalogViewModel.class), new ViewModelExtrasLambdas(this, 4), catalogFactory, new ViewModelExtrasLambdas(this, 5));
        ViewModelFactoryLambdas homeFactory = new ViewModelFactoryLambdas(this, 0);
        this.homeViewModel = new ViewModelDelegate(ClassRefs.kotlinClass(HomeViewModel.class), new ViewModelExtrasLambdas(this, 6), homeFactory, new ViewModelExtrasLambdas(this, 7));
        ViewModelFactoryLambdas queueFactory = new ViewModelFactoryLambdas(this, 1);
        this.queueViewModel = new ViewModelDelegate(ClassRefs.kotlinClass(QueueViewModel.class), new ViewModelStoreLambdas(this, 0), queueFactory, new ViewModelStoreLambdas(this, 1));
        ViewModelFactoryLambdas overlayFactory = new ViewModelFactoryLambdas(this, 2);
        this.overlayViewModel = new ViewModelDelegate(ClassRefs.kotlinClass(OverlayViewModel.class), new ViewModelStoreLambdas(this, 2), overlayFactory, new ViewModelStoreLambdas(this, 3));
        ViewModelFactoryLambdas accountFactory = new ViewModelFactoryLambdas(this, 3);
        this.accountViewModel = new ViewModelDelegate(ClassRefs.kotlinClass(AccountViewModel.class), new ViewModelStoreLambdas(this, 4), accountFactory, new ViewModelStoreLambdas(this, 5));
        ViewModelFactoryLambdas syncFactory = new ViewModelFactoryLambdas(this, 4);
        this.syncViewModel = new ViewModelDelegate(ClassRefs.kotlinClass(SyncViewModel.class), new ViewModelStoreLambdas(this, 6), syncFactory, new ViewModelStoreLambdas(this, 7));
        ViewModelFactoryLambdas searchFactory = new ViewModelFactoryLambdas(this, 5);
        this.searchViewModel = new ViewModelDelegate(ClassRefs.kotlinClass(SearchViewModel.class), new ViewModelStoreLambdas(this, 8), searchFactory, new ViewModelStoreLambdas(this, 9));
        ActivityLazyInit libraryFactory = new ActivityLazyInit(this, 28);
        this.libraryViewModel = new ViewModelDelegate(ClassRefs.kotlinClass(LibraryViewModel.class), new ViewModelStoreLambdas(this, 10), libraryFactory, new ViewModelStoreLambdas(this, 11));
        ViewModelFactoryLambdas myListFactory = new ViewModelFactoryLambdas(this, 6);
        this.myListViewModel = new ViewModelDelegate(ClassRefs.kotlinClass(MyListViewModel.class), new ViewModelStoreLambdas(this, 12), myListFactory, new ViewModelStoreLambdas(this, 14));
        ViewModelFactoryLambdas feedFactory = new ViewModelFactoryLambdas(this, 7);
        this.feedViewModel = new ViewModelDelegate(ClassRefs.kotlinClass(FeedViewModel.class), new ViewModelStoreLambdas(this, 15), feedFactory, new ViewModelStoreLambdas(this, 16));
        ViewModelFactoryLambdas discoverFactory = new ViewModelFactoryLambdas(this, 8);
        this.discoverViewModel = new ViewModelDelegate(ClassRefs.kotlinClass(DiscoverViewModel.class), new ViewModelStoreLambdas(this, 17), discoverFactory, new ViewModelStoreLambdas(this, 18));
        ViewModelFactoryLambdas playerFactory = new ViewModelFactoryLambdas(this, 9);
        this.playerViewModel = new ViewModelDelegate(ClassRefs.kotlinClass(PlayerViewModel.class), new ViewModelStoreLambdas(this, 19), playerFactory, new ViewModelStoreLambdas(this, 20));
        ViewModelFactoryLambdas guideFactory = new ViewModelFactoryLambdas(this, 10);
        this.guideViewModel = new ViewModelDelegate(ClassRefs.kotlinClass(GuideViewModel.class), new ViewModelStoreLambdas(this, 22), guideFactory, new ViewModelStoreLambdas(this, 23));
        ViewModelFactoryLambdas themeFactory = new ViewModelFactoryLambdas(this, 11);
        this.themeViewModel = new ViewModelDelegate(ClassRefs.kotlinClass(ThemeViewModel.class), new ViewModelStoreLambdas(this, 24), themeFactory, new ViewModelStoreLambdas(this, 25));
        ActivityLazyInit settingsFactory = new ActivityLazyInit(this, 0);
        this.settingsViewModel = new ViewModelDelegate(ClassRefs.kotlinClass(SettingsViewModel.class), new ViewModelStoreLambdas(this, 26), settingsFactory, new ViewModelStoreLambdas(this, 27));
        this.bannerController = LazyFactory.of(new ActivityLazyInit(this, 1));
        this.mediaServices = LazyFactory.of(new ActivityLazyInit(this, 2));
        this.playbackServices = LazyFactory.of(new ActivityLazyInit(this, 4));
        this.downloadTokenStore = LazyFactory.of(new ActivityLazyInit(this, 5));
        this.onboardingGuide = LazyFactory.of(new ActivityLazyInit(this, 6));
        this.feedServices = LazyFactory.of(new ActivityLazyInit(this, 7));
        this.accountServices = LazyFactory.of(new ActivityLazyInit(this, 8));
        this.catalogServices = LazyFactory.of(new ActivityLazyInit(this, 9));
        this.historyServices = LazyFactory.of(new ActivityLazyInit(this, 10));
        this.syncServices = LazyFactory.of(new ActivityLazyInit(this, 11));
        this.cacheServices = LazyFactory.of(new ActivityLazyInit(this, 12));
        ActivityLazyInit tabsFactory = new ActivityLazyInit(this, 13);
        this.tabsViewModel = new ViewModelDelegate(ClassRefs.kotlinClass(TabsViewModel.class), new ViewModelStoreLambdas(this, 28), tabsFactory, new ViewModelStoreLambdas(this, 29));
        this.shareLauncher = LazyFactory.of(new ActivityLazyInit(this, 15));
        this.guideServices = LazyFactory.of(new ActivityLazyInit(this, 16));
        // Both states start as null under the default policy. showUpdateOffer writes an offer into
        // updateOfferState and onStop clears it, and checkForUpdate proceeds only while it is
        // null. dialogState is reached through accessDialogState.
        StatePolicies policy = StatePolicies.DEFAULT;
        this.updateOfferState = StateUtils.mutableState(null, policy);
        this.dialogState = StateUtils.mutableState(null, policy);
        this.layoutServices = LazyFactory.of(new ActivityLazyInit(this, 17));
        // With a limit of 5, once attempts reaches 5, checkForUpdate launches no further
        // update-check task for this activity.
        RetryBudget budget = new RetryBudget();
        budget.limit = 5;
        this.updateCheckBudget = budget;
        LazyFactory.of(new StaticLambdas(27));
        ActivityLazyInit externalPlayerFactory = new ActivityLazyInit(this, 18);
        this.externalPlayerViewModel = new ViewModelDelegate(ClassRefs.kotlinClass(ExternalPlayerViewModel.class), new ViewModelExtrasLambdas(this, 0), externalPlayerFactory, new ViewModelExtrasLambdas(this, 1));
        ActivityLazyInit deviceFactory = new ActivityLazyInit(this, 20);
        this.deviceViewModel = new ViewModelDelegate(ClassRefs.kotlinClass(DeviceViewModel.class), new ViewModelExtrasLambdas(this, 2), deviceFactory, new ViewModelExtrasLambdas(this, 3));
        this.themeServices = LazyFactory.of(new ActivityLazyInit(this, 21));
        this.audioServices = LazyFactory.of(new ActivityLazyInit(this, 22));
        this.storageServices = LazyFactory.of(new ActivityLazyInit(this, 23));
        this.networkServices = LazyFactory.of(new ActivityLazyInit(this, 24));
        ActivityLazyInit mediaPermissionFactory = new ActivityLazyInit(this, 26);
        this.mediaPermissionViewModel = new ViewModelDelegate(ClassRefs.kotlinClass(MediaPermissionViewModel.class), new ViewModelOwnerLambdas(this, 0), mediaPermissionFactory, new ViewModelOwnerLambdas(this, 1));
        // These launchers are registered in the constructor, before any lifecycle callback runs,
        // so they already exist when onCreate and later callbacks use them. The permission result
        // returns to this activity through ActivityResultLambdas; the settings result goes to a
        // SharedLambdas instance that is not bound to the activity.
        this.permissionLauncher = (ResultLauncher) registerForResult(new ResultContracts(0), new ActivityResultLambdas(this, 0));
        this.settingsLauncher = (ResultLauncher) registerForResult(new RequestContracts(1), new SharedLambdas(28));
        ActivityLazyInit transferFactory = new ActivityLazyInit(this, 27);
        this.transferViewModel = new ViewModelDelegate(ClassRefs.kotlinClass(TransferViewModel.class), new ViewModelOwnerLambdas(this, 2), transferFactory, new ViewModelOwnerLambdas(this, 3));
        this.handledIds = new LinkedHashSet<>();
        this.transferCoordinator = LazyFactory.of(new ActivityLazyInit(this, 29));
        // requestTransferPermissions launches this launcher. onCreate passes that method to the
        // transfer view model's registry as a method reference, so the view model can trigger the
        // prompt.
        this.transferPermissionLauncher = (ResultLauncher) registerForResult(new ResultContracts(0), new ActivityResultLambdas(this, 1));
        this.eventBuffer = new UiEventBuffer(14);
    }

    /**
     * These static accessors let callback objects bound to an activity reach its view models and
     * state. The view model accessors call getValue on the delegate each time, so they return
     * whatever instance the delegate currently supplies.
     */
    public static final FeedViewModel accessFeedViewModel(MainActivity activity) {
        return (FeedViewModel) activity.feedViewModel.getValue();
    }

    public static final SyncViewModel accessSyncViewModel(MainActivity activity) {
        return (SyncViewModel) activity.syncViewModel.getValue();
    }

    public static final AccountViewModel accessAccountViewModel(MainActivity activity) {
        return (AccountViewModel) activity.accountViewModel.getValue();
    }

    public static final UiEventBuffer accessEventBuffer(MainActivity activity) {
        return activity.eventBuffer;
    }

    public static final TransferCoordinator accessTransferCoordinator(MainActivity activity) {
        return (TransferCoordinator) activity.transferCoordinator.getValue();
    }

    public static final MovieBoxApplication accessApplication(MainActivity activity) {
        return activity.getMovieBoxApplication();
    }

    /**
     * Reports a download outcome against the record's ticket; a record without a ticket is
     * ignored. An accepted result is reported as a success only when accepted() is true. A
     * rejected result reports its own failure if it has one; otherwise a failure is built with
     * stage ENQUEUE from the rejection reason.
     */
    public static final void reportDownloadResult(MainActivity activity, DownloadRecord record, DownloadResult result) {
        DownloadTicket ticket = record.ticket();
        if (ticket != null) {
            if (result instanceof DownloadAccepted) {
                if (((DownloadAccepted) result).accepted()) {
                    DownloadStatusReporter.reportSuccess(ticket, record.id());
                }
            } else {
                // The only result types handled are DownloadAccepted and DownloadRejected. Any
                // other type throws UnexpectedBranchException instead of being ignored.
                if (!(result instanceof DownloadRejected)) {
                    throw new UnexpectedBranchException(false);
                }
                String recordId = record.id();
                DownloadRejected rejected = (DownloadRejected) result;
                DownloadFailure failure = rejected.failure();
                // A failure that the rejection already carries is passed through unchanged. Only a
                // null failure is built from the reason below.
                if (failure == null) {
                    FailureStage stage = FailureStage.ENQUEUE;
                    // The reason is mapped by ordinal: 0 becomes INVALID_SOURCE, 1
                    // SOURCE_PREPARATION, 2 SERVICE_UNAVAILABLE and 3 UNKNOWN. For example, a
                    // rejection with ordinal 2 reports an ENQUEUE failure with
                    // SERVICE_UNAVAILABLE. Any ordinal above 3 throws, so reordering or extending
                    // the reason enum changes or breaks this mapping.
                    int ordinal = rejected.reason().ordinal();
                    FailureReason reason;
                    if (ordinal != 0) {
                        if (ordinal != 1) {
                            if (ordinal != 2) {
                                if (ordinal != 3) {
                                    throw new UnexpectedBranchException(false);
                                }
                                reason = FailureReason.UNKNOWN;
                            } else {
                                reason = FailureReason.SERVICE_UNAVAILABLE;
                            }
                        } else {
                            reason = FailureReason.SOURCE_PREPARATION;
                        }
                    } else {
                        reason = FailureReason.INVALID_SOURCE;
                    }
                    failure = new DownloadFailure(stage, reason, null, 12);
                }
                DownloadStatusReporter.reportFailure(ticket, recordId, failure);
            }
        }
    }

    public static final void showDetailsNotSavedToast(MainActivity activity) {
        Toasts.make(activity, "Download started, but its details could not be saved", 1).show();
    }

    public static final TransferSession accessTransferSession(MainActivity activity) {
        return activity.getTransferViewModel().session;
    }

    /**
     * Checks for an update only when the prompt gate is open, no offer is held and no listener has
     * been attached. If a client exists, one listener is attached to its info request. If no
     * client exists, UpdateCheckTask is launched on the activity's scope, at most once per
     * activity and within updateCheckBudget. onStart calls this method, and onStop clears the held
     * offer so the next start can pass the null check.
     */
    public static final void checkForUpdate(MainActivity activity) {
        if (!UpdatePromptGate.isBlocked() && activity.updateOfferState.getValue() == null && !activity.updateListenerAttached) {
            UpdateClient client = UpdateClientHolder.client;
            if (client == null) {
                if (!activity.updateCheckStarted) {
                    RetryBudget budget = activity.updateCheckBudget;
                    int attempts = budget.attempts;
                    // Example: with attempts 4 and limit 5, the task launches and attempts becomes
                    // 5. With attempts already at 5, nothing launches and updateCheckStarted stays
                    // false.
                    if (attempts < budget.limit) {
                        budget.attempts = attempts + 1;
                        activity.updateCheckStarted = true;
                        CoroutineHelpers.launch(AppExtensions.scopeOf(activity), null, null, new UpdateCheckTask(activity, null), 3);
                    }
                }
            } else {
                // The flag is set before the listener is added, so later starts never attach a
                // second listener. The result arrives at ActivityResultLambdas bound to this
                // activity.
                activity.updateListenerAttached = true;
                client.requestInfo().addListener(new ActivityResultLambdas(activity, 2));
            }
        }
    }

    /**
     * Builds the home screen's six callbacks during composition. Each callback is read from the
     * composer's remembered slot and rebuilt only when a key it captures has changed or the slot
     * still holds the EMPTY sentinel. Recompositions with the same keys therefore return the same
     * callback instances.
     */
    public static final HomeActions homeActions(MainActivity activity, HomeScreenState screenState, Map map, UiComposer composer) {
        composer.startGroup(33986745);
        composer.startGroup(126277653);
        // The non-short-circuit | makes both changed calls run, so both screenState and map are
        // compared on every pass. A change to either one rebuilds the first callback.
        boolean changed = composer.changed(screenState) | composer.changed(map);
        Object cached = composer.rememberedValue();
        ComposerSentinel empty = ComposerDefaults.EMPTY;
        if (changed || cached == empty) {
            cached = new BoundPairCallbacks(screenState, 17, map);
            composer.updateRememberedValue(cached);
        }
        ValueCallback action1 = (ValueCallback) cached;
        // endAndRestartGroup closes the current group and opens the one with the given key. Its
        // boolean result plays the part of changed for the activity and decides whether the next
        // callback is rebuilt.
        changed = ComposeGroups.endAndRestartGroup(composer, false, 126285267, activity);
        cached = composer.rememberedValue();
        if (changed || cached == empty) {
            cached = new OpenTabCallback(activity, 0);
            composer.updateRememberedValue(cached);
        }
        ResultCallback action2 = (ResultCallback) cached;
        composer.endGroup(false);
        // The home view model is fetched before its group so the group can key the function
        // reference on that instance. If the delegate later returns a different view model, a new
        // reference is created.
        HomeViewModel viewModel = activity.getHomeViewModel();
        composer.startGroup(126294540);
        changed = composer.changed(viewModel);
        cached = composer.rememberedValue();
        if (changed || cached == empty) {
            cached = new ViewModelFunctionRefs(viewModel);
            composer.updateRememberedValue(cached);
        }
        CallableReference reference = (CallableReference) cached;
        composer.endGroup(false);
        Callback action3 = (Callback) reference;
        composer.startGroup(126296901);
        changed = composer.changed(activity);
        cached = composer.rememberedValue();
        if (changed || cached == empty) {
            cached = new ActivityValueCallbacks(activity, 3);
            composer.updateRememberedValue(cached);
        }
        ValueCallback action4 = (ValueCallback) cached;
        changed = ComposeGroups.endAndRestartGroup(composer, false, 126300911, activity);
        cached = composer.rememberedValue();
        if (changed || cached == empty) {
            cached = new ActivityCallbacks(activity, 14);
            composer.updateRememberedValue(cached);
        }
        Callback action5 = (Callback) cached;
        changed = ComposeGroups.endAndRestartGroup(composer, false, 126303148, activity);
        cached = composer.rememberedValue();
        if (changed || cached == empty) {
            cached = new ActivityCallbacks(activity, 15);
            composer.updateRememberedValue(cached);
        }
        Callback action6 = (Callback) cached;
        composer.endGroup(false);
        // The outer group opened at the start is closed only after the bundle is built, which
        // keeps the start and end calls balanced.
        HomeActions actions = new HomeActions(action1, action2, action3, action4, action5, action6);
        composer.endGroup(false);
        return actions;
    }

    /**
     * Builds the nine media picker callbacks. The five that capture permissionState are rebuilt
     * when that state object changes, and the four that capture the activity are rebuilt when the
     * activity changes. Otherwise each callback is reused across recompositions.
     */
    public static final MediaPickerActions mediaPickerActions(MainActivity activity, MediaPermissionState permissionState, UiComposer composer) {
        composer.startGroup(1749347908);
        composer.startGroup(-440285135);
        boolean changed = composer.changed(permissionState);
        Object cached = composer.rememberedValue();
        ComposerSentinel empty = ComposerDefaults.EMPTY;
        if (changed || cached == empty) {
            cached = new PermissionStateCallbacks(permissionState, 0);
            composer.updateRememberedValue(cached);
        }
        Callback action1 = (Callback) cached;
        composer.endGroup(false);
        composer.startGroup(-440276361);
        changed = composer.changed(permissionState);
        cached = composer.rememberedValue();
        if (changed || cached == empty) {
            cached = new PermissionStateCallbacks(permissionState, 1);
            composer.updateRememberedValue(cached);
        }
        Callback action2 = (Callback) cached;
        composer.endGroup(false);
        composer.startGroup(-440267617);
        changed = composer.changed(permissionState);
        cached = composer.rememberedValue();
        if (changed || cached == empty) {
            cached = new PermissionStateCallbacks(permissionState, 2);
            composer.updateRememberedValue(cached);
        }
        Callback action3 = (Callback) cached;
        changed = ComposeGroups.endAndRestartGroup(composer, false, -440264776, activity);
        cached = composer.rememberedValue();
        if (changed || cached == empty) {
            cached = new ActivityCallbacks(activity, 22);
            composer.updateRememberedValue(cached);
        }
        Callback action4 = (Callback) cached;
        changed = ComposeGroups.endAndRestartGroup(composer, false, -440259869, activity);
        cached = composer.rememberedValue();
        if (changed || cached == empty) {
            // The two ViewModelFunctionRefs here are bound to the activity itself, not to a view
            // model, so they are keyed on the activity like the plain activity callbacks.
            cached = new ViewModelFunctionRefs(activity, 16);
            composer.updateRememberedValue(cached);
        }
        CallableReference reference1 = (CallableReference) cached;
        composer.endGroup(false);
        Callback action5 = (Callback) reference1;
        composer.startGroup(-440257729);
        changed = composer.changed(activity);
        cached = composer.rememberedValue();
        if (changed || cached == empty) {
            cached = new ViewModelFunctionRefs(activity, 17);
            composer.updateRememberedValue(cached);
        }
        CallableReference reference2 = (CallableReference) cached;
        composer.endGroup(false);
        Callback action6 = (Callback) reference2;
        composer.startGroup(-440255884);
        changed = composer.changed(permissionState);
        cached = composer.rememberedValue();
        if (changed || cached == empty) {
            cached = new PermissionStateCallbacks(permissionState, 3);
            composer.updateRememberedValue(cached);
        }
        Callback action7 = (Callback) cached;
        composer.endGroup(false);
        composer.startGroup(-440246918);
        changed = composer.changed(permissionState);
        cached = composer.rememberedValue();
        if (changed || cached == empty) {
            cached = new PermissionStateCallbacks(permissionState, 4);
            composer.updateRememberedValue(cached);
        }
        Callback action8 = (Callback) cached;
        changed = ComposeGroups.endAndRestartGroup(composer, false, -440238228, activity);
        cached = composer.rememberedValue();
        if (changed || cached == empty) {
            cached = new ActivityCallbacks(activity, 23);
            composer.updateRememberedValue(cached);
        }
        Callback action9 = (Callback) cached;
        composer.endGroup(false);
        MediaPickerActions actions = new MediaPickerActions(action1, action2, action3, action4, action5, action6, action7, action8, action9);
        composer.endGroup(false);
        return actions;
    }

    /**
     * Builds the transfer screen's callbacks in three parts: screen actions, a TransferItemActions
     * bundle and dialog actions, which are combined into one TransferActions. screenState keys the
     * state callbacks and dialogState keys the dialog callbacks. The activity keys most of the
     * others, and the permission prompt callback keys on both permissionState and screenState.
     */
    public static final TransferActions transferActions(MainActivity activity, TransferScreenState screenState, MediaPermissionState permissionState, TransferDialogState dialogState, UiComposer composer) {
        composer.startGroup(157031233);
        composer.startGroup(-585642573);
        boolean changed = composer.changed(screenState);
        Object cached = composer.rememberedValue();
        ComposerSentinel empty = ComposerDefaults.EMPTY;
        if (changed || cached == empty) {
            cached = new TransferStateCallbacks(screenState, 0);
            composer.updateRememberedValue(cached);
        }
        Callback action1 = (Callback) cached;
        composer.endGroup(false);
        composer.startGroup(-585639010);
        changed = composer.changed(screenState);
        cached = composer.rememberedValue();
        if (changed || cached == empty) {
            cached = new TransferStateCallbacks(screenState, 1);
            composer.updateRememberedValue(cached);
        }
        Callback action2 = (Callback) cached;
        composer.endGroup(false);
        composer.startGroup(-585635224);
        changed = composer.changed(screenState);
        cached = composer.rememberedValue();
        if (changed || cached == empty) {
            cached = new TransferStateCallbacks(screenState, 2);
            composer.updateRememberedValue(cached);
        }
        Callback action3 = (Callback) cached;
        changed = ComposeGroups.endAndRestartGroup(composer, false, -585631244, activity);
        cached = composer.rememberedValue();
        if (changed || cached == empty) {
            cached = new ActivityCallbacks(activity, 18);
            composer.updateRememberedValue(cached);
        }
        Callback action4 = (Callback) cached;
        changed = ComposeGroups.endAndRestartGroup(composer, false, -585621226, activity);
        cached = composer.rememberedValue();
        if (changed || cached == empty) {
            cached = new ActivityCallbacks(activity, 19);
            composer.updateRememberedValue(cached);
        }
        Callback action5 = (Callback) cached;
        changed = ComposeGroups.endAndRestartGroup(composer, false, -585618643, activity);
        cached = composer.rememberedValue();
        if (changed || cached == empty) {
            cached = new ActivityCallbacks(activity, 20);
            composer.updateRememberedValue(cached);
        }
        Callback action6 = (Callback) cached;
        composer.endGroup(false);
        composer.startGroup(-585614887);
        changed = composer.changed(screenState);
        cached = composer.rememberedValue();
        if (changed || cached == empty) {
            cached = new TransferStateCallbacks(screenState, 3);
            composer.updateRememberedValue(cached);
        }
        Callback action7 = (Callback) cached;
        composer.endGroup(false);
        composer.startGroup(-585610599);
        changed = composer.changed(screenState);
        cached = composer.rememberedValue();
        if (changed || cached == empty) {
            cached = new TransferStateCallbacks(screenState, 4);
            composer.updateRememberedValue(cached);
        }
        Callback action8 = (Callback) cached;
        changed = ComposeGroups.endAndRestartGroup(composer, false, -585604518, activity);
        cached = composer.rememberedValue();
        if (changed || cached == empty) {
            cached = new ActivityCallbacks(activity, 21);
            composer.updateRememberedValue(cached);
        }
        Callback action9 = (Callback) cached;
        changed = ComposeGroups.endAndRestartGroup(composer, false, -585599881, activity);
        cached = composer.rememberedValue();
        if (changed || cached == empty) {
            cached = new ActivityValueCallbacks(activity, 7);
            composer.updateRememberedValue(cached);
        }
        ValueCallback item1 = (ValueCallback) cached;
        changed = ComposeGroups.endAndRestartGroup(composer, false, -585595752, activity);
        cached = composer.rememberedValue();
        if (changed || cached == empty) {
            cached = new ActivityValueCallbacks(activity, 4);
            composer.updateRememberedValue(cached);
        }
        ValueCallback item2 = (ValueCallback) cached;
        changed = ComposeGroups.endAndRestartGroup(composer, false, -585591589, activity);
        cached = composer.rememberedValue();
        if (changed || cached == empty) {
            cached = new ActivityValueCallbacks(activity, 5);
            composer.updateRememberedValue(cached);
        }
        ValueCallback item3 = (ValueCallback) cached;
        changed = ComposeGroups.endAndRestartGroup(composer, false, -585587335, activity);
        cached = composer.rememberedValue();
        if (changed || cached == empty) {
            cached = new ActivityCallbacks(activity, 16);
            composer.updateRememberedValue(cached);
        }
        Callback item4 = (Callback) cached;
        changed = ComposeGroups.endAndRestartGroup(composer, false, -585580578, activity);
        cached = composer.rememberedValue();
        if (changed || cached == empty) {
            cached = new ActivityValueCallbacks(activity, 6);
            composer.updateRememberedValue(cached);
        }
        ValueCallback item5 = (ValueCallback) cached;
        changed = ComposeGroups.endAndRestartGroup(composer, false, -585562900, activity);
        cached = composer.rememberedValue();
        if (changed || cached == empty) {
            // TransferSuspendAction is remembered like the other callbacks. It is created once per
            // activity key, not on every recomposition, and its second constructor argument is
            // null.
            cached = new TransferSuspendAction(activity, null);
            composer.updateRememberedValue(cached);
        }
        PairCallback item6 = (PairCallback) cached;
        composer.endGroup(false);
        composer.startGroup(-585472881);
        // Both keys are always compared because the | does not short-circuit. A new permission
        // state or a new screen state rebuilds item7.
        changed = composer.changed(permissionState) | composer.changed(screenState);
        cached = composer.rememberedValue();
        if (changed || cached == empty) {
            cached = new BoundPairCallbacks(permissionState, 18, screenState);
            composer.updateRememberedValue(cached);
        }
        ValueCallback item7 = (ValueCallback) cached;
        changed = ComposeGroups.endAndRestartGroup(composer, false, -585447594, activity);
        cached = composer.rememberedValue();
        if (changed || cached == empty) {
            cached = new TransferItemCallback(activity);
            composer.updateRememberedValue(cached);
        }
        TripleCallback item8 = (TripleCallback) cached;
        composer.endGroup(false);
        // screenState.selectedEntry is passed as a plain value and is not remembered, so every
        // call uses the entry current at that composition.
        TransferItemActions itemActions = new TransferItemActions(item1, item2, item3, item4, screenState.selectedEntry, item5, item6, item7, item8);
        composer.startGroup(-585434991);
        changed = composer.changed(dialogState);
        cached = composer.rememberedValue();
        if (changed || cached == empty) {
            cached = new TransferDialogCallbacks(dialogState, 0);
            composer.updateRememberedValue(cached);
        }
        Callback action10 = (Callback) cached;
        composer.endGroup(false);
        composer.startGroup(-585431595);
        changed = composer.changed(dialogState);
        cached = composer.rememberedValue();
        if (changed || cached == empty) {
            cached = new TransferDialogCallbacks(dialogState, 1);
            composer.updateRememberedValue(cached);
        }
        Callback action11 = (Callback) cached;
        changed = ComposeGroups.endAndRestartGroup(composer, false, -585428169, activity);
        cached = composer.rememberedValue();
        if (changed || cached == empty) {
            cached = new ActivityCallbacks(activity, 17);
            composer.updateRememberedValue(cached);
        }
        Callback action12 = (Callback) cached;
        composer.endGroup(false);
        // The argument order assigns each callback to its slot. Most slots share the Callback
        // type, so swapping two arguments still compiles but wires the wrong action.
        TransferActions actions = new TransferActions(action1, action2, action3, action4, action5, action6, action7, action8, action9, itemActions, action10, action11, action12);
        composer.endGroup(false);
        return actions;
    }

    /**
     * Builds the three drawer callbacks. All of them capture only the activity, so they are
     * rebuilt only when the activity instance changes.
     */
    public static final DrawerActions drawerActions(MainActivity activity, UiComposer composer) {
        composer.startGroup(1508698177);
        composer.startGroup(-2130370528);
        boolean changed = composer.changed(activity);
        Object cached = composer.rememberedValue();
        ComposerSentinel empty = ComposerDefaults.EMPTY;
        if (changed || cached == empty) {
            cached = new ActivityExtraCallbacks(activity, 10);
            composer.updateRememberedValue(cached);
        }
        Callback action1 = (Callback) cached;
        changed = ComposeGroups.endAndRestartGroup(composer, false, -2130368337, activity);
        cached = composer.rememberedValue();
        if (changed || cached == empty) {
            cached = new ActivityExtraCallbacks(activity, 11);
            composer.updateRememberedValue(cached);
        }
        Callback action2 = (Callback) cached;
        changed = ComposeGroups.endAndRestartGroup(composer, false, -2130350080, activity);
        cached = composer.rememberedValue();
        if (changed || cached == empty) {
            cached = new ActivityInputCallbacks(activity, 18);
            composer.updateRememberedValue(cached);
        }
        ValueCallback action3 = (ValueCallback) cached;
        composer.endGroup(false);
        DrawerActions actions = new DrawerActions(action1, action2, action3);
        composer.endGroup(false);
        return actions;
    }

    /**
     * Builds six queue callbacks. The first is keyed on the queue screen state. The other five are
     * function references on the queue view model, fetched separately and each keyed on that
     * instance, so a new view model replaces all five.
     */
    public static final QueueActions queueActions(MainActivity activity, QueueScreenState screenState, UiComposer composer) {
        composer.startGroup(-1555531363);
        composer.startGroup(317814345);
        boolean changed = composer.changed(screenState);
        Object cached = composer.rememberedValue();
        ComposerSentinel empty = ComposerDefaults.EMPTY;
        if (changed || cached == empty) {
            cached = new ScreenEventCallbacks(13, screenState);
            composer.updateRememberedValue(cached);
        }
        ValueCallback action1 = (ValueCallback) cached;
        composer.endGroup(false);
        QueueViewModel viewModel = activity.getQueueViewModel();
        composer.startGroup(317820457);
        changed = composer.changed(viewModel);
        cached = composer.rememberedValue();
        if (changed || cached == empty) {
            cached = new QueueFunctionRef(viewModel);
            composer.updateRememberedValue(cached);
        }
        CallableReference reference1 = (CallableReference) cached;
        composer.endGroup(false);
        PairCallback action2 = (PairCallback) reference1;
        QueueViewModel viewModel2 = activity.getQueueViewModel();
        composer.startGroup(317822575);
        changed = composer.changed(viewModel2);
        cached = composer.rememberedValue();
        if (changed || cached == empty) {
            cached = new ViewModelFunctionRefs(viewModel2, 18);
            composer.updateRememberedValue(cached);
        }
        CallableReference reference2 = (CallableReference) cached;
        composer.endGroup(false);
        Callback action3 = (Callback) reference2;
        QueueViewModel viewModel3 = activity.getQueueViewModel();
        composer.startGroup(317824972);
        changed = composer.changed(viewModel3);
        cached = composer.rememberedValue();
        if (changed || cached == empty) {
            cached = new ViewModelFunctionRefs(viewModel3, 19);
            composer.updateRememberedValue(cached);
        }
        CallableReference reference3 = (CallableReference) cached;
        composer.endGroup(false);
        Callback action4 = (Callback) reference3;
        QueueViewModel viewModel4 = activity.getQueueViewModel();
        composer.startGroup(317827309);
        changed = composer.changed(viewModel4);
        cached = composer.rememberedValue();
        if (changed || cached == empty) {
            cached = new ViewModelFunctionRefs(viewModel4, 20);
            composer.updateRememberedValue(cached);
        }
        CallableReference reference4 = (CallableReference) cached;
        composer.endGroup(false);
        Callback action5 = (Callback) reference4;
        QueueViewModel viewModel5 = activity.getQueueViewModel();
        composer.startGroup(317829578);
        changed = composer.changed(viewModel5);
        cached = composer.rememberedValue();
        if (changed || cached == empty) {
            cached = new ViewModelFunctionRefs(viewModel5, 21);
            composer.updateRememberedValue(cached);
        }
        CallableReference reference5 = (CallableReference) cached;
        composer.endGroup(false);
        Callback action6 = (Callback) reference5;
        QueueActions actions = new QueueActions(action1, action2, action3, action4, action5, action6);
        composer.endGroup(false);
        return actions;
    }

    /**
     * Builds the library screen's twenty-seven callbacks. Callbacks that capture myListState or
     * libraryState are rebuilt when that state changes, and those bound to the activity when the
     * activity changes. The three item callbacks are keyed on both the activity and one of the
     * states.
     */
    public static final LibraryActions libraryActions(MainActivity activity, LibraryState libraryState, MyListState myListState, UiComposer composer) {
        composer.startGroup(-522193164);
        composer.startGroup(-557578038);
        boolean changed = composer.changed(myListState);
        Object cached = composer.rememberedValue();
        ComposerSentinel empty = ComposerDefaults.EMPTY;
        if (changed || cached == empty) {
            cached = new MyListCallbacks(myListState, 4);
            composer.updateRememberedValue(cached);
        }
        Callback action1 = (Callback) cached;
        composer.endGroup(false);
        composer.startGroup(-557576096);
        changed = composer.changed(libraryState);
        cached = composer.rememberedValue();
        if (changed || cached == empty) {
            cached = new LibraryStateCallbacks(libraryState, 2);
            composer.updateRememberedValue(cached);
        }
        Callback action2 = (Callback) cached;
        composer.endGroup(false);
        composer.startGroup(-557573966);
        changed = composer.changed(libraryState);
        cached = composer.rememberedValue();
        if (changed || cached == empty) {
            cached = new LibraryStateCallbacks(libraryState, 3);
            composer.updateRememberedValue(cached);
        }
        Callback action3 = (Callback) cached;
        composer.endGroup(false);
        composer.startGroup(-557561804);
        changed = composer.changed(myListState);
        cached = composer.rememberedValue();
        if (changed || cached == empty) {
            cached = new MyListCallbacks(myListState, 1);
            composer.updateRememberedValue(cached);
        }
        Callback action4 = (Callback) cached;
        composer.endGroup(false);
        composer.startGroup(-557557511);
        changed = composer.changed(libraryState);
        cached = composer.rememberedValue();
        if (changed || cached == empty) {
            cached = new LibraryStateCallbacks(libraryState, 4);
            composer.updateRememberedValue(cached);
        }
        Callback action5 = (Callback) cached;
        composer.endGroup(false);
        composer.startGroup(-557553562);
        changed = composer.changed(libraryState);
        cached = composer.rememberedValue();
        if (changed || cached == empty) {
            cached = new LibraryStateCallbacks(libraryState, 5);
            composer.updateRememberedValue(cached);
        }
        Callback action6 = (Callback) cached;
        composer.endGroup(false);
        composer.startGroup(-557550388);
        changed = composer.changed(myListState);
        cached = composer.rememberedValue();
        if (changed || cached == empty) {
            cached = new MyListCallbacks(myListState, 2);
            composer.updateRememberedValue(cached);
        }
        Callback action7 = (Callback) cached;
        composer.endGroup(false);
        composer.startGroup(-557547009);
        changed = composer.changed(libraryState);
        cached = composer.rememberedValue();
        if (changed || cached == empty) {
            cached = new LibraryStateCallbacks(libraryState, 6);
            composer.updateRememberedValue(cached);
        }
        Callback action8 = (Callback) cached;
        composer.endGroup(false);
        composer.startGroup(-557544029);
        changed = composer.changed(libraryState);
        cached = composer.rememberedValue();
        if (changed || cached == empty) {
            cached = new LibraryStateCallbacks(libraryState, 7);
            composer.updateRememberedValue(cached);
        }
        Callback action9 = (Callback) cached;
        composer.endGroup(false);
        composer.startGroup(-557541017);
        changed = composer.changed(myListState);
        cached = composer.rememberedValue();
        if (changed || cached == empty) {
            cached = new MyListCallbacks(myListState, 3);
            composer.updateRememberedValue(cached);
        }
        Callback action10 = (Callback) cached;
        composer.endGroup(false);
        composer.startGroup(-557538020);
        changed = composer.changed(libraryState);
        cached = composer.rememberedValue();
        if (changed || cached == empty) {
            cached = new LibraryStateCallbacks(libraryState, 8);
            composer.updateRememberedValue(cached);
        }
        Callback action11 = (Callback) cached;
        composer.endGroup(false);
        composer.startGroup(-557535034);
        changed = composer.changed(libraryState);
        cached = composer.rememberedValue();
        if (changed || cached == empty) {
            cached = new LibraryStateCallbacks(libraryState, 9);
            composer.updateRememberedValue(cached);
        }
        Callback action12 = (Callback) cached;
        composer.endGroup(false);
        composer.startGroup(-557531478);
        changed = composer.changed(libraryState);
        cached = composer.rememberedValue();
        if (changed || cached == empty) {
            cached = new LibraryStateCallbacks(libraryState, 10);
            composer.updateRememberedValue(cached);
        }
        Callback action13 = (Callback) cached;
        composer.endGroup(false);
        composer.startGroup(-557528091);
        changed = composer.changed(libraryState);
        cached = composer.rememberedValue();
        if (changed || cached == empty) {
            cached = new LibraryStateCallbacks(libraryState, 11);
            composer.updateRememberedValue(cached);
        }
        Callback action14 = (Callback) cached;
        composer.endGroup(false);
        composer.startGroup(-557524599);
        changed = composer.changed(libraryState);
        cached = composer.rememberedValue();
        if (changed || cached == empty) {
            cached = new LibraryStateCallbacks(libraryState, 0);
            composer.updateRememberedValue(cached);
        }
        Callback action15 = (Callback) cached;
        composer.endGroup(false);
        composer.startGroup(-557521335);
        changed = composer.changed(myListState);
        cached = composer.rememberedValue();
        if (changed || cached == empty) {
            cached = new MyListCallbacks(myListState, 0);
            composer.updateRememberedValue(cached);
        }
        Callback action16 = (Callback) cached;
        composer.endGroup(false);
        composer.startGroup(-557518210);
        changed = composer.changed(libraryState);
        cached = composer.rememberedValue();
        if (changed || cached == empty) {
            cached = new LibraryStateCallbacks(libraryState, 1);
            composer.updateRememberedValue(cached);
        }
        Callback action17 = (Callback) cached;
        changed = ComposeGroups.endAndRestartGroup(composer, false, -557514903, activity);
        cached = composer.rememberedValue();
        if (changed || cached == empty) {
            cached = new ActivityCallbacks(activity, 0);
            composer.updateRememberedValue(cached);
        }
        Callback action18 = (Callback) cached;
        changed = ComposeGroups.endAndRestartGroup(composer, false, -557511486, activity);
        cached = composer.rememberedValue();
        if (changed || cached == empty) {
            cached = new ActivityCallbacks(activity, 1);
            composer.updateRememberedValue(cached);
        }
        Callback action19 = (Callback) cached;
        changed = ComposeGroups.endAndRestartGroup(composer, false, -557508215, activity);
        cached = composer.rememberedValue();
        if (changed || cached == empty) {
            cached = new ActivityCallbacks(activity, 2);
            composer.updateRememberedValue(cached);
        }
        Callback action20 = (Callback) cached;
        changed = ComposeGroups.endAndRestartGroup(composer, false, -557504941, activity);
        cached = composer.rememberedValue();
        if (changed || cached == empty) {
            cached = new ActivityCallbacks(activity, 3);
            composer.updateRememberedValue(cached);
        }
        Callback action21 = (Callback) cached;
        changed = ComposeGroups.endAndRestartGroup(composer, false, -557501464, activity);
        cached = composer.rememberedValue();
        if (changed || cached == empty) {
            cached = new ActivityCallbacks(activity, 4);
            composer.updateRememberedValue(cached);
        }
        Callback action22 = (Callback) cached;
        changed = ComposeGroups.endAndRestartGroup(composer, false, -557498452, activity);
        cached = composer.rememberedValue();
        if (changed || cached == empty) {
            cached = new ActivityCallbacks(activity, 5);
            composer.updateRememberedValue(cached);
        }
        Callback action23 = (Callback) cached;
        // The activity check from endAndRestartGroup is combined with the libraryState check by a
        // non-short-circuit |, so both keys are compared on every pass and either change rebuilds
        // the item callback.
        changed = ComposeGroups.endAndRestartGroup(composer, false, -557494438, activity) | composer.changed(libraryState);
        cached = composer.rememberedValue();
        if (changed || cached == empty) {
            cached = new LibraryItemCallbacks(activity, libraryState, 0);
            composer.updateRememberedValue(cached);
        }
        ValueCallback item1 = (ValueCallback) cached;
        changed = ComposeGroups.endAndRestartGroup(composer, false, -557485225, activity) | composer.changed(myListState);
        cached = composer.rememberedValue();
        if (changed || cached == empty) {
            // This item callback captures both the activity and myListState, unlike item1 and
            // item3, which capture libraryState.
            cached = new BoundPairCallbacks(activity, 16, myListState);
            composer.updateRememberedValue(cached);
        }
        ValueCallback item2 = (ValueCallback) cached;
        changed = ComposeGroups.endAndRestartGroup(composer, false, -557476086, activity) | composer.changed(libraryState);
        cached = composer.rememberedValue();
        if (changed || cached == empty) {
            cached = new LibraryItemCallbacks(activity, libraryState, 1);
            composer.updateRememberedValue(cached);
        }
        ValueCallback item3 = (ValueCallback) cached;
        changed = ComposeGroups.endAndRestartGroup(composer, false, -557468015, activity);
        cached = composer.rememberedValue();
        if (changed || cached == empty) {
            cached = new ActivityCallbacks(activity, 6);
            composer.updateRememberedValue(cached);
        }
        Callback action24 = (Callback) cached;
        composer.endGroup(false);
        // The three item callbacks sit between action23 and action24 in this call. Moving any
        // argument changes which action fills that slot, and the compiler cannot catch a swap
        // between two slots of the same type.
        LibraryActions actions = new LibraryActions(action1, action2, action3, action4, action5, action6, action7, action8, action9, action10, action11, action12, action13, action14, action15, action16, action17,
                action18, action19, action20, action21, action22, action23, item1, item2, item3, action24);
        composer.endGroup(false);
        return actions;
    }

    /**
     * Builds the fourteen profile callbacks. The first is keyed on screenState and the other
     * thirteen on the activity, in plain, value and pair forms.
     */
    public static final ProfileActions profileActions(MainActivity activity, ProfileScreenState screenState, UiComposer composer) {
        composer.startGroup(-1020399898);
        composer.startGroup(764190229);
        boolean changed = composer.changed(screenState);
        Object cached = composer.rememberedValue();
        ComposerSentinel empty = ComposerDefaults.EMPTY;
        if (changed || cached == empty) {
            cached = new ScreenStateCallbacks(5, screenState);
            composer.updateRememberedValue(cached);
        }
        Callback action1 = (Callback) cached;
        changed = ComposeGroups.endAndRestartGroup(composer, false, 764193535, activity);
        cached = composer.rememberedValue();
        if (changed || cached == empty) {
            cached = new ActivityValueCallbacks(activity, 0);
            composer.updateRememberedValue(cached);
        }
        ValueCallback action2 = (ValueCallback) cached;
        changed = ComposeGroups.endAndRestartGroup(composer, false, 764197283, activity);
        cached = composer.rememberedValue();
        if (changed || cached == empty) {
            cached = new ActivityValueCallbacks(activity, 1);
            composer.updateRememberedValue(cached);
        }
        ValueCallback action3 = (ValueCallback) cached;
        changed = ComposeGroups.endAndRestartGroup(composer, false, 764201072, activity);
        cached = composer.rememberedValue();
        if (changed || cached == empty) {
            cached = new ActivityCallbacks(activity, 9);
            composer.updateRememberedValue(cached);
        }
        Callback action4 = (Callback) cached;
        changed = ComposeGroups.endAndRestartGroup(composer, false, 764203181, activity);
        cached = composer.rememberedValue();
        if (changed || cached == empty) {
            cached = new ActivityCallbacks(activity, 10);
            composer.updateRememberedValue(cached);
        }
        Callback action5 = (Callback) cached;
        changed = ComposeGroups.endAndRestartGroup(composer, false, 764205170, activity);
        cached = composer.rememberedValue();
        if (changed || cached == empty) {
            cached = new ActivityCallbacks(activity, 11);
            composer.updateRememberedValue(cached);
        }
        Callback action6 = (Callback) cached;
        changed = ComposeGroups.endAndRestartGroup(composer, false, 764207454, activity);
        cached = composer.rememberedValue();
        if (changed || cached == empty) {
            cached = new ActivityPairCallbacks(activity, 2);
            composer.updateRememberedValue(cached);
        }
        PairCallback action7 = (PairCallback) cached;
        changed = ComposeGroups.endAndRestartGroup(composer, false, 764212667, activity);
        cached = composer.rememberedValue();
        if (changed || cached == empty) {
            cached = new ActivityValueCallbacks(activity, 2);
            composer.updateRememberedValue(cached);
        }
        ValueCallback action8 = (ValueCallback) cached;
        changed = ComposeGroups.endAndRestartGroup(composer, false, 764237079, activity);
        cached = composer.rememberedValue();
        if (changed || cached == empty) {
            cached = new ActivityCallbacks(activity, 12);
            composer.updateRememberedValue(cached);
        }
        Callback action9 = (Callback) cached;
        changed = ComposeGroups.endAndRestartGroup(composer, false, 764239576, activity);
        cached = composer.rememberedValue();
        if (changed || cached == empty) {
            cached = new ActivityCallbacks(activity, 13);
            composer.updateRememberedValue(cached);
        }
        Callback action10 = (Callback) cached;
        changed = ComposeGroups.endAndRestartGroup(composer, false, 764242104, activity);
        cached = composer.rememberedValue();
        if (changed || cached == empty) {
            cached = new ActivityCallbacks(activity, 7);
            composer.updateRememberedValue(cached);
        }
        Callback action11 = (Callback) cached;
        changed = ComposeGroups.endAndRestartGroup(composer, false, 764244698, activity);
        cached = composer.rememberedValue();
        if (changed || cached == empty) {
            cached = new ActivityCallbacks(activity, 8);
            composer.updateRememberedValue(cached);
        }
        Callback action12 = (Callback) cached;
        changed = ComposeGroups.endAndRestartGroup(composer, false, 764247362, activity);
        cached = composer.rememberedValue();
        if (changed || cached == empty) {
            cached = new ActivityPairCallbacks(activity, 0);
            composer.updateRememberedValue(cached);
        }
        PairCallback action13 = (PairCallback) cached;
        changed = ComposeGroups.endAndRestartGroup(composer, false, 764252509, activity);
        cached = composer.rememberedValue();
        if (changed || cached == empty) {
            cached = new ActivityPairCallbacks(activity, 1);
            composer.updateRememberedValue(cached);
        }
        PairCallback action14 = (PairCallback) cached;
        composer.endGroup(false);
        ProfileActions actions = new ProfileActions(action1, action2, action3, action4, action5, action6, action7, action8, action9, action10, action11, action12, action13, action14);
        composer.endGroup(false);
        return actions;
    }

    /**
     * Builds the player's twenty-one callbacks. First it creates the fourteen view model
     * references, each keyed on the instance returned by getPlayerViewModel. Then it builds the
     * state and activity callbacks. Finally it casts the references to their callback types while
     * assembling the bundle.
     */
    public static final PlayerActions playerActions(MainActivity activity, PlayerScreenState screenState, UiComposer composer) {
        composer.startGroup(640182008);
        PlayerViewModel viewModel = activity.getPlayerViewModel();
        composer.startGroup(-1924330395);
        boolean changed = composer.changed(viewModel);
        Object cached = composer.rememberedValue();
        ComposerSentinel empty = ComposerDefaults.EMPTY;
        if (changed || cached == empty) {
            cached = new ViewModelFunctionRefs(viewModel, 22);
            composer.updateRememberedValue(cached);
        }
        CallableReference reference1 = (CallableReference) cached;
        composer.endGroup(false);
        PlayerViewModel viewModel2 = activity.getPlayerViewModel();
        composer.startGroup(-1924328467);
        changed = composer.changed(viewModel2);
        cached = composer.rememberedValue();
        if (changed || cached == empty) {
            cached = new ViewModelFunctionRefs(viewModel2, 27);
            composer.updateRememberedValue(cached);
        }
        CallableReference reference2 = (CallableReference) cached;
        composer.endGroup(false);
        PlayerViewModel viewModel3 = activity.getPlayerViewModel();
        composer.startGroup(-1924307727);
        changed = composer.changed(viewModel3);
        cached = composer.rememberedValue();
        if (changed || cached == empty) {
            cached = new MethodRefs(viewModel3, 9);
            composer.updateRememberedValue(cached);
        }
        CallableReference reference3 = (CallableReference) cached;
        composer.endGroup(false);
        PlayerViewModel viewModel4 = activity.getPlayerViewModel();
        composer.startGroup(-1924305066);
        changed = composer.changed(viewModel4);
        cached = composer.rememberedValue();
        if (changed || cached == empty) {
            cached = new MethodRefs(viewModel4, 10);
            composer.updateRememberedValue(cached);
        }
        CallableReference reference4 = (CallableReference) cached;
        composer.endGroup(false);
        PlayerViewModel viewModel5 = activity.getPlayerViewModel();
        composer.startGroup(-1924294762);
        changed = composer.changed(viewModel5);
        cached = composer.rememberedValue();
        if (changed || cached == empty) {
            cached = new ViewModelFunctionRefs(viewModel5, 28);
            composer.updateRememberedValue(cached);
        }
        CallableReference reference5 = (CallableReference) cached;
        composer.endGroup(false);
        PlayerViewModel viewModel6 = activity.getPlayerViewModel();
        composer.startGroup(-1924291876);
        changed = composer.changed(viewModel6);
        cached = composer.rememberedValue();
        if (changed || cached == empty) {
            cached = new ResultFunctionRef(viewModel6);
            composer.updateRememberedValue(cached);
        }
        CallableReference reference6 = (CallableReference) cached;
        composer.endGroup(false);
        PlayerViewModel viewModel7 = activity.getPlayerViewModel();
        composer.startGroup(-1924288620);
        changed = composer.changed(viewModel7);
        cached = composer.rememberedValue();
        if (changed || cached == empty) {
            cached = new ViewModelFunctionRefs(viewModel7, 29);
            composer.updateRememberedValue(cached);
        }
        CallableReference reference7 = (CallableReference) cached;
        composer.endGroup(false);
        PlayerViewModel viewModel8 = activity.getPlayerViewModel();
        composer.startGroup(-1924285698);
        changed = composer.changed(viewModel8);
        cached = composer.rememberedValue();
        if (changed || cached == empty) {
            cached = new PlayerFunctionRefs(viewModel8, 0);
            composer.updateRememberedValue(cached);
        }
        CallableReference reference8 = (CallableReference) cached;
        composer.endGroup(false);
        PlayerViewModel viewModel9 = activity.getPlayerViewModel();
        composer.startGroup(-1924282446);
        changed = composer.changed(viewModel9);
        cached = composer.rememberedValue();
        if (changed || cached == empty) {
            cached = new PlayerFunctionRefs(viewModel9, 1);
            composer.updateRememberedValue(cached);
        }
        CallableReference reference9 = (CallableReference) cached;
        composer.endGroup(false);
        PlayerViewModel viewModel10 = activity.getPlayerViewModel();
        composer.startGroup(-1924280082);
        changed = composer.changed(viewModel10);
        cached = composer.rememberedValue();
        if (changed || cached == empty) {
            cached = new ViewModelFunctionRefs(viewModel10, 23);
            composer.updateRememberedValue(cached);
        }
        CallableReference reference10 = (CallableReference) cached;
        composer.endGroup(false);
        PlayerViewModel viewModel11 = activity.getPlayerViewModel();
        composer.startGroup(-1924277231);
        changed = composer.changed(viewModel11);
        cached = composer.rememberedValue();
        if (changed || cached == empty) {
            cached = new ViewModelFunctionRefs(viewModel11, 24);
            composer.updateRememberedValue(cached);
        }
        CallableReference reference11 = (CallableReference) cached;
        composer.endGroup(false);
        PlayerViewModel viewModel12 = activity.getPlayerViewModel();
        composer.startGroup(-1924274283);
        changed = composer.changed(viewModel12);
        cached = composer.rememberedValue();
        if (changed || cached == empty) {
            cached = new MethodRefs(viewModel12, 8);
            composer.updateRememberedValue(cached);
        }
        CallableReference reference12 = (CallableReference) cached;
        composer.endGroup(false);
        PlayerViewModel viewModel13 = activity.getPlayerViewModel();
        composer.startGroup(-1924271329);
        changed = composer.changed(viewModel13);
        cached = composer.rememberedValue();
        if (changed || cached == empty) {
            cached = new ViewModelFunctionRefs(viewModel13, 25);
            composer.updateRememberedValue(cached);
        }
        CallableReference reference13 = (CallableReference) cached;
        composer.endGroup(false);
        PlayerViewModel viewModel14 = activity.getPlayerViewModel();
        composer.startGroup(-1924260748);
        changed = composer.changed(viewModel14);
        cached = composer.rememberedValue();
        if (changed || cached == empty) {
            cached = new ViewModelFunctionRefs(viewModel14, 26);
            composer.updateRememberedValue(cached);
        }
        CallableReference reference14 = (CallableReference) cached;
        composer.endGroup(false);
        // This group starts the callbacks that capture screenState or the activity. It opens only
        // after all fourteen reference groups have closed.
        composer.startGroup(-1924361870);
        changed = composer.changed(screenState);
        cached = composer.rememberedValue();
        if (changed || cached == empty) {
            cached = new ScreenStateCallbacks(7, screenState);
            composer.updateRememberedValue(cached);
        }
        Callback action1 = (Callback) cached;
        changed = ComposeGroups.endAndRestartGroup(composer, false, -1924357795, activity);
        cached = composer.rememberedValue();
        if (changed || cached == empty) {
            cached = new ActivityInputCallbacks(activity, 14);
            composer.updateRememberedValue(cached);
        }
        ValueCallback action2 = (ValueCallback) cached;
        changed = ComposeGroups.endAndRestartGroup(composer, false, -1924343907, activity);
        cached = composer.rememberedValue();
        if (changed || cached == empty) {
            cached = new ActivityInputCallbacks(activity, 15);
            composer.updateRememberedValue(cached);
        }
        ValueCallback action3 = (ValueCallback) cached;
        composer.endGroup(false);
        // Slot order here is not creation order: action8 takes reference4 and action9 takes
        // reference3. Reordering these casts therefore changes which player method a slot calls.
        Callback action4 = (Callback) reference1;
        Callback action5 = (Callback) reference2;
        composer.startGroup(-1924325787);
        changed = composer.changed(activity);
        cached = composer.rememberedValue();
        if (changed || cached == empty) {
            cached = new ActivityInputCallbacks(activity, 16);
            composer.updateRememberedValue(cached);
        }
        ValueCallback action6 = (ValueCallback) cached;
        changed = ComposeGroups.endAndRestartGroup(composer, false, -1924318279, activity);
        cached = composer.rememberedValue();
        if (changed || cached == empty) {
            cached = new ActivityPairCallbacks(activity, 8);
            composer.updateRememberedValue(cached);
        }
        PairCallback action7 = (PairCallback) cached;
        composer.endGroup(false);
        ValueCallback action8 = (ValueCallback) reference4;
        ValueCallback action9 = (ValueCallback) reference3;
        composer.startGroup(-1924302422);
        changed = composer.changed(activity);
        cached = composer.rememberedValue();
        if (changed || cached == empty) {
            cached = new ActivityPairCallbacks(activity, 9);
            composer.updateRememberedValue(cached);
        }
        PairCallback action10 = (PairCallback) cached;
        composer.endGroup(false);
        Callback action11 = (Callback) reference5;
        ResultCallback action12 = (ResultCallback) reference6;
        Callback action13 = (Callback) reference7;
        Callback action14 = (Callback) reference8;
        Callback action15 = (Callback) reference9;
        Callback action16 = (Callback) reference10;
        Callback action17 = (Callback) reference11;
        ValueCallback action18 = (ValueCallback) reference12;
        Callback action19 = (Callback) reference13;
        composer.startGroup(-1924268375);
        changed = composer.changed(activity);
        cached = composer.rememberedValue();
        if (changed || cached == empty) {
            cached = new ActivityInputCallbacks(activity, 17);
            composer.updateRememberedValue(cached);
        }
        ValueCallback action20 = (ValueCallback) cached;
        composer.endGroup(false);
        Callback action21 = (Callback) reference14;
        // The bundle mixes remembered activity callbacks with the view model references.
        // Recreating only the activity rebuilds the activity-keyed callbacks and keeps any
        // reference whose view model is unchanged.
        PlayerActions actions = new PlayerActions(action1, action2, action3, action4, action5, action6, action7, action8, action9, action10, action11, action12, action13, action14, action15, action16, action17, action18, action19,
                action20, action21);
        composer.endGroup(false);
        return actions;
    }

    /**
     * Builds the two top-level settings callbacks and a SettingsItemActions bundle of twenty-nine
     * item callbacks. The first callback is keyed on screenState and item16 is a reference keyed
     * on the settings view model. Every other callback is bound to the activity and rebuilt only
     * when the activity changes.
     */
    public static final SettingsActions settingsActions(MainActivity activity, SettingsScreenState screenState, UiComposer composer) {
        composer.startGroup(474830443);
        composer.startGroup(-875752986);
        boolean changed = composer.changed(screenState);
        Object cached = composer.rememberedValue();
        ComposerSentinel empty = ComposerDefaults.EMPTY;
        if (changed || cached == empty) {
            cached = new ScreenStateCallbacks(6, screenState);
            composer.updateRememberedValue(cached);
        }
        Callback action1 = (Callback) cached;
        changed = ComposeGroups.endAndRestartGroup(composer, false, -875743176, activity);
        cached = composer.rememberedValue();
        if (changed || cached == empty) {
            cached = new ActivityCallbacks(activity, 28);
            composer.updateRememberedValue(cached);
        }
        Callback action2 = (Callback) cached;
        changed = ComposeGroups.endAndRestartGroup(composer, false, -875740011, activity);
        cached = composer.rememberedValue();
        if (changed || cached == empty) {
            cached = new ActivityExtraCallbacks(activity, 4);
            composer.updateRememberedValue(cached);
        }
        Callback item1 = (Callback) cached;
        changed = ComposeGroups.endAndRestartGroup(composer, false, -875737726, activity);
        cached = composer.rememberedValue();
        if (changed || cached == empty) {
            cached = new ActivityExtraCallbacks(activity, 5);
            composer.updateRememberedValue(cached);
        }
        Callback item2 = (Callback) cached;
        changed = ComposeGroups.endAndRestartGroup(composer, false, -875734410, activity);
        cached = composer.rememberedValue();
        if (changed || cached == empty) {
            cached = new ActivityExtraCallbacks(activity, 6);
            composer.updateRememberedValue(cached);
        }
        Callback item3 = (Callback) cached;
        changed = ComposeGroups.endAndRestartGroup(composer, false, -875732360, activity);
        cached = composer.rememberedValue();
        if (changed || cached == empty) {
            cached = new ActivityPairCallbacks(activity, 3);
            composer.updateRememberedValue(cached);
        }
        PairCallback item4 = (PairCallback) cached;
        changed = ComposeGroups.endAndRestartGroup(composer, false, -875727305, activity);
        cached = composer.rememberedValue();
        if (changed || cached == empty) {
            cached = new ActivityPairCallbacks(activity, 4);
            composer.updateRememberedValue(cached);
        }
        PairCallback item5 = (PairCallback) cached;
        changed = ComposeGroups.endAndRestartGroup(composer, false, -875722314, activity);
        cached = composer.rememberedValue();
        if (changed || cached == empty) {
            cached = new ActivityPairCallbacks(activity, 5);
            composer.updateRememberedValue(cached);
        }
        PairCallback item6 = (PairCallback) cached;
        changed = ComposeGroups.endAndRestartGroup(composer, false, -875717450, activity);
        cached = composer.rememberedValue();
        if (changed || cached == empty) {
            cached = new ActivityValueCallbacks(activity, 19);
            composer.updateRememberedValue(cached);
        }
        ValueCallback item7 = (ValueCallback) cached;
        changed = ComposeGroups.endAndRestartGroup(composer, false, -875713345, activity);
        cached = composer.rememberedValue();
        if (changed || cached == empty) {
            cached = new ActivityValueCallbacks(activity, 20);
            composer.updateRememberedValue(cached);
        }
        ValueCallback item8 = (ValueCallback) cached;
        changed = ComposeGroups.endAndRestartGroup(composer, false, -875709031, activity);
        cached = composer.rememberedValue();
        if (changed || cached == empty) {
            cached = new ActivityValueCallbacks(activity, 8);
            composer.updateRememberedValue(cached);
        }
        ValueCallback item9 = (ValueCallback) cached;
        changed = ComposeGroups.endAndRestartGroup(composer, false, -875704723, activity);
        cached = composer.rememberedValue();
        if (changed || cached == empty) {
            cached = new ActivityValueCallbacks(activity, 9);
            composer.updateRememberedValue(cached);
        }
        ValueCallback item10 = (ValueCallback) cached;
        changed = ComposeGroups.endAndRestartGroup(composer, false, -875700822, activity);
        cached = composer.rememberedValue();
        if (changed || cached == empty) {
            cached = new ActivityValueCallbacks(activity, 10);
            composer.updateRememberedValue(cached);
        }
        ValueCallback item11 = (ValueCallback) cached;
        changed = ComposeGroups.endAndRestartGroup(composer, false, -875697384, activity);
        cached = composer.rememberedValue();
        if (changed || cached == empty) {
            cached = new ActivityCallbacks(activity, 24);
            composer.updateRememberedValue(cached);
        }
        Callback item12 = (Callback) cached;
        changed = ComposeGroups.endAndRestartGroup(composer, false, -875695298, activity);
        cached = composer.rememberedValue();
        if (changed || cached == empty) {
            cached = new ActivityCallbacks(activity, 25);
            composer.updateRememberedValue(cached);
        }
        Callback item13 = (Callback) cached;
        changed = ComposeGroups.endAndRestartGroup(composer, false, -875692781, activity);
        cached = composer.rememberedValue();
        if (changed || cached == empty) {
            cached = new ActivityValueCallbacks(activity, 11);
            composer.updateRememberedValue(cached);
        }
        ValueCallback item14 = (ValueCallback) cached;
        changed = ComposeGroups.endAndRestartGroup(composer, false, -875688769, activity);
        cached = composer.rememberedValue();
        if (changed || cached == empty) {
            cached = new ActivityValueCallbacks(activity, 12);
            composer.updateRememberedValue(cached);
        }
        ValueCallback item15 = (ValueCallback) cached;
        composer.endGroup(false);
        // item16 is a function reference on the settings view model, not an activity callback, so
        // it changes when getSettingsViewModel returns a different instance.
        SettingsViewModel viewModel = activity.getSettingsViewModel();
        composer.startGroup(-875684224);
        changed = composer.changed(viewModel);
        cached = composer.rememberedValue();
        if (changed || cached == empty) {
            cached = new ResultFunctionRef(viewModel);
            composer.updateRememberedValue(cached);
        }
        CallableReference reference = (CallableReference) cached;
        composer.endGroup(false);
        ResultCallback item16 = (ResultCallback) reference;
        composer.startGroup(-875681161);
        changed = composer.changed(activity);
        cached = composer.rememberedValue();
        if (changed || cached == empty) {
            cached = new ActivityValueCallbacks(activity, 13);
            composer.updateRememberedValue(cached);
        }
        ValueCallback item17 = (ValueCallback) cached;
        changed = ComposeGroups.endAndRestartGroup(composer, false, -875666342, activity);
        cached = composer.rememberedValue();
        if (changed || cached == empty) {
            cached = new ActivityCallbacks(activity, 26);
            composer.updateRememberedValue(cached);
        }
        Callback item18 = (Callback) cached;
        changed = ComposeGroups.endAndRestartGroup(composer, false, -875663903, activity);
        cached = composer.rememberedValue();
        if (changed || cached == empty) {
            cached = new ActivityCallbacks(activity, 27);
            composer.updateRememberedValue(cached);
        }
        Callback item19 = (Callback) cached;
        changed = ComposeGroups.endAndRestartGroup(composer, false, -875660605, activity);
        cached = composer.rememberedValue();
        if (changed || cached == empty) {
            cached = new ActivityCallbacks(activity, 29);
            composer.updateRememberedValue(cached);
        }
        Callback item20 = (Callback) cached;
        changed = ComposeGroups.endAndRestartGroup(composer, false, -875658376, activity);
        cached = composer.rememberedValue();
        if (changed || cached == empty) {
            cached = new ActivityExtraCallbacks(activity, 0);
            composer.updateRememberedValue(cached);
        }
        Callback item21 = (Callback) cached;
        changed = ComposeGroups.endAndRestartGroup(composer, false, -875656323, activity);
        cached = composer.rememberedValue();
        if (changed || cached == empty) {
            cached = new ActivityExtraCallbacks(activity, 1);
            composer.updateRememberedValue(cached);
        }
        Callback item22 = (Callback) cached;
        changed = ComposeGroups.endAndRestartGroup(composer, false, -875653586, activity);
        cached = composer.rememberedValue();
        if (changed || cached == empty) {
            cached = new ActivityValueCallbacks(activity, 14);
            composer.updateRememberedValue(cached);
        }
        ValueCallback item23 = (ValueCallback) cached;
        changed = ComposeGroups.endAndRestartGroup(composer, false, -875641382, activity);
        cached = composer.rememberedValue();
        if (changed || cached == empty) {
            cached = new ActivityValueCallbacks(activity, 15);
            composer.updateRememberedValue(cached);
        }
        ValueCallback item24 = (ValueCallback) cached;
        changed = ComposeGroups.endAndRestartGroup(composer, false, -875636861, activity);
        cached = composer.rememberedValue();
        if (changed || cached == empty) {
            cached = new ActivityValueCallbacks(activity, 16);
            composer.updateRememberedValue(cached);
        }
        ValueCallback item25 = (ValueCallback) cached;
        changed = ComposeGroups.endAndRestartGroup(composer, false, -875632318, activity);
        cached = composer.rememberedValue();
        if (changed || cached == empty) {
            cached = new ActivityExtraCallbacks(activity, 2);
            composer.updateRememberedValue(cached);
        }
        Callback item26 = (Callback) cached;
        changed = ComposeGroups.endAndRestartGroup(composer, false, -875629597, activity);
        cached = composer.rememberedValue();
        if (changed || cached == empty) {
            cached = new ActivityExtraCallbacks(activity, 3);
            composer.updateRememberedValue(cached);
        }
        Callback item27 = (Callback) cached;
        changed = ComposeGroups.endAndRestartGroup(composer, false, -875625892, activity);
        cached = composer.rememberedValue();
        if (changed || cached == empty) {
            cached = new ActivityValueCallbacks(activity, 17);
            composer.updateRememberedValue(cached);
        }
        ValueCallback item28 = (ValueCallback) cached;
        changed = ComposeGroups.endAndRestartGroup(composer, false, -875621638, activity);
        cached = composer.rememberedValue();
        if (changed || cached == empty) {
            cached = new ActivityValueCallbacks(activity, 18);
            composer.updateRememberedValue(cached);
        }
        ValueCallback item29 = (ValueCallback) cached;
        composer.endGroup(false);
        // Item order is fixed by this call. Since many items share a type, keep the arguments in
        // step with their slots when adding or removing a setting.
        SettingsItemActions itemActions = new SettingsItemActions(item1, item2, item3, item4, item5, item6, item7, item8, item9, item10, item11, item12, item13, item14, item15, item16, item17, item18, item19, item20,
                item21, item22, item23, item24, item25, item26, item27, item28, item29);
        SettingsActions actions = new SettingsActions(action1, action2, itemActions);
        composer.endGroup(false);
        return actions;
    }

    /**
     * Builds five search callbacks: one keyed on the screen state, three bound to the activity,
     * and a method reference on the search view model.
     */
    public static final SearchActions searchActions(MainActivity activity, SearchScreenState screenState, UiComposer composer) {
        composer.startGroup(-76665293);
        composer.startGroup(268688694);
        boolean changed = composer.changed(screenState);
        Object cached = composer.rememberedValue();
        ComposerSentinel empty = ComposerDefaults.EMPTY;
        if (changed || cached == empty) {
            cached = new ScreenEventCallbacks(14, screenState);
            composer.updateRememberedValue(cached);
        }
        ValueCallback action1 = (ValueCallback) cached;
        changed = ComposeGroups.endAndRestartGroup(composer, false, 268693038, activity);
        cached = composer.rememberedValue();
        if (changed || cached == empty) {
            cached = new ActivityPairCallbacks(activity, 10);
            composer.updateRememberedValue(cached);
        }
        PairCallback action2 = (PairCallback) cached;
        changed = ComposeGroups.endAndRestartGroup(composer, false, 268703413, activity);
        cached = composer.rememberedValue();
        if (changed || cached == empty) {
            cached = new ActivityPairCallbacks(activity, 11);
            composer.updateRememberedValue(cached);
        }
        PairCallback action3 = (PairCallback) cached;
        composer.endGroup(false);
        // This reads the delegate directly instead of through a getter. The effect is the same
        // getValue call that the other getters make.
        SearchViewModel viewModel = (SearchViewModel) activity.searchViewModel.getValue();
        composer.startGroup(268707201);
        changed = composer.changed(viewModel);
        cached = composer.rememberedValue();
        if (changed || cached == empty) {
            cached = new MethodRefs(viewModel);
            composer.updateRememberedValue(cached);
        }
        CallableReference reference = (CallableReference) cached;
        composer.endGroup(false);
        ValueCallback action4 = (ValueCallback) reference;
        composer.startGroup(268709182);
        changed = composer.changed(activity);
        cached = composer.rememberedValue();
        if (changed || cached == empty) {
            cached = new ActivityExtraCallbacks(activity, 12);
            composer.updateRememberedValue(cached);
        }
        Callback action5 = (Callback) cached;
        composer.endGroup(false);
        SearchActions actions = new SearchActions(action1, action2, action3, action4, action5);
        composer.endGroup(false);
        return actions;
    }

    public static final ApplicationUpdateManager accessUpdateManager(MainActivity activity) {
        return activity.getApplicationUpdateManager();
    }

    public static final DiscoverViewModel accessDiscoverViewModel(MainActivity activity) {
        return (DiscoverViewModel) activity.discoverViewModel.getValue();
    }

    public static final StateStore accessReadyState(MainActivity activity) {
        return activity.readyState;
    }

    public static final DeviceViewModel accessDeviceViewModel(MainActivity activity) {
        return activity.getDeviceViewModel();
    }

    public static final ExternalPlayerViewModel accessExternalPlayerViewModel(MainActivity activity) {
        return activity.getExternalPlayerViewModel();
    }

    public static final RouteFlow accessRouteFlow(MainActivity activity) {
        return activity.routeFlow;
    }

    public static final boolean accessHasPendingAction(MainActivity activity) {
        return activity.hasPendingAction;
    }

    public static final CatalogViewModel accessCatalogViewModel(MainActivity activity) {
        return activity.getCatalogViewModel();
    }

    public static final MutableStateValue accessUpdateOfferState(MainActivity activity) {
        return activity.updateOfferState;
    }

    public static final MutableStateValue accessDialogState(MainActivity activity) {
        return activity.dialogState;
    }

    /**
     * Returns the record unchanged when it already has a ticket, so repeated calls create and
     * register at most one ticket for a given record. Otherwise it builds a request from the
     * record and the two strings, creates a ticket from that request, registers the ticket's token
     * and returns DownloadRecord.copy carrying the new ticket.
     */
    public final DownloadRecord ensureDownloadTicket(DownloadRecord record, String first, String second) {
        if (record.ticket() != null) {
            return record;
        }
        DownloadTicket ticket = DownloadTickets.create(DownloadRequests.build(record, first, second));
        // The token is registered before the updated record is returned, so by the time a caller
        // sees the ticket, its token is already in the store.
        getDownloadTokenStore().register(ticket.token());
        return DownloadRecord.copy(record, null, null, null, null, null, null, 0, 0, null, null, null, null, null, null, null, null, null,
                null, ticket, null, null, 117178367);
    }

    /**
     * Merges the remote config snapshot with the raw config string and returns the result of
     * ConfigMerger.merge. The snapshot is null when the application is not a MovieBoxApplication
     * or has no remote config.
     */
    public final String getUpdateConfiguration() {
        Application application = getApplication();
        boolean isMovieBox = application instanceof MovieBoxApplication;
        String rawConfig = null;
        MovieBoxApplication movieBoxApplication;
        if (isMovieBox) {
            movieBoxApplication = (MovieBoxApplication) application;
        } else {
            movieBoxApplication = null;
        }
        RemoteConfigComponent component;
        ConfigSnapshot snapshot;
        if (movieBoxApplication != null && (component = movieBoxApplication.remoteConfig) != null) {
            // configProvider.get() is called here for the snapshot and again below for the raw
            // string, so the two values come from separate reads.
            snapshot = component.configProvider.get().snapshot;
        } else {
            snapshot = null;
        }
        String fallback = "";
        if (movieBoxApplication != null) {
            RemoteConfigComponent component2 = movieBoxApplication.remoteConfig;
            if (component2 != null) {
                rawConfig = component2.configProvider.get().rawConfig;
            } else {
                rawConfig = "";
            }
        }
        // The raw string is replaced by an empty string when the application is a different type,
        // when it has no remote config, or when the provider's raw value is null. As a result,
        // merge never receives a null string.
        return ConfigMerger.merge(snapshot, rawConfig != null ? rawConfig : fallback);
    }

    /**
     * getMovieBoxApplication throws first if the application is the wrong type. If the manager is
     * null, NullChecks.throwUninitialized is called, and the throw null after it ensures the
     * method can never return null.
     */
    public final ApplicationUpdateManager getApplicationUpdateManager() {
        ApplicationUpdateManager manager = getMovieBoxApplication().applicationUpdateManager;
        if (manager == null) {
            NullChecks.throwUninitialized("applicationUpdateManager");
            throw null;
        }
        return manager;
    }

    public final DownloadTokenStore getDownloadTokenStore() {
        return (DownloadTokenStore) downloadTokenStore.getValue();
    }

    public final BannerController getBannerController() {
        return (BannerController) bannerController.getValue();
    }

    public final DeviceViewModel getDeviceViewModel() {
        return (DeviceViewModel) deviceViewModel.getValue();
    }

    public final ExternalPlayerViewModel getExternalPlayerViewModel() {
        return (ExternalPlayerViewModel) externalPlayerViewModel.getValue();
    }

    public final QueueViewModel getQueueViewModel() {
        return (QueueViewModel) queueViewModel.getValue();
    }

    public final CatalogViewModel getCatalogViewModel() {
        return (CatalogViewModel) catalogViewModel.getValue();
    }

    public final HomeViewModel getHomeViewModel() {
        return (HomeViewModel) homeViewModel.getValue();
    }

    public final LibraryViewModel getLibraryViewModel() {
        return (LibraryViewModel) libraryViewModel.getValue();
    }

    public final OverlayViewModel getOverlayViewModel() {
        return (OverlayViewModel) overlayViewModel.getValue();
    }

    public final PlayerViewModel getPlayerViewModel() {
        return (PlayerViewModel) playerViewModel.getValue();
    }

    public final SettingsViewModel getSettingsViewModel() {
        return (SettingsViewModel) settingsViewModel.getValue();
    }

    public final OnboardingGuide getOnboardingGuide() {
        return (OnboardingGuide) onboardingGuide.getValue();
    }

    public final ThemeViewModel getThemeViewModel() {
        return (ThemeViewModel) themeViewModel.getValue();
    }

    public final ShareLauncher getShareLauncher() {
        return (ShareLauncher) shareLauncher.getValue();
    }

    public final TransferViewModel getTransferViewModel() {
        return (TransferViewModel) transferViewModel.getValue();
    }

    /**
     * Runs before onCreate. It reads the tag stored under selected_language_tag, normalizes it,
     * and passes super a context wrapped by LanguagePreferences instead of newBase, so everything
     * the activity resolves later goes through that wrapper.
     */
    @Override
    public final void attachBaseContext(Context newBase) {
        NullChecks.checkParameterNotNull(newBase, "newBase");
        // Mode 0 is private mode. When no tag is saved, null is passed to wrapContext.
        SharedPreferences sharedPreferences = newBase.getSharedPreferences("application_language_preferences", Context.MODE_PRIVATE);
        NullChecks.checkExpression(sharedPreferences, "getSharedPreferences(...)");
        super.attachBaseContext(LanguagePreferences.INSTANCE.wrapContext(newBase, LanguagePreferences.normalizeLanguageTag(sharedPreferences.getString("selected_language_tag", null))));
    }

    /**
     * Assembles the data for one collection screen. It uses the item found by id in the
     * repository, the catalog state, the current selection, and three entries for my list items,
     * likes and watch history.
     */
    public final CollectionScreenData buildCollectionScreen(String itemId) {
        Application application = getApplication();
        boolean isMovieBox = application instanceof MovieBoxApplication;
        Map map = null;
        MovieBoxApplication movieBoxApplication;
        if (isMovieBox) {
            movieBoxApplication = (MovieBoxApplication) application;
        } else {
            movieBoxApplication = null;
        }
        ContentRepository repository;
        if (movieBoxApplication != null) {
            repository = movieBoxApplication.contentRepository();
        } else {
            repository = null;
        }
        // A missing repository, or an application of another type, gives a null item instead of an
        // exception.
        CollectionItem item = repository != null ? repository.collections.findById(itemId) : null;
        CatalogState catalogState = (CatalogState) getCatalogViewModel().state.flow.getValue();
        CollectionItem selected = this.selectedItem;
        CollectionType collection = selectedCollection;
        // The entries are listed in the order MY_LIST, LIKE, WATCH_HISTORY. Each list is taken
        // from its view model's current flow value at the moment this method runs.
        List list = Lists.of(new CollectionEntry[]{new CollectionEntry(CollectionType.MY_LIST, ((MyListState) ((MyListViewModel) myListViewModel.getValue()).state.flow.getValue()).items),
                new CollectionEntry(CollectionType.LIKE, ((LibraryState) getLibraryViewModel().state.flow.getValue()).likes),
                new CollectionEntry(CollectionType.WATCH_HISTORY, ((LibraryState) getLibraryViewModel().state.flow.getValue()).watchHistory)});
        if (repository != null) {
            ReadOnlyState mappings = repository.preferences.mappings;
            if (mappings != null) {
                map = (Map) mappings.getValue();
            }
        }
        // EmptyMaps.EMPTY replaces a missing repository or null mappings, so collectionScreen
        // always receives a map.
        return StateUtils.collectionScreen(itemId, selected, collection, list, item, map == null ? EmptyMaps.EMPTY : map, new CatalogLookup(catalogState, 0));
    }

    /**
     * Callers of this method get an IllegalStateException when the application is another type.
     * The other methods here that test the type themselves carry on with nulls instead.
     */
    public final MovieBoxApplication getMovieBoxApplication() {
        Application application = getApplication();
        MovieBoxApplication movieBoxApplication;
        if (application instanceof MovieBoxApplication) {
            movieBoxApplication = (MovieBoxApplication) application;
        } else {
            movieBoxApplication = null;
        }
        if (movieBoxApplication == null) {
            throw new IllegalStateException("Application is not MovieBoxApplication");
        }
        return movieBoxApplication;
    }

    /**
     * Opens the system details page for this package, using the application-details settings
     * action and a package URI. Any Throwable from startActivity, such as when no activity handles
     * the intent, is caught and shown as a toast instead of propagating.
     */
    public final void openAppSettings() {
        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
        intent.setData(Uri.fromParts("package", getPackageName(), null));
        Object result;
        try {
            startActivity(intent);
            result = UnitValue.INSTANCE;
        } catch (Throwable e) {
            result = Results.failure(e);
        }
        if (Results.errorOf(result) != null) {
            Toasts.make(this, "Settings are unavailable", 0).show();
        }
    }

    /**
     * Reports a PROMPT step to the update funnel with the offer's version and forced flag, then
     * stores the offer. Because the report comes first, a missing reporter throws before any offer
     * is stored. Once an offer is stored, checkForUpdate does nothing until onStop clears it.
     */
    public final void showUpdateOffer(UpdateOffer offer) {
        UpdateFunnelReporter reporter = getMovieBoxApplication().updateFunnelReporter;
        if (reporter == null) {
            NullChecks.throwUninitialized("updateFunnelReporter");
            throw null;
        }
        UpdateFunnelStep step = UpdateFunnelStep.PROMPT;
        Boolean forced = offer.forced;
        UpdateFunnelReporter.report(reporter, step, offer.version, forced, null, null, null, null, 120);
        updateOfferState.setValue(offer);
    }

    /**
     * Recomputes media access from the current permission grants, adjusts failedPermissionRequests
     * and writes the result into the media permission view model, cancelling or starting loads as
     * needed. onResume calls it, so grants changed in a dialog or in system settings take effect
     * on return.
     */
    public final void refreshMediaAccess() {
        int sdk = Build.VERSION.SDK_INT;
        // From SDK 33 the check uses READ_MEDIA_VIDEO; below that it uses READ_EXTERNAL_STORAGE. A
        // status of 0 counts as granted here.
        int status = PermissionChecks.check(this,
                sdk >= 33 ? "android.permission.READ_MEDIA_VIDEO" : "android.permission.READ_EXTERNAL_STORAGE");
        int rationale = 0;
        int fullAccess;
        if (status == 0) {
            fullAccess = 1;
        } else {
            fullAccess = 0;
        }
        int partialAccess;
        // Partial access is checked only from SDK 34, where the user can grant access to selected
        // media only. Below 34, partialAccess stays 0.
        if (sdk >= 34 && PermissionChecks.check(this, "android.permission.READ_MEDIA_VISUAL_USER_SELECTED") == 0) {
            partialAccess = 1;
        } else {
            partialAccess = 0;
        }
        // Any grant resets the failure count, so after a later revocation, counting toward
        // permanent denial starts from zero again.
        if (fullAccess != 0 || partialAccess != 0) {
            this.failedPermissionRequests = 0;
        }
        MediaPermissionViewModel viewModel = (MediaPermissionViewModel) mediaPermissionViewModel.getValue();
        int failures = this.failedPermissionRequests;
        Iterable permissions = (Iterable) MediaPermissions.forSdk(sdk);
        // Sets rationale when any requested permission still warrants an explanation
        scan: {
            // An empty collection skips the scan and leaves rationale at 0. An iterable that is
            // not a Collection is always walked.
            if (!(permissions instanceof Collection) || !((Collection) permissions).isEmpty()) {
                Iterator iterator = permissions.iterator();
                do {
                    if (!iterator.hasNext()) {
                        break scan;
                    }
                } while (!shouldShowRequestPermissionRationale((String) iterator.next()));
                rationale = 1;
            }
        }
        // The count is validated only after the grants and rationale are read. A negative count
        // throws even when access is granted and the count has just been reset.
        if (failures < 0) {
            throw new IllegalArgumentException("Unsuccessful permission request count cannot be negative");
        }
        // Access is decided in this order: full, partial, permanently denied, requestable. For
        // example, with no grants, failures 2 and no rationale, the result is PermanentlyDenied.
        // With failures 1, or with a rationale for any permission, the same case gives
        // Requestable.
        MediaAccess partial = MediaAccess.PartialAccess;
        MediaAccess access;
        if (fullAccess != 0) {
            access = MediaAccess.FullAccess;
        } else if (partialAccess != 0) {
            access = partial;
        } else if (failures >= 2 && rationale == 0) {
            access = MediaAccess.PermanentlyDenied;
        } else {
            access = MediaAccess.Requestable;
        }
        StateStore state = viewModel.state;
        MediaAccess previous = ((MediaPermissionState) state.getValue()).access;
        // When access has changed, and on every call while access is partial, the view model's
        // request generation goes up by one and any running load job is cancelled and cleared.
        if (previous != access || access == partial) {
            viewModel.requestGeneration += 1L;
            CancellableJob job = viewModel.loadJob;
            if (job != null) {
                job.cancel(null);
            }
            viewModel.loadJob = null;
        }
        Object current;
        // Retries compareAndSet until it stores a copy of the value it has just read, so a
        // concurrent change to other fields is not overwritten by a stale copy.
        while (!state.compareAndSet(current = state.getValue(), MediaPermissionState.copy((MediaPermissionState) current, access, null, null, null, null, null, null, 126))) {}
        if (AppExtensions.grantsAccess(access)) {
            // A load starts when access is partial, when it has just changed, or when no items are
            // loaded yet. An unchanged full grant with items already present skips the reload.
            if (access == partial || previous != access || ((MediaPermissionState) state.getValue()).items.isEmpty()) {
                viewModel.loadMedia();
            }
        } else {
            Object latest;
            // When access is not granted, the same retry loop stores a copy with EmptyLists.EMPTY,
            // so no previously loaded list is kept.
            while (!state.compareAndSet(latest = state.getValue(), MediaPermissionState.copy((MediaPermissionState) latest, null, EmptyLists.EMPTY, null, null, null, null, null, 117))) {}
        }
    }

    /**
     * Every call rebuilds the merged configuration through getUpdateConfiguration, which reads the
     * remote config provider again before the offer is parsed.
     */
    public final UpdateOffer loadUpdateOffer() {
        return UpdateOfferParser.parse(getUpdateConfiguration());
    }

    /**
     * Searches the list in order for the first item whose id equals itemId; with duplicate ids,
     * the first one wins. With no match or an empty list, selectedItem becomes null.
     * selectedCollection is set in every case, so buildCollectionScreen sees the new collection
     * even without a match.
     */
    public final void selectCollectionItem(String itemId, List list, CollectionType collectionType) {
        Iterator iterator = ((Iterable) list).iterator();
        Object found;
        do {
            if (!iterator.hasNext()) {
                found = null;
                break;
            }
            found = iterator.next();
        } while (!NullChecks.areEqual(((CollectionItem) found).id, itemId));
        selectedItem = (CollectionItem) found;
        selectedCollection = collectionType;
    }

    /**
     * Asks the user for the transfer permissions; the result goes to the transfer view model.
     */
    public final void requestTransferPermissions(String[] permissions) {
        transferPermissionLauncher.launch(permissions);
    }

    /**
     * Sets the theme, registers this instance's transfer permission handle, enables edge-to-edge
     * drawing, and chooses the start route and whether the splash shows. Then it posts a runnable
     * to the decor view and sets the composed content.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate so the window and content are created with
        // it.
        setTheme(R.style.Theme_AlviRel);
        super.onCreate(savedInstanceState);
        TransferViewModel transferModel = getTransferViewModel();
        TransferPermissionCallback permissionCallback = new TransferPermissionCallback(8, this);
        // This reference points the registry at requestTransferPermissions on this instance, so
        // the view model can start the permission prompt through the activity.
        UnaryMethodReference permissionRequest = new UnaryMethodReference(1, this, MainActivity.class, "requestTransferPermissions",
                "requestTransferPermissions([Ljava/lang/String;)V", 0, 0);
        PermissionRequestRegistry registry = transferModel.permissionRequests;
        // Dereferences registry so that a null registry fails here, before the lock is taken.
        registry.getClass();
        long requestId;
        // Under the registry lock the counter advances and the new handle replaces the current
        // one, so each onCreate gets a new id. For example, counter 3 becomes 4, the handle gets
        // id 4, and transferRequestId keeps 4 for onDestroy.
        synchronized (registry.lock) {
            requestId = registry.counter + 1L;
            registry.counter = requestId;
            registry.current = new PermissionRequestHandle(requestId, permissionCallback, permissionRequest);
        }
        transferRequestId = requestId;
        BarStyles barStyle;
        EdgeToEdge.enable(this, new BarStyle(0, 0, 2, barStyle = BarStyles.AUTO), new BarStyle(0, 0, 2, barStyle));
        Intent intent = getIntent();
        if (intent != null) {
            intent.getStringExtra("updateConfigurationOverride");
        }
        Intent intent1 = getIntent();
        if (intent1 != null) {
            intent1.getStringExtra("autoInstallFromBgOverride");
        }
        Intent intent2 = getIntent();
        if (intent2 != null) {
            intent2.getStringExtra("guideConfigOverride");
        }
        Intent intent3 = getIntent();
        if (intent3 != null) {
            intent3.getStringExtra("debugGuidePosition");
        }
        getIntent();
        Intent intent5 = getIntent();
        String pushRoute;
        if (intent5 != null) {
            // A push route takes precedence: the startRoute extra is read only when routeFrom
            // returns null.
            pushRoute = PushRoutes.routeFrom(intent5);
        } else {
            pushRoute = null;
        }
        Intent intent6 = getIntent();
        if (intent6 != null) {
            // Removing the extras after reading means later reads of this same intent do not pick
            // up the route again.
            intent6.removeExtra("fcmRoute");
        }
        String requestedRoute;
        if (pushRoute == null) {
            Intent intent7 = getIntent();
            requestedRoute = intent7 != null ? intent7.getStringExtra("startRoute") : null;
        } else {
            requestedRoute = pushRoute;
        }
        Intent intent7 = getIntent();
        if (intent7 != null) {
            intent7.removeExtra("startRoute");
        }
        // The resolver is told whether the activity is being recreated and whether the route came
        // from a push.
        String resolvedRoute = StartRoutes.resolveInitial(requestedRoute, savedInstanceState != null, pushRoute != null);
        // A null or splash result falls back to home_trending. For example, on a fresh launch
        // where resolveInitial returns splash, startRoute is home_trending and showSplash is true.
        String startRoute = resolvedRoute != null && !resolvedRoute.equals("splash") ? resolvedRoute : "home_trending";
        if (savedInstanceState != null) {
            // A recreated activity goes back to the route it showed when its state was saved.
            startRoute = savedInstanceState.getString(MainContent.ROUTE_KEY, startRoute);
        }
        boolean showSplash;
        // The splash shows only on a fresh launch whose resolved route is null or splash. Saved
        // state or any other resolved route skips it.
        if (savedInstanceState != null || resolvedRoute != null && !resolvedRoute.equals("splash")) {
            showSplash = false;
        } else {
            showSplash = true;
        }
        if (savedInstanceState == null && showSplash) {
            Context applicationContext = getApplicationContext();
            NullChecks.checkExpression(applicationContext, "getApplicationContext(...)");
            Analytics.logEvent(applicationContext, "splash_cool", null);
            // splash_cool is logged on every fresh launch that shows the splash. The
            // application-wide splash state is marked shown and active only when it was not
            // already shown, so later launches leave it unchanged.
            SplashState splashState = getMovieBoxApplication().splashState.getValue();
            if (!splashState.shown) {
                splashState.shown = true;
                splashState.active = true;
            }
        }
        ReadOnlyState catalogState = getCatalogViewModel().state;
        SplashController splashController = new SplashController(showSplash);
        // The runnable is posted to the decor view, so it runs after the current main-thread work,
        // including the setContent call below.
        getWindow().getDecorView().post(new Runnables(5, this));
        // mainContent is kept so onSaveInstanceState can save its current route, which the next
        // onCreate restores.
        MainContent content = mainContent = new MainContent(this, splashController, showSplash, catalogState, startRoute);
        ContentSetter.setContent(this, new ComposableBody(-1826328977, content, true));
    }

    /**
     * Clears the transfer handle only if it is still the one this instance registered; a newer
     * registration with a different id stays in place. The application's splash state is marked
     * inactive only when the activity is finishing, not when it is being recreated.
     */
    @Override
    public final void onDestroy() {
        Long requestId = transferRequestId;
        if (requestId != null) {
            TransferViewModel transferModel = getTransferViewModel();
            long id = requestId.longValue();
            PermissionRequestRegistry registry = transferModel.permissionRequests;
            synchronized (registry.lock) {
                PermissionRequestHandle current = registry.current;
                if (current != null && current.id == id) {
                    registry.current = null;
                }
            }
        }
        transferRequestId = null;
        if (isFinishing()) {
            getMovieBoxApplication().splashState.getValue().active = false;
        }
        super.onDestroy();
    }

    /**
     * Resolves a route from the new intent in the same way as onCreate, taking a push route first,
     * but uses resolveNew. A null result leaves the current intent and route as they were.
     * Otherwise the new intent becomes the activity's intent and the route is offered to
     * routeChannel, where routeFlow delivers it.
     */
    @Override
    public final void onNewIntent(Intent intent) {
        NullChecks.checkParameterNotNull(intent, "intent");
        super.onNewIntent(intent);
        String pushRoute = PushRoutes.routeFrom(intent);
        // Both route extras are removed before the intent can be stored through setIntent, so the
        // stored intent no longer carries them.
        intent.removeExtra("fcmRoute");
        String requestedRoute = pushRoute == null ? intent.getStringExtra("startRoute") : pushRoute;
        intent.removeExtra("startRoute");
        String resolvedRoute = StartRoutes.resolveNew(requestedRoute, pushRoute != null);
        if (resolvedRoute == null) {
            return;
        }
        setIntent(intent);
        routeChannel.offer(resolvedRoute);
    }

    /**
     * getApplicationUpdateManager is called here only for its check, so a missing manager throws
     * on resume.
     */
    @Override
    public final void onResume() {
        super.onResume();
        getApplicationUpdateManager();
        MovieBoxApplication application = getMovieBoxApplication();
        LanguageMonitor monitor = application.languageMonitor;
        if (monitor != null) {
            String tag = monitor.currentTag();
            // The tag is recorded whether or not it changed. LanguageRefreshTask runs on the
            // application scope only when the tag differs from the last one seen, which includes
            // the case where lastTag is still null.
            boolean unchanged = tag.equals(monitor.lastTag);
            monitor.lastTag = tag;
            if (!unchanged) {
                CoroutineHelpers.launch(application.appScope, null, null, new LanguageRefreshTask(application, null), 3);
            }
        }
        // Media access and the transfer session are refreshed on every resume, after the language
        // check.
        refreshMediaAccess();
        getTransferViewModel().session.refresh();
    }

    @Override
    public final void onStart() {
        super.onStart();
        // onStop clears the held offer, so each return to the foreground can check again, within
        // the update-check budget.
        checkForUpdate(this);
    }

    @Override
    protected final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mainContent != null) {
            // The route is saved under the same key that onCreate reads, so a recreated activity
            // reopens this route instead of the resolved start route.
            outState.putString(MainContent.ROUTE_KEY, mainContent.route);
        }
    }

    @Override
    public final void onStop() {
        super.onStop();
        // Clearing the offer lets checkForUpdate's null check pass at the next onStart.
        updateOfferState.setValue(null);
    }
}
