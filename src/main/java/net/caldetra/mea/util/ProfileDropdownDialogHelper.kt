/*
 * Builds the AlertDialogs in which a profile field's options are picked, either one option or
 * several, on the controller's current activity. Each dialog matches options to the earlier choice
 * by optionId and shows their optionName values. It passes the result to its own listener
 * interface.
 */
package net.caldetra.mea.util

import android.app.Dialog
import androidx.appcompat.app.AlertDialog
import net.caldetra.mea.controll.Controller
import net.caldetra.mea.model.greenDao.MetaFieldOptions
import net.caldetra.mea.util.localization.L
import net.caldetra.mea.util.localization.LKey

/** The choice dialogs of the profile's dropdown fields. */
object ProfileDropdownDialogHelper {

    /**
     * Gets the option that was tapped. Only an option tap calls it; Cancel just dismisses the
     * dialog.
     */
    fun interface SingleSelectListener {
        fun onSelected(selected: MetaFieldOptions?)
    }

    /**
     * Called only from the OK button, never on Cancel.
     */
    fun interface MultiSelectListener {
        /** Gets the chosen options in the dialog's order, as an ArrayList. */
        fun onSelected(selected: MutableList<MetaFieldOptions>?)
    }

    /** One choice; tapping an option hands it on and closes the dialog. */
    @JvmStatic
    fun createSingleChoiceProfileDialog(title: String, options: List<MetaFieldOptions>?, preselected: MetaFieldOptions?,
                                        listener: SingleSelectListener): Dialog {
        // With a null option list the dialog shows no items, so the listener cannot be called.
        val choices = options ?: listOf()
        // This is -1 when nothing is preselected or the preselected id is not among the options,
        // and then no item is checked. For example, preselected id 7 in options with ids 3, 7 and
        // 9 gives index 1.
        val checked = choices.indexOfFirst { it.optionId == preselected?.optionId }
        return AlertDialog.Builder(Controller.getInstance().currentActivity)
                .setTitle(title)
                .setSingleChoiceItems(choices.map { it.optionName }.toTypedArray(), checked) { dialog, which ->
                    listener.onSelected(choices[which])
                    dialog.dismiss()
                }
                .setNegativeButton(L.get(LKey.GENERAL_BTN_CANCEL)) { dialog, _ -> dialog.dismiss() }
                .create()
    }

    /** Several choices, starting from the selected ones; OK hands on those checked then. */
    @JvmStatic
    fun createMultiChoiceProfileDialog(title: String, options: List<MetaFieldOptions>?, selected: ArrayList<MetaFieldOptions>,
                                       listener: MultiSelectListener): Dialog {
        val choices = options ?: listOf()
        // Holds one flag per option, true where selected holds an option with the same optionId.
        // Checkbox taps write into this same array, so OK reads the final state. For example,
        // options A, B and C with C and B checked hand on [B, C] in dialog order, whatever order
        // selected had.
        val checked = BooleanArray(choices.size) { index -> selected.any { it.optionId == choices[index].optionId } }
        return AlertDialog.Builder(Controller.getInstance().currentActivity)
                .setTitle(title)
                .setMultiChoiceItems(choices.map { it.optionName }.toTypedArray(), checked) { _, which, isChecked ->
                    checked[which] = isChecked
                }
                .setPositiveButton(L.get(LKey.GENERAL_BTN_OK)) { _, _ ->
                    listener.onSelected(ArrayList(choices.filterIndexed { index, _ -> checked[index] }))
                }
                .setNegativeButton(L.get(LKey.GENERAL_BTN_CANCEL)) { dialog, _ -> dialog.dismiss() }
                .create()
    }
}
