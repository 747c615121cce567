package com.talvitix.soundbox

import android.app.AlertDialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class HistoryTest {
    @Before fun setUp() = Fixtures.reset()

    private fun open() = Robolectric.buildActivity(HistoryActivity::class.java).setup().get()
    private fun pay(pkg: String, rupees: Int) =
        Fixtures.listener().onNotificationPosted(Fixtures.sbn(pkg, "Received ₹$rupees from Asha"))

    private fun edit(v: View): EditText? = v as? EditText
        ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { edit(g.getChildAt(it)) } }

    /** Clicks [button] of the dialog that [text] opens. */
    private fun dialog(h: HistoryActivity, text: String, button: Int, note: String? = null) {
        Fixtures.click(h, text)
        val d = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        if (note != null) edit(d.window!!.decorView)!!.setText(note)
        d.getButton(button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test fun listsPaymentsNewestFirstWithNotes() {
        pay("com.phonepe.app", 50)
        pay("net.one97.paytm", 120)
        pay("com.google.android.apps.nbu.paisa.user", 7)
        val t = Fixtures.texts(open())
        val at = listOf("₹7", "com.google.android.apps.nbu.paisa.user", "₹120", "net.one97.paytm",
            "₹50", "com.phonepe.app").map { t.indexOf(it) }
        assertTrue("$t", at[0] >= 0 && at == at.sorted())
        assertTrue("$t", t.containsAll(listOf("Today: ₹177", "Yesterday: ₹0",
            "+₹177 compared with yesterday", "just now")))

        dialog(open(), "₹120", AlertDialog.BUTTON_POSITIVE, "Rent")
        assertEquals(listOf("", "Rent", ""), Fixtures.prefs.history().map { it.note })
        assertTrue(Fixtures.texts(open()).contains("Rent"))
        dialog(open(), "₹120", AlertDialog.BUTTON_POSITIVE, "")
        assertEquals(listOf("", "", ""), Fixtures.prefs.history().map { it.note })
        assertTrue(!Fixtures.texts(open()).contains("Rent"))
    }

    @Test fun sharesTotalAndClearsOnlyWhenConfirmed() {
        pay("com.phonepe.app", 50)
        pay("net.one97.paytm", 20)
        val h = open()
        fun shared(): String {
            Fixtures.click(h, "Share summary")
            val chooser = shadowOf(Fixtures.app).nextStartedActivity
            assertEquals(Intent.ACTION_CHOOSER, chooser.action)
            return chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
                .getStringExtra(Intent.EXTRA_TEXT)!!
        }
        assertTrue(shared().endsWith("\nTotal: ₹70 from 2 payments"))

        dialog(h, "Clear history", AlertDialog.BUTTON_NEGATIVE)
        assertTrue(Fixtures.texts(h).contains("₹50"))
        dialog(h, "Clear history", AlertDialog.BUTTON_POSITIVE)
        assertTrue(Fixtures.texts(h).let { it.contains("No payments yet.") && !it.contains("₹50") })
        assertEquals("Oli payment summary\nNo payments to sum up.", shared())
    }
}
