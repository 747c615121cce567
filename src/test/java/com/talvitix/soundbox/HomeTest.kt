package com.talvitix.soundbox

import android.app.AlertDialog
import android.media.AudioManager
import android.os.Looper
import android.provider.Settings
import android.speech.tts.TextToSpeech
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowTextToSpeech
import org.robolectric.shadows.ShadowToast
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class HomeTest {
    private val app = Fixtures.app
    private fun s(id: Int) = app.getString(id)
    private fun home() = Robolectric.buildActivity(
        MainActivity::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName)
    ).setup().get()
    private fun volume(v: Int) = app.getSystemService(AudioManager::class.java)
        .setStreamVolume(AudioManager.STREAM_MUSIC, v, 0)
    /** What Home says about the listener: its status line and chip. */
    private fun status(vararg ids: Int) {
        val t = Fixtures.texts(home())
        for (id in ids) assertTrue("${s(id)} in $t", s(id) in t)
    }

    @Before fun setUp() = Fixtures.reset()

    @Test fun paymentsShowWhileOpenAndRepeatSpeaksLast() {
        Fixtures.prefs.langs = listOf(Lang.EN)
        ShadowTextToSpeech.addLanguageAvailability(Locale.ENGLISH)
        Fixtures.grantAccess()
        val l = Fixtures.listener()
        val home = home()
        assertTrue(s(R.string.waiting_first) in Fixtures.texts(home))
        l.onNotificationPosted(Fixtures.sbn("com.phonepe.app", "Received ₹50 from Asha"))
        l.onNotificationPosted(Fixtures.sbn("com.phonepe.app", "Received ₹120 from Ravi"))
        shadowOf(Looper.getMainLooper()).idle()
        val t = Fixtures.texts(home)
        assertTrue(t.toString(), "₹170 · 2 payments" in t && "₹120" in t)
        assertTrue(t.toString(), t.any { it.endsWith(" · " + s(R.string.ago_now)) })

        Fixtures.click(home, s(R.string.btn_repeat_voice))
        val tts = ShadowTextToSpeech.getLastTextToSpeechInstance()
        shadowOf(tts).onInitListener.onInit(TextToSpeech.SUCCESS)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(Announcement.received(Lang.EN, 12_000, false, false, null)),
            shadowOf(tts).spokenTextList)
    }

    @Test fun statusRules() {
        val now = System.currentTimeMillis()
        // No access: the steps, and the button whose disclosure leads to the access settings.
        val home = home()
        assertTrue(Fixtures.texts(home).containsAll(listOf(R.string.health_not_listening,
            R.string.chip_fix, R.string.step_1, R.string.btn_turn_on_access).map(::s)))
        Fixtures.click(home, s(R.string.btn_turn_on_access))
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS,
            shadowOf(app).nextStartedActivity.action)

        Fixtures.grantAccess()
        status(R.string.health_starting, R.string.chip_fix)
        Fixtures.prefs.downSince = now - 10 * 60_000
        val stopped = home()
        assertTrue(s(R.string.health_stopped) in Fixtures.texts(stopped))
        Fixtures.click(stopped, s(R.string.chip_fix))
        assertEquals(s(R.string.toast_restarting), ShadowToast.getTextOfLatestToast())

        Fixtures.listener()
        volume(1)
        status(R.string.health_volume_low)
        volume(15)
        status(R.string.health_ok, R.string.chip_ready)
        repeat(3) { Fixtures.prefs.recordConnect(now) }
        status(R.string.health_keeps_stopping)
    }
}
