/*
 * Accepts a URL, rejecting null, then runs a blank check on it without keeping the answer.
 */
package com.alvirel.natives;

import AB.NullChecks;
import AB.StringChecks;

import androidx.annotation.Keep;

@Keep
public final class NativeWrapper {

    public static final int $stable = 0;

    @Keep
    public final void setUrl(String url) {
        NullChecks.checkParameterNotNull(url, "url");
        StringChecks.isBlank(url);
    }
}
