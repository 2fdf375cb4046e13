package net.caldetra.mea.view.customViews.text

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import net.caldetra.mea.util.MeaColor
import net.caldetra.mea.util.TypeFaces

/**
 * A TextView in the app's regular font. Without a colour of its own it takes the convention's
 * font colour when it is shown, unless the code has disabled that.
 */
open class MeaRegularTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
        AppCompatTextView(context, attrs, defStyleAttr) {

    private var colorChangeDisabled = attrs?.getAttributeValue("http://schemas.android.com/apk/res/android", "textColor") != null

    init {
        if (!isInEditMode) {
            typeface = TypeFaces.regular
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (!colorChangeDisabled && !isInEditMode) {
            setTextColor(MeaColor.getInstance().fontColor)
        }
    }

    /** Keeps the colour that the code sets from being replaced by the convention's. */
    fun disableColorChange() {
        colorChangeDisabled = true
    }
}
