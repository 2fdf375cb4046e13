/*
 * A role selector that inflates mea_role_button and caches its label and icon views in init,
 * before any property setter can run. The icon string is shown as text in an icon-font view.
 * checked switches the label between two colour pairs, and the icon keeps fixed colours with an
 * outline.
 */
package net.caldetra.mea.view.customViews

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.widget.RelativeLayout

import net.caldetra.mea.R
import net.caldetra.mea.util.MeaColor
import net.caldetra.mea.util.Utils
import net.caldetra.mea.view.customViews.text.MeaIcoMoonTextView
import net.caldetra.mea.view.customViews.text.MeaRegularTextView

class MeaRoleButton @JvmOverloads constructor(private val mContext: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : RelativeLayout(mContext, attrs, defStyleAttr) {

    /**
     * These are assigned in init, so the setters below can reach them once the button is
     * constructed.
     */
    private lateinit var roleName: MeaRegularTextView
    private lateinit var roleIcon: MeaIcoMoonTextView

    var icon: String? = null
        set(value) {
            field = value
            roleIcon.text = value
        }

    var name: String? = null
        set(value) {
            field = value
            roleName.text = value
        }

    /**
     * Checked gives the label a link-colour fill with contrast text; unchecked restores the
     * lighter background with the normal font colour, the same pair set in init.
     */
    var checked: Boolean = false
        set(value) {
            field = value
            if(value) {
                (roleName.background as GradientDrawable).setColor(MeaColor.getInstance().corporateLinkColor)
                roleName.setTextColor(MeaColor.getInstance().corporateContrastColor)
            } else {
                (roleName.background as GradientDrawable).setColor(MeaColor.getInstance().lighterBackgroundColor)
                roleName.setTextColor(MeaColor.getInstance().fontColor)
            }
        }

    init {
        inflate(context, R.layout.mea_role_button, this)
        roleName = findViewById(R.id.roleName)
        roleIcon = findViewById(R.id.roleIcon)

        roleName.setTextColor(MeaColor.getInstance().fontColor)
        roleName.disableColorChange()
        // The label's background gets its own state, so checking one button recolours no other.
        (roleName.background.mutate() as GradientDrawable).setColor(MeaColor.getInstance().lighterBackgroundColor)
        roleIcon.setTextColor(MeaColor.getInstance().corporateContrastColor)
        (roleIcon.background as GradientDrawable).setColor(MeaColor.getInstance().corporateLinkColor)
        // The 2dp outline is converted to pixels because setStroke takes a pixel width.
        val strokeWidth = Utils.convertDpToPixel(2f).toInt()
        (roleIcon.background as GradientDrawable).setStroke(strokeWidth, MeaColor.getInstance().corporateContrastColor)
    }
}
