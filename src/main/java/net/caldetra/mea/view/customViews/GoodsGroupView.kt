/*
 * A group row with a name label, an arrow icon and an optional divider. It inflates nothing
 * itself, so its setters and onFinishInflate rely on child views with these ids already being
 * present. onFinishInflate colours the name in the font colour and the arrow in the link colour.
 * Accessibility reads the row as a button.
 */
package net.caldetra.mea.view.customViews

import android.content.Context
import android.graphics.PorterDuff
import android.util.AttributeSet
import android.view.View
import android.view.accessibility.AccessibilityNodeInfo
import android.widget.RelativeLayout

import net.caldetra.mea.R
import net.caldetra.mea.util.MeaColor
import net.caldetra.mea.util.localization.L
import net.caldetra.mea.view.customViews.text.MeaRegularTextView

class GoodsGroupView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : RelativeLayout(context, attrs, defStyleAttr) {

    companion object

    var name: String = ""
    set(value) {
        field = value
        findViewById<MeaRegularTextView>(R.id.goodsGroupName).text = value
    }

    var dividerVisible: Boolean = true
    set(value) {
        field = value
        // GONE removes the divider from layout entirely rather than leaving blank space.
        findViewById<MeaDivider>(R.id.goodsDivider).visibility = if(value) View.VISIBLE else View.GONE
    }

    private val colors = MeaColor.getInstance()

    override fun onFinishInflate() {
        super.onFinishInflate()
        findViewById<MeaRegularTextView>(R.id.goodsGroupName).apply {
            setTextColor(colors.fontColor)
        }

        findViewById<MeaIconImageView>(R.id.goodsArrowText).apply {
            setColorFilter(colors.corporateLinkColor, PorterDuff.Mode.SRC_ATOP)
        }
    }

    override fun onInitializeAccessibilityNodeInfo(accessibilityNodeInfo: AccessibilityNodeInfo?) {
        super.onInitializeAccessibilityNodeInfo(accessibilityNodeInfo)
        accessibilityNodeInfo?.isClickable = true
        // The name property is used here, not contentDescription, so a group named "Fruit" is read
        // as "Fruit, " plus the role string.
        accessibilityNodeInfo?.contentDescription = "$name, ${L.str(R.string.tb_role_button)}"
    }
}
