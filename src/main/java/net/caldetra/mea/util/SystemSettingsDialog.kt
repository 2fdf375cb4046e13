package net.caldetra.mea.util

import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.appcompat.app.AlertDialog
import net.caldetra.mea.R
import net.caldetra.mea.controll.Controller
import net.caldetra.mea.util.localization.L
import net.caldetra.mea.util.localization.LKey

/** Asks the user to let the app change system settings (the screen brightness). */
object SystemSettingsDialog {

    /** [screen]: the screen that asks, reported to the tracker when the user goes to the settings. */
    @JvmStatic
    fun getSystemSettingsDialog(screen: String): Dialog {
        val activity = Controller.getInstance().currentActivity
        return AlertDialog.Builder(activity)
                .setTitle(L.get(LKey.ALERT_TITLE_ADVICE))
                .setMessage(activity.getString(R.string.permission_write_settings_explanation))
                .setPositiveButton(activity.getString(R.string.permission_to_setting)) { _, _ ->
                    PiwikTracker.getInstance().trackScreenView("$screen/write-settings", null, activity)
                    activity.startActivity(Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS)
                            .setData(Uri.parse("package:" + activity.packageName)))
                }
                .setNegativeButton(L.get(LKey.GENERAL_BTN_CANCEL)) { dialog, _ -> dialog.dismiss() }
                .create()
    }
}
