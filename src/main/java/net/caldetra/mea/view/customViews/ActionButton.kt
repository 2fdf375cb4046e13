/*
 * A labelled icon button that inflates its own layout, then pushes the icon and title properties
 * straight into the child icon and label views. The icon can be given three ways, and each one
 * ends by setting iconDrawable. onFinishInflate tints the label and icon in the corporate link
 * colour. Accessibility announces the title as a button.
 */
package net.caldetra.mea.view.customViews

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.accessibility.AccessibilityNodeInfo
import android.widget.ImageView

import androidx.annotation.DrawableRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.ImageViewCompat

import net.caldetra.mea.R
import net.caldetra.mea.util.MeaColor
import net.caldetra.mea.util.localization.L
import net.caldetra.mea.view.customViews.text.MeaRegularTextView
import net.caldetra.mea.view.iconFont.EIcon
import net.caldetra.mea.view.iconFont.IconFontDrawable

class ActionButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ConstraintLayout(context, attrs, defStyleAttr) {

    companion object

    var iconDrawable: Drawable? = null
    set(value) {
        field = value
        findViewById<ImageView>(R.id.actionIcon).setImageDrawable(value)
    }

    @DrawableRes
    var iconResource: Int = 0
    set(value) {
        field = value
        // The resource id is resolved through Context.getDrawable, and the result goes through
        // iconDrawable's setter, which puts it on screen.
        iconDrawable = context.getDrawable(value)
    }

    var iconFont: EIcon = EIcon.DOCUMENTS
    set(value) {
        field = value
        // The icon-font drawable is coloured in the link colour before it is built, so it matches
        // the label.
        val iconFontDrawableBuilder = IconFontDrawable.IconFontDrawableBuilder(context, value)
        iconFontDrawableBuilder.setColor(colors.corporateLinkColor)
        iconDrawable = iconFontDrawableBuilder.build()
    }

    var title: String = ""
    set(value) {
        field = value
        findViewById<MeaRegularTextView>(R.id.actionLabel).text = value
        // The title also becomes the content description that the accessibility text below is
        // built from.
        contentDescription = value
    }
    private val colors = MeaColor.getInstance()

    init {
        LayoutInflater.from(context).inflate(R.layout.widget_action_button, this, true)
    }

    /**
     * This runs only when the view itself is inflated from XML, so an instance made in code skips
     * this tinting.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        findViewById<MeaRegularTextView>(R.id.actionLabel).apply {
            setTextColor(colors.corporateLinkColor)
        }
        findViewById<ImageView>(R.id.actionIcon).apply {
            ImageViewCompat.setImageTintList(this, ColorStateList.valueOf(colors.corporateLinkColor))
        }
    }

    override fun onInitializeAccessibilityNodeInfo(accessibilityNodeInfo: AccessibilityNodeInfo?) {
        super.onInitializeAccessibilityNodeInfo(accessibilityNodeInfo)
        accessibilityNodeInfo?.isClickable = true
        // For example, a title of "Share" is read as "Share, " followed by the localized role
        // string.
        accessibilityNodeInfo?.contentDescription = "$contentDescription, ${L.str(R.string.tb_role_button)}"
    }
}
