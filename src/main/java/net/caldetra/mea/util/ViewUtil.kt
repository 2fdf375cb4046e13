/*
 * Static helpers that tint a TextView's left drawable and find the top-level ViewGroup holding an
 * activity's layout.
 */
package net.caldetra.mea.util

import android.graphics.PorterDuff
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity

class ViewUtil {

    companion object {

        fun colorTextViewDrawable(textView: TextView, color: Int) {
            val drawables = textView.compoundDrawables

            // Index 0 is the left drawable; top, right and bottom stay untinted, and a missing
            // left one is skipped.
            if (drawables[0] != null) {
                drawables[0].setColorFilter(color, PorterDuff.Mode.SRC_ATOP)
            }
        }

        fun getRootView(activity: AppCompatActivity): ViewGroup? {
            var res = activity.findViewById<ViewGroup>(Window.ID_ANDROID_CONTENT)
            if (res != null) {
                val rootView = res.rootView
                if (rootView != null) {
                    // Swaps to the hierarchy root only when it is a distinct ViewGroup; the
                    // decor-view fallback below may still yield null.
                    if (rootView.id != res.id && rootView is ViewGroup) {
                        res = rootView
                    }
                }
            } else {
                res = activity.window.decorView.findViewById(Window.ID_ANDROID_CONTENT)
            }
            return res
        }
    }

}
