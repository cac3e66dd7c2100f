package com.alvirel.natives;

import AB.Lm0;
import AB.RH1;

import androidx.annotation.Keep;

@Keep
public final class NativeWrapper {

    public static final int $stable = 0;

    @Keep
    public final void setUrl(String url) {
        Lm0.S(url, "url");
        RH1.x0(url);
    }
}
