/*
 * Builds the settings hub screen, where each tile shows a live summary read from prefs and opens
 * one settings page. render() computes the subtitles from the current preference values and
 * appends the tiles to root in a fixed order. Most tiles go through open(), which starts
 * SettingsPageActivity with a page key. The advanced tile instead starts AdvancedActivity
 * directly.
 */
package com.talvitix.soundbox

import android.content.Intent

/** Settings hub — a list of tiles, each opening one focused page. */
class SettingsActivity : ScreenBase() {

    override val tab = Tab.SETTINGS
    override val titleRes = R.string.nav_settings

    /**
     * The key travels as the "page" extra, and the keys used here are register, voice, announce,
     * apps, shop, phone and lang.
     */
    private fun open(page: String) {
        startActivity(Intent(this, SettingsPageActivity::class.java).putExtra("page", page))
    }

    /**
     * Only "ta" and "en" get their own names. Any other stored value, blank included, shows the
     * follow-the-phone label.
     */
    private fun uiLangName(): String = when (prefs.uiLang) {
        "ta" -> getString(R.string.ui_lang_ta)
        "en" -> getString(R.string.ui_lang_en)
        else -> getString(R.string.ui_lang_phone)
    }

    override fun render() {
        // Each tile's subtitle shows the current state of its settings.
        val announceOn = listOf(
            prefs.includeSender, prefs.shortMode, prefs.loudMode,
            prefs.vibrateAlways, prefs.announceHidden
        ).count { it }
        // The number of groups whose key (the pair's first element) is enabled, shown against the
        // total as "appsOn of GROUPS.size".
        val appsOn = TrustedApps.GROUPS.count { prefs.appOn(it.first) }

        // The register tile appears only while Support.whatsappReady() is true, so the tile list
        // can be one shorter.
        if (Support.whatsappReady()) {
            root.addView(tile(R.drawable.ic_set_chat, getString(R.string.sec_register),
                getString(R.string.sum_register)) { open("register") })
        }
        root.addView(tile(R.drawable.ic_set_voice, getString(R.string.sec_voice),
            prefs.langs.joinToString(", ") { it.label }) { open("voice") })
        root.addView(tile(R.drawable.ic_set_announce, getString(R.string.sec_announcement),
            getString(R.string.sum_on_count, announceOn)) { open("announce") })
        root.addView(tile(R.drawable.ic_set_apps, getString(R.string.sec_apps),
            getString(R.string.sum_apps, appsOn, TrustedApps.GROUPS.size)) { open("apps") })
        // With a UPI id set, the shop name is shown, or the id itself when the name is blank. With
        // no id, the empty-shop text is shown.
        val shopSummary = if (prefs.upiId.isNotBlank())
            prefs.shopName.ifBlank { prefs.upiId }
        else getString(R.string.sum_shop_empty)
        root.addView(tile(R.drawable.ic_set_shop, getString(R.string.sec_shop),
            shopSummary) { open("shop") })
        val batterySummary =
            getString(if (SystemSettings.batteryOk(this)) R.string.sum_battery_ok
                      else R.string.sum_battery_check)
        root.addView(tile(R.drawable.ic_set_phone, getString(R.string.sec_phone),
            batterySummary) { open("phone") })
        root.addView(tile(R.drawable.ic_set_lang, getString(R.string.sec_app_language),
            uiLangName()) { open("lang") })
        root.addView(tile(R.drawable.ic_set_tools, getString(R.string.btn_advanced),
            getString(R.string.sum_advanced)) {
            startActivity(Intent(this, AdvancedActivity::class.java))
        })
    }
}
