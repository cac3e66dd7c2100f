/*
 * run hands the URL to the activity's static advertising-id method when kind is 0 and to its
 * URL-loading method for every other kind; the constructor takes the URL before the kind.
 */
package AB;

import com.teltavel.activity.MyWebViewActivity;

/** The runnables of MyWebViewActivity: 0 fetches the advertising id, 1 loads the url. */
public final class WebViewTask implements Runnable {
    private final MyWebViewActivity activity;
    private final String url;
    private final int kind;

    public WebViewTask(MyWebViewActivity activity, String url, int kind) {
        this.activity = activity;
        this.url = url;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 0) {
            MyWebViewActivity.runFetchAdvertisingId(activity, url);
        } else {
            MyWebViewActivity.runLoadUrl(activity, url);
        }
    }
}
