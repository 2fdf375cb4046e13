/*
 * A labelled text-entry row: a LinearLayout holding a label, a lock icon and an edit field,
 * inflated in the constructor by the overridable initializeView before the four child references
 * are bound. Public properties are translated into settings on the inner edit field. inputType
 * maps this class's TYPE_* codes to Android InputType flags and imeOptions maps to editor actions.
 * isLocked greys the field and drives isEditable. A non-editable email, phone or link field is
 * linkified, a non-editable text block gets re-prepared content, and both get a LinkToWebView
 * movement method built from the current activity's fragment manager. Because isEditable reads
 * inputType, link handling is only applied if inputType was set before editability is turned off.
 */
package net.caldetra.mea.view.customViews.editText

import android.content.Context
import android.text.InputType
import android.text.util.Linkify
import android.util.AttributeSet
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.LinearLayout

import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager

import net.caldetra.mea.R
import net.caldetra.mea.controll.Controller
import net.caldetra.mea.util.AccessibilityHelper
import net.caldetra.mea.util.LinkToWebView
import net.caldetra.mea.util.MeaColor
import net.caldetra.mea.util.Utils
import net.caldetra.mea.util.localization.L
import net.caldetra.mea.util.localization.LKey
import net.caldetra.mea.view.customViews.text.MeaIcoMoonTextView
import net.caldetra.mea.view.customViews.text.MeaRegularTextView

open class MeaLabeledEditTextView : LinearLayout {

    private val TAG = MeaLabeledEditTextView::class.java.simpleName

    companion object {
        /**
         * These codes belong to this view, not to Android's InputType; the inputType setter
         * converts them.
         */
        const val TYPE_TEXT = 0
        const val TYPE_EMAIL = 1
        const val TYPE_PASSWORD = 2
        const val TYPE_PHONE = 3
        const val TYPE_LINK = 4
        const val TYPE_TEXTBLOCK = 5
        const val TYPE_NUMBER = 6

        const val IME_DONE = 0
        const val IME_NEXT = 1
    }

    var imeOptions: Int = 0
        set(ime) {
            field = ime

            // Any value other than IME_NEXT or IME_DONE is stored but leaves the edit field's
            // action unchanged.
            when (imeOptions) {
                IME_NEXT -> input.imeOptions = EditorInfo.IME_ACTION_NEXT
                IME_DONE -> input.imeOptions = EditorInfo.IME_ACTION_DONE
            }
            this.invalidate()
        }

    /**
     * Bound in the constructor right after initializeView, so any layout it inflates must contain
     * these ids.
     */
    lateinit var layout: LinearLayout
    lateinit var label: MeaRegularTextView
    lateinit var lockIcon: MeaIcoMoonTextView
    lateinit var input: MeaRegularEditText

    var isSingleLine: Boolean = false
        set(value) {
            field = value
            input.setSingleLine(value)
            // Turning single-line off lifts the line cap entirely instead of restoring a fixed
            // count.
            if (!value) {
                input.maxLines = Int.MAX_VALUE
            } else {
                input.maxLines = 1
            }
            this.invalidate()
        }

    var isLocked: Boolean = false
        set(value) {
            field = value

            if (isLocked) {
                lockIcon.setTextColor(MeaColor.getInstance().lighterFontColor)

                lockIcon.visibility = View.VISIBLE

                // Assigning isEditable runs its setter, so locking an email, phone or link field
                // also linkifies it.
                isEditable = false
                input.setTextColor(MeaColor.getInstance().lighterFontColor)
                input.isEnabled = false
                AccessibilityHelper.blockFocus(lockIcon)

            } else {
                lockIcon.visibility = View.GONE

                isEditable = true
                input.isEnabled = true
                input.setTextColor(MeaColor.getInstance().fontColor)
            }
            this.invalidate()
        }

    var isEditable: Boolean = true
        set(value) {
            field = value
            // Focusability follows isEditable, but the field stays clickable so taps still reach
            // the link movement method.
            input.isFocusable = isEditable
            input.isClickable = true

            // For example, inputType TYPE_EMAIL with isEditable false turns addresses in the text
            // into link spans whose taps LinkToWebView handles.
            if (isEditable == false && (inputType == TYPE_EMAIL || inputType == TYPE_PHONE || inputType == TYPE_LINK)) {
                Linkify.addLinks(input, Linkify.ALL)

                val fragmentManager: FragmentManager =
                    Controller.getInstance().currentActivity.supportFragmentManager

                val linkToWebView = LinkToWebView(fragmentManager)
                linkToWebView.openUrlExtern(true)

                input.setLinkTextColor(MeaColor.getInstance().corporateLinkColor)
                input.movementMethod = linkToWebView

            }

            if (isEditable == false && inputType == TYPE_TEXTBLOCK) {
                // A read-only text block stays focusable and is re-rendered from the raw
                // inputText, so preparation never runs on already prepared text.
                input.isFocusable = true
                input.setText(Utils.prepareContent(inputText))

                val fragmentManager: FragmentManager =
                    Controller.getInstance().currentActivity.supportFragmentManager

                val linkToWebView = LinkToWebView(fragmentManager)
                linkToWebView.openUrlExtern(true)

                input.setLinkTextColor(MeaColor.getInstance().corporateLinkColor)
                input.movementMethod = linkToWebView
            }
            this.invalidate()
        }

    open var labelText: String = ""
        set(value) {
            field = value
            label.text = value
            label.contentDescription = value
            this.invalidate()
        }
    var inputText: String = ""
        set(value) {
            // The field keeps the raw value, while text blocks display the prepared content.
            field = value
            if (inputType == TYPE_TEXTBLOCK) {
                input.setText(Utils.prepareContent(value))
            } else {
                input.setText(value)
            }
        }
    var inputHint: String = ""
        set(value) {
            field = value
            // With accessibility on, the value is stored but the edit field shows no hint.
            if (!AccessibilityHelper.isAccessibilityEnabled(null)) {
                input.hint = value
            }
            this.invalidate()
        }
    open var inputType: Int = TYPE_TEXT
        set(value) {
            field = value
            when (inputType) {
                TYPE_LINK -> input.inputType = InputType.TYPE_CLASS_TEXT
                TYPE_TEXT -> input.inputType = InputType.TYPE_CLASS_TEXT
                TYPE_EMAIL -> input.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                TYPE_PASSWORD -> input.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                TYPE_PHONE -> input.inputType = InputType.TYPE_CLASS_PHONE
                TYPE_TEXTBLOCK -> {
                    input.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE
                    // Switching to a text block re-prepares whatever the field currently shows.
                    input.setText(Utils.prepareContent(input.text.toString()))
                    // An editable text block is made non-focusable but clickable; the non-editable
                    // case is set up in isEditable.
                    if (isEditable) {
                        input.isFocusable = false
                        input.isClickable = true
                    }
                }
                TYPE_NUMBER -> input.inputType = InputType.TYPE_CLASS_NUMBER
            }
            this.invalidate()
        }



    /**
     * initializeView must run before the findViewById calls. As an open call from the constructor,
     * a subclass override runs before the subclass's own property initializers.
     */
    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr) {
        initializeView()

        layout = findViewById(R.id.view)
        label = findViewById(net.caldetra.mea.iicagm.R.id.label)
        lockIcon = findViewById(R.id.lockIcon)
        input = findViewById(net.caldetra.mea.iicagm.R.id.input)

        // set basic layout
        setBackgroundColor(MeaColor.getInstance().lighterBackgroundColor)

        label.setTextColor(MeaColor.getInstance().lighterFontColor)

        input.setTextColor(MeaColor.getInstance().fontColor)
        input.setBackgroundColor(MeaColor.getInstance().lighterBackgroundColor)

        // Assigned through the setter, so the accessibility check decides whether the hint is
        // actually shown.
        inputHint = L.get(LKey.SETUP_LBL_PLEASE_ENTER)
    }

    /**
     * true paints label and input in the fail colour and announces the error title before the
     * label text. false restores the theme colours and clears the description.
     */
    fun setErrorColor(error: Boolean) {
        if (error) {
            input.setTextColor(ContextCompat.getColor(context, R.color.failColor))
            label.setTextColor(ContextCompat.getColor(context, R.color.failColor))
            input.contentDescription = L.get(LKey.ALERT_TITLE_ERROR) + " " + label.text
        } else {
            label.setTextColor(MeaColor.getInstance().lighterFontColor)
            input.setTextColor(MeaColor.getInstance().fontColor)
            input.contentDescription = null
        }
    }

    protected open fun initializeView() {
        // Inflates into this view itself; overrides must supply a layout with the view, label,
        // lockIcon and input ids.
        inflate(context, R.layout.mea_labeled_edit_text_view, this)
    }
}
