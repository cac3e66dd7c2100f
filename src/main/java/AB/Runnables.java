/*
 * Sets both the plain contentReady flag and the observable readyState, so direct readers and
 * observers of the activity agree.
 */
package AB;

import com.community.newroom.MainActivity;

/** Posted once onCreate has returned: marks MainActivity's content ready. */
public final class Runnables implements Runnable {
    public final int index;
    public final MainActivity activity;

    public Runnables(int index, MainActivity activity) {
        this.index = index;
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.contentReady = true;
        activity.readyState.setValue(Boolean.TRUE);
    }
}
