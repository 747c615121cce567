package com.talvitix.soundbox

/** What is said for a payment, in each voice language's own words and script. */
object Announcement {
    /** "12.50" for 1250 paise: no grouping, always two digits of paise. */
    fun plain(paise: Long): String = "${paise / 100}." + "${paise % 100}".padStart(2, '0')

    // Digits are left to the voice, which reads them in its own language.
    private fun amount(paise: Long, rupees: String, paiseWord: String) =
        "${paise / 100} $rupees" + if (paise % 100 != 0L) " ${paise % 100} $paiseWord" else ""

    /** A payment received: [short] drops the word for payment, [late] says it came earlier. */
    fun received(lang: Lang, paise: Long, short: Boolean, late: Boolean, sender: String?): String =
        when (lang) {
            Lang.HI -> (if (late) "पहले " else "") + sender?.let { "$it से " }.orEmpty() +
                amount(paise, "रुपये", "पैसे") + if (short) " प्राप्त" else " का भुगतान प्राप्त हुआ"
            Lang.EN -> (if (short) "" else "Payment of ") + amount(paise, "rupees", "paise") +
                " received" + sender?.let { " from $it" }.orEmpty() + if (late) " earlier" else ""
            Lang.TA -> (if (late) "முன்பு " else "") + sender?.let { "$it இடமிருந்து " }.orEmpty() +
                amount(paise, "ரூபாய்", "பைசா") + if (short) " வரவு" else " பணம் பெறப்பட்டது"
            Lang.TE -> (if (late) "ఇంతకు ముందు " else "") + sender?.let { "$it నుండి " }.orEmpty() +
                amount(paise, "రూపాయలు", "పైసలు") + if (short) " జమ" else " చెల్లింపు అందింది"
        }

    /** A payment on [app] whose amount Android hid. */
    fun hidden(lang: Lang, app: String): String = when (lang) {
        Lang.HI -> "$app पर भुगतान प्राप्त हुआ"
        Lang.EN -> "Payment received on $app"
        Lang.TA -> "$app இல் பணம் பெறப்பட்டது"
        Lang.TE -> "$app లో చెల్లింపు అందింది"
    }
}
