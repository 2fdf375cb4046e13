/*
 * Builds a list dialog, which can't be cancelled, of the languages stored for a convention.
 * Choosing one passes it to LanguageController, and the listener hears of it only when
 * selectLanguage returns true.
 */
package net.caldetra.mea.util

import android.app.AlertDialog
import android.app.Dialog
import net.caldetra.mea.controll.Controller
import net.caldetra.mea.controll.LanguageController
import net.caldetra.mea.database.customQueries.LanguageQueries
import net.caldetra.mea.interfaces.LanguageListener

/** A dialog that lets the user choose one of the languages of a convention ("" for the global ones). */
object LanguageDialogHelper {

    fun createDialog(listener: LanguageListener, title: String, conventionId: String): Dialog {
        // An id that isn't a number becomes 0L for the query.
        val languages = LanguageQueries.getInstance().getLanguages(conventionId.toLongOrNull() ?: 0L)
        // An empty title becomes null, so no title row is shown; a language without a name is
        // listed by its code.
        return AlertDialog.Builder(Controller.getInstance().currentActivity)
                .setTitle(title.ifEmpty { null })
                .setItems(languages.map { it.name ?: it.code }.toTypedArray()) { _, which ->
                    if (LanguageController.selectLanguage(languages[which])) listener.onLanguageSelected()
                }
                .setCancelable(false)
                .create()
    }
}
