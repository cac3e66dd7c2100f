/*
 * Offers two kept entry points for event reports: report validates the event and builds a prefixed
 * message, while reportWrongSign has an empty body.
 */
package com.alvirel.reporter;

import AB.NativeReporterWrapperCompanion;
import AB.NullChecks;

import androidx.annotation.Keep;

@Keep
public final class NativeReporterWrapper {

    @Deprecated
    public static final String TAG = "NativeReporterWrapper";

    private static final NativeReporterWrapperCompanion Companion = new NativeReporterWrapperCompanion();

    public static final int $stable = 0;

    @Keep
    public final void report(String event) {
        // A null event is rejected here before any string is built.
        NullChecks.checkParameterNotNull(event, "event");
        StringBuilder sb = new StringBuilder("native report: ");
        sb.append(event);
        // For event "start" the message is "native report: start". It goes only to NullChecks.checkParameterNotNull.
        NullChecks.checkParameterNotNull(sb.toString(), "message");
    }

    @Keep
    public final void reportWrongSign() {
    }
}
