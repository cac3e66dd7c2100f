/*
 * Carries one placement's daily cap, interval, ID, wait limit and URL, all defaulting to zero or
 * empty.
 */
package com.teltavel.ad.config

import androidx.annotation.Keep

@Keep
data class RemoteAdPlacementConfig(
    val showTimesDaily: Int = 0,
    val intervalInMin: Int = 0,
    val adId: String = "",
    val maxWaitTimeMs: Int = 0,
    val ad_url:String = ""
)
