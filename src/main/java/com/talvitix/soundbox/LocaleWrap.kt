package com.talvitix.soundbox

import android.content.Context
import android.content.res.Configuration
import java.util.Locale

/** Gives each screen the language picked in Settings › App language. */
object LocaleWrap {
    fun wrap(context: Context): Context {
        val lang = Prefs.of(context).uiLang
        // Blank follows the phone, so the context is left as Android made it.
        if (lang.isBlank()) return context
        val config = Configuration(context.resources.configuration)
        config.setLocale(Locale(lang))
        return context.createConfigurationContext(config)
    }
}
