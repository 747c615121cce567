package com.talvitix.soundbox

import java.net.URLEncoder

/** UPI deep link builder. */
object Upi {
    /**
     * The handle is 2–64 letters, digits, '.', '-' or '_'. The provider must start with a letter,
     * e.g. "shop.name@okbank".
     */
    private val VPA = Regex("^[a-zA-Z0-9.\\-_]{2,64}@[a-zA-Z][a-zA-Z0-9.]{1,63}$")

    fun isValidVpa(s: String) = VPA.matches(s.trim())

    fun link(vpa: String, shopName: String): String {
        val sb = StringBuilder("upi://pay?pa=")
            .append(enc(vpa.trim()).replace("%40", "@"))  // keep '@' unescaped
        // pn is left out for a blank shop name. No amount is set, so the payer enters it.
        if (shopName.isNotBlank()) sb.append("&pn=").append(enc(shopName.trim()))
        sb.append("&cu=INR")
        return sb.toString()
    }

    /**
     * Spaces become %20 rather than '+'.
     */
    private fun enc(s: String) = URLEncoder.encode(s, "UTF-8").replace("+", "%20")
}
