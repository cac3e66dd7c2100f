/*
 * Adds one TextView to the given root and shows either the splash text or the current route in it.
 * The splash shows only when splashController allows it and the application's shared SplashState
 * is still active. Clearing that shared flag means a later invoke finds the splash already over,
 * unless something sets the flag again. A coroutine in the activity's scope collects routeFlow,
 * stores every route and shows it once the splash is done.
 */
package AB

import android.view.ViewGroup
import android.widget.TextView
import com.community.newroom.MainActivity
import kotlinx.coroutines.launch

/**
 * The main screen: the splash while it is active, then the current route (the start route, later
 * each route that arrives on the activity's routeFlow).
 */
class MainContent(
    @JvmField val activity: MainActivity,
    @JvmField val splashController: SplashController,
    @JvmField val showSplash: Boolean,
    @JvmField val catalogState: ReadOnlyState,
    @JvmField val startRoute: String,
) : ValueCallback {
    /** The route shown once the splash is over; the activity saves it with its instance state. */
    @JvmField var route = startRoute

    /**
     * root must be a ViewGroup; any other value makes the cast throw ClassCastException.
     */
    override fun invoke(root: Any?): Any {
        val screen = TextView(activity)
        (root as ViewGroup).addView(screen)
        val splashState = activity.movieBoxApplication.splashState.value as SplashState
        // A lambda rather than a value, because splashState.active changes after the delay and
        // each call must reread it. It reads splashController.showSplash, not this class's
        // showSplash field.
        val splashing = { splashController.showSplash && splashState.active }
        if (splashing()) {
            screen.text = SPLASH
            // After SPLASH_MILLIS (1500 ms), the posted block runs on the UI thread. It clears the
            // shared flag and shows route, which routeFlow may have replaced during the wait.
            screen.postDelayed({
                splashState.active = false
                screen.text = route
            }, SPLASH_MILLIS)
        } else {
            screen.text = route
        }
        // A route that arrives during the splash is only stored. The delayed block then shows
        // whichever route arrived last.
        AppExtensions.scopeOf(activity).launch {
            activity.routeFlow.flow.collect {
                route = it
                if (!splashing()) screen.text = it
            }
        }
        return Unit
    }

    companion object {
        const val SPLASH = "splash"
        const val SPLASH_MILLIS = 1500L
        const val ROUTE_KEY = "route"
    }
}
