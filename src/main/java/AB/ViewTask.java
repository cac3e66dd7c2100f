/*
 * Kind 15 casts the argument to a byte array for decoding; any other kind casts it to a String for
 * downloading, so a mismatched argument throws ClassCastException when run.
 */
package AB;

import com.teltavel.widget.ImageAdView;

/** The runnables of ImageAdView: 15 decodes downloaded bytes, 16 downloads an image url. */
public final class ViewTask implements Runnable {
    private final ImageAdView view;
    private final int kind;
    private final Object argument;

    public ViewTask(ImageAdView view, int kind, Object argument) {
        this.view = view;
        this.kind = kind;
        this.argument = argument;
    }

    @Override
    public void run() {
        if (kind == 15) {
            ImageAdView.runDecodeImage(view, (byte[]) argument);
        } else {
            ImageAdView.runDownloadImage(view, (String) argument);
        }
    }
}
