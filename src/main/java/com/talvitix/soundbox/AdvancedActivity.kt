/*
 * Builds a settings sub-page with two diagnostic actions and a monospace view of the stored
 * activity log. Both actions write to the log through prefs and then re-read it with showLog. The
 * missed-payment check needs PaymentListener.instance to be set; when it is null, nothing is
 * scanned.
 */
package com.talvitix.soundbox

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.graphics.Color
import android.graphics.Typeface
import android.widget.TextView
import android.widget.Toast

/** The out-of-the-way escape hatch: self-test and activity logs. */
class AdvancedActivity : ScreenBase() {

    override val tab = Tab.SETTINGS
    override val isSubPage = true
    override val titleRes = R.string.adv_title

    /**
     * Assigned in render before the first showLog call, so showLog and the delayed refresh must
     * only run after render.
     */
    private lateinit var logView: TextView

    override fun render() {
        root.addView(
            card {
                button(getString(R.string.btn_test_listener), Color.WHITE) { postSelfTest() }
                    .also { addView(it) }
                button(getString(R.string.btn_check_missed), brass) { checkMissed() }
                    .also { addView(it) }
            }
        )

        root.addView(section(getString(R.string.sec_activity)))
        logView = label("", 12.5f, muted, false).apply {
            typeface = Typeface.MONOSPACE
        }
        root.addView(
            card {
                addView(logView)
                button(getString(R.string.btn_clear_activity), Color.WHITE) {
                    prefs.clearLog()
                    showLog()
                }.also { addView(it) }
            }
        )
        showLog()
    }

    private fun showLog() {
        val lines = prefs.logLines().joinToString("\n")
        // An empty log joins to an empty string, which is replaced with the placeholder text.
        logView.text = lines.ifEmpty { getString(R.string.activity_empty) }
    }

    /** Posts a fake payment notification that our own listener will hear. */
    private fun postSelfTest() {
        val nm = getSystemService(NotificationManager::class.java)
        // Android allows creating a channel whose id already exists, so repeated taps reuse
        // "oli_test".
        nm.createNotificationChannel(
            NotificationChannel(
                "oli_test", "Oli test", NotificationManager.IMPORTANCE_LOW
            )
        )
        val n = Notification.Builder(this, "oli_test")
            .setSmallIcon(R.drawable.ic_stat_oli)
            .setContentTitle("Oli self-test")
            .setContentText("Received ₹1 from Test")
            .setAutoCancel(true)
            .build()
        // The fixed id 2 means each new test replaces the previous test notification instead of
        // stacking.
        nm.notify(2, n)
        Toast.makeText(this, R.string.toast_test_sent, Toast.LENGTH_SHORT).show()
        // Re-reads the log after 2.5 s so that an entry written in that time appears.
        logView.postDelayed({ showLog() }, 2500)
    }

    private fun checkMissed() {
        val listener = PaymentListener.instance
        if (listener == null) {
            Toast.makeText(this, R.string.toast_not_listening, Toast.LENGTH_LONG).show()
            return
        }
        // A negative result means the notifications could not be read, and zero means none were
        // found.
        val found = listener.scanActive()
        prefs.log(
            when {
                found < 0 -> "CHECK  Android would not show Oli the notifications"
                else -> "CHECK  announced $found missed payment(s)"
            }
        )
        // For example, found = 3 gives the announced-missed message with 3, and found = -1 gives
        // the blocked message.
        val msg = when {
            found < 0 -> getString(R.string.toast_blocked)
            found == 0 -> getString(R.string.toast_none_missed)
            else -> getString(R.string.toast_announced_missed, found)
        }
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show()
        showLog()
    }
}
