// Stand-in for the Firebase Analytics measurement client: runs each event task at once and keeps the
// logged event names, in order, in events.
package AB;

import java.util.Collections;
import java.util.List;
import java.util.ArrayList;

public final class AnalyticsClient {
    public final List<String> events = Collections.synchronizedList(new ArrayList<>());

    public void execute(Runnable task) {
        task.run();
    }
}
