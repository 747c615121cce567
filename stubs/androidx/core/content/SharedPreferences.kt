// Stand-in for the edit { } extension of androidx.core's core-ktx, which no reachable registry
// serves: it runs the block on an editor and applies the edit.
package androidx.core.content

import android.content.SharedPreferences

inline fun SharedPreferences.edit(action: SharedPreferences.Editor.() -> Unit) {
    val editor = edit()
    editor.action()
    editor.apply()
}
