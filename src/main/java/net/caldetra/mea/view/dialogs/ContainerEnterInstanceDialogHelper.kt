/*
 * Builds the dialog for entering an event instance in one of two shapes. Given an id, it is a
 * plain confirmation titled with the stored instance's name. Without one, it inflates the
 * event-code layout and asks the backend for the instance of the typed code. Either path ends with
 * InstanceController entering the instance by its id, and Cancel only closes the dialog.
 */
package net.caldetra.mea.view.dialogs

import android.app.AlertDialog
import android.app.Dialog
import android.view.View
import android.widget.EditText
import android.widget.TextView
import net.caldetra.mea.R
import net.caldetra.mea.controll.Controller
import net.caldetra.mea.controll.DatabaseController
import net.caldetra.mea.controll.InstanceController
import net.caldetra.mea.controll.refac.MarketController

/** The dialog that enters an event instance: the tapped one (by its id), or the one of a typed event code. */
object ContainerEnterInstanceDialogHelper {

    @JvmStatic
    fun createDialog(instanceId: Long?): Dialog {
        val activity = Controller.getInstance().currentActivity
        val builder = AlertDialog.Builder(activity).setNegativeButton(android.R.string.cancel, null)
        if (instanceId != null) {
            // A missing row leaves the title null rather than failing, and the same id is still
            // passed to enterInstance.
            return builder.setTitle(DatabaseController.getDaoSession().instancesDao.load(instanceId)?.name)
                    .setMessage(R.string.enter_event_question)
                    .setPositiveButton(R.string.enter_event) { _, _ -> InstanceController.get().enterInstance(instanceId) }
                    .create()
        }
        val content = activity.layoutInflater.inflate(R.layout.dialog_event_code, null)
        val error = content.findViewById<TextView>(R.id.errorText)
        // A builder listener would close the dialog on every tap, so none is set here. The button
        // gets its handler once the dialog is shown.
        val dialog = builder.setTitle(R.string.event_code).setView(content).setPositiveButton(R.string.enter_event, null).create()
        // the dialog stays open on a wrong code and shows the backend's error
        dialog.setOnShowListener {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
                val code = content.findViewById<EditText>(R.id.eventCodeInput).text.toString().trim()
                // The typed code is trimmed first. On success the dialog closes before the
                // instance is entered; on failure the error line shows the backend's message, or
                // the generic text when there is none.
                MarketController.fetchInstanceByCode(code, { instance ->
                    dialog.dismiss()
                    InstanceController.get().enterInstance(instance.id)
                }, { _, pError, _ ->
                    error.text = pError?.message ?: activity.getString(R.string.event_code_failed)
                    error.visibility = View.VISIBLE
                })
            }
        }
        return dialog
    }
}
