package com.talvitix.soundbox

// SKELETON: to be written (issue 3).
object BankSms {
    val SMS_APPS: Set<String> = emptySet()
    fun credit(senders: List<String>, text: String, upiOnly: Boolean, accountLast4: String): Pair<String, Long>? = TODO()
    fun whyNot(senders: List<String>, text: String, upiOnly: Boolean, accountLast4: String): String = TODO()
    fun isFresh(timeMs: Long, nowMs: Long): Boolean = TODO()
}
