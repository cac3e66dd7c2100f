/*
 * An activity-result contract whose input must already be an Intent, and whose result is the raw
 * result code.
 */
package AB;

import android.content.Context;
import android.content.Intent;

/** Index-only contract: no line launches it, so it starts the intent it is given and answers the result code. */
public final class RequestContracts implements ResultContract {
    public final int kind;

    public RequestContracts(int kind) {
        this.kind = kind;
    }

    /**
     * A non-Intent input throws ClassCastException. The context is ignored.
     */
    @Override
    public Intent createIntent(Context context, Object input) {
        return (Intent) input;
    }

    /**
     * The data Intent is dropped; only the code is returned, boxed as an Integer.
     */
    @Override
    public Object parseResult(int resultCode, Intent data) {
        return resultCode;
    }
}
