package com.talvitix.soundbox

import android.content.Context
import android.os.Handler
import android.os.Looper

/** Where every spoken payment is recorded, and where an open Home screen hears of it. */
object PaymentEvents {
    /** Set by the Home screen while it is shown; run on the main thread after each payment. */
    @Volatile
    var onPaid: (() -> Unit)? = null

    /** [record] is false for the app's own self-test, which is no payment for the history. */
    fun paid(
        ctx: Context, prefs: Prefs, paise: Long, source: String,
        sender: String? = null, record: Boolean = true
    ) {
        prefs.setLast(paise, System.currentTimeMillis(), source)
        if (record) prefs.addPayment(paise, source, sender.orEmpty())
        Handler(Looper.getMainLooper()).post { onPaid?.invoke() }
    }
}
