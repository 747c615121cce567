/*
 * Checks what Announcer speaks through Robolectric's text-to-speech shadow. ready makes the last
 * engine created report success with voices for the given locales, and spokenTextList then shows
 * each utterance in order. Other tests cover Announcement's wording in several languages, the
 * English fallback when a voice is missing, and the volume floor and vibration that loud mode
 * applies.
 */
package com.talvitix.soundbox

import android.media.AudioManager
import android.os.Vibrator
import android.speech.tts.TextToSpeech
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowTextToSpeech
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class VoiceTest {
    private val prefs get() = Fixtures.prefs

    @Before fun setUp() = Fixtures.reset()

    // The engine the last Announcer made, now ready, with voices for [codes] only.
    private fun ready(vararg codes: String): ShadowTextToSpeech {
        // These are registered before onInit fires, so the voices exist when the engine reports
        // ready.
        codes.forEach { ShadowTextToSpeech.addLanguageAvailability(Locale(it)) }
        return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance())
            .also { it.onInitListener.onInit(TextToSpeech.SUCCESS) }
    }

    @Test fun paymentIsSpokenInEachChosenLanguageInOrder() {
        // Three turns in this order for one payment. There is no Hindi voice, so the second turn
        // is English and English is heard twice.
        prefs.langs = listOf(Lang.TA, Lang.HI, Lang.EN)
        val l = Fixtures.listener()
        val tts = ready("ta", "en")
        l.onNotificationPosted(Fixtures.sbn("com.phonepe.app", "Received ₹12.50 from Asha"))
        // No Hindi voice: English takes its turn.
        val en = "Payment of 12 rupees 50 paise received"
        assertEquals(listOf("12 ரூபாய் 50 பைசா பணம் பெறப்பட்டது", en, en), tts.spokenTextList)
        // The log line ends with the amount and a note of the fallback.
        assertTrue(prefs.logLines()[0], prefs.logLines()[0]
            .endsWith("ANNOUNCED ₹12.50  (voice missing, used English)"))
    }

    @Test fun wordsAndPlainForms() {
        // plain gives rupees with exactly two decimals: 5 paise is 0.05, and 12345678 is
        // 123456.78.
        assertEquals(listOf("12.50", "500.00", "0.05", "123456.78"),
            listOf(1250L, 50000, 5, 12345678).map(Announcement::plain))
        // The arguments are language, paise, two flags and an optional sender. With both flags off
        // and no sender, the result is the plain payment-received sentence.
        val say = Announcement::received
        assertEquals("500 रुपये का भुगतान प्राप्त हुआ", say(Lang.HI, 50000, false, false, null))
        assertEquals("12 రూపాయలు 50 పైసలు చెల్లింపు అందింది", say(Lang.TE, 1250, false, false, null))
        // Short, late and sender together.
        assertEquals("12 rupees 50 paise received from Asha earlier", say(Lang.EN, 1250, true, true, "Asha"))
        assertEquals("पहले Asha से 500 रुपये प्राप्त", say(Lang.HI, 50000, true, true, "Asha"))
        assertEquals("முன்பு Asha இடமிருந்து 5 ரூபாய் வரவு", say(Lang.TA, 500, true, true, "Asha"))
    }

    @Test fun waitsForEngineThenFallsBackToEnglishWithFalse() {
        prefs.langs = listOf(Lang.TE)
        val a = Announcer(Fixtures.app, prefs)
        // Before the engine is ready nothing is said yet, and the voice counts as there.
        assertTrue(a.announce(50000, false))
        // Speech queued before init is spoken once the engine is ready.
        val tts = ready("te")
        assertEquals(listOf("500 రూపాయలు చెల్లింపు అందింది"), tts.spokenTextList)
        prefs.langs = listOf(Lang.HI)
        // There is no Hindi voice, so announce returns false and English is spoken instead.
        assertFalse(a.announce(50000, false))
        // A hidden payment is spoken with only the source label and no amount.
        a.announceHidden("PhonePe")
        assertEquals(listOf("Payment of 500 rupees received", "Payment received on PhonePe"),
            tts.spokenTextList.drop(1))
    }

    @Test fun loudModeLiftsVolumeToItsFloorAndVibrates() {
        val am = Fixtures.app.getSystemService(AudioManager::class.java)
        val music = AudioManager.STREAM_MUSIC
        val a = Announcer(Fixtures.app, prefs)
        // Sets the starting volume, announces one rupee and returns the resulting music-stream
        // volume.
        fun volumeAfter(start: Int): Int {
            am.setStreamVolume(music, start, 0)
            a.announce(100, false)
            return am.getStreamVolume(music)
        }
        assertEquals(15, am.getStreamMaxVolume(music))
        prefs.minVolumePct = 70
        // 70% of 15 is 10.5: at least that means 11; a louder phone is left alone.
        assertEquals(listOf(11, 14), listOf(volumeAfter(1), volumeAfter(14)))
        // Loud mode also starts vibration.
        assertTrue(shadowOf(Fixtures.app.getSystemService(Vibrator::class.java)).isVibrating)
        prefs.loudMode = false
        // With loud mode off the volume is not raised.
        assertEquals(1, volumeAfter(1))
    }
}
