package com.talvitix.soundbox

/** Bank credit SMS, read from the messaging apps' notifications as a backup to the UPI apps' alerts. */
object BankSms {
    val SMS_APPS: Set<String> = setOf(
        "com.google.android.apps.messaging", "com.samsung.android.messaging",
        "com.android.mms", "com.android.messaging",
    )

    // Registered SMS headers: operator and circle, dash, six letters, optional type suffix
    // ("AX-HDFCBK", "VM-SBIINB-S"). Nobody can send from one by typing, unlike a name or a number.
    private val HEADER = Regex("""[A-Z]{2}-[A-Z]{6}(?:-[A-Z])?""")
    private val UPI = Regex("""\b(?:UPI|VPA)\b""", RegexOption.IGNORE_CASE)

    // A message older than this is not spoken: the customer has long left the counter, and the
    // messaging apps post a thread's old messages again with each new one.
    private const val FRESH_MS = 10 * 60_000L

    private fun bank(senders: List<String>) = senders.map { it.trim() }.firstOrNull { HEADER.matches(it) }

    // The account number is masked ("XX1234", "A/c *1234", "ending 1234"), which keeps an amount
    // such as "Rs 1234" from passing for it.
    private fun forAccount(text: String, last4: String) =
        Regex("""(?:[x*]|a/c\s*(?:no\.?\s*)?|ending\s+(?:with\s+)?)$last4(?!\d)""", RegexOption.IGNORE_CASE)
            .containsMatchIn(text)

    /** (bank header, paise) when a bank's text tells of money credited and passes the filters. */
    fun credit(senders: List<String>, text: String, upiOnly: Boolean, accountLast4: String): Pair<String, Long>? {
        if (whyNot(senders, text, upiOnly, accountLast4).isNotEmpty()) return null
        return bank(senders)!! to PaymentParser.parsePaise(text)!!
    }

    /** Why [credit] gives null, for the log; empty when it does not. */
    fun whyNot(senders: List<String>, text: String, upiOnly: Boolean, accountLast4: String): String = when {
        bank(senders) == null -> "sender is not a bank"
        PaymentParser.parsePaise(text) == null -> "not a credit"
        upiOnly && !UPI.containsMatchIn(text) -> "not UPI"
        accountLast4.isNotBlank() && !forAccount(text, accountLast4.trim()) -> "other account"
        else -> ""
    }

    fun isFresh(timeMs: Long, nowMs: Long): Boolean = nowMs - timeMs <= FRESH_MS
}
