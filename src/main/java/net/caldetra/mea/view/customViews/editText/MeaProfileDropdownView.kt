/*
 * Shows a profile field whose value is picked from a list of options in a dialog rather than
 * typed. A selection arrives as a JSON array of option ids through selectedMetaFields, which loads
 * each option from the database into selectedList and keeps the ids as strings in
 * selectedIdsStringList. onAttachedToWindow styles the icons and writes the chosen names into the
 * input. Tapping the input opens a single or multi choice dialog according to dropdownType, and
 * the dialog's listener rewrites both lists and the shown text. Names reach the input only at
 * attach time or from a dialog, so setting selectedMetaFields after attachment leaves the text
 * unchanged.
 */
package net.caldetra.mea.view.customViews.editText

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView

import net.caldetra.mea.R
import net.caldetra.mea.controll.DatabaseController
import net.caldetra.mea.model.greenDao.MetaFieldOptions
import net.caldetra.mea.util.AccessibilityHelper
import net.caldetra.mea.util.MeaColor
import net.caldetra.mea.util.ProfileDropdownDialogHelper
import net.caldetra.mea.util.Utils
import net.caldetra.mea.util.localization.L
import net.caldetra.mea.util.localization.LKey
import net.caldetra.mea.view.customViews.text.MeaIcoMoonTextView

import org.json.JSONArray
import org.json.JSONException

class MeaProfileDropdownView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : MeaProfileEditTextView(context, attrs, defStyleAttr) {

    private val TAG = MeaProfileDropdownView::class.java.simpleName
    /**
     * Options offered in the dialog, handed to the dialog helper as they are.
     */
    var dataList: List<MetaFieldOptions>? = null
    // JSON array of option ids; resolves each id to its option and remembers the selection
    var selectedMetaFields: String = ""
        set(value) {
            field = value
            try {
                // Fresh lists, so an empty or blank value leaves nothing selected.
                selectedList = ArrayList()
                selectedIdsStringList = ArrayList()
                if (Utils.hasContent(value)) {
                    val arr = JSONArray(value)
                    for (i in 0 until arr.length()) {
                        val id = arr.getLong(i)
                        // an option missing from the database has no name to show, so it is not listed
                        DatabaseController.getDaoSession().metaFieldOptionsDao.load(id)?.let { selectedList.add(it) }
                        // The id is kept even when no option was loaded for it. For example,
                        // "[4,7]" gives the ids "4" and "7".
                        selectedIdsStringList.add(id.toString())
                    }
                }
            } catch (e: JSONException) {
                // Entries parsed before the failing element stay in both lists.
                e.printStackTrace()
            }
        }
    var dropdownType = TYPE_SINGLE_CHOICE
    var selectedList: ArrayList<MetaFieldOptions> = ArrayList()

    /**
     * Ids of the current selection as strings, rebuilt by the setter above and by both dialog
     * listeners.
     */
    var selectedIdsStringList: MutableList<String> = ArrayList()

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        // The dropDownIcon background must be a LayerDrawable with a GradientDrawable layer and an
        // icon layer, or these casts throw.
        val drawable = findViewById<ImageView>(R.id.dropDownIcon).background as LayerDrawable
        val background = drawable.findDrawableByLayerId(R.id.background) as GradientDrawable
        val icon = drawable.findDrawableByLayerId(R.id.icon)
        background.setColor(MeaColor.getInstance().backgroundColor)
        icon.setColorFilter(MeaColor.getInstance().corporateLinkColor, PorterDuff.Mode.SRC_ATOP)

        isEditable = false
        inputHint = L.get(LKey.SETUP_LBL_PLEASE_SELECT)

        // generateDialog ignores the tap while onlyDisplay is true.
        input.setOnClickListener { generateDialog() }


        if (isPrivate) {
            val privateIcon = findViewById<MeaIcoMoonTextView>(R.id.privateIcon)
            privateIcon.setTextColor(MeaColor.getInstance().lighterFontColor)
            privateIcon.visibility = View.VISIBLE

            AccessibilityHelper.blockFocus(findViewById(R.id.privateIcon))
        }
        val selectedNameBuilder = StringBuilder()
        // Names are joined with ", " and the trailing separator is cut off, so "A" and "B" give
        // "A, B, " and then "A, B".
        for (selected in selectedList) {
            selectedNameBuilder.append(selected.optionName)
            selectedNameBuilder.append(", ")
        }
        if (selectedNameBuilder.isNotEmpty()) {
            input.setText(selectedNameBuilder.substring(0, selectedNameBuilder.length - 2))
        }
    }

    override var onlyDisplay = false
        set(value) {
            field = value
            if (value) {
                // Only the icon's visibility differs between the branches.
                findViewById<ImageView>(R.id.dropDownIcon).visibility = View.GONE
                isEditable = false
            } else {
                findViewById<ImageView>(R.id.dropDownIcon).visibility = View.VISIBLE
                // options are picked in the dialog only, never typed
                isEditable = false
            }
        }

    override fun initializeView() {
        // Other members look up dropDownIcon and privateIcon in this layout.
        inflate(context, R.layout.mea_dropdown_text_view, this)
    }


    private fun generateDialog() {
        if (!onlyDisplay) {
            if (dropdownType == TYPE_SINGLE_CHOICE) {
                // The first selected option, or null, is passed as the current choice.
                ProfileDropdownDialogHelper.createSingleChoiceProfileDialog(label.text.toString(), dataList, if (selectedList.isNotEmpty()) selectedList[0] else null,
                        ProfileDropdownDialogHelper.SingleSelectListener { selected: MetaFieldOptions? ->
                            selectedList.clear()
                            selectedIdsStringList.clear()
                            // A null pick clears the selection and empties the text.
                            if (selected != null) {
                                input.setText(selected.optionName)
                                selectedIdsStringList.add(selected.optionId.toString())
                                selectedList.add(selected)
                            } else {
                                input.setText("")
                            }
                            AccessibilityHelper.requestFocus(input)
                        }).show()

            } else {
                // The whole current selection is passed so the dialog can preselect it.
                ProfileDropdownDialogHelper.createMultiChoiceProfileDialog(label.text.toString(), dataList, selectedList,
                        ProfileDropdownDialogHelper.MultiSelectListener { selected: MutableList<MetaFieldOptions>? ->
                            selectedIdsStringList.clear()
                            val selectedNameBuilder = StringBuilder()
                            for (selectedItem in selected!!) {
                                selectedNameBuilder.append(selectedItem.optionName)
                                selectedNameBuilder.append(", ")
                                selectedIdsStringList.add(selectedItem.optionId.toString())
                            }
                            if (selectedNameBuilder.isNotEmpty()) {
                                input.setText(selectedNameBuilder.substring(0, selectedNameBuilder.length - 2))
                            } else {
                                input.setText("")
                            }
                            // The returned list itself becomes selectedList after its ids and
                            // names are taken.
                            selectedList = selected as ArrayList<MetaFieldOptions>
                            AccessibilityHelper.requestFocus(input)
                        }).show()
            }
        }
    }

    /**
     * Any dropdownType other than TYPE_SINGLE_CHOICE opens the multi choice dialog.
     */
    companion object {
        var TYPE_SINGLE_CHOICE = 0
        var TYPE_MULTI_CHOICE = 1
    }
}
