/*
 * Drives the settings screens through Robolectric. Taps on the hub open pages whose controls write
 * to prefs; afterwards the tests check the hub's summaries, started intents, toasts and dialogs.
 * The hub is built once per test and reused: page taps one of its tiles and builds
 * SettingsPageActivity from the intent that tap started, and back pauses and resumes the hub so
 * its rebuilt texts can be read. Native graphics mode draws the shop QR board to real pixels so it
 * can be decoded.
 */
package com.talvitix.soundbox

import android.app.Activity
import android.app.AlertDialog
import android.graphics.drawable.BitmapDrawable
import android.os.Build
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.*
import com.google.zxing.*
import com.talvitix.soundbox.R.string as S
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SettingsTest {
    private val app get() = Fixtures.app
    private val prefs get() = Fixtures.prefs
    private fun s(id: Int) = app.getString(id)
    /**
     * Taps the text of each string resource in turn, in the order given.
     */
    private fun click(a: Activity, vararg ids: Int) = ids.forEach { Fixtures.click(a, s(it)) }
    private fun toast() = ShadowToast.getTextOfLatestToast()
    /**
     * Removes and returns the next intent the app started, so each call uses up one intent.
     */
    private fun next() = shadowOf(app).nextStartedActivity
    /**
     * Runs tasks posted to the main looper, such as an activity recreate.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    /**
     * Lazy, so the hub is built on first use, after setUp has reset Fixtures.
     */
    private val hub by lazy { Robolectric.buildActivity(SettingsActivity::class.java).setup() }

    /** The hub's texts on its return; a rebuild it asks for runs on the looper. */
    private fun back() =
        hub.pause().resume().let { idle(); Fixtures.texts(it.get()) }

    /** Taps the hub's tile [title] and builds the page it starts. */
    private fun page(title: Int) = click(hub.get(), title).let {
        Robolectric.buildActivity(SettingsPageActivity::class.java, next()).setup()
    }

    private inline fun <reified T> views(a: Activity) = tree(a.window.decorView).filterIsInstance<T>()
    /**
     * Returns a view and all its descendants, depth first, each parent before its children.
     */
    private fun tree(v: View): List<View> =
        listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { tree(v.getChildAt(it)) } else emptyList()

    @Before fun setUp() = Fixtures.reset()

    @Test fun switchesSetPrefsAndHubSummariesAndPhoneButtonsOpenSettings() {
        val a = page(S.sec_announcement).get()
        assertEquals(s(S.sec_announcement), Fixtures.texts(a)[0])
        // Five flags are checked after three taps, so the two untapped ones show the taps changed
        // nothing else.
        click(a, S.set_say_sender, S.set_loud, S.set_hidden)
        prefs.run {
            assertEquals(listOf(true, false, false, true, false),
                listOf(includeSender, shortMode, loudMode, vibrateAlways, announceHidden))
        }
        val p = page(S.sec_apps).get()
        Fixtures.click(p, "Paytm")
        click(p, S.set_sms_upi)
        // Only the last four digits of the typed text are kept: 8765 from 98765.
        views<EditText>(p).single().setText("ac 98765")
        assertEquals(listOf(false, true, "8765"), listOf(prefs.appOn("paytm"), prefs.bankUpiOnly, prefs.accountLast4))
        // The hub's summaries must reflect these changes once it is resumed.
        assertTrue(back().containsAll(listOf(
            app.getString(S.sum_on_count, 2), app.getString(S.sum_apps, 6, 7))))

        val ph = page(S.sec_phone).get()
        click(ph, S.set_keep_screen)
        assertTrue(prefs.keepScreenOn)
        val opened = listOf(S.btn_battery, S.btn_autostart, S.btn_messages)
            .map { click(ph, it); next().run { action ?: component!!.packageName } }
        assertEquals(listOf(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, "com.coloros.safecenter",
            Settings.ACTION_APP_NOTIFICATION_SETTINGS), opened)
    }

    /**
     * Hindi starts alone; ticking two more gives three languages in tick order, and a fourth tick
     * is refused with a toast. Unticking then stops at the last language left, which stays ticked.
     */
    @Test fun voiceKeepsOneToThreeLanguagesInTickOrder() {
        val v = page(S.sec_voice).get()
        fun ticked(l: String) = views<CheckBox>(v).single { it.text == l }.isChecked
        for (l in listOf("Tamil", "English", "Telugu")) Fixtures.click(v, l)
        assertEquals(s(S.toast_max_langs), toast())
        assertEquals(listOf(Lang.HI, Lang.TA, Lang.EN) to false, prefs.langs to ticked("Telugu"))
        for (l in listOf("Hindi", "Tamil", "English")) Fixtures.click(v, l)
        assertEquals(s(S.toast_min_lang), toast())
        assertEquals(listOf(Lang.EN) to true, prefs.langs to ticked("English"))
    }

    @Test fun shopRefusesBadIdSavesGoodOneAndItsQrDecodesToTheLink() {
        val sh = page(S.sec_shop).get()
        // Destructured in view-tree order: shop name first, UPI id second.
        val (name, upi) = views<EditText>(sh)
        name.setText("Asha Stores")
        upi.setText("asha stores")
        click(sh, S.btn_save)
        // An id containing a space is refused, and the stored id stays empty.
        assertEquals(s(S.toast_upi_invalid) to "", toast() to prefs.upiId)
        upi.setText("asha.stores@okbank")
        click(sh, S.btn_save)
        assertEquals(listOf(s(S.toast_saved), "Asha Stores", "asha.stores@okbank"),
            listOf(toast(), prefs.shopName, prefs.upiId))
        click(sh, S.btn_make_qr)
        val qr = Robolectric.buildActivity(ShopQrActivity::class.java, next()).setup().get()
        val board = views<ImageView>(qr)
            .mapNotNull { (it.drawable as? BitmapDrawable)?.bitmap }.single { it.width == 1080 }
        // Copies the 900 by 900 square that starts at x 90, y 310 of the board; this square is
        // what the QR reader decodes.
        val px = IntArray(900 * 900).also { board.getPixels(it, 0, 900, 90, 310, 900, 900) }
        val read = QRCodeReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(900, 900, px))))
        // The decoded text must equal the payment link built from the saved id and shop name.
        assertEquals(Upi.link("asha.stores@okbank", "Asha Stores"), read.text)
    }

    @Test fun trustedCandidateIsSpokenOnItsNextPayment() {
        val pkg = "com.example.khata"
        val l = Fixtures.listener()
        // A payment from an unknown package makes that package a candidate instead of being
        // spoken.
        l.onNotificationPosted(Fixtures.sbn(pkg, "Received ₹250 from Ravi"))
        assertEquals(setOf(pkg), prefs.candidates())
        val p = page(S.sec_apps).get()
        click(p, S.btn_trust_another)
        // Picking the first item in the trust dialog trusts the candidate, which then appears on
        // the apps page.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0)
        assertTrue(pkg in Fixtures.texts(p))
        l.onNotificationPosted(Fixtures.sbn(pkg, "Received ₹300 from Ravi"))
        // logLines puts the newest line first, and the package's next payment is now announced.
        assertTrue(prefs.logLines().first().contains("$pkg  ANNOUNCED"))
    }

    @Test fun registerOpensWhatsappChat() {
        val r = page(S.sec_register).get()
        assertTrue(prefs.regCode in Fixtures.texts(r))
        click(r, S.btn_register)
        // The expected link is built from the same registration code, version name and device
        // model.
        val msg = Support.registerMessage("", prefs.regCode, BuildConfig.VERSION_NAME, Build.MODEL)
        assertEquals(Support.link(Support.WHATSAPP, msg), next().dataString)
    }

    @Test fun tamilShowsTheScreensInTamilAndPhoneLanguageGoesBack() {
        val lang = page(S.sec_app_language)
        // Opens the language dialog from the page's only button, picks item i, confirms, and idles
        // so the recreate runs before the page's locale is read.
        fun pick(i: Int) = lang.get().let {
            views<Button>(it).single().performClick()
            val d = ShadowAlertDialog.getLatestAlertDialog()
            shadowOf(d).clickOnItem(i)
            d.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            idle()
            lang.get().resources.configuration.locales[0]
        }
        // Item 2 is Tamil; item 0 returns to the phone's own locale.
        assertEquals("ta", pick(2).language)
        val ta = lang.get().getString(S.nav_settings)
        assertNotEquals(s(S.nav_settings), ta)
        // Once resumed, the hub's first text, its title, follows the chosen language.
        assertEquals(ta, back()[0])
        assertEquals(app.resources.configuration.locales[0], pick(0))
        assertEquals(s(S.nav_settings), back()[0])
    }
}
