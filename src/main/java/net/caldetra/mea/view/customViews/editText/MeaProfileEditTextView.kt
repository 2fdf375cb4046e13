/*
 * Profile field base that decorates its label from the required, read-only and private flags and
 * adds matching words to the label's accessibility description. setLabel reads these flags, so
 * they must be set before it is called to affect the description.
 */
package net.caldetra.mea.view.customViews.editText

import android.content.Context
import android.util.AttributeSet
import android.view.View

import net.caldetra.mea.R
import net.caldetra.mea.util.AccessibilityHelper
import net.caldetra.mea.util.MeaColor
import net.caldetra.mea.util.localization.L
import net.caldetra.mea.util.localization.LKey
import net.caldetra.mea.view.customViews.text.MeaIcoMoonTextView

open class MeaProfileEditTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : MeaLabeledEditTextView(context, attrs, defStyleAttr) {

    var metaFieldId: Long? = null
    var personKey = ""

    /**
     * For example, with isRequired true, "Name" becomes "Name*" and the description gets the
     * required, then the not-editable and not-public words as the flags apply.
     */
    fun setLabel(labelText: String) {
        this.labelText = if (isRequired) "$labelText*" else labelText
        if (isRequired || labelText.contains("*")) {
            // Stars are stripped so a screen reader hears the required word instead.
            label.contentDescription = label.contentDescription.toString().replace("*", "") + " ${L.get(LKey.USER_LBL_REQUIRED)}"
        }
        if (isReadOnly) {
            label.contentDescription = "${label.contentDescription} ${L.get(LKey.USER_LBL_NOT_EDITABLE)}"
        }
        if (isPrivate) {
            label.contentDescription = "${label.contentDescription} ${L.get(LKey.USER_LBL_NOT_PUBLIC)}"
        }
    }

    var isReadOnly = false
        set(value) {
            field = value
            // Read-only is carried out by the base view's lock.
            isLocked = value
        }

    var isRequired = false
        set(value) {
            field = value
            // The check stops a second star, so "Name*" stays as it is.
            if (value && !labelText.endsWith("*")) {
                labelText = "$labelText*"
            }
        }
    open var onlyDisplay = false

    var isPrivate = false
        set(value) {
            field = value
            // Setting false does not hide the icon again.
            if (value) {
                findViewById<MeaIcoMoonTextView>(R.id.privateIcon).setTextColor(MeaColor.getInstance().lighterFontColor)
                findViewById<MeaIcoMoonTextView>(R.id.privateIcon).visibility = View.VISIBLE
                AccessibilityHelper.blockFocus(findViewById(R.id.privateIcon))
            }
        }

}
