/*
 * Serves as the factory behind MainActivity's lazy delegates. The index fixed at construction
 * picks the type, so one instance always builds the same kind of object, and each invoke returns a
 * fresh one.
 */
package AB;

import com.community.newroom.MainActivity;

import kotlin.jvm.functions.Function0;

/** Builds the view models and services that MainActivity's delegates ask for, by index. */
public final class ActivityLazyInit implements Function0<Object> {
    public final MainActivity activity;
    public final int index;

    public ActivityLazyInit(MainActivity activity, int index) {
        this.activity = activity;
        this.index = index;
    }

    @Override
    public Object invoke() {
        switch (index) {
            case 0: return new SettingsViewModel();
            case 1: return new BannerController();
            case 5: return new DownloadTokenStore();
            case 6: return new OnboardingGuide();
            case 13: return new TabsViewModel();
            case 14: return new MainScreenViewModel();
            case 15: return new ShareLauncher();
            case 18: return new ExternalPlayerViewModel();
            case 20: return new DeviceViewModel();
            case 25: return new CatalogViewModel();
            // These two take the activity's Application, so invoke must run after the activity is
            // attached or they receive null.
            case 26: return new MediaPermissionViewModel(activity.getApplication());
            case 27: return new TransferViewModel(activity.getApplication());
            case 28: return new LibraryViewModel();
            case 29: return new TransferCoordinator();
            // Indices missing from the list, such as 2 to 4 or anything above 29, reach here.
            default:
                // No line reads these services, so nothing shows what they are.
                throw new UnsupportedOperationException("Nothing is built for index " + index);
        }
    }
}
