package com.talvitix.soundbox

/**
 * Drops a repeat of the same key arriving within a short window.
 */
class Deduper(private val windowMs: Long = 5_000) {
    private val seen = HashMap<String, Long>()

    /** @return true if [key] was already seen within the window (i.e. a duplicate). */
    @Synchronized
    fun isDuplicate(key: String, nowMs: Long): Boolean {
        // purge stale entries so the map doesn't grow forever
        seen.entries.removeAll { nowMs - it.value > windowMs }
        val last = seen[key]
        // The timestamp is refreshed even on a duplicate, so repeats arriving under windowMs apart
        // keep being dropped.
        seen[key] = nowMs
        return last != null && nowMs - last <= windowMs
    }
}
