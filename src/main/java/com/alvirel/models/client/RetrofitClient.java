/*
 * Provides a single shared instance, and the private constructor prevents creating any other.
 */
package com.alvirel.models.client;

import androidx.annotation.Keep;

@Keep
public final class RetrofitClient {
    public static final RetrofitClient INSTANCE = new RetrofitClient();

    private RetrofitClient() {
    }

    public static final int $stable = 0;

}
