/*
 * Holds nullable icon and target URLs, both null by default.
 */
package com.teltavel.ad.goldenegg

import androidx.annotation.Keep

@Keep
data class AdConfig(
    val iconUrl: String? = null,
    val targetUrl: String? = null
)
