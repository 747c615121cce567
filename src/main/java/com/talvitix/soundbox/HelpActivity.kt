package com.talvitix.soundbox

// SKELETON: to be written.
class HelpActivity : ScreenBase() {
    override val tab = Tab.HELP
    override val titleRes = R.string.nav_help

    override fun render() {}
}
