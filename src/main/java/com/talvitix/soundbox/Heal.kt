package com.talvitix.soundbox

import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.ComponentName
import android.content.Context
import android.content.pm.PackageManager
import android.service.notification.NotificationListenerService

/**
 * Watchdog for the notification listener.
 *
 * If the listener isn't connected, it asks Android to reconnect it.
 * JobScheduler also runs HealJobService every 15 minutes to do the same check.
 */
object Heal {
    private const val JOB_ID = 4101
    private const val MIN_GAP_MS = 60_000L // don't re-request a rebind more than ~once a minute

    /**
     * If listener access is granted but the listener isn't connected, ask
     * the system to rebind it. Rebinds are rate-limited, so it's safe to
     * call often.
     *
     * [graceMs]: only count the listener as deaf once it has been continuously
     * deaf for at least this long.
     */
    fun ensureAlive(ctx: Context, graceMs: Long = 0L) {
        val app = ctx.applicationContext
        try {
            // Returning here also skips KeepAliveService.start below.
            if (!SystemSettings.listening(app)) return // nothing we can/should do
            val p = Prefs.of(app)
            if (PaymentListener.instance != null) {
                p.downSince = 0L
            } else {
                val now = System.currentTimeMillis()
                // Starts the deaf clock on the first check that finds no instance. It resets to 0
                // once the listener is seen again.
                if (p.downSince == 0L) p.downSince = now
                // With the default graceMs of 0, this heals on the first deaf check, limited only
                // by MIN_GAP_MS.
                if (now - p.downSince >= graceMs && now - p.lastHealMs >= MIN_GAP_MS) {
                    // Recorded before the rebind, so a rebind that throws still waits a full
                    // minute before the next try.
                    p.lastHealMs = now
                    val cn = ComponentName(app, PaymentListener::class.java)
                    val pm = app.packageManager
                    // disable+enable cycle of the listener component before asking for a rebind
                    pm.setComponentEnabledSetting(
                        cn, PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                        PackageManager.DONT_KILL_APP
                    )
                    pm.setComponentEnabledSetting(
                        cn, PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                        PackageManager.DONT_KILL_APP
                    )
                    NotificationListenerService.requestRebind(cn)
                    p.log("HEAL  listener was not connected, asked Android to reconnect it")
                }
            }
            // Always (re)start the keep-alive service while listener access is granted.
            KeepAliveService.start(app)
        } catch (_: Exception) {}
    }

    /** Schedules a periodic job (every 15 min) that runs [ensureAlive]. */
    fun schedule(ctx: Context) {
        try {
            val js = ctx.getSystemService(JobScheduler::class.java) ?: return
            // An already pending job is kept as is, so repeated calls don't reset its period.
            if (js.getPendingJob(JOB_ID) != null) return
            // 900_000 ms is the 15-minute period.
            val job = JobInfo.Builder(JOB_ID, ComponentName(ctx, HealJobService::class.java))
                .setPeriodic(900_000L)
                .setPersisted(true) // survive reboot
                .build()
            js.schedule(job)
        } catch (_: Exception) {}
    }
}
