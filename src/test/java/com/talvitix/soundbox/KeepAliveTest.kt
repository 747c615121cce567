package com.talvitix.soundbox

import android.app.Notification
import android.app.NotificationManager
import android.app.Service
import android.app.job.JobScheduler
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNotificationListenerService

@RunWith(RobolectricTestRunner::class)
class KeepAliveTest {
    private val app get() = Fixtures.app
    private val prefs get() = Fixtures.prefs
    private val rebinds get() = ShadowNotificationListenerService.getRebindRequestCount()

    @Before fun setUp() = Fixtures.reset()

    @Test fun connectStartsForegroundServiceAndJobAndDisconnectAsksRebind() {
        val l = Fixtures.listener()
        assertTrue(prefs.logLines()[0].endsWith("Oli is listening"))
        assertEquals(1, prefs.connectTimes().size)
        val intent = shadowOf(app).nextStartedService
        assertEquals(KeepAliveService::class.java.name, intent.component!!.className)
        val svc = Robolectric.setupService(KeepAliveService::class.java)
        assertEquals(Service.START_STICKY, svc.onStartCommand(intent, 0, 1))
        val n = shadowOf(svc).lastForegroundNotification
        assertEquals(app.getString(R.string.health_ok), n.extras.getString(Notification.EXTRA_TEXT))
        assertTrue(n.flags and Notification.FLAG_ONGOING_EVENT != 0 && !shadowOf(svc).isForegroundStopped)
        assertEquals(NotificationManager.IMPORTANCE_LOW, app.getSystemService(NotificationManager::class.java)
            .getNotificationChannel(n.channelId).importance)
        assertEquals(listOf(HealJobService::class.java.name),
            app.getSystemService(JobScheduler::class.java).allPendingJobs.map { it.service.className })
        l.onListenerDisconnected()
        assertEquals(1, rebinds)
    }

    @Test fun healRebindsDeafListenerAtMostOncePerMinuteAndOnlyWithAccess() {
        Heal.ensureAlive(app)
        assertEquals(listOf(0L, 0L), listOf(prefs.lastHealMs, rebinds.toLong()))
        assertNull(shadowOf(app).nextStartedService)
        Fixtures.grantAccess()
        Heal.ensureAlive(app)
        val first = prefs.lastHealMs
        assertTrue(first > 0 && prefs.logLines()[0].contains("HEAL "))
        assertEquals(1, rebinds)
        Heal.ensureAlive(app)
        assertEquals(listOf(first, 1L), listOf(prefs.lastHealMs, rebinds.toLong()))
        // Heal reads the real clock, so the last heal is moved a minute back instead.
        prefs.lastHealMs = first - 60_000
        Heal.ensureAlive(app)
        assertEquals(2, rebinds)
    }
}
