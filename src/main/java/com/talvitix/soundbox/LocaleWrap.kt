package com.talvitix.soundbox

import android.content.Context

// SKELETON: to be written (issue 9).
object LocaleWrap {
    fun wrap(context: Context): Context = context
}
