/*
 * Wraps one SharedPreferences store as a single shared settings object, with every property
 * reading or writing its key on each access rather than caching in fields. List-like data such as
 * payment history, announced ids, connect times and the log is packed into one string value per
 * key, newest first, and each mutating method rebuilds the whole string and trims it to a fixed
 * length. The @Synchronized read-then-rewrite methods only serialize callers that share the
 * instance handed out by of(). todayPayments and todayTotal are derived from history().
 */
package com.talvitix.soundbox

import android.content.Context
import androidx.core.content.edit
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class Prefs private constructor(context: Context) {
  private val sp = context.applicationContext.getSharedPreferences("", Context.MODE_PRIVATE)

  /**
   * Falls back to HI when nothing is stored or the stored code matches no Lang.
   */
  var lang: Lang
    get() = Lang.values().firstOrNull { it.code == sp.getString("lang", null) } ?: Lang.HI
    set(v) = sp.edit { putString("lang", v.code) }

  // Selected languages (1-3); the first one is also stored as the main language.
  var langs: List<Lang>
    get() {
      // An empty stored value splits into one empty token that matches no code, so saved is empty
      // and the getter returns just the main language.
      val saved = (sp.getString("langs", "") ?: "")
        .split(",").mapNotNull { c -> Lang.values().firstOrNull { it.code == c } }
      return saved.ifEmpty { listOf(lang) }
    }
    set(v) {
      // Duplicates are dropped before the cap, so [EN, EN, HI, TA, BN] keeps EN, HI, TA; an empty
      // list becomes EN, and both keys are written in one edit so lang always matches the first
      // entry.
      val l = v.distinct().take(3).ifEmpty { listOf(Lang.EN) }
      sp.edit {
        putString("langs", l.joinToString(",") { it.code })
        putString("lang", l.first().code)
      }
    }

  var includeSender: Boolean
    get() = sp.getBoolean("includeSender", false)
    set(v) = sp.edit { putBoolean("includeSender", v) }

  var shortMode: Boolean
    get() = sp.getBoolean("shortMode", false)
    set(v) = sp.edit { putBoolean("shortMode", v) }

  var announceHidden: Boolean
    get() = sp.getBoolean("announceHidden", true)
    set(v) = sp.edit { putBoolean("announceHidden", v) }

  // Per-app on/off, on by default.
  fun appOn(group: String): Boolean = sp.getBoolean("app_$group", true)
  fun setAppOn(group: String, on: Boolean) = sp.edit { putBoolean("app_$group", on) }

  var lastHealMs: Long
    get() = sp.getLong("healAt", 0)
    set(v) = sp.edit { putLong("healAt", v) }

  // ---- Payment history (newline-separated records, newest first) ----
  private fun clean(s: String) =
    s.replace('\u001f', ' ').replace('\n', ' ').replace('\r', ' ').trim()

  @Synchronized
  fun addPayment(paise: Long, source: String, sender: String): Long {
    val now = System.currentTimeMillis()
    // The id is the current time unless that does not exceed the last issued id, so two payments
    // in the same millisecond at 5000 get ids 5000 and 5001, keeping ids unique and increasing.
    val id = maxOf(now, sp.getLong("lastId", 0L) + 1)
    // clean removes the field separator and line breaks from source and sender, so each record
    // splits back into exactly six fields; the last field is the note, empty at first.
    val line = listOf(id, now, paise, clean(source), clean(sender), "").joinToString("\u001f")
    val lines = listOf(line) + (sp.getString("history", "") ?: "")
      .split("\n").filter { it.isNotBlank() }
    sp.edit {
      // After the new line is prepended, only the newest 1000 records are kept.
      putString("history", lines.take(1000).joinToString("\n"))
      putLong("lastId", id)
    }
    return id
  }

  @Synchronized
  fun history(): List<PayRecord> = (sp.getString("history", "") ?: "")
    .split("\n").mapNotNull { line ->
      val f = line.split('\u001f')
      // Lines with fewer than six fields, or a non-numeric id, time or amount, are skipped, so an
      // empty history gives an empty list.
      if (f.size < 6) return@mapNotNull null
      val id = f[0].toLongOrNull() ?: return@mapNotNull null
      val t = f[1].toLongOrNull() ?: return@mapNotNull null
      val p = f[2].toLongOrNull() ?: return@mapNotNull null
      PayRecord(id, t, p, f[3], f[4], f[5])
    }

  @Synchronized
  fun setNote(id: Long, note: String) {
    val n = clean(note).take(60)
    val lines = (sp.getString("history", "") ?: "").split("\n").map { line ->
      val f = line.split('\u001f')
      // Records are matched by the id's text and only the note field is replaced; every other line
      // is written back unchanged.
      if (f.size >= 6 && f[0] == id.toString()) (f.take(5) + n).joinToString("\u001f") else line
    }
    sp.edit { putString("history", lines.joinToString("\n")) }
  }

  @Synchronized
  fun clearHistory() = sp.edit { remove("history") }

  fun todayPayments(): List<PayRecord> {
    // Start is local midnight of the current day, so records stamped at or after it count as
    // today.
    val start = java.util.Calendar.getInstance().apply {
      set(java.util.Calendar.HOUR_OF_DAY, 0); set(java.util.Calendar.MINUTE, 0)
      set(java.util.Calendar.SECOND, 0); set(java.util.Calendar.MILLISECOND, 0)
    }.timeInMillis
    return history().filter { it.timeMs >= start }
  }

  fun todayTotal(): Pair<Long, Int> {
    val today = todayPayments()
    // Returns total paise and count, e.g. payments of 1500 and 250 paise give (1750, 2).
    return today.sumOf { it.paise } to today.size
  }

  var minVolumePct: Int
    get() = sp.getInt("minVolumePct", 70)
    set(v) = sp.edit { putInt("minVolumePct", v.coerceIn(10, 100)) }

  var loudMode: Boolean
    get() = sp.getBoolean("loud", true)
    set(v) = sp.edit { putBoolean("loud", v) }

  var keepScreenOn: Boolean
    get() = sp.getBoolean("keepOn", false)
    set(v) = sp.edit { putBoolean("keepOn", v) }

  var bankUpiOnly: Boolean
    get() = sp.getBoolean("bankUpiOnly", false)
    set(v) = sp.edit { putBoolean("bankUpiOnly", v) }

  // Last announced payment.
  val lastPaise: Long get() = sp.getLong("lastPaise", 0)
  val lastTimeMs: Long get() = sp.getLong("lastTime", 0)
  val lastSource: String get() = sp.getString("lastSrc", "") ?: ""
  fun setLast(paise: Long, timeMs: Long, source: String) = sp.edit {
    putLong("lastPaise", paise); putLong("lastTime", timeMs); putString("lastSrc", source)
  }

  @Synchronized
  fun recordConnect(nowMs: Long) {
    // Keep the 12 most recent connect times, newest first.
    val kept = (listOf(nowMs) + connectTimes()).take(12)
    sp.edit { putString("connects", kept.joinToString(",")) }
  }

  @Synchronized
  fun connectTimes(): List<Long> = (sp.getString("connects", "") ?: "")
    .split(",").mapNotNull { it.toLongOrNull() }

  /**
   * Counts connects less than 3,600,000 ms before nowMs; with only 12 kept, the result is at most
   * 12.
   */
  fun reconnectsInLastHour(nowMs: Long): Int =
    connectTimes().count { nowMs - it < 3_600_000 }

  // ---- Trusted packages ----

  @Synchronized
  fun trustedExtra(): Set<String> = HashSet(sp.getStringSet("trusted", emptySet()) ?: emptySet())

  /**
   * Both getters return a fresh HashSet copy, so callers can change the result without touching
   * the stored set.
   */
  @Synchronized
  fun candidates(): Set<String> = HashSet(sp.getStringSet("candidates", emptySet()) ?: emptySet())

  @Synchronized
  fun addCandidate(pkg: String) = sp.edit { putStringSet("candidates", candidates() + pkg) }

  @Synchronized
  fun trust(pkg: String) = sp.edit {
    // Moves the package from candidates to the trusted set in one edit.
    putStringSet("trusted", trustedExtra() + pkg)
    putStringSet("candidates", candidates() - pkg)
  }

  // ---- Dedup of recently announced ids ----

  @Synchronized
  fun wasAnnounced(id: String): Boolean =
    (sp.getString("announced", "") ?: "").split("\n").any { it == id }

  @Synchronized
  fun markAnnounced(id: String) {
    // Blanks are dropped and the 300 most recent ids are kept, so wasAnnounced returns false for
    // ids pushed out of that window.
    val list = (listOf(id) + (sp.getString("announced", "") ?: "").split("\n"))
      .filter { it.isNotBlank() }
      .take(300)
    sp.edit { putString("announced", list.joinToString("\n")) }
  }

  // ---- Small diagnostic log (ring, one prefs key) ----

  @Synchronized
  fun log(line: String) {
    // Month names come from Locale.ROOT, so the text is the same whatever the device language; the
    // list is cut to MAX_LOG lines.
    val ts = SimpleDateFormat("dd MMM HH:mm:ss", Locale.ROOT).format(Date())
    val list = (listOf("$ts  $line") + logLines()).take(MAX_LOG)
    sp.edit { putString("log", list.joinToString("\n")) }
  }

  @Synchronized
  fun logLines(): List<String> = (sp.getString("log", "") ?: "")
    .split("\n").filter { it.isNotBlank() }

  @Synchronized
  fun clearLog() = sp.edit { remove("log") }

  // UI language; stored apart from the voice languages.
  var uiLang: String
    get() = sp.getString("uiLang", "") ?: ""
    set(v) = sp.edit { putString("uiLang", v) }

  // ---- Shop profile ----

  var shopName: String
    get() = sp.getString("shopName", "") ?: ""
    set(v) = sp.edit { putString("shopName", v.trim().take(40)) }

  var upiId: String
    get() = sp.getString("", "") ?: ""
    set(v) = sp.edit { putString("", v.trim()) }

  var accountLast4: String
    get() = sp.getString("acct4", "") ?: ""
    set(v) {
      // Only digits are kept and the last four stored, e.g. "XX12-3456" becomes "3456"; fewer than
      // four digits are stored as they are.
      val d = v.filter { it.isDigit() }
      sp.edit { putString("acct4", d.takeLast(4)) }
    }

  var vibrateAlways: Boolean
    get() = sp.getBoolean("vibrateAlways", true)
    set(v) = sp.edit { putBoolean("vibrateAlways", v) }

  // 6-digit reg code: generated on first read, then kept.
  val regCode: String
    get() {
      sp.getString("regCode", "").orEmpty().takeIf { it.isNotEmpty() }?.let { return it }
      // The code lies in 100000..999999, so it always has six digits, and it is saved so later
      // reads return the same value.
      val code = (100_000 + java.security.SecureRandom().nextInt(900_000)).toString()
      sp.edit { putString("regCode", code) }
      return code
    }

  var downSince: Long
    get() = sp.getLong("downSince", 0)
    set(v) = sp.edit { putLong("downSince", v) }

  companion object {
    private const val MAX_LOG = 80

    @Volatile
    private var shared: Prefs? = null

    /**
     * The volatile field is read without the lock, then checked again inside synchronized so only
     * one instance is built; only the application context is passed in.
     */
    fun of(context: Context): Prefs =
      shared ?: synchronized(this) {
        shared ?: Prefs(context.applicationContext).also { shared = it }
      }
  }
}
