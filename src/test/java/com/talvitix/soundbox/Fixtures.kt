package com.talvitix.soundbox

import android.app.Activity
import android.app.Notification
import android.os.Process
import android.service.notification.StatusBarNotification
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Shared test helpers: a fresh app state, notifications as Android hands them on, and views. */
object Fixtures {
    val app get() = RuntimeEnvironment.getApplication()

    /** Drops what outlives one Robolectric test in static fields. */
    fun reset() {
        Prefs::class.java.getDeclaredField("shared").apply { isAccessible = true }.set(null, null)
        PaymentListener.instance = null
        for (name in listOf("notifTokens", "smsTokens")) {
            (CrossSource::class.java.getDeclaredField(name).apply { isAccessible = true }
                .get(CrossSource) as MutableList<*>).clear()
        }
        PaymentEvents.onPaid = null
        TrustedApps::class.java.getDeclaredField("cachedAt").apply { isAccessible = true }.set(null, 0L)
    }

    val prefs: Prefs get() = Prefs.of(app)

    /** A created and connected listener, as Android binds it once access is granted. */
    fun listener(): PaymentListener =
        Robolectric.setupService(PaymentListener::class.java).also { it.onListenerConnected() }

    fun grantAccess() {
        android.provider.Settings.Secure.putString(
            app.contentResolver, "enabled_notification_listeners",
            "${app.packageName}/${PaymentListener::class.java.name}"
        )
    }

    private var nextId = 1

    /** A notification from [pkg] as the listener receives it. */
    fun sbn(
        pkg: String, text: String, title: String = "", channel: String = "payments",
        postTime: Long = System.currentTimeMillis(), build: Notification.Builder.() -> Unit = {}
    ): StatusBarNotification {
        val n = Notification.Builder(app, channel).setSmallIcon(R.drawable.ic_stat_oli)
            .setContentTitle(title).setContentText(text).setWhen(postTime).apply(build).build()
        val id = nextId++
        return StatusBarNotification(
            pkg, pkg, id, null, Process.myUid(), 0, n, Process.myUserHandle(), null, postTime
        )
    }

    /** Every text shown under [v], in order. */
    fun texts(v: View): List<String> = when (v) {
        is TextView -> listOf(v.text.toString())
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    fun texts(a: Activity): List<String> = texts(a.window.decorView)

    /** Clicks the first view showing [text], or its nearest clickable parent. */
    fun click(a: Activity, text: String) {
        var v: View? = find(a.window.decorView, text) ?: error("no view shows \"$text\" in ${texts(a)}")
        while (v != null && !v.isClickable) v = v.parent as? View
        v!!.performClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()
    }

    fun find(v: View, text: String): View? = when {
        v is TextView && v.text.toString() == text -> v
        v is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it), text) }
        else -> null
    }
}
