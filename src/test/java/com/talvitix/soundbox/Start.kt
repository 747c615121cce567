package com.talvitix.soundbox

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Starts Oli as Android would and prints what Home shows: mvn -q test -Dtest=Start */
@RunWith(RobolectricTestRunner::class)
class Start {
    @Test
    fun start() {
        val launch = RuntimeEnvironment.getApplication().packageManager
           .getLaunchIntentForPackage("com.talvitix.soundbox")!!
        val home = Robolectric.buildActivity(MainActivity::class.java, launch).setup().get()
        fun texts(v: View): List<String> = when (v) {
            is TextView -> listOf(v.text.toString())
            is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
            else -> emptyList()
        }
        texts(home.window.decorView).filter { it.isNotBlank() }.forEach(::println)
    }
}
