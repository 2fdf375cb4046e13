/*
 * Shows one social-network profile link as an icon, a label and a text input inflated from
 * mea_social_edit_text_view. Assigning network picks the icon, the example hint and the label
 * color, and profileUrl writes the full address into the input. Switching editable off replaces
 * that text with the last path segment and makes a tap open the full address through
 * ViewController. The short text is taken from profileUrl at that moment, so profileUrl must be
 * set before editable is switched off, and a later profileUrl assignment puts the full address
 * back.
 */
package net.caldetra.mea.view.customViews.editText

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import net.caldetra.mea.R
import net.caldetra.mea.controll.ViewController
import net.caldetra.mea.util.MeaColor
import net.caldetra.mea.util.localization.L
import net.caldetra.mea.util.localization.LKey
import net.caldetra.mea.view.customViews.text.MeaRegularTextView

class MeaProfileSocialEditTextView @JvmOverloads constructor (context: Context, attrs: AttributeSet? = null, defStyleAttr : Int = 0) : LinearLayout(context, attrs, defStyleAttr) {

    var metaFieldId: Long? = null

    /**
     * When true, each network assignment replaces the example hint with the not-editable text.
     */
    var isReadOnly = false

    companion object {
        val SOCIAL_XING = 0
        var SOCIAL_LINKEDIN = 1
            private set
    }

    var editable : Boolean = false
        set(value) {
            field = value
            input.isFocusable = value
            // Clickable stays on even when the input is not focusable, so the read-only click
            // listener below still receives taps.
            input.isClickable = true
            if (!value) {
                // Read-only view shows only the last path segment and opens the full profile on click
                input.setText(generateShortUrl())
                input.setTextColor(MeaColor.getInstance().fontColor)
                input.setOnClickListener {
                    // profileUrl is read at tap time, so a blank address makes the tap do nothing.
                    if(profileUrl.isNotBlank()) {
                        ViewController.getInstance().changeFragment(profileUrl, true, false, false)
                    }
                }
            }
            invalidate()
        }

    fun setErrorColor(error : Boolean) {
        if (error) {
            input.setTextColor(resources.getColor(R.color.failColor))
            // The accessibility text becomes the error title followed by the label text, so a
            // screen reader announces which field failed.
            input.contentDescription = "${L.get(LKey.ALERT_TITLE_ERROR)} ${( findViewById(R.id.label) as MeaRegularTextView).text}"
        } else {
            input.setTextColor(MeaColor.getInstance().fontColor)
            input.contentDescription = null
        }
        invalidate()
    }

    var network : Int = 0
        set(value) {
            field = value
            // The setter only runs on assignment, so the default 0 sets no icon or hint until
            // network is assigned; a value other than the two constants changes nothing here.
            if (value == SOCIAL_XING) {
                (findViewById(R.id.icon) as ImageView).setImageResource(R.drawable.xing)
                input.hint = "https://www.xing.com/profile/example"
                (findViewById(R.id.label) as MeaRegularTextView).setTextColor(Color.parseColor("#006064"))
            } else if (value == SOCIAL_LINKEDIN) {
                (findViewById(R.id.icon) as ImageView).setImageResource(R.drawable.linkedin)
                input.hint = "https://www.linkedIn.com/in/example"
                (findViewById(R.id.label) as MeaRegularTextView).setTextColor(Color.parseColor("#0288D1"))
            }
            if (isReadOnly) input.setHint(L.get(LKey.USER_LBL_NOT_EDITABLE))
        }
    var profileUrl : String = ""
        set(value) {
            field = value
            input.setText(value)
        }
    var labelText : String = ""
        set(value) {
            field = value
            (findViewById(R.id.label) as MeaRegularTextView).text = value
            (findViewById(R.id.label) as MeaRegularTextView).contentDescription = value
            invalidate()
        }

    lateinit var input : MeaRegularEditText

    init {
        View.inflate(context, R.layout.mea_social_edit_text_view, this)
        input = findViewById(R.id.input)
        setBackgroundColor(MeaColor.getInstance().lighterBackgroundColor)
        (findViewById(R.id.label) as MeaRegularTextView).setTextColor(MeaColor.getInstance().lighterFontColor)
        input.setTextColor(MeaColor.getInstance().fontColor)
        input.setBackgroundColor(MeaColor.getInstance().lighterBackgroundColor)
        if (isReadOnly) editable = false
    }

    /**
     * Changes only the visible label text, while labelText also stores the value and sets the
     * content description.
     */
    fun setNetworkLabel(label : String) {
        (findViewById(R.id.label) as MeaRegularTextView).text = label
        invalidate()
    }

    private fun generateShortUrl() : String {
        return if(profileUrl.isNotBlank()) {
            var splitUrl = profileUrl.split("/")
            var shortUrl = splitUrl[splitUrl.size - 1]
            // A trailing slash leaves an empty last segment
            if(shortUrl.isEmpty()) shortUrl = splitUrl[splitUrl.size - 2]
            shortUrl
        }else{
            ""
        }
    }
}
