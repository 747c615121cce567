/*
 * Finds installed apps that answer UPI links, maps package names to display groups and decides
 * whether a package is trusted. Trust combines PaymentParser's fixed lists and name test with the
 * extra packages stored in Prefs, and NEVER_TRUST overrides all of them. visibleLabels merges
 * installed and extra packages, keeps the trusted ones and returns their unique labels in sorted
 * order.
 */
package com.talvitix.soundbox

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri

/** Trust controls for recognised UPI payment apps. */
object TrustedApps {
    val GROUPS = listOf(
        "phonepe" to "PhonePe",
        "gpay" to "Google Pay",
        "paytm" to "Paytm",
        "bhim" to "BHIM",
        "navi" to "Navi",
        "other" to "Other payment apps",
        "sms" to "Bank SMS backup")

    private var cache: Set<String> = emptySet()
    private var cachedAt = 0L

    /** Packages that handle UPI links; refreshed at most once a minute. */
    @Synchronized
    fun installedUpiApps(ctx: Context): Set<String> {
        val now = System.currentTimeMillis()
        // cachedAt starts at zero, so the first call always queries; after that it refreshes only
        // once more than 60 seconds have passed.
        if (now - cachedAt > 60_000L) {
            val intents = listOf("upi://pay?pa=test@upi&pn=Test&am=1&cu=INR", "upi://pay", "upi://mandate")
            cache = try {
                // Packages from all three URI forms are merged into one set; any failure leaves
                // the set empty until the next refresh.
                intents.flatMap {
                    ctx.packageManager.queryIntentActivities(
                        Intent(Intent.ACTION_VIEW, Uri.parse(it)),
                        PackageManager.MATCH_ALL)
                }.map { it.activityInfo.packageName }.toSet()
            } catch (_: Exception) { emptySet() }
            cachedAt = now
        }
        return cache
    }

    fun group(pkg: String) = when {
        pkg.startsWith("com.phonepe.") -> "phonepe"
        pkg.startsWith("com.google.android.apps.nbu.paisa.") -> "gpay"
        pkg == "net.one97.paytm" || pkg.startsWith("com.paytm.") -> "paytm"
        pkg.startsWith("in.org.npci.") -> "bhim"
        pkg == "com.naviapp" -> "navi"
        else -> "other"
    }

    fun isTrusted(ctx: Context, prefs: Prefs, pkg: String) =
        pkg !in PaymentParser.NEVER_TRUST &&
            (pkg in PaymentParser.TRUSTED_PACKAGES ||
             PaymentParser.looksLikeUpiApp(pkg) ||
             pkg in prefs.trustedExtra())

    /**
     * Falls back to the package name when the app's info cannot be read.
     */
    fun label(ctx: Context, pkg: String) = try {
        ctx.packageManager.getApplicationLabel(
            ctx.packageManager.getApplicationInfo(pkg, 0)).toString()
    } catch (_: Exception) { pkg }

    fun visibleLabels(ctx: Context, prefs: Prefs): List<String> =
        (installedUpiApps(ctx) + prefs.trustedExtra())
            .filter { isTrusted(ctx, prefs, it) }
            .map { label(ctx, it) }
            .distinct().sorted()
}
