/*
 * A factory fixed to one index at construction; each invoke builds a fresh view model of the type
 * that index selects.
 */
package AB;

import com.community.newroom.MainActivity;

import kotlin.jvm.functions.Function0;

/** Builds the view models of MainActivity's screens, by index. */
public final class ViewModelFactoryLambdas implements Function0<Object> {
    public final MainActivity activity;
    public final int index;

    public ViewModelFactoryLambdas(MainActivity activity, int index) {
        this.activity = activity;
        this.index = index;
    }

    @Override
    public Object invoke() {
        // Indices 0 to 11 each pick one type, so index 9 builds a PlayerViewModel; two calls give
        // two separate objects.
        switch (index) {
            case 0: return new HomeViewModel();
            case 1: return new QueueViewModel();
            case 2: return new OverlayViewModel();
            case 3: return new AccountViewModel();
            case 4: return new SyncViewModel();
            case 5: return new SearchViewModel();
            case 6: return new MyListViewModel();
            case 7: return new FeedViewModel();
            case 8: return new DiscoverViewModel();
            case 9: return new PlayerViewModel();
            case 10: return new GuideViewModel();
            case 11: return new ThemeViewModel();
            // Any other index fails only when invoked, not when the factory is constructed.
            default: throw new IllegalArgumentException("No view model for index " + index);
        }
    }
}
