/*
 * Builds wa.me chat links with URL-encoded prefilled text and opens them with a view intent for
 * the support number, returning false when no activity can be started.
 */
package com.talvitix.soundbox

import android.app.Activity
import android.content.Intent
import android.net.Uri

import java.net.URLEncoder

/** WhatsApp support helpers. */
object Support {
    const val EMAIL    = ""
    const val WHATSAPP = "919000000000"

    /**
     * Needs exactly 12 digits: 91, then one digit from 6 to 9, then nine more.
     */
    fun isValidWhatsapp(number: String) = number.matches(Regex("^91[6-9][0-9]{9}$"))
    fun whatsappReady() = isValidWhatsapp(WHATSAPP)

    fun link(number: String, text: String = "") =
        "https://wa.me/$number" +
        if (text.isBlank()) "" else "?text=" +
            URLEncoder.encode(text, "UTF-8").replace("+", "%20")

    fun registerMessage(shop: String, code: String, version: String, model: String) =
        "Oli registration\nShop: ${shop.trim().ifEmpty { "-" }}\nCode: $code\nApp: Oli $version\nPhone: $model"

    fun chat(a: Activity, text: String = ""): Boolean {
        return try { a.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(link(WHATSAPP, text)))); true }
        catch (_: Exception) { false }
    }
}
