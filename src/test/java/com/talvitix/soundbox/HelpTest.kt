package com.talvitix.soundbox

import android.content.Intent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HelpTest {
    @Before fun setUp() = Fixtures.reset()

    @Test fun opensFromBarWithTopicsAndContact() {
        val started = shadowOf(Fixtures.app)
        Fixtures.click(Robolectric.buildActivity(SettingsActivity::class.java).setup().get(), "Help")
        val open = started.nextStartedActivity
        assertEquals(HelpActivity::class.java.name, open.component!!.className)
        val help = Robolectric.buildActivity(HelpActivity::class.java, open).setup().get()
        assertTrue(Fixtures.texts(help).containsAll(listOf("How Oli works", "Privacy",
            "Can Oli speak on a Bluetooth speaker?", "Why does Oli speak in English?", "Contact us")))

        Fixtures.click(help, "Chat on WhatsApp")
        started.nextStartedActivity.let {
            assertEquals(Intent.ACTION_VIEW, it.action)
            assertEquals(Support.link(Support.WHATSAPP), it.dataString)
        }
        Fixtures.click(help, "Phone voice settings")
        assertEquals("com.android.settings.TTS_SETTINGS", started.nextStartedActivity.action)
    }
}
