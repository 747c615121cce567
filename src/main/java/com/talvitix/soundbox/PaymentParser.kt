package com.talvitix.soundbox

// SKELETON: to be written (issue 3).
object PaymentParser {
    val TRUSTED_PACKAGES: Set<String> = emptySet()
    val NEVER_TRUST: Set<String> = emptySet()
    fun parsePaise(text: String): Long? = TODO()
    fun parseSender(parts: List<String>): String? = TODO()
    fun isIncomingChannel(channelId: String?): Boolean = TODO()
    fun looksLikeUpiApp(pkg: String): Boolean = TODO()
}
