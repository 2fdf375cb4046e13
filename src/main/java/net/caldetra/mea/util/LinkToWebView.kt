/*
 * A LinkMovementMethod that handles taps on URLSpans itself. On touch-up, onTouchEvent finds the
 * character under the finger and hands the span's URL to open. That method reports it to the
 * tracker when a tag is set, then starts an outside activity or sends the URL to ViewController.
 */
package net.caldetra.mea.util

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.Spannable
import android.text.method.LinkMovementMethod
import android.text.style.URLSpan
import android.view.MotionEvent
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import net.caldetra.mea.controll.Controller
import net.caldetra.mea.controll.ViewController

/**
 * Opens the links of a text: in the app's web view, or outside the app after openUrlExtern(true).
 * A tag names the place for the tracker.
 */
class LinkToWebView @JvmOverloads constructor(private val fragmentManager: FragmentManager?, private val tag: String = "", private val info: String = "") : LinkMovementMethod() {

    /**
     * The context is ignored; the instance has no fragment manager and an empty tag, so open
     * tracks nothing.
     */
    constructor(context: Context?) : this(null as FragmentManager?)

    private var openExtern = false

    fun openUrlExtern(extern: Boolean) {
        openExtern = extern
    }

    override fun onTouchEvent(widget: TextView, buffer: Spannable, event: MotionEvent): Boolean {
        if (event.action != MotionEvent.ACTION_UP) return super.onTouchEvent(widget, buffer, event)
        // Touch point in text coordinates: padding taken off, scroll added. For example, x 120
        // with left padding 20 and scrollX 0 gives 100.
        val x = event.x.toInt() - widget.totalPaddingLeft + widget.scrollX
        val y = event.y.toInt() - widget.totalPaddingTop + widget.scrollY
        val layout = widget.layout ?: return false
        val offset = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x.toFloat())
        // With no link under the finger, the base class handles the event.
        val link = buffer.getSpans(offset, offset, URLSpan::class.java).firstOrNull() ?: return super.onTouchEvent(widget, buffer, event)
        open(link.url)
        return true
    }

    /** Opens one link. */
    fun open(url: String) {
        // When info is set, it is tracked in place of the URL.
        if (tag.isNotEmpty()) PiwikTracker.getInstance().trackScreenView("link/$tag", info.ifEmpty { url }, widgetContext())
        // mailto and tel links always leave the app; after openUrlExtern(true), every link does.
        if (url.startsWith("mailto:") || url.startsWith("tel:") || openExtern) {
            Controller.getInstance().currentActivity?.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } else {
            ViewController.getInstance().changeFragment(url, false, false, true)
        }
    }

    private fun widgetContext(): Context = net.caldetra.mea.Main.getContext()
}
