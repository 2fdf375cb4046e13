/*
 * Edits a list of tag names inside a FlowLayout and saves them as Tag rows. fillTags puts a text
 * field in the layout and then adds chips in front of it, so the field stays the last child. Chips
 * are the children whose view tag holds a String name, which is how chips() tells them apart from
 * the field and reads them back. Tapping a chip removes it and the field's done action adds one,
 * and both report through the listener. saveTags first takes in any text still in the field.
 */
package net.caldetra.mea.util

import android.app.Activity
import android.graphics.drawable.GradientDrawable
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import net.caldetra.mea.controll.DatabaseController
import net.caldetra.mea.model.greenDao.Tag
import net.caldetra.mea.model.greenDao.TagDao
import net.caldetra.mea.settings.GlobalPreferences
import net.caldetra.mea.user.UserPreferences
import net.caldetra.mea.util.localization.L
import net.caldetra.mea.util.localization.LKey
import net.caldetra.mea.view.customViews.FlowLayout
import net.caldetra.mea.view.customViews.editText.MeaRegularEditText
import net.caldetra.mea.view.customViews.text.MeaRegularTextView

/**
 * Matchmaking tags in a FlowLayout: one chip per tag (a tap removes it) and a field at the end
 * where a new tag is typed (the keyboard's done adds it).
 */
class TagHelper(private val activity: Activity) {

    interface OnChangedListener {
        fun onChanged()
    }

    /**
     * Optional. Without it, edits still change the layout, but nothing is notified.
     */
    private var onChangedListener: OnChangedListener? = null
    private val colors = MeaColor.getInstance()

    fun setOnChangedListener(listener: OnChangedListener) {
        onChangedListener = listener
    }

    /**
     * Must run before any other use, since addTag inserts at childCount - 1 and needs the field as
     * the last child.
     */
    fun fillTags(layout: FlowLayout, tags: List<Tag>) {
        layout.removeAllViews()
        val input = MeaRegularEditText(activity).apply {
            hint = L.get(LKey.SETUP_LBL_PLEASE_ENTER)
            setSingleLine(true)
            imeOptions = EditorInfo.IME_ACTION_DONE
            minWidth = Utils.convertDpToPixel(120f).toInt()
            // Handles both the IME done action and a hardware Enter. The field is cleared even for
            // blank or duplicate text, and the listener fires only when a chip was added.
            setOnEditorActionListener { view, actionId, event ->
                if (actionId == EditorInfo.IME_ACTION_DONE || event?.keyCode == KeyEvent.KEYCODE_ENTER) {
                    if (addTag(layout, view.text.toString())) onChangedListener?.onChanged()
                    view.text = ""
                    true
                } else {
                    false
                }
            }
        }
        layout.addView(input, ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        // Initial tags also go through addTag, so blank and repeated names are dropped and no
        // change is reported.
        tags.forEach { addTag(layout, it.name) }
    }

    /**
     * The layout's tags (with one still typed in its field) become the user's tags of the type
     * in the current convention; returns their names.
     */
    fun saveTags(layout: FlowLayout, type: String): List<String> {
        val typed = inputOf(layout)?.text?.toString()
        // Text left in the field counts as a tag: "kotlin " typed without pressing done is saved
        // as "kotlin". The field is emptied only when a chip was added.
        if (typed != null && addTag(layout, typed)) inputOf(layout)?.setText("")
        val names = chips(layout).map { it.tag as String }

        val personId = UserPreferences.getProfile()?.personId
        // Falls back to 0 when there is no current convention.
        val conventionId = GlobalPreferences.getInstance().currentConventionLong ?: 0L
        val dao = DatabaseController.getDaoSession().tagDao
        // Every stored tag for this person, type and convention is deleted first, so the save
        // replaces rather than merges, and removed chips vanish from the database.
        dao.queryBuilder()
                .where(TagDao.Properties.Person_id.eq(personId), TagDao.Properties.Type.eq(type), TagDao.Properties.Convention_id.eq(conventionId))
                .buildDelete().executeDeleteWithoutDetachingEntities()
        // The delete left the cached entities attached, so clearing the session makes later loads
        // read the rows as they are now.
        DatabaseController.getDaoSession().clear()
        // Each new row gets a null id, and the database assigns the key.
        names.forEach { dao.insert(Tag(null, it, type, personId, conventionId)) }
        return names
    }

    /** Adds a chip unless the name is blank or already there. */
    private fun addTag(layout: FlowLayout, name: String?): Boolean {
        val tagName = name?.trim() ?: return false
        // After trimming, duplicates must match exactly, so "Kotlin" and "kotlin" become two
        // chips.
        if (tagName.isEmpty() || chips(layout).any { it.tag == tagName }) return false
        val margin = Utils.convertDpToPixel(4f).toInt()
        val padding = Utils.convertDpToPixel(8f).toInt()
        val chip = MeaRegularTextView(activity).apply {
            // chips() and saveTags read the name back from this view tag.
            tag = tagName
            text = tagName
            contentDescription = tagName
            setPadding(padding * 2, padding, padding * 2, padding)
            setTextColor(colors.corporateContrastColor)
            disableColorChange()
            background = GradientDrawable().apply {
                cornerRadius = padding * 2f
                setColor(MeaColor.getInstance().corporateLinkColor)
            }
            // Removal only changes the layout; saveTags writes it to the database.
            setOnClickListener {
                layout.removeView(this)
                onChangedListener?.onChanged()
            }
        }
        // Inserted before the last child, the input field.
        layout.addView(chip, layout.childCount - 1, ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
            setMargins(margin, margin, margin, margin)
        })
        return true
    }

    /**
     * Children whose view tag is a String. The input field gets no tag here.
     */
    private fun chips(layout: FlowLayout): List<View> =
            (0 until layout.childCount).map { layout.getChildAt(it) }.filter { it.tag is String }

    /**
     * Null until fillTags has added the field.
     */
    private fun inputOf(layout: FlowLayout): MeaRegularEditText? =
            (0 until layout.childCount).map { layout.getChildAt(it) }.filterIsInstance<MeaRegularEditText>().firstOrNull()
}
