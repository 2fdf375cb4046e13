/*
 * Binds a list of sessions, each either a programme block or a user's custom event, to swipeable
 * rows. The front of each row is an EventView tile, and hidden behind it are the planner, reminder
 * and booking actions. Subclasses supply what a tap and a booking change do. On each bind the
 * row's look comes from the planner, reminder and booking state and from the login. A fresh
 * SessionSwipeListener for that session then replaces the one left by the row's previous session.
 */
package net.caldetra.mea.view.adapter;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.swipe.SwipeLayout;

import net.caldetra.mea.R;
import net.caldetra.mea.database.customQueries.ReminderQueries;
import net.caldetra.mea.model.dataStructures.EventData;
import net.caldetra.mea.model.greenDao.BlockHaveCategory;
import net.caldetra.mea.model.greenDao.EventsHaveSpeakers;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.user.UserManager;
import net.caldetra.mea.util.MeaColor;
import net.caldetra.mea.util.UserDataHelper;
import net.caldetra.mea.util.Utils;
import net.caldetra.mea.util.localization.L;
import net.caldetra.mea.util.localization.LKey;
import net.caldetra.mea.view.EventView;
import net.caldetra.mea.view.fragments.exhibitors.detail.adapter.items.CategoryTagData;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of sessions: each row an event tile that swipes open to its actions (planner, reminder,
 * booking), handled by a SessionSwipeListener built for the row's session.
 */
public abstract class EventListAdapterBase extends RecyclerView.Adapter<EventListAdapterBase.SessionViewHolder> {

    /**
     * Package-visible, so subclasses in the package can read the shown sessions and the colors.
     */
    final List<EventData> mEventDataList = new ArrayList<>();
    final MeaColor mColors = MeaColor.getInstance();

    public static class SessionViewHolder extends RecyclerView.ViewHolder {
        final SwipeLayout swipeLayout;
        final View eventListItem;
        final View myPlanerActionIconLayout;
        final ImageView myPlanerActionIcon;
        final View reminderActionIconLayout;
        final View bookingActionIconLayout;
        /**
         * Kept so the next bind can remove it; without that, a recycled row would also run the
         * actions of the sessions it showed before.
         */
        SessionSwipeListener swipeListener;

        SessionViewHolder(View itemView) {
            super(itemView);
            // The row layout's root must be a SwipeLayout, and the reminder and booking action
            // views must be TextViews, or these casts fail.
            swipeLayout = (SwipeLayout) itemView;
            eventListItem = itemView.findViewById(R.id.eventListItem);
            itemView.findViewById(R.id.sessionSurface).setBackgroundColor(MeaColor.getInstance().getBackgroundColor());
            myPlanerActionIconLayout = itemView.findViewById(R.id.myPlanerActionIconLayout);
            myPlanerActionIcon = itemView.findViewById(R.id.myPlanerActionIcon);
            reminderActionIconLayout = itemView.findViewById(R.id.reminderActionIconLayout);
            bookingActionIconLayout = itemView.findViewById(R.id.bookingActionIconLayout);
            ((TextView) itemView.findViewById(R.id.myPlanerActionLabel)).setText(L.get(LKey.SCHEDULE_LBL_MY_PLANNER));
            ((TextView) reminderActionIconLayout).setText(L.get(LKey.SCHEDULE_LBL_REMINDER));
            ((TextView) bookingActionIconLayout).setText(L.get(LKey.SCHEDULE_LBL_BOOKING));
        }
    }

    /** A tap on a session's tile. */
    protected abstract void onSessionClick(EventData session);

    /** The user's bookings changed. */
    protected abstract void onBookingUpdate();

    /**
     * Copies the given sessions and redraws the whole list.
     */
    public void setSessions(List<EventData> sessions) {
        mEventDataList.clear();
        mEventDataList.addAll(sessions);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mEventDataList.size();
    }

    @NonNull
    @Override
    public SessionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new SessionViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_session, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull SessionViewHolder holder, int position) {
        EventData session = mEventDataList.get(position);
        EventView tile = (EventView) holder.eventListItem;
        // A missing end becomes "", which leaves the end time blank and skips the progress bar.
        String end = session.getEnd() != null ? session.getEnd() : "";
        tile.setDate(session.getDayDate());
        // shown as "HH:mm", converted from the backend's "yyyy-MM-dd HH:mm:ss"
        String day = session.getDayDate() + " ";
        // The day and a space are put in front of each time to form one date-time string.
        tile.setStartAndEndTime(day + session.getStart(), Utils.hasContent(end) ? day + end : "");
        tile.setName(session.getName());
        tile.setRoom(session.getRoom());
        List<CategoryTagData> categories = new ArrayList<>();
        List<String> speakers = new ArrayList<>();
        // Custom events have no block or event, so they get no category tags or speaker pictures.
        if (!session.mIsCustomEvent) {
            for (BlockHaveCategory category : session.mBlock.getHaveBlockCategory()) {
                // Each category color string must be one that Color.parseColor accepts, such as
                // "#RRGGBB"; otherwise it throws IllegalArgumentException.
                categories.add(new CategoryTagData(category.getBlockCategory().getName(), Color.parseColor(category.getBlockCategory().getColor())));
            }
            for (EventsHaveSpeakers speaker : session.mEvent.getEventsHaveSpeakersList()) {
                // Speakers with no linked person are left out.
                if (speaker.getPerson() != null) speakers.add(speaker.getPerson().getThumbnailPath());
            }
        }
        tile.setCategories(categories);
        tile.setSpeakerImages(speakers);
        tile.setTopDividerVisible(false);
        tile.setBottomDividerVisible(true);
        if (Utils.hasContent(end)) tile.addProgressbar(session.getDayDate(), session.getStart(), end);
        tile.setOnClickListener(v -> onSessionClick(session));

        // Custom events always count as being in the planner.
        boolean inPlanner = session.mIsCustomEvent || UserDataHelper.isInPlaner(session.mBlock);
        // In the planner, the tile uses the corporate background color at 15% alpha; otherwise it
        // uses the lighter background.
        tile.setBackgroundColor(inPlanner ? mColors.changeAlpha(mColors.getCorporateBackgroundColor(), 0.15f) : mColors.getLighterBackgroundColor());
        holder.myPlanerActionIcon.setImageResource(inPlanner ? R.drawable.my_planner_filled : R.drawable.my_planner);
        holder.myPlanerActionIcon.setColorFilter(mColors.getCorporateLinkColor(), PorterDuff.Mode.SRC_ATOP);
        // The spoken description says what the planner action will do: delete the entry when the
        // session is in the planner, create one otherwise.
        holder.myPlanerActionIconLayout.setContentDescription(inPlanner ? L.get(LKey.SCHEDULE_LBL_IN_MY_PLANNER) + " " + L.get(LKey.GENERAL_BTN_DELETE) : L.get(LKey.PLANNER_BTN_CREATE));

        // Custom event id or block id; the reminder lookup, the booking check and the swipe
        // listener all use it.
        long id = session.mIsCustomEvent ? session.mCustomEvent.getId() : session.mBlock.getId();
        boolean loggedIn = UserManager.INSTANCE.isLoggedIn();
        holder.reminderActionIconLayout.setVisibility(loggedIn ? View.VISIBLE : View.GONE);
        holder.reminderActionIconLayout.setSelected((session.mIsCustomEvent ? ReminderQueries.getInstance().getReminderForCustomEvent(id) : ReminderQueries.getInstance().getReminderForBlock(id)) != null);
        // Booking shows only for a logged-in user, only for a session that isn't custom, and only
        // with booking switched on in the global preferences.
        boolean bookable = loggedIn && !session.mIsCustomEvent && GlobalPreferences.getInstance().getBooking();
        holder.bookingActionIconLayout.setVisibility(bookable ? View.VISIBLE : View.GONE);
        holder.bookingActionIconLayout.setSelected(bookable && UserDataHelper.isBooked(id));

        // Closed first, so a recycled row doesn't show the previous session's actions open.
        holder.swipeLayout.close();
        if (holder.swipeListener != null) holder.swipeLayout.removeSwipeListener(holder.swipeListener);
        // The listener's callback marks the reminder action from the reminder it hands back, where
        // null means none; booking changes go to onBookingUpdate.
        holder.swipeListener = new SessionSwipeListener(this, holder, session, id,
                reminder -> holder.reminderActionIconLayout.setSelected(reminder != null), this::onBookingUpdate);
        holder.swipeLayout.addSwipeListener(holder.swipeListener);
    }
}
