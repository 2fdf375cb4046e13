/*
 * Shows a single-choice dialog of reminder lead times for a block or a custom event, and stores
 * the picked time as a Reminder row. createReminderDialog reads the current reminder so that its
 * matching entry starts checked. A tap dismisses the dialog and calls setReminder, which updates
 * or creates the row, flags it for sync, starts the user-data sync and gives the result to the
 * callback.
 */
package net.caldetra.mea.util;

import android.app.Dialog;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import net.caldetra.mea.R;
import net.caldetra.mea.controll.Controller;
import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.controll.refac.user.UserDataController;
import net.caldetra.mea.database.customQueries.ReminderQueries;
import net.caldetra.mea.model.greenDao.Reminder;
import net.caldetra.mea.model.greenDao.ReminderDao;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.util.localization.L;
import net.caldetra.mea.util.localization.LKey;

/** The choice of a session's reminder: none, or some minutes before its start. */
public class ReminderDialogHelper {

    public interface ReminderHelperCb {
        /**
         * Gets the stored reminder, or null when "none" was picked.
         */
        void onReminderUpdate(@Nullable Reminder reminder);
    }

    /**
     * Lead times in minutes, one per dialog entry in this order. Index 0 stands for no reminder,
     * so its label is the "none" text rather than a minute count.
     */
    private static final int[] MINUTES = {0, 5, 15, 30, 60};

    /** id: the custom event's id when isCustomEvent, else the block's. */
    public static Dialog createReminderDialog(Long id, boolean isCustomEvent, ReminderHelperCb callback) {
        Reminder current = isCustomEvent ? ReminderQueries.getInstance().getReminderForCustomEvent(id) : ReminderQueries.getInstance().getReminderForBlock(id);
        String[] labels = new String[MINUTES.length];
        // Stays 0 ("none") when there is no reminder, when it has no minutes, or when its minutes
        // match no entry, such as a stored 10.
        int checked = 0;
        for (int i = 0; i < MINUTES.length; i++) {
            labels[i] = i == 0 ? L.str(R.string.agenda_reminder_none) : L.str(R.string.agenda_reminder_minutes, MINUTES[i]);
            // getMinutes() is boxed, so the null check must come first. Comparing null with an int
            // would unbox it and throw.
            if (current != null && current.getMinutes() != null && current.getMinutes() == MINUTES[i]) checked = i;
        }
        return new AlertDialog.Builder(Controller.getInstance().getCurrentActivity())
                .setTitle(L.get(LKey.SCHEDULE_LBL_REMINDER))
                .setSingleChoiceItems(labels, checked, (dialog, which) -> {
                    dialog.dismiss();
                    // MINUTES[which] maps the tapped row back to its lead time; for example, row 2
                    // stores 15.
                    callback.onReminderUpdate(setReminder(id, isCustomEvent, MINUTES[which]));
                })
                .setNegativeButton(L.get(LKey.GENERAL_BTN_CANCEL), null)
                .create();
    }

    /** Stores the choice (0: no reminder) for the next sync with the backend, which starts at once. */
    private static Reminder setReminder(long id, boolean isCustomEvent, int minutes) {
        // Reuses the existing row for this custom event or block, so a new choice overwrites it
        // rather than adding a second one.
        Reminder reminder = ReminderQueries.getInstance().getStoredReminder(isCustomEvent ? ReminderDao.Properties.CustomEvent_id : ReminderDao.Properties.Block_id, id);
        if (reminder == null) {
            reminder = new Reminder();
            // A new row gets the current convention and only the id column that isCustomEvent
            // selects.
            reminder.setConvention_id(GlobalPreferences.getInstance().getCurrentConventionLong());
            if (isCustomEvent) reminder.setCustomEvent_id(id); else reminder.setBlock_id(id);
        }
        reminder.setMinutes(minutes);
        // Choosing "none" keeps the row but flags it deleted, with minutes 0, so the sync can
        // carry the removal.
        reminder.setDeleted(minutes == 0);
        reminder.setNeedSync(true);
        DatabaseController.getDaoSession().getReminderDao().insertOrReplace(reminder);
        UserDataController.INSTANCE.syncUserData();
        // Returns null for "none", so the callback sees a session without a reminder.
        return minutes == 0 ? null : reminder;
    }
}
