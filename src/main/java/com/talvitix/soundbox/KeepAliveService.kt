package com.talvitix.soundbox

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder

// SKELETON: to be written (issue 5).
class KeepAliveService : Service() {
    override fun onBind(intent: Intent?): IBinder? = null

    companion object {
        fun start(ctx: Context) {}
    }
}
