/*
 * Opens system settings screens, each launcher trying specific intents before broader fallbacks
 * and catching launch failures so that only the next fallback runs. Two checks report
 * notification-listener access and battery-optimisation exemption.
 */
package com.talvitix.soundbox

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.PowerManager
import android.provider.Settings

/** Launchers for the system settings screens the app needs. */
object SystemSettings {
    /** Starts the first action that resolves. */
    fun open(a: Activity, vararg actions: String) {
        // Returns after the first action that starts; if every action throws, nothing is opened.
        for (x in actions) try { a.startActivity(Intent(x)); return } catch (_: Exception) {}
    }

    /**
     * The secure setting lists enabled listener components, so this is a substring test on the
     * package name.
     */
    fun listening(ctx: Context): Boolean =
        Settings.Secure.getString(ctx.contentResolver, "enabled_notification_listeners")?.contains(ctx.packageName) == true

    fun openNotificationAccess(a: Activity) =
        open(a, Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS)

    fun openMessages(a: Activity) {
        try {
            a.startActivity(Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                .putExtra(Settings.EXTRA_APP_PACKAGE, "com.google.android.apps.messaging"))
        } catch (_: Exception) { open(a, Settings.ACTION_SETTINGS) }
    }

    /**
     * If the power service call fails, battery is treated as fine, so openBattery skips the direct
     * request.
     */
    fun batteryOk(a: Activity): Boolean = try {
        a.getSystemService(PowerManager::class.java).isIgnoringBatteryOptimizations(a.packageName)
    } catch (_: Exception) { true }

    fun openBattery(a: Activity) {
        // Asks for the exemption directly only when it is not already granted; when it is granted,
        // or the request fails, control falls through to the exemption list and then to general
        // settings.
        if (!batteryOk(a)) try {
            a.startActivity(Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS,
                Uri.parse("package:${a.packageName}"))); return
        } catch (_: Exception) {}
        open(a, Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS, Settings.ACTION_SETTINGS)
    }

    fun openAutostart(a: Activity) {
        val tries = listOf(
            ComponentName("com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity"),
            ComponentName("com.oplus.safecenter", "com.oplus.safecenter.permission.startup.StartupAppListActivity"),
            ComponentName("com.coloros.safecenter", "com.coloros.safecenter.startupapp.StartupAppListActivity"),
            ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"),
            ComponentName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"))
        // Tries the vendor autostart screens in order and stops at the first that launches; after
        // that it tries app details, then general settings.
        for (c in tries) try { a.startActivity(Intent().setComponent(c)); return } catch (_: Exception) {}
        try {
            a.startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:${a.packageName}"))); return
        } catch (_: Exception) {}
        open(a, Settings.ACTION_SETTINGS)
    }

    fun openVoice(a: Activity) =
        open(a, "com.android.settings.TTS_SETTINGS", Settings.ACTION_SETTINGS)
}
