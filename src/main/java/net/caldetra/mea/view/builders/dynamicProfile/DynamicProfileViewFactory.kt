/*
 * Turns one MetaFields definition plus the person's DynamicProfileData into a ready view for a
 * profile form. generateView reads the current value and decides from readOnly and layoutTag
 * whether the field is locked. It then picks the view kind in a fixed order: divider,
 * Xing/LinkedIn, any field with options, then a plain text input. The fill extension copies id,
 * person key, required, lock and privacy onto both dropdowns and text inputs.
 */
package net.caldetra.mea.view.builders.dynamicProfile

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import net.caldetra.mea.controll.Controller
import net.caldetra.mea.database.customQueries.MetaQueries
import net.caldetra.mea.model.dataStructures.DynamicProfileData
import net.caldetra.mea.model.greenDao.MetaFields
import net.caldetra.mea.util.MeaColor
import net.caldetra.mea.util.TypeFaces
import net.caldetra.mea.util.Utils
import net.caldetra.mea.view.customViews.MeaDivider
import net.caldetra.mea.view.customViews.editText.MeaLabeledEditTextView
import net.caldetra.mea.view.customViews.editText.MeaProfileDropdownView
import net.caldetra.mea.view.customViews.editText.MeaProfileEditTextView
import net.caldetra.mea.view.customViews.editText.MeaProfileSocialEditTextView
import net.caldetra.mea.view.customViews.text.MeaRegularTextView
import net.caldetra.mea.view.fragments.profile.ProfileConst.ViewTypes

/**
 * Builds the input of one profile field, filled with the person's value: a labelled text field
 * (with the input type of the field's type), a dropdown for fields with choices, a Xing or
 * LinkedIn field, or a section heading for a divider.
 */
class DynamicProfileViewFactory {

    /** "setup" or "profile": read-only fields are locked only in the profile, not during setup. */
    var layoutTag: String = "profile"

    fun generateView(field: MetaFields, data: DynamicProfileData): View? {
        // Views need the current activity as context; with none, no view is made and null is
        // returned.
        val context: Context = Controller.getInstance().currentActivity ?: return null
        // For example, a readOnly field stays editable with layoutTag "setup" and is locked with
        // "profile".
        val locked = field.readOnly && layoutTag == "profile"
        // System fields read the person's own value by personKey, using an empty key when it has
        // none; other fields read the stored meta value by field id, or "" when the person has
        // none.
        val value = if (field.isSystemField) data.getSystemFieldValue(field.personKey ?: "")
                    else data.personMetaFields?.get(field.id)?.dataValue ?: ""

        // Branch order matters: a divider is never a dropdown even when it has options, and a
        // field with options becomes a dropdown whatever its text type.
        val view: View = when {
            field.type == ViewTypes.DIVIDER -> divider(context, field.fieldName)

            field.type == ViewTypes.XING || field.type == ViewTypes.LINKEDIN -> MeaProfileSocialEditTextView(context).apply {
                metaFieldId = field.id
                isReadOnly = locked
                network = if (field.type == ViewTypes.XING) MeaProfileSocialEditTextView.SOCIAL_XING else MeaProfileSocialEditTextView.SOCIAL_LINKEDIN
                labelText = field.fieldName ?: ""
                profileUrl = value
                editable = !locked
            }

            Utils.hasContent(field.options) -> MeaProfileDropdownView(context).apply {
                fill(field, locked)
                // CHECKBOX fields allow several choices; every other type with options allows one.
                dropdownType = if (field.type == ViewTypes.CHECKBOX) MeaProfileDropdownView.TYPE_MULTI_CHOICE else MeaProfileDropdownView.TYPE_SINGLE_CHOICE
                dataList = data.metaOptions?.get(field.id) ?: listOf()
                selectedMetaFields = value
                onlyDisplay = locked
                setLabel(field.fieldName ?: "")
            }

            else -> MeaProfileEditTextView(context).apply {
                // LOGIN and EMAIL share the email input; any unlisted type falls back to plain
                // text.
                inputType = when (field.type) {
                    ViewTypes.LOGIN, ViewTypes.EMAIL -> MeaLabeledEditTextView.TYPE_EMAIL
                    ViewTypes.PHONE -> MeaLabeledEditTextView.TYPE_PHONE
                    ViewTypes.LINK -> MeaLabeledEditTextView.TYPE_LINK
                    ViewTypes.TEXT_BLOCK -> MeaLabeledEditTextView.TYPE_TEXTBLOCK
                    else -> MeaLabeledEditTextView.TYPE_TEXT
                }
                inputText = value
                fill(field, locked)
                setLabel(field.fieldName ?: "")
            }
        }
        // Full width and its own height, as LinearLayout params.
        view.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        return view
    }

    /**
     * Also applied to MeaProfileDropdownView, so dropdowns get the same id, key, required, lock
     * and privacy flags; a field counts as private only when its visibility equals
     * MetaQueries.VISIBILITY_PRIVATE.
     */
    private fun MeaProfileEditTextView.fill(field: MetaFields, locked: Boolean) {
        metaFieldId = field.id
        personKey = field.personKey ?: ""
        isRequired = field.required
        isReadOnly = locked
        isPrivate = field.visibility == MetaQueries.VISIBILITY_PRIVATE
    }

    /**
     * A 1dp line, then the title in bold with 16dp padding and 8dp below it; a blank title leaves
     * only the line.
     */
    private fun divider(context: Context, title: String?): View = LinearLayout(context).apply {
        orientation = LinearLayout.VERTICAL
        addView(MeaDivider(context), LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.convertDpToPixel(1f).toInt()))
        if (Utils.hasContent(title)) {
            val padding = Utils.convertDpToPixel(16f).toInt()
            addView(MeaRegularTextView(context).apply {
                text = title
                typeface = TypeFaces.bold
                setTextColor(MeaColor.getInstance().fontColor)
                disableColorChange()
                setPadding(padding, padding, padding, padding / 2)
            })
        }
    }
}
