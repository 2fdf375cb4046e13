/*
 * Gives a text view the medium typeface and, unless the layout sets its own colour, the
 * convention's font colour, both applied once when the view is created.
 */
package net.caldetra.mea.view.customViews.text

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import net.caldetra.mea.util.MeaColor
import net.caldetra.mea.util.TypeFaces

/** A TextView in the app's medium font and the convention's font colour. */
open class MeaMediumTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
        AppCompatTextView(context, attrs, defStyleAttr) {

    init {
        if (!isInEditMode) {
            typeface = TypeFaces.medium
            // Only an android:textColor written on the tag itself is seen here. A view built in
            // code has null attrs, so it always gets the convention's colour.
            if (attrs?.getAttributeValue("http://schemas.android.com/apk/res/android", "textColor") == null) {
                setTextColor(MeaColor.getInstance().fontColor)
            }
        }
    }

}
