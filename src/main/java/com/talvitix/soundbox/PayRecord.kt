package com.talvitix.soundbox

/** One payment of the history that Prefs keeps. */
data class PayRecord(
    val id: Long,
    val timeMs: Long,
    val paise: Long,
    val source: String,
    val sender: String,
    val note: String
)
