package com.talvitix.soundbox

/**
 * Pairs a payment seen as a push notification with the same payment seen as
 * an SMS, so it's only spoken once no matter which channel arrives first.
 *
 * Every claimed notification leaves a token keyed by the amount in paise.
 * When the matching SMS for that amount arrives, it's consumed against that
 * same token instead of speaking again, and the other way round.
 *
 * Callers may pass an explicit `nowMs` instead of relying on
 * System.currentTimeMillis().
 */
object CrossSource {
    /** How long an unclaimed token stays usable. */
    const val WINDOW_MS = 60_000L

    /**
     * Lists rather than maps, so several tokens for one amount can coexist. Both lists are touched
     * only under this object's lock.
     */
    private val notifTokens = ArrayList<Pair<Long, Long>>() // amountPaise to timeMs
    private val smsTokens = ArrayList<Pair<Long, Long>>()

    private fun purge(list: MutableList<Pair<Long, Long>>, nowMs: Long) {
        // Strict '>' keeps a token exactly WINDOW_MS old: stored at 0, still matched at 60_000,
        // dropped at 60_001.
        list.removeAll { (_, t) -> nowMs - t > WINDOW_MS }
    }

    /** notification arrived: speak unless an unused SMS token exists for this amount; otherwise drop. */
    @Synchronized
    fun claimNotif(paise: Long, nowMs: Long = System.currentTimeMillis()): Boolean {
        purge(smsTokens, nowMs)
        val idx = smsTokens.indexOfFirst { it.first == paise }
        if (idx >= 0) {
            // Only one token is consumed, so two SMS for the same amount against one notification
            // means the second is spoken.
            smsTokens.removeAt(idx)
            return false
        }
        purge(notifTokens, nowMs)
        notifTokens += (paise to nowMs)
        return true
    }

    /** sms arrived: speak unless an unused notification token exists for this amount; otherwise drop. */
    @Synchronized
    fun claimSms(paise: Long, nowMs: Long = System.currentTimeMillis()): Boolean {
        purge(notifTokens, nowMs)
        val idx = notifTokens.indexOfFirst { it.first == paise }
        if (idx >= 0) {
            notifTokens.removeAt(idx)
            return false
        }
        purge(smsTokens, nowMs)
        smsTokens += (paise to nowMs)
        return true
    }
}
