// Stand-in for Anko commons (org.jetbrains.anko), which no registry serves any more: only the
// extension functions that the app calls, doing what Anko's do.
package org.jetbrains.anko

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View

/** The child view with the id; throws when there is none. */
@Suppress("UNCHECKED_CAST")
inline fun <reified T : View> View.find(id: Int): T = findViewById<View>(id) as T

/** Runs the block on the main thread: at once when called there, otherwise posted to it. */
fun Context.runOnUiThread(f: Context.() -> Unit) {
    if (Looper.getMainLooper() === Looper.myLooper()) f() else Handler(Looper.getMainLooper()).post { f() }
}

/** The text colour (write only, as in Anko). */
var android.widget.TextView.textColor: Int
    @Deprecated("write only", level = DeprecationLevel.ERROR) get() = throw UnsupportedOperationException()
    set(value) = setTextColor(value)

/** The background colour (write only, as in Anko). */
var View.backgroundColor: Int
    @Deprecated("write only", level = DeprecationLevel.ERROR) get() = throw UnsupportedOperationException()
    set(value) = setBackgroundColor(value)

/** Keeps the text on one line (write only, as in Anko). */
var android.widget.TextView.singleLine: Boolean
    @Deprecated("write only", level = DeprecationLevel.ERROR) get() = throw UnsupportedOperationException()
    set(value) = setSingleLine(value)
