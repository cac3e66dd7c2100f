/*
 * createIntent builds what is launched from an input, and parseResult reads the answer from the
 * returned code and intent.
 */
package AB;

import android.content.Context;
import android.content.Intent;

/** What an activity result asks for and how its answer is read. */
public interface ResultContract {
    Intent createIntent(Context context, Object input);

    Object parseResult(int resultCode, Intent data);
}
