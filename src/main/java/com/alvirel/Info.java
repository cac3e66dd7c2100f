/*
 * Keeps one shared instance and a public static array of 128 ints.
 */
package com.alvirel;

import androidx.annotation.Keep;

@Keep
public final class Info {
    public static final Info INSTANCE = new Info();
    public static int[] nums = new int[128];

    private Info() {
    }

    public static final int $stable = 8;

}
