package com.talvitix.soundbox

import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.widget.LinearLayout

/** Help tab: how Oli works, common questions and how to reach us. */
class HelpActivity : ScreenBase() {

    override val tab = Tab.HELP
    override val titleRes = R.string.nav_help

    override fun render() {
        for ((h, b) in listOf(
            R.string.help_how_h to R.string.help_how_b, R.string.help_set_h to R.string.help_set_b,
            R.string.help_not_h to R.string.help_not_b, R.string.help_paytm_h to R.string.help_paytm_b,
            R.string.help_sms_h to R.string.help_sms_b, R.string.help_qr_h to R.string.help_qr_b,
            R.string.help_hist_h to R.string.help_hist_b, R.string.help_priv_h to R.string.help_priv_b,
        )) root.addView(topic(h, b))

        root.addView(section(getString(R.string.faq_h)))
        root.addView(topic(R.string.faq_bt_t, R.string.faq_bt_s, R.string.faq_bt_body))
        root.addView(topic(R.string.faq_voice_t, R.string.faq_voice_s).apply {
            addView(button(getString(R.string.btn_voice_settings), Color.WHITE) {
                SystemSettings.openVoice(this@HelpActivity)
            })
        })

        root.addView(section(getString(R.string.more_h)))
        root.addView(topic(R.string.contact_h, R.string.contact_sub).apply {
            addView(button(getString(R.string.btn_whatsapp), green, Color.WHITE) {
                if (!Support.chat(this@HelpActivity)) toast(R.string.toast_no_app_for_link)
            })
            // No address yet, so no button that would open an empty mail.
            if (Support.EMAIL.isNotBlank()) addView(button(getString(R.string.btn_email), Color.WHITE) {
                try {
                    startActivity(Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + Support.EMAIL)))
                } catch (_: ActivityNotFoundException) { toast(R.string.toast_no_app) }
            })
        })
    }

    /** A heading with its lines of text under it. */
    private fun topic(title: Int, vararg lines: Int): LinearLayout = darkCard {
        addView(label(getString(title), 17f, Color.WHITE, true))
        for (l in lines) addView(label(getString(l), 15f, mutedDark, false).apply {
            setPadding(0, dp(4), 0, 0)
        })
    }

}
