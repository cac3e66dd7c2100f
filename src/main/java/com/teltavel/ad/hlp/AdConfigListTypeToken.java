/*
 * Carries the generic type List<? extends AdConfig> at runtime for Gson's type-aware calls.
 */
package com.teltavel.ad.hlp;

import com.google.gson.reflect.TypeToken;
import com.teltavel.ad.config.AdConfig;

import java.util.List;

/**
 * The body stays empty because the superclass type argument holds the captured type.
 */
public final class AdConfigListTypeToken extends TypeToken<List<? extends AdConfig>> {
}
