/*
 * Pairs an ID with its type label; the config AdConfig defaults the label to admob.
 */
package com.teltavel.ad.config

import androidx.annotation.Keep

@Keep
data class IDInfo(
    val idType: String,
    val id: String
)
