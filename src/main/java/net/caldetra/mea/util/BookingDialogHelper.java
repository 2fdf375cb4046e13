/*
 * Builds a confirm dialog on the current activity whose texts depend on whether the block is
 * booked. The positive button asks UserDataController to set the booking to the opposite state,
 * then hands the callback on as a Kotlin lambda.
 */
package net.caldetra.mea.util;

import android.app.Dialog;

import androidx.appcompat.app.AlertDialog;

import net.caldetra.mea.R;
import net.caldetra.mea.controll.Controller;
import net.caldetra.mea.controll.refac.user.UserDataController;
import net.caldetra.mea.util.localization.L;
import net.caldetra.mea.util.localization.LKey;

import kotlin.Unit;

/** Books a place in a block, or cancels the booking, after the user confirms. */
public class BookingDialogHelper {

    public interface BookingHelperCb {
        /** The backend answered; the stored bookings are its own. */
        void onBookingUpdate();
    }

    public static Dialog createBookingDialog(Long blockId, BookingHelperCb callback) {
        // Read once, when the dialog is built, so an open dialog shows and toggles the state it
        // started with, even if the booking changed meanwhile.
        boolean booked = UserDataHelper.isBooked(blockId);
        return new AlertDialog.Builder(Controller.getInstance().getCurrentActivity())
                .setTitle(L.get(LKey.SCHEDULE_LBL_BOOKING))
                .setMessage(L.str(booked ? R.string.agenda_booking_booked : R.string.agenda_booking_ask))
                .setPositiveButton(L.str(booked ? R.string.agenda_booking_cancel : R.string.agenda_booking_book),
                        (dialog, which) -> UserDataController.INSTANCE.book(blockId, !booked, () -> {
                            callback.onBookingUpdate();
                            // A Kotlin function type that returns Unit needs Unit.INSTANCE
                            // returned from a Java lambda.
                            return Unit.INSTANCE;
                        }))
                .setNegativeButton(L.get(LKey.GENERAL_BTN_CANCEL), null)
                .create();
    }
}
