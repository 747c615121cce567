package com.talvitix.soundbox

import android.os.Bundle

/** Base for tab screens: sets the shell, then redraws title and content on resume. */
abstract class ScreenBase : BaseActivity() {
  protected abstract fun getTab(): Tab
  protected abstract fun getTitleRes(): Int
  protected abstract fun render()

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setShell(getTab())
  }

  override fun onResume() {
    super.onResume()
    redraw()
  }

  protected fun redraw() {
    root.removeAllViews()
    root.addView(label(getString(getTitleRes()), 30f, -1, true))
    render()
  }
}
