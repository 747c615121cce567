package com.talvitix.soundbox

/** Reads payment alerts: the amount received, who paid, and which apps count as payment apps. */
object PaymentParser {
    /** Payment apps trusted out of the box, beside the families that TrustedApps.group knows. */
    val TRUSTED_PACKAGES: Set<String> = setOf(
        "com.phonepe.app", "com.google.android.apps.nbu.paisa.user", "net.one97.paytm",
        "in.org.npci.upiapp", "com.naviapp", "com.bharatpe.app", "com.mobikwik_new",
        "com.freecharge.android", "com.dreamplug.androidapp", "com.sbi.upi",
    )

    /** Chat and mail apps: anyone can type "Received ₹500" into them, so they are never trusted. */
    val NEVER_TRUST: Set<String> = setOf(
        "com.whatsapp", "com.whatsapp.w4b", "org.telegram.messenger", "org.thunderdog.challegram",
        "com.facebook.orca", "com.instagram.android", "com.snapchat.android", "com.discord",
        "jp.naver.line.android", "com.viber.voip", "org.thoughtcrime.securesms", "com.skype.raider",
        "com.google.android.apps.dynamite", "com.google.android.gm", "com.microsoft.teams",
        "com.Slack", "com.truecaller",
    )

    // ₹ / Rs / Rs. / INR, then the rupees (any thousands grouping) and up to two decimals.
    private val AMOUNT = Regex("""(?:₹|\bRs\.?|\bINR)\s*(\d+(?:,\d+)*)(?:\.(\d{1,2}))?""", RegexOption.IGNORE_CASE)
    private val INCOMING = Regex("""\b(?:received|credited|deposited|(?:paid|sent) you)\b""", RegexOption.IGNORE_CASE)
    // Money going out, requests, reminders and offers mention an amount too; none of them is a payment in.
    private val NOT_INCOMING = Regex(
        """\b(?:(?:debited|withdrawn|spent|deducted|you (?:have )?(?:paid|sent)|(?:paid|sent|transferred) to|""" +
            """requested|requests?|collect request|reminders?|due|cashback|offers?|rewards?|win|won|""" +
            """coupons?|vouchers?)\b|(?:paid|sent)\s*(?:₹|(?:rs\.?|inr)\s*\d))""",
        RegexOption.IGNORE_CASE
    )

    /** The amount in paise when [text] reads as money received, else null. */
    fun parsePaise(text: String): Long? {
        if (!INCOMING.containsMatchIn(text) || NOT_INCOMING.containsMatchIn(text)) return null
        val m = AMOUNT.find(text) ?: return null
        val rupees = m.groupValues[1].replace(",", "")
        return (rupees + m.groupValues[2].padEnd(2, '0')).toLongOrNull()?.takeIf { it > 0 }
    }

    private val FROM = Regex("""\bfrom\s+(\p{L}[\p{L}.' ]*)""", RegexOption.IGNORE_CASE)
    private val PAID_YOU = Regex("""^\s*(\p{L}[\p{L}.' ]*?)\s+(?:has\s+)?(?:paid|sent)\s+you\b""", RegexOption.IGNORE_CASE)
    // Words that end a name: "from Asha on PhonePe", "from Ravi via UPI".
    private val NAME_END = setOf("on", "via", "to", "in", "for", "at", "using", "through", "upi")

    /** The payer's name, as in "from Asha" or "Asha paid you ₹50", from the first part that has one. */
    fun parseSender(parts: List<String>): String? = parts.firstNotNullOfOrNull { part ->
        val name = (FROM.find(part) ?: PAID_YOU.find(part))?.groupValues?.get(1) ?: return@firstNotNullOfOrNull null
        name.split(' ').filter { it.isNotEmpty() }.takeWhile { it.lowercase() !in NAME_END }
            .take(4).joinToString(" ").trim('.', ' ').ifEmpty { null }
    }

    private val CHANNEL_IN = Regex("pay|txn|transaction|money|credit|receiv|upi|transfer")
    private val CHANNEL_OTHER = Regex("promo|offer|market|remind|request|collect|reward|cashback|bill|news|recharge|debit|sent|outgoing")

    /** Whether a payment app posts money received on this channel (for alerts whose text is hidden). */
    fun isIncomingChannel(channelId: String?): Boolean {
        val id = channelId?.lowercase() ?: return false
        return CHANNEL_IN.containsMatchIn(id) && !CHANNEL_OTHER.containsMatchIn(id)
    }

    /** A known UPI app: one of TrustedApps' families or a listed payment app, nothing guessed from the name. */
    fun looksLikeUpiApp(pkg: String): Boolean = TrustedApps.group(pkg) != "other" || pkg in TRUSTED_PACKAGES
}
