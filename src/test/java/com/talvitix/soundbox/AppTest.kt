package com.talvitix.soundbox

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.pm.ProviderInfo
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.os.Looper
import android.os.Process
import android.provider.MediaStore
import android.speech.tts.TextToSpeech
import android.service.notification.StatusBarNotification
import android.widget.ImageView
import com.talvitix.soundbox.Fixtures.app
import com.talvitix.soundbox.Fixtures.click
import com.talvitix.soundbox.Fixtures.prefs
import com.talvitix.soundbox.Fixtures.texts
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowTextToSpeech
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** The app's start, its bottom bar, and the jobs of Advanced and the QR board. */
@RunWith(RobolectricTestRunner::class)
class AppTest {
    @Before
    fun setUp() = Fixtures.reset()

    private fun <T : Activity> open(c: Class<T>, i: Intent? = null): T =
        Robolectric.buildActivity(c, i).setup().get()

    private fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    @Test
    fun launcherOpensHomeAndTheBarReachesEveryTab() {
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(MainActivity::class.java.name, launch.component!!.className)
        val home = open(MainActivity::class.java, launch)
        for ((label, screen) in listOf(
            "History" to HistoryActivity::class.java, "Settings" to SettingsActivity::class.java,
            "Help" to HelpActivity::class.java, "Home" to MainActivity::class.java
        )) {
            val from = open(if (screen == MainActivity::class.java) HelpActivity::class.java else MainActivity::class.java)
            click(from, label)
            assertEquals(screen.name, shadowOf(app).nextStartedActivity.component!!.className)
        }
        assertTrue(texts(home).containsAll(listOf("Home", "History", "Settings", "Help")))
    }

    @Test
    fun selfTestIsHeardLoggedAndKeptOutOfHistory() {
        val listener = Fixtures.listener()
        val adv = open(AdvancedActivity::class.java)
        click(adv, app.getString(R.string.btn_test_listener))
        assertEquals(app.getString(R.string.toast_test_sent), ShadowToast.getTextOfLatestToast())
        // Android hands the posted notification to the listener.
        val posted = shadowOf(app.getSystemService(android.app.NotificationManager::class.java))
            .getNotification(2)
        listener.onNotificationPosted(StatusBarNotification(app.packageName, app.packageName, 2, null,
            Process.myUid(), 0, posted, Process.myUserHandle(), null, System.currentTimeMillis()))
        idle(2500)
        assertTrue(texts(adv).any { "ANNOUNCED" in it && "₹1.00" in it })
        assertEquals(100L, prefs.lastPaise)
        assertTrue(prefs.history().isEmpty())
        click(adv, app.getString(R.string.btn_clear_activity))
        assertTrue(prefs.logLines().isEmpty())
        assertTrue(app.getString(R.string.activity_empty) in texts(adv))
    }

    @Test
    fun checkForMissedPaymentsOverTheActiveNotifications() {
        val adv = open(AdvancedActivity::class.java)
        val check = app.getString(R.string.btn_check_missed)
        click(adv, check)
        assertEquals(app.getString(R.string.toast_not_listening), ShadowToast.getTextOfLatestToast())
        val listener = Fixtures.listener()
        val sbn = Fixtures.sbn("com.phonepe.app", "Received ₹75 from Ravi")
        shadowOf(listener).addActiveNotification(sbn)
        click(adv, check)
        assertEquals(app.getString(R.string.toast_announced_missed, 1), ShadowToast.getTextOfLatestToast())
        assertEquals(7500L, prefs.history().single().paise)
        click(adv, check)
        assertEquals(app.getString(R.string.toast_none_missed), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun hiddenAlertIsAnnouncedWithoutAmountAfterEightSeconds() {
        prefs.langs = listOf(Lang.EN)
        val listener = Fixtures.listener()
        val tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance())
        tts.onInitListener.onInit(TextToSpeech.SUCCESS)
        val hidden = "Sensitive notification content hidden"
        listener.onNotificationPosted(Fixtures.sbn("com.phonepe.app", hidden))
        idle(7_900)
        assertTrue(tts.spokenTextList.isEmpty())
        idle(100)
        assertEquals(listOf("Payment received on com.phonepe.app"), tts.spokenTextList)
        // A payment spoken within the wait already covers the hidden alert.
        listener.onNotificationPosted(Fixtures.sbn("com.google.android.apps.nbu.paisa.user", hidden))
        listener.onNotificationPosted(Fixtures.sbn("net.one97.paytm", "Received ₹20 from Ravi"))
        idle(8_000)
        assertEquals(2, tts.spokenTextList.size)
    }

    @Test
    fun qrBoardIsDrawnFromTheSavedIdAndSaved() {
        val none = open(ShopQrActivity::class.java)
        assertTrue(app.getString(R.string.qr_need_upi) in texts(none))
        prefs.upiId = "ravi.stores@okaxis"
        val qr = open(ShopQrActivity::class.java)
        fun images(v: android.view.View): List<ImageView> = when (v) {
            is ImageView -> listOf(v)
            is android.view.ViewGroup -> (0 until v.childCount).flatMap { images(v.getChildAt(it)) }
            else -> emptyList()
        }
        val img = images(qr.window.decorView).first { it.drawable is BitmapDrawable }
        assertEquals(1080, (img.drawable as BitmapDrawable).bitmap.width)
        val media = Robolectric.buildContentProvider(Media::class.java)
            .create(ProviderInfo().apply { authority = MediaStore.AUTHORITY }).get()
        click(qr, app.getString(R.string.btn_save_image))
        assertEquals(app.getString(R.string.toast_saved_image), ShadowToast.getTextOfLatestToast())
        assertEquals("PNG", String(media.file.readBytes(), 1, 3))
    }
}

/** The phone's media store, as far as saving one image goes. */
class Media : ContentProvider() {
    val file: java.io.File = java.io.File.createTempFile("oli", ".png").apply { deleteOnExit() }
    override fun onCreate() = true
    override fun insert(uri: Uri, values: ContentValues?) = ContentUris.withAppendedId(uri, 1)
    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
        ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode))
    override fun query(u: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) = null
    override fun getType(uri: Uri) = null
    override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
    override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
}
