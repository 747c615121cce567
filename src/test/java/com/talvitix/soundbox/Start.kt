package com.talvitix.soundbox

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
        Fixtures.grantAccess()
        Fixtures.listener()
        val home = Robolectric.buildActivity(MainActivity::class.java, launch).setup().get()
        Fixtures.texts(home).filter { it.isNotBlank() }.forEach(::println)
    }
}
