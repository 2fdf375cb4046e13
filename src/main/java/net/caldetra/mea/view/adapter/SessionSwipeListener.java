/*
 * Drives the action icons revealed by swiping a session row in an EventListAdapterBase list. When
 * a swipe begins opening, the stored reminder is reloaded and pushed to the reminder callback.
 * Once the row is open, click handlers are attached to the planner, reminder and booking icons,
 * and onClose removes them again, so the icons only react while revealed. The planner icon behaves
 * differently by row type. A custom event is deleted after confirmation and removed from the
 * adapter's list. A planner-enabled event is toggled in or out of the schedule, with the row
 * restyled to match. Anything else gets an invalid-action toast.
 */
package net.caldetra.mea.view.adapter;

import android.graphics.PorterDuff;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.daimajia.swipe.SwipeLayout;

import net.caldetra.mea.R;
import net.caldetra.mea.controll.Controller;
import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.controll.refac.user.UserDataController;
import net.caldetra.mea.database.customQueries.ReminderQueries;
import net.caldetra.mea.model.dataStructures.EventData;
import net.caldetra.mea.model.greenDao.Reminder;
import net.caldetra.mea.util.BookingDialogHelper;
import net.caldetra.mea.util.ReminderDialogHelper;
import net.caldetra.mea.util.UserDataHelper;
import net.caldetra.mea.util.localization.L;
import net.caldetra.mea.util.localization.LKey;

class SessionSwipeListener implements SwipeLayout.SwipeListener {

    final EventListAdapterBase.SessionViewHolder viewHolder;
    final EventData currentEventData;
    final EventListAdapterBase adapter;
    final ReminderDialogHelper.ReminderHelperCb reminderHelperCb;
    final BookingDialogHelper.BookingHelperCb bookingCallback;
    /**
     * Holds the custom event's or block's id, depending on mIsCustomEvent. It is used for the
     * reminder lookup and for booking.
     */
    final long id;

    SessionSwipeListener(EventListAdapterBase adapter, EventListAdapterBase.SessionViewHolder viewHolder, EventData currentEventData, long id, ReminderDialogHelper.ReminderHelperCb reminderHelperCb, BookingDialogHelper.BookingHelperCb bookingHelperCb) {
        this.adapter = adapter;
        this.viewHolder = viewHolder;
        this.currentEventData = currentEventData;
        this.id = id;
        this.reminderHelperCb = reminderHelperCb;
        this.bookingCallback = bookingHelperCb;
    }

    @Override
    public void onStartOpen(SwipeLayout layout) {
        // Im Falle, dass der User Reminder-Dialog nochmal öffnet, muss davor natürlich erst der aktuelle State geprüft werden, bevor er angezeigt wird!
        Reminder reminder = currentEventData.mIsCustomEvent ? ReminderQueries.getInstance().getReminderForCustomEvent(id) : ReminderQueries.getInstance().getReminderForBlock(id);
        reminderHelperCb.onReminderUpdate(reminder);
    }

    @Override
    public void onOpen(SwipeLayout layout) {
        viewHolder.myPlanerActionIconLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (currentEventData.mIsCustomEvent) {
                    final AlertDialog.Builder builder = new AlertDialog.Builder(Controller.getInstance().getCurrentActivity());
                    builder.setTitle(L.get(LKey.ALERT_TITLE_ADVICE));
                    builder.setPositiveButton(L.get(LKey.GENERAL_BTN_YES), (dialogInterface, i) -> {
                        // The timestamp is stored in whole seconds. For example, 1,700,000,000,123
                        // ms becomes "1700000000".
                        currentEventData.mCustomEvent.setModifiedUnixTs(String.valueOf(System.currentTimeMillis() / 1000));
                        // This is a soft delete: the row stays in the database, flagged as deleted
                        // and needing sync. The update is written before syncUserData so the sync
                        // picks it up, and only then is the row removed from the adapter's list.
                        currentEventData.mCustomEvent.setDeleted(true);
                        currentEventData.mCustomEvent.setIsTemp(false);
                        currentEventData.mCustomEvent.setNeedSync(true);
                        DatabaseController.getDaoSession().getCustomEventDao().update(currentEventData.mCustomEvent);
                        UserDataController.INSTANCE.syncUserData();
                        adapter.mEventDataList.remove(currentEventData);
                        adapter.notifyDataSetChanged();
                    });
                    // The No button has no action of its own and only dismisses the dialog.
                    builder.setNegativeButton(L.get(LKey.GENERAL_BTN_NO), (dialog, id) -> {});
                    builder.setMessage(L.get(LKey.PLANNER_ALERT_MSG_DELETE));
                    final AlertDialog dialog = builder.create();
                    dialog.show();
                } else if (currentEventData.mEvent.getPlanner()) {
                    // The current schedule state decides the direction of the toggle. The
                    // background, icon and accessibility text are then switched to the new state:
                    // a 15% corporate tint for added, the lighter background for removed.
                    if (!UserDataHelper.isInPlaner(currentEventData.mBlock)) {
                        UserDataHelper.addToSchedule(currentEventData.mBlock);
                        Toast.makeText(Controller.getInstance().getCurrentActivity(), L.get(LKey.PLANNER_MSG_ADDED), Toast.LENGTH_SHORT).show();

                        viewHolder.eventListItem.setBackgroundColor(adapter.mColors.changeAlpha(adapter.mColors.getCorporateBackgroundColor(), 0.15f));
                        viewHolder.myPlanerActionIcon.setImageResource(R.drawable.my_planner_filled);
                        viewHolder.myPlanerActionIconLayout.setContentDescription(L.get(LKey.SCHEDULE_LBL_IN_MY_PLANNER) + " " + L.get(LKey.GENERAL_BTN_DELETE));
                    } else {
                        UserDataHelper.removeFromSchedule(currentEventData.mBlock);
                        Toast.makeText(Controller.getInstance().getCurrentActivity(), L.get(LKey.PLANNER_MSG_REMOVED), Toast.LENGTH_SHORT).show();

                        viewHolder.eventListItem.setBackgroundColor(adapter.mColors.getLighterBackgroundColor());
                        viewHolder.myPlanerActionIcon.setImageResource(R.drawable.my_planner);
                        viewHolder.myPlanerActionIconLayout.setContentDescription(L.get(LKey.PLANNER_BTN_CREATE));
                    }

                    // The tint is reapplied after either branch, because setImageResource has just
                    // swapped the drawable.
                    viewHolder.myPlanerActionIcon.setColorFilter(adapter.mColors.getCorporateLinkColor(), PorterDuff.Mode.SRC_ATOP);
                } else {
                    Toast.makeText(Controller.getInstance().getCurrentActivity(), L.get(LKey.SCHEDULE_ALERT_MSG_INVALID_ACTION), Toast.LENGTH_SHORT).show();
                }
                // The row closes after every branch. For a custom event this happens while the
                // confirmation dialog is still showing, and the dialog's outcome does not depend
                // on it.
                viewHolder.swipeLayout.close();
            }
        });
        viewHolder.reminderActionIconLayout.setOnClickListener(view -> {
            // The reminder dialog takes the id straight from the custom event or the block, and
            // shares reminderHelperCb with onStartOpen.
            ReminderDialogHelper.createReminderDialog(currentEventData.mIsCustomEvent ? currentEventData.mCustomEvent.getId() : currentEventData.mBlock.getId(), currentEventData.mIsCustomEvent, reminderHelperCb).show();
            viewHolder.swipeLayout.close();
        });

        viewHolder.bookingActionIconLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BookingDialogHelper.createBookingDialog(id, bookingCallback).show();
                viewHolder.swipeLayout.close();
            }
        });
    }

    @Override
    public void onUpdate(SwipeLayout layout, int leftOffset, int topOffset) {

    }

    @Override
    public void onStartClose(SwipeLayout layout) {

    }

    /**
     * Clearing the listeners keeps taps on the hidden icons from triggering actions while the row
     * is closed.
     */
    @Override
    public void onClose(SwipeLayout layout) {
        viewHolder.myPlanerActionIconLayout.setOnClickListener(null);
        viewHolder.reminderActionIconLayout.setOnClickListener(null);
        viewHolder.bookingActionIconLayout.setOnClickListener(null);
    }

    @Override
    public void onHandRelease(SwipeLayout layout, float xvel, float yvel) {

    }
}
