// Stand-in for the Firebase Analytics task that logs one event: records its name on the client.
package AB;

import android.os.Bundle;

public final class AnalyticsEventTask implements Runnable {
    private final AnalyticsClient client;
    private final String name;

    public AnalyticsEventTask(AnalyticsClient client, String origin, String name, Bundle params,
                              boolean immediate, int flags) {
        this.client = client;
        this.name = name;
    }

    @Override
    public void run() {
        client.events.add(name);
    }
}
