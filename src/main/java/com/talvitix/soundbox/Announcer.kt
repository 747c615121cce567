package com.talvitix.soundbox

import android.content.Context
import android.media.AudioManager
import android.os.VibrationEffect
import android.os.Vibrator
import android.speech.tts.TextToSpeech
import java.util.Locale

/** Speaks payments through TextToSpeech, once in each chosen voice language, in order. */
class Announcer(private val context: Context, private val prefs: Prefs) {
    private var ready = false
    // What was asked before the engine was ready, said in order once it is.
    private val waiting = ArrayList<() -> Unit>()
    private val tts = TextToSpeech(context) { status ->
        ready = status == TextToSpeech.SUCCESS
        if (ready) waiting.forEach { it() }
        waiting.clear()
    }

    /** False when a language's voice is missing and English was spoken in its place. */
    fun announce(paise: Long, late: Boolean, sender: String? = null): Boolean {
        prepare()
        val short = prefs.shortMode
        // map, not all: every language is spoken even after a missing one.
        return prefs.langs.map { lang ->
            say(lang) { Announcement.received(it, paise, short, late, sender) }
        }.all { it }
    }

    /** A payment on [appLabel] whose amount Android hid. */
    fun announceHidden(appLabel: String) {
        prepare()
        prefs.langs.forEach { lang -> say(lang) { Announcement.hidden(it, appLabel) } }
    }

    fun shutdown() = tts.shutdown()

    // A voice can only be checked once the engine is ready; until then the words wait and count
    // as voiced, so a payment heard before that is never reported as a missing voice.
    private fun say(lang: Lang, words: (Lang) -> String): Boolean {
        if (!ready) {
            waiting += { say(lang, words) }
            return true
        }
        val voiced = tts.isLanguageAvailable(Locale(lang.code)) >= TextToSpeech.LANG_AVAILABLE
        val use = if (voiced) lang else Lang.EN
        tts.setLanguage(Locale(use.code))
        tts.speak(words(use), TextToSpeech.QUEUE_ADD, null, null)
        return voiced
    }

    // Loud mode lifts media volume, which the voice plays on, to its floor; a quiet shop
    // phone would otherwise say the amount unheard.
    private fun prepare() {
        if (prefs.loudMode) {
            val am = context.getSystemService(AudioManager::class.java)
            val music = AudioManager.STREAM_MUSIC
            val floor = (am.getStreamMaxVolume(music) * prefs.minVolumePct + 99) / 100
            if (am.getStreamVolume(music) < floor) am.setStreamVolume(music, floor, 0)
        }
        if (prefs.vibrateAlways) context.getSystemService(Vibrator::class.java)
            .vibrate(VibrationEffect.createOneShot(400, VibrationEffect.DEFAULT_AMPLITUDE))
    }
}
