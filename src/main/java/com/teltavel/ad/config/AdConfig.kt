/*
 * Holds one ad unit's daily cap, interval, wait limit, typed ID and URL, each with a default.
 */
package com.teltavel.ad.config

import androidx.annotation.Keep

@Keep
data class AdConfig(
    val unitName: String = "",
    val dailyMaxCount: Int = 0,
    val intervalMin: Int = 0,
    val maxWaitSec: Int = 5,
    val idInfo: IDInfo = IDInfo("admob", ""),
    val url : String = ""
)
