package com.talvitix.soundbox

import android.app.Notification
import android.content.ComponentName
import android.content.res.Resources
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.service.notification.NotificationListenerService
import android.service.notification.StatusBarNotification

/**
 * The reader. Watches notifications so it works even when the app is closed.
 *   - payment alert from a trusted app or a bank SMS -> the amount is announced
 *   - payment app, text hidden by Android           -> waits, then announces a
 *                                                      payment without an amount
 * Apps that are not trusted are never announced; they are only offered as
 * candidates to trust.
 */
class PaymentListener : NotificationListenerService() {

    private lateinit var prefs: Prefs
    private lateinit var announcer: Announcer
    // Catches the same live alert being posted again.
    private val deduper = Deduper()

    override fun onCreate() {
        super.onCreate()
        prefs = Prefs.of(this)
        announcer = Announcer(this, prefs)
    }

    override fun onDestroy() {
        // Cleared first so no caller reaches a service that is shutting down.
        instance = null
        announcer.shutdown()
        super.onDestroy()
    }

    override fun onListenerConnected() {
        instance = this
        // Connected again, so the down-since mark is reset to 0 before the connect time is
        // recorded.
        prefs.downSince = 0
        prefs.recordConnect(System.currentTimeMillis())
        prefs.log("Oli is listening")
        KeepAliveService.start(this)
        Heal.schedule(this)
    }

    override fun onListenerDisconnected() {
        instance = null
        prefs.log("Listener disconnected, asking Android to reconnect")
        // Asks the system to bind the listener again. Until then onNotificationPosted does not
        // fire.
        requestRebind(ComponentName(this, PaymentListener::class.java))
    }

    /** Never let one bad notification kill the listener. */
    override fun onNotificationPosted(sbn: StatusBarNotification) {
        try {
            handle(sbn, scan = false)
        } catch (e: Exception) {
            prefs.log("ERROR handling ${sbn.packageName}: ${e.javaClass.simpleName} ${e.message?.take(60)}")
        }
    }

    /**
     * Catch-up. onNotificationPosted does not fire while we are not
     * connected, so this reads what is still sitting in the shade.
     * Returns how many payments were announced, or -1 when the active
     * notifications could not be read at all.
     */
    fun scanActive(): Int {
        // A throw, for example while disconnected, gives -1. A null result gives 0, the same as no
        // payments.
        val all = try {
            activeNotifications
        } catch (e: Exception) {
            return -1
        } ?: return 0
        // Package names stay out of the log outside debug builds.
        if (DEBUG_TEXT) {
            prefs.log("CHECK sees ${all.size}: ${all.map { it.packageName }.distinct().joinToString(", ")}")
        }
        // Ranking keys are "user|package|...", so the second part is the package.
        val ranked = try {
            // Keys with fewer than two parts are dropped. Any failure leaves the list empty, and
            // the list is only logged.
            currentRanking.orderedKeys.mapNotNull { it.split("|").getOrNull(1) }.distinct()
        } catch (e: Throwable) { emptyList() }
        if (DEBUG_TEXT) {
            prefs.log("RANKING has ${ranked.size}: ${ranked.joinToString(", ")}")
        }
        var spoken = 0
        for (sbn in all) {
            // Each notification is isolated, so one failure does not stop the scan. Failures are
            // not logged.
            try { if (handle(sbn, scan = true)) spoken++ } catch (_: Throwable) {}
        }
        return spoken
    }

    // One message from an SMS notification, with every name it might be from.
    private class SmsMsg(
        val senders: List<String>, val text: String, val timeMs: Long, val styled: Boolean
    )

    /** A message needs both ends: who sent it, and what it said.
     *  Read from the MessagingStyle messages when present, otherwise from
     *  the notification's big or plain text. */
    private fun smsMessages(sbn: StatusBarNotification): List<SmsMsg> {
        val ex = sbn.notification.extras
        val base = listOfNotNull(
            extraText(ex, Notification.EXTRA_TITLE),
            extraText(ex, Notification.EXTRA_CONVERSATION_TITLE),
            extraText(ex, Notification.EXTRA_SUB_TEXT),
            extraText(ex, Notification.EXTRA_SUMMARY_TEXT),
        )
        val out = ArrayList<SmsMsg>()
        try {
            val arr = ex.getParcelableArray(Notification.EXTRA_MESSAGES)
            if (arr != null) {
                for (m in Notification.MessagingStyle.Message.getMessagesFromBundleArray(arr)) {
                    val who = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
                        m.senderPerson?.name?.toString() else null
                    // Sender candidates in order: person name (API 28+), legacy sender, then the
                    // title, conversation title, sub text and summary.
                    val senders = listOfNotNull(who, m.sender?.toString()) + base
                    out.add(SmsMsg(senders, m.text?.toString() ?: "", m.timestamp, styled = true))
                }
            }
        } catch (_: Throwable) {
            // Fall through to plain text.
            out.clear()
        }
        if (out.isEmpty()) {
            // First non-blank of big text, then plain text.
            val body = listOf(Notification.EXTRA_BIG_TEXT, Notification.EXTRA_TEXT)
                .mapNotNull { extraText(ex, it) }
                .firstOrNull { it.isNotBlank() }
            // An empty body is kept here and skipped later as blank text.
            out.add(SmsMsg(base, body ?: "", sbn.postTime, styled = false))
        }
        return out
    }

    private fun extraText(ex: Bundle, key: String): String? {
        return ex.getCharSequence(key)?.toString()
    }

    /**
     * Bank credit texts from the messaging apps. Each message is checked
     * against the bank rules, announced once, and only while still fresh.
     */
    private fun handleSms(sbn: StatusBarNotification, scan: Boolean): Boolean {
        if (!prefs.appOn("sms")) return false
        // Summaries repeat their children's messages and would double-count them.
        if (sbn.notification.flags and Notification.FLAG_GROUP_SUMMARY != 0) return false
        val now = System.currentTimeMillis()

        var spoken = false
        for (m in smsMessages(sbn)) {
            if (m.text.isBlank()) {
                if (DEBUG_TEXT) prefs.log("MSG ${m.senders.firstOrNull().orEmpty().take(24)}  empty text (content hidden?)")
                continue
            }
            val hit = BankSms.credit(m.senders, m.text, prefs.bankUpiOnly, prefs.accountLast4)
            if (hit == null) {
                if (DEBUG_TEXT) prefs.log("MSG ${m.senders.firstOrNull().orEmpty().take(24)}  rejected: ${BankSms.whyNot(m.senders, m.text, prefs.bankUpiOnly, prefs.accountLast4)}")
                continue
            }
            val (sender, paise) = hit

            // A styled message carries its own time; otherwise the
            // notification's time is used for the dedup key.
            val stamp = if (m.styled) m.timeMs else sbn.notification.`when`.coerceAtLeast(0L)
            // Marked before the freshness and cross-source checks, so a stale or skipped message
            // is remembered and never reconsidered on a later post or scan.
            val id = "sms|$sender|$stamp|${m.text.hashCode()}"
            if (prefs.wasAnnounced(id)) continue
            prefs.markAnnounced(id)
            // Freshness is judged from the message's own time, not from when it was seen.
            if (!BankSms.isFresh(m.timeMs, now)) {
                prefs.log("SMS $sender  too old, not announced")
                continue
            }
            // A push and its own text describe the same payment through
            // different pipes; only one of them is announced.
            if (!CrossSource.claimSms(paise, now)) {
                prefs.log("SMS $sender  skipped, same amount already announced")
                continue
            }

            // Late means found by a scan or older than LATE_AFTER_MS (2 minutes) when handled.
            val late = scan || now - m.timeMs > LATE_AFTER_MS
            val voiceOk = announcer.announce(paise, late)
            PaymentEvents.paid(applicationContext, prefs, paise, "Bank SMS")
            prefs.log("SMS $sender  ANNOUNCED ${if (scan) "(missed check) " else ""}\u20b9${Announcement.plain(paise)}${if (!voiceOk) "  (voice missing, used English)" else ""}")
            spoken = true
        }
        return spoken
    }

    /** True when Android replaced the notification's text with its
     *  redaction message, so the real wording cannot be read. */
    private fun isRedacted(text: String): Boolean {
        if (text.contains("sensitive notification content", ignoreCase = true)) return true
        // The redaction phrase on this device is looked up rather than
        // written down.
        return try {
            val res = Resources.getSystem()
            val id = res.getIdentifier("redacted_notification_message", "string", "android")
            // getIdentifier returns 0 when the resource does not exist, which counts as not
            // redacted.
            id != 0 && text.contains(res.getString(id), ignoreCase = true)
        } catch (_: Throwable) { false }
    }

    /**
     * Looks for a readable amount in the ticker text or in this
     * notification's public version.
     */
    private fun rescueRedacted(n: Notification): String? {
        val pub = n.publicVersion
        val parts = listOfNotNull(
            n.tickerText?.toString(),
            pub?.tickerText?.toString(),
            pub?.let {
                listOf(Notification.EXTRA_TITLE, Notification.EXTRA_TEXT, Notification.EXTRA_BIG_TEXT)
                    .mapNotNull { k -> it.extras?.getCharSequence(k)?.toString() }
                    .joinToString(" ")
            },
        )
        return parts.firstOrNull {
            // Takes the first part that has an amount and does not carry the English redaction
            // phrase. Parts without a parsable amount are ignored.
            !it.contains("sensitive notification content", ignoreCase = true) &&
            PaymentParser.parsePaise(it) != null
        }
    }

    // After HIDDEN_WAIT_MS, announces a payment without an amount, unless a
    // payment was announced in the meantime.
    private fun scheduleHidden(pkg: String, n: Notification) {
        if (!prefs.announceHidden) return
        // Ongoing notifications and the listed non-payment categories never get the amountless
        // announcement.
        if (n.flags and Notification.FLAG_ONGOING_EVENT != 0) return
        if (n.category in NON_PAYMENT_CATEGORIES) return
        val t0 = System.currentTimeMillis()
        // Not debug-gated: it carries no text and no amount.
        prefs.log("$pkg  REDACTED ch=${n.channelId} cat=${n.category}")
        // Only incoming-payment channels get the fallback.
        if (!PaymentParser.isIncomingChannel(n.channelId)) return
        // The deduper lives in the companion object, so it is shared across service instances
        // within one process.
        if (hiddenDeduper.isDuplicate(pkg, t0)) return
        Handler(Looper.getMainLooper()).postDelayed({
            // A payment announced since t0 already covered this alert.
            if (prefs.lastTimeMs >= t0) return@postDelayed
            announcer.announceHidden(TrustedApps.label(applicationContext, pkg))
            prefs.log("$pkg  ANNOUNCED payment alert without amount (Android hid the text)")
        }, HIDDEN_WAIT_MS)
    }

    private fun handle(sbn: StatusBarNotification, scan: Boolean): Boolean {
        val pkg = sbn.packageName
        // Texts from the messaging apps have their own path.
        if (pkg in BankSms.SMS_APPS) return handleSms(sbn, scan)

        val own = pkg == packageName
        // This app's own notifications are always trusted and skip the per-group on/off check.
        val trusted = own || TrustedApps.isTrusted(this, prefs, pkg)
        if (trusted && !own && !prefs.appOn(TrustedApps.group(pkg))) return false

        val n = sbn.notification
        val extras = n.extras
        val fields = listOf(
            Notification.EXTRA_TITLE, Notification.EXTRA_TEXT,
            Notification.EXTRA_BIG_TEXT, Notification.EXTRA_SUB_TEXT
        ).mapNotNull { extras.getCharSequence(it)?.toString() }
        val lines = (extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES) ?: emptyArray())
            .map { it.toString() }
        // The sender's name is looked for in the same parts the text is made of.
        var senderParts = fields + lines
        var text = senderParts.joinToString(" ")

        // When the amount is not readable here, try the ticker and the
        // public version before anything else looks at the text.
        val redacted = isRedacted(text)
        // Only trusted apps get the rescue. When it succeeds, the sender is parsed from the
        // rescued line alone, not from the original fields.
        if (trusted && (redacted || PaymentParser.parsePaise(text) == null)) {
            val rescued = rescueRedacted(n)
            if (rescued != null) {
                text = rescued
                senderParts = listOf(rescued)
            }
            if (redacted && !scan && DEBUG_TEXT) {
                prefs.log("$pkg  REDACTED ch=${n.channelId} cat=${n.category} " +
                    "ticker=${n.tickerText != null} pub=${n.publicVersion != null} " +
                    "rescued=${rescued != null}")
            }
        }

        // Untrusted apps that post are noted at most once a day per package.
        if (!scan && !own && !trusted && pkg !in PaymentParser.NEVER_TRUST && !isNoise(pkg)) {
            val now = System.currentTimeMillis()
            // 86_400_000 ms is 24 hours. A package with no entry reads as 0, so its first post is
            // always noted. Entries last only as long as the process.
            if (now - (seenLog[pkg] ?: 0L) > 86_400_000L) {
                seenLog[pkg] = now
                if (DEBUG_TEXT) prefs.log("SEEN $pkg  trusted=$trusted  textChars=${text.length}")
            }
        }

        // A group summary is never a payment.
        if (n.flags and Notification.FLAG_GROUP_SUMMARY != 0) {
            if (trusted && !own && DEBUG_TEXT) prefs.log("$pkg  SKIPPED group summary: ${text.take(90)}")
            return false
        }

        val paise = PaymentParser.parsePaise(text)
        if (paise == null) {
            // A hidden alert from a UPI app may still be announced without
            // an amount.
            if (redacted && trusted && !own && !scan) {
                // Scans never schedule the hidden fallback, only live posts do.
                if (PaymentParser.looksLikeUpiApp(pkg)) scheduleHidden(pkg, n)
            }
            if (trusted && !own && DEBUG_TEXT) prefs.log("$pkg  NOT A PAYMENT: ${text.take(90)}")
            return false
        }
        if (!trusted) {
            // Packages in NEVER_TRUST are neither offered as candidates nor logged.
            if (pkg !in PaymentParser.NEVER_TRUST) {
                // Offered to the owner as an app to trust.
                prefs.addCandidate(pkg)
                prefs.log("$pkg  IGNORED, open Oli and tap Trust another app")
            }
            return false
        }

        // A scan skips what was already announced; a live post also skips
        // the same key and text posted again.
        val id = "${sbn.key}|${sbn.postTime}|${text.hashCode()}"
        if (scan) {
            if (prefs.wasAnnounced(id)) return false
        } else {
            val short = "${sbn.key}|${text.hashCode()}"
            if (deduper.isDuplicate(short, System.currentTimeMillis())) {
                // Marked so a later scan stays quiet about it too.
                prefs.markAnnounced(id)
                return false
            }
        }
        // Marked before the amount claim, so a notification skipped as already announced from SMS
        // is still remembered.
        prefs.markAnnounced(id)

        // Keyed on the amount, so a payment already announced from SMS is
        // not said again.
        if (!CrossSource.claimNotif(paise)) {
            prefs.log("$pkg  skipped, same amount already announced from SMS")
            return false
        }

        val late = scan || System.currentTimeMillis() - sbn.postTime > LATE_AFTER_MS
        val sender = if (prefs.includeSender) PaymentParser.parseSender(senderParts) else null
        val voiceOk = announcer.announce(paise, late, sender)
        PaymentEvents.paid(
            applicationContext, prefs, paise,
            TrustedApps.label(applicationContext, pkg), sender,
            !own
        )
        prefs.log("$pkg  ANNOUNCED ${if (scan) "(missed check) " else ""}\u20b9${Announcement.plain(paise)}${if (!voiceOk) "  (voice missing, used English)" else ""}")
        return true
    }

    companion object {
        /**
         * Written from service callbacks and read through the companion; volatile makes each write
         * visible to other threads.
         */
        @Volatile
        var instance: PaymentListener? = null
        /**
         * 2 * 60_000 ms = 2 minutes.
         */
        private const val LATE_AFTER_MS = 2 * 60_000L

        // Hidden alerts from the same app within 30s schedule one announcement.
        private val hiddenDeduper = Deduper(30_000)

        // How long a hidden alert waits before it is announced without an amount.
        private const val HIDDEN_WAIT_MS = 8_000L

        private val NON_PAYMENT_CATEGORIES = setOf(
            Notification.CATEGORY_PROMO, Notification.CATEGORY_RECOMMENDATION,
            Notification.CATEGORY_PROGRESS, Notification.CATEGORY_SERVICE,
            Notification.CATEGORY_SYSTEM, Notification.CATEGORY_SOCIAL,
        )

        // Last time each untrusted package was noted, by package name.
        private val seenLog = java.util.concurrent.ConcurrentHashMap<String, Long>()

        // Notification text, names and amounts are logged only in debug builds.
        private val DEBUG_TEXT = BuildConfig.DEBUG

        // System and other non-payment packages that are not worth noting.
        private fun isNoise(p: String) =
            p == "android" || p.startsWith("com.android.") ||
            p.startsWith("com.coloros.") || p.startsWith("com.oplus.") ||
            p.startsWith("com.heytap.") ||
            p == "com.google.android.googlequicksearchbox" || p == "com.google.android.odad" ||
            p == "com.google.android.apps.maps" || p == "com.atg.app" ||
            p.startsWith("org.telegram")
    }
}
