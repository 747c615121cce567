package com.talvitix.soundbox

// SKELETON: to be written (issue 4).
object Announcement {
    fun plain(paise: Long): String = TODO()
}
