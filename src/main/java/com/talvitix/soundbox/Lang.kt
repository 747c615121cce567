package com.talvitix.soundbox

enum class Lang(val code: String, val label: String) {
    HI("hi", "Hindi"), EN("en", "English"), TA("ta", "Tamil"), TE("te", "Telugu")
}
