package com.talvitix.soundbox

import android.content.Context

// SKELETON: to be written (issue 4).
class Announcer(private val context: Context, private val prefs: Prefs) {
    fun announce(paise: Long, late: Boolean, sender: String? = null): Boolean = TODO()
    fun announceHidden(appLabel: String) { TODO() }
    fun shutdown() {}
}
