/*
 * Gives every screen a shared dark shell and a kit of view builders. The context is wrapped by
 * LocaleWrap before creation, and onCreate records the language it was built with. onResume
 * compares that with prefs.uiLang and rebuilds the screen when they differ. A subclass calls
 * setShell with its tab once, which builds a weighted ScrollView around root, a hairline and a
 * four-tab bottom bar whose taps go through go. root is lateinit and only setShell assigns it, so
 * anything that adds to root must run after that call. The remaining helpers build styled views in
 * code, sized through dp, and format money, counts and elapsed time from string resources.
 */
package com.talvitix.soundbox

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CompoundButton
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast
import java.util.Locale

/**
 * Shared chrome for every screen: the dark page shell with a bottom bar
 * (Home / History / Settings / Help) plus small view-building helpers so
 * screens compose their widgets the same way.
 */
abstract class BaseActivity : Activity() {

    /**
     * Lazy, so Prefs.of runs on first access rather than during construction; onCreate and
     * onResume both read it.
     */
    protected val prefs: Prefs by lazy { Prefs.of(this) }

    // ------------------------------- palette -------------------------------
    // Light-surface colours.
    protected val ink = Color.parseColor("#0B1D18")
    /**
     * These are instance vals, so each activity parses its own copies. The light colours serve
     * cards, tiles and buttons; the dark group further down serves the canvas and the bar.
     */
    protected val muted = Color.parseColor("#536861")
    protected val surface = Color.parseColor("#F4F8F6")
    protected val strokeColor = Color.parseColor("#DCE5E1")
    protected val paper = Color.parseColor("#F0F4F2")

    // Accent colours.
    protected val green = Color.parseColor("#0F8A5F")
    protected val greenSoft = Color.parseColor("#DFEFE9")
    protected val red = Color.parseColor("#D93025")
    protected val amber = Color.parseColor("#D97706")
    protected val brass = Color.parseColor("#C89222")

    // Dark canvas colours.
    protected val pageBg = Color.parseColor("#06130F")      // canvas
    protected val barBg = Color.parseColor("#0B1F18")       // bottom bar
    protected val obsidian = Color.parseColor("#071A14")
    protected val obsidianCard = Color.parseColor("#0D2920")
    protected val darkSurface = Color.parseColor("#0C241C")
    protected val darkStroke = Color.parseColor("#1D3F33")
    protected val mutedDark = Color.parseColor("#9DB8AD")
    protected val neonMint = Color.parseColor("#00E699")
    protected val mintText = Color.parseColor("#3DDC97")
    protected val warnText = Color.parseColor("#FFB547")
    protected val errText = Color.parseColor("#FF7B72")

    /**
     * When a subclass overrides this to true, go stacks Home beneath History or Help targets.
     */
    protected open val isSubPage: Boolean = false
    /**
     * Holds the language this instance was built with. It stays empty until onCreate copies
     * prefs.uiLang into it.
     */
    private var appliedLang = ""

    // Subclasses set this once the shell is built (see setShell).
    protected lateinit var root: LinearLayout

    // Wrap every screen's context so the UI follows the Settings language
    // picker.
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(LocaleWrap.wrap(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // attachBaseContext has already applied this language, so the stored value matches what
        // the strings were resolved in.
        appliedLang = prefs.uiLang
        // System bars match the dark canvas, with the default light icons.
        window.statusBarColor = pageBg
        window.navigationBarColor = barBg
        window.decorView.systemUiVisibility = 0
    }

    /**
     * recreate re-runs attachBaseContext and onCreate. That wraps the new language and refreshes
     * appliedLang, so the check passes on the next resume and the screen does not rebuild again.
     */
    override fun onResume() {
        super.onResume()
        // If the language was changed on another screen, rebuild so strings
        // (and the bottom bar labels) update immediately.
        if (appliedLang != prefs.uiLang) recreate()
    }

    /** Sets up the scroll area + bottom bar shell and stores content in [root]. */
    protected fun setShell(tab: Tab) {
        // The content container that subclasses fill. The extra bottom padding keeps the last item
        // clear of the hairline.
        root = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(dp(18), dp(16), dp(18), dp(28))
        }

        // Height 0 with weight 1 gives the scroll all vertical space left after the 1dp hairline
        // and the bar, which keeps the bar pinned to the bottom.
        val scroll = ScrollView(this).apply {
            isVerticalScrollBarEnabled = false
            addView(root)
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f
            )
        }

        // A hairline separates the scroll content from the bottom bar.
        val hairline = View(this).apply {
            setBackgroundColor(darkStroke)
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, dp(1)
            )
        }

        val column = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(pageBg)
            // Pads the column for the system bars, so neither the content nor the bottom bar is
            // drawn under them.
            fitsSystemWindows = true
            addView(scroll)
            addView(hairline)
            addView(bottomBar(tab))
        }
        // setShell sets the content view itself, replacing any view set earlier.
        setContentView(column)
    }

    /**
     * Builds one column per tab. The selected tab gets a greenSoft pill, a green icon and a bold
     * mint label; the others are drawn in mutedDark.
     */
    private fun bottomBar(selected: Tab): LinearLayout {
        return LinearLayout(this).apply {
            orientation = LinearLayout.HORIZONTAL
            setBackgroundColor(barBg)
            setPadding(dp(8), dp(6), dp(8), dp(8))
            val tabs = listOf(
                Triple(Tab.HOME, R.drawable.ic_nav_home, R.string.nav_home),
                Triple(Tab.HISTORY, R.drawable.ic_nav_history, R.string.nav_history),
                Triple(Tab.SETTINGS, R.drawable.ic_nav_settings, R.string.nav_settings),
                Triple(Tab.HELP, R.drawable.ic_nav_help, R.string.nav_help),
            )
            // Each Triple is destructured into the tab, its drawable and its label string; the
            // list order is the left-to-right order on screen.
            for ((tab, icon, label) in tabs) {
                val active = tab == selected
                val accent = if (active) green else mutedDark
                addView(LinearLayout(this@BaseActivity).apply {
                    orientation = LinearLayout.VERTICAL
                    gravity = Gravity.CENTER_HORIZONTAL
                    setPadding(0, dp(4), 0, dp(4))
                    // Width 0 with weight 1 splits the bar into four equal quarters.
                    layoutParams = LinearLayout.LayoutParams(
                        0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f
                    )
                    // Tapping the current tab still calls go, which returns early when the target
                    // class is the running one.
                    setOnClickListener { go(tab) }

                    // Icon inside a soft pill that highlights the active tab.
                    val pillBox = FrameLayout(this@BaseActivity).apply {
                        layoutParams = LinearLayout.LayoutParams(dp(60), dp(32))
                        if (active) background = GradientDrawable().apply {
                            setColor(greenSoft)
                            cornerRadius = dp(16).toFloat()
                        }
                    }
                    pillBox.addView(ImageView(this@BaseActivity).apply {
                        setImageResource(icon)
                        // SRC_IN repaints the icon's opaque pixels in the accent and keeps its
                        // shape.
                        setColorFilter(accent, PorterDuff.Mode.SRC_IN)
                        layoutParams = FrameLayout.LayoutParams(
                            dp(24), dp(24), Gravity.CENTER
                        )
                    })
                    addView(pillBox)
                    addView(TextView(this@BaseActivity).apply {
                        text = getString(label)
                        gravity = Gravity.CENTER
                        textSize = 12f
                        setTextColor(if (active) mintText else mutedDark)
                        setPadding(0, dp(3), 0, 0)
                        // Passing the current typeface keeps the font family and only adds bold.
                        if (active) setTypeface(typeface, Typeface.BOLD)
                    })
                })
            }
        }
    }

    /**
     * Maps the tab to its activity class and does nothing if that class is already the running
     * screen.
     */
    private fun go(tab: Tab) {
        val target = when (tab) {
            Tab.HOME -> MainActivity::class.java
            Tab.HISTORY -> HistoryActivity::class.java
            Tab.SETTINGS -> SettingsActivity::class.java
            Tab.HELP -> HelpActivity::class.java
        }
        if (target == javaClass) return
        // CLEAR_TOP with SINGLE_TOP: if the target already exists in the task, the screens above
        // it are removed and that instance receives the intent instead of being recreated.
        val intent = Intent(this, target).addFlags(
            Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        )
        // For example, from a sub page tapping Help starts Home and then Help, so Back from Help
        // lands on Home. Settings and Home targets are started alone.
        if (isSubPage && tab != Tab.SETTINGS && tab != Tab.HOME) {
            // Put Home underneath the target so Back still leads there.
            val home = Intent(this, MainActivity::class.java).addFlags(
                Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            )
            startActivities(arrayOf(home, intent))
        } else {
            startActivity(intent)
        }
        // No transition animation, so switching tabs looks like an in-place swap. Afterwards
        // MainActivity is never finished here, and neither is the current screen when the target
        // is Home.
        overridePendingTransition(0, 0)
        // Home stays alive; other screens are replaced by the new tab.
        if (tab != Tab.HOME && this !is MainActivity) finish()
    }

    // ------------------------------ helpers -------------------------------

    protected fun dp(v: Int): Int = (v * resources.displayMetrics.density).toInt()

    /**
     * The base text builder that section, caption and tile build on; spSize is in sp.
     */
    protected fun label(
        t: String, spSize: Float, color: Int, bold: Boolean
    ): TextView = TextView(this).apply {
        text = t
        textSize = spSize
        setTextColor(color)
        if (bold) setTypeface(typeface, Typeface.BOLD)
    }

    /** Small uppercase section label. */
    protected fun section(t: String): TextView = label(
        t.uppercase(Locale.getDefault()), 12f, mutedDark, bold = true
    ).apply {
        // Letter spacing is in ems. The 22dp top padding opens a gap above each section heading.
        letterSpacing = 0.08f
        setPadding(dp(4), dp(22), dp(4), dp(4))
    }

    /** Small uppercase caption, `muted` unless another colour is given. */
    protected fun caption(t: String, color: Int = muted): TextView =
        label(t.uppercase(Locale.getDefault()), 12f, color, bold = true)
            .apply { letterSpacing = 0.08f }

    /** Rounded card; a stroke of 0 draws no outline. */
    protected fun card(
        bg: Int = surface,
        stroke: Int = strokeColor,
        padH: Int = 16,
        padV: Int = 14,
        init: LinearLayout.() -> Unit
    ): LinearLayout {
        // init runs last, after the background, padding and layout params are set, so it can
        // override them; tile uses this to switch the card to horizontal.
        return LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            background = GradientDrawable().apply {
                setColor(bg)
                cornerRadius = dp(20).toFloat()
                // Color.TRANSPARENT is also 0, so a transparent stroke is skipped the same way.
                if (stroke != 0) setStroke(dp(1), stroke)
            }
            setPadding(dp(padH), dp(padV), dp(padH), dp(padV))
            // The 10dp top margin spaces stacked cards. These params only take effect inside a
            // LinearLayout parent.
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply { topMargin = dp(10) }
            init()
        }
    }

    /** Card on the dark canvas colours. */
    protected fun darkCard(
        padH: Int = 16,
        padV: Int = 14,
        init: LinearLayout.() -> Unit
    ): LinearLayout = card(darkSurface, darkStroke, padH, padV, init)

    /**
     * A 1dp full-width rule with 4dp above and below.
     */
    protected fun divider(color: Int = strokeColor): View = View(this).apply {
        setBackgroundColor(color)
        layoutParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, dp(1)
        ).apply { topMargin = dp(4); bottomMargin = dp(4) }
    }

    /** The brand logo at the given size. */
    protected fun logoView(sizeDp: Int): ImageView = ImageView(this).apply {
        // A square of sizeDp on each side.
        setImageResource(R.drawable.ic_oli_logo)
        layoutParams = LinearLayout.LayoutParams(dp(sizeDp), dp(sizeDp))
    }

    /** Small pill chip; a stroke of 0 draws no outline. */
    protected fun chip(t: String, fg: Int, bg: Int, stroke: Int = Color.TRANSPARENT): TextView =
        TextView(this).apply {
            text = t
            textSize = 12f
            setTypeface(typeface, Typeface.BOLD)
            setTextColor(fg)
            gravity = Gravity.CENTER
            background = GradientDrawable().apply {
                setColor(bg)
                cornerRadius = dp(14).toFloat()
                // The same zero test as card, since Color.TRANSPARENT equals 0.
                if (stroke != Color.TRANSPARENT) setStroke(dp(1), stroke)
            }
            setPadding(dp(11), dp(5), dp(11), dp(5))
        }

    /**
     * Round initial avatar. Empty name falls back to the rupee glyph so the
     * circle is never blank.
     */
    protected fun avatar(text: String, sizeDp: Int = 40, dark: Boolean = false): TextView =
        TextView(this).apply {
            // Trims, then takes the first character: "  anita" gives "A". A blank name gives an
            // empty string and falls back to the glyph.
            val initial = text.trim().take(1).uppercase(Locale.getDefault())
            this.text = initial.ifEmpty { "₹" }
            // Text scales with the circle: a 40dp avatar gets 16sp text.
            textSize = sizeDp * 0.4f
            setTypeface(typeface, Typeface.BOLD)
            gravity = Gravity.CENTER
            setTextColor(if (dark) mintText else Color.WHITE)
            background = GradientDrawable().apply {
                shape = GradientDrawable.OVAL
                // Dark: deep green fill with a mint rim; light: brand fill.
                setColor(if (dark) Color.parseColor("#123D2F") else green)
                if (dark) setStroke(dp(1), mintText)
            }
            layoutParams = LinearLayout.LayoutParams(dp(sizeDp), dp(sizeDp))
        }

    /** A tappable menu row: icon badge, title + summary, chevron. */
    protected fun tile(icon: Int, title: String, summary: String, onClick: () -> Unit): LinearLayout =
        card(padH = 14, padV = 14) {
            orientation = LinearLayout.HORIZONTAL
            gravity = Gravity.CENTER_VERTICAL
            // Icon badge
            addView(FrameLayout(this@BaseActivity).apply {
                background = GradientDrawable().apply {
                    setColor(greenSoft); cornerRadius = dp(14).toFloat()
                }
                layoutParams = LinearLayout.LayoutParams(dp(46), dp(46))
                addView(ImageView(this@BaseActivity).apply {
                    setImageResource(icon)
                    setColorFilter(green, PorterDuff.Mode.SRC_IN)
                    layoutParams = FrameLayout.LayoutParams(dp(24), dp(24), Gravity.CENTER)
                })
            })
            addView(LinearLayout(this@BaseActivity).apply {
                orientation = LinearLayout.VERTICAL
                setPadding(dp(14), 0, dp(8), 0)
                // Weight 1 lets the text column take the width left between the 46dp badge and the
                // 22dp chevron.
                layoutParams = LinearLayout.LayoutParams(
                    0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f
                )
                addView(label(title, 17f, ink, bold = true))
                // A blank summary adds no second line, so the title sits alone.
                if (summary.isNotBlank()) addView(label(summary, 14f, muted, false))
            })
            addView(ImageView(this@BaseActivity).apply {
                setImageResource(R.drawable.ic_chevron)
                setColorFilter(muted, PorterDuff.Mode.SRC_IN)
                layoutParams = LinearLayout.LayoutParams(dp(22), dp(22))
            })
            isClickable = true
            setOnClickListener { onClick() }
        }

    /** A flat full-width action button; white buttons get an outline. */
    protected fun button(
        t: String, bg: Int, fg: Int = ink, onClick: () -> Unit
    ): Button {
        return Button(this).apply {
            text = t
            isAllCaps = false
            textSize = 16f
            setTypeface(typeface, Typeface.BOLD)
            setTextColor(fg)
            // Clearing the state animator and elevation removes Button's default shadow and the
            // lift it shows when pressed.
            stateListAnimator = null
            elevation = 0f
            background = GradientDrawable().apply {
                setColor(bg)
                cornerRadius = dp(14).toFloat()
                // Only an exact Color.WHITE background gets the outline.
                if (bg == Color.WHITE) setStroke(dp(1), strokeColor)
            }
            // Sets a 52dp floor on height, whatever the text size.
            minimumHeight = dp(52)
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply { topMargin = dp(10) }
            setOnClickListener { onClick() }
        }
    }

    /** Green-on-checked tint for a checkbox/radio/switch. */
    protected fun tintControl(v: CompoundButton) {
        // ColorStateList uses the first state set that matches. The empty set matches everything,
        // so it must come last as the unchecked fallback.
        val states = arrayOf(
            intArrayOf(android.R.attr.state_checked),
            intArrayOf()
        )
        v.buttonTintList = ColorStateList(states, intArrayOf(green, Color.parseColor("#8A9B95")))
        if (v is Switch) {
            // A Switch also has a track, so it gets a matching checked and unchecked tint.
            v.trackTintList = ColorStateList(
                states,
                intArrayOf(Color.parseColor("#88D4B8"), Color.parseColor("#CBD5D1"))
            )
        }
    }

    /** "₹500" (whole) or the plain fractional form from paise. */
    protected fun money(paise: Long): String =
        "₹" + if (paise % 100 == 0L) (paise / 100).toString() else Announcement.plain(paise)

    /**
     * getQuantityString picks the plural form from n, and the second n fills the number into that
     * form.
     */
    protected fun payments(n: Int): String =
        resources.getQuantityString(R.plurals.payments_count, n, n)

    /** Today's total and payment count, or the "none yet" text. */
    protected fun todayText(total: Long, count: Int): String =
        if (count == 0) getString(R.string.today_none)
        else getString(R.string.today_fmt, money(total), payments(count))

    /** How long ago [timeMs] was: just now, minutes, hours or days. */
    protected fun ago(timeMs: Long): String {
        // Integer division floors the result: 59 999ms gives 0 and "now", 90 minutes gives 1 hour,
        // 1 500 minutes gives 1 day. A future time gives a negative value and also reads as "now".
        val min = (System.currentTimeMillis() - timeMs) / 60_000
        return when {
            min < 1 -> getString(R.string.ago_now)
            min < 60 -> getString(R.string.ago_min, min)
            min < 24 * 60 -> getString(R.string.ago_hour, min / 60)
            else -> getString(R.string.ago_day, min / (24 * 60))
        }
    }

    /**
     * Takes a string resource id rather than text.
     */
    protected fun toast(res: Int) = Toast.makeText(this, res, Toast.LENGTH_SHORT).show()
}
