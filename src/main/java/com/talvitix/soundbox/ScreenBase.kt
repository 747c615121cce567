package com.talvitix.soundbox

import android.graphics.Color
import android.os.Bundle

/** Base for tab screens: sets the shell, then redraws title and content on resume. */
abstract class ScreenBase : BaseActivity() {
  protected abstract val tab: Tab
  protected abstract val titleRes: Int
  protected abstract fun render()

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setShell(tab)
  }

  override fun onResume() {
    super.onResume()
    redraw()
  }

  protected fun redraw() {
    root.removeAllViews()
    root.addView(label(getString(titleRes), 30f, Color.WHITE, true))
    render()
  }
}
