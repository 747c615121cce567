package com.talvitix.soundbox

import android.app.job.JobParameters
import android.app.job.JobService

/** Periodic job that re-runs [Heal.ensureAlive]. */
class HealJobService : JobService() {
    override fun onStartJob(params: JobParameters?): Boolean {
        Heal.ensureAlive(this) // re-checks listener access + actual connectivity, requests rebind
        return false // finished synchronously
    }

    /**
     * False means a stopped run is not retried. The next periodic run repeats the check.
     */
    override fun onStopJob(params: JobParameters?): Boolean = false // no pending async work
}
