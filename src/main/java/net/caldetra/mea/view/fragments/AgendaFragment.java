/*
 * Keeps one recycler list in step with the local database. showSessions re-reads every session
 * from BlockQueries, keeps those that pass matches against the current filter, and hands the
 * result to the adapter. It runs on start, on each UpdateManager update, after the user-data sync,
 * after a booking change and after each new filter. After every completed layout the list posts
 * scrollToTopBlock, which acts only once the sync has finished and a deep-linked block id is
 * pending.
 */
package net.caldetra.mea.view.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import net.caldetra.mea.R;
import net.caldetra.mea.constants.Format;
import net.caldetra.mea.controll.manager.UpdateManager;
import net.caldetra.mea.controll.refac.user.UserDataController;
import net.caldetra.mea.database.customQueries.BlockQueries;
import net.caldetra.mea.database.customQueries.ReminderQueries;
import net.caldetra.mea.interfaces.AgendaFilterCallbacks;
import net.caldetra.mea.model.dataStructures.EventData;
import net.caldetra.mea.model.greenDao.BlockHaveCategory;
import net.caldetra.mea.util.AgendaFilterHelper;
import net.caldetra.mea.util.UserDataHelper;
import net.caldetra.mea.util.localization.L;
import net.caldetra.mea.util.localization.LKey;
import net.caldetra.mea.view.adapter.EventListAdapterBase;
import net.caldetra.mea.view.adapter.extensions.TopScroller;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * The schedule of the current convention: its sessions by start time, narrowed by the filter
 * dialog's choices. A tap opens a session; a row swipes open to its actions. A deep link may name
 * a block ("agenda/<block id>"), which is scrolled to the top.
 */
public class AgendaFragment extends MeaFragment implements AgendaFilterCallbacks {

    private String mName;
    /**
     * The dialog's current choices, replaced as a whole by updateFilter and handed to the next
     * filter dialog.
     */
    private final List<AgendaFilterHelper.FilterData> mFilter = new ArrayList<>();
    /** Only the sessions running now. */
    private boolean mLive;
    /**
     * -1 means there is no block to scroll to. initDeepLinkParams sets it, and it is reset after
     * the scroll has started.
     */
    private long mTopBlockId = -1;
    /**
     * The rows last given to the adapter, so that scrollToTopBlock can turn a block id into an
     * adapter position.
     */
    private List<EventData> mSessions = new ArrayList<>();
    /** The user's own data has come (or cannot come): the list is complete. */
    private boolean mSynced;
    private RecyclerView mList;
    private TextView mNoMatch;
    private EventListAdapterBase mAdapter;

    /**
     * Kept in a field so that onStop removes the same instance that onStart added.
     */
    private final Function0<Unit> mUpdateListener = () -> {
        showSessions();
        return Unit.INSTANCE;
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_agenda, container, false);
        layout.setBackgroundColor(mColors.getBackgroundColor());
        mNoMatch = layout.findViewById(R.id.agendaNoMatch);
        mNoMatch.setText(L.get(LKey.SCHEDULE_LBL_NO_MATCH));
        mNoMatch.setTextColor(mColors.getLighterFontColor());
        mList = layout.findViewById(R.id.agendaList);
        mList.setLayoutManager(new LinearLayoutManager(getContext()) {
            @Override
            public void onLayoutCompleted(RecyclerView.State state) {
                super.onLayoutCompleted(state);
                // Posting runs the scroll attempt after the current layout pass. It is tried after
                // every layout until it succeeds once.
                mList.post(AgendaFragment.this::scrollToTopBlock);
            }
        });
        mAdapter = new EventListAdapterBase() {
            @Override
            protected void onSessionClick(EventData session) {
                // A tap on the user's own event does nothing; only agenda sessions open the
                // details, by event id and block id.
                if (!session.mIsCustomEvent) {
                    mViewController.changeFragment(new EventDetailsFragment(session.mEvent.getId(), session.mBlock.getId()), true, true);
                }
            }

            @Override
            protected void onBookingUpdate() {
                showSessions();
            }
        };
        mList.setAdapter(mAdapter);
        return layout;
    }

    @Override
    public void onStart() {
        super.onStart();
        setTitle(mName);
        enableMenuButton();
        enableRightMultiPurposeButton(L.get(LKey.SCHEDULE_LBL_FILTER), R.drawable.ic_filter, v -> openFilter());
        UpdateManager.INSTANCE.addUpdateListener(mUpdateListener);
        showSessions();
        // The list is shown at once from local data and again when the sync callback runs. Only
        // then does mSynced let the deep-link scroll happen.
        UserDataController.INSTANCE.syncUserData(() -> {
            mSynced = true;
            showSessions();
            return Unit.INSTANCE;
        });
    }

    @Override
    public void onStop() {
        UpdateManager.INSTANCE.removeUpdateListener(mUpdateListener);
        super.onStop();
    }

    private void openFilter() {
        // the filter locks the menu while it shows
        AgendaFilterFragment filter = new AgendaFilterFragment(this, dialog -> enableMenuButton(), mFilter, new ScheduleContext());
        filter.useFullScreen = true;
        filter.show(getParentFragmentManager(), "agendaFilter");
    }

    @Override
    public void onLiveFilterActivated() {
        // This only sets the flag. The list changes when showSessions next runs, for example from
        // updateFilter.
        mLive = true;
    }

    @Override
    public void updateFilter(List<AgendaFilterHelper.FilterData> filter) {
        mFilter.clear();
        mFilter.addAll(filter);
        // Live mode stays on only while the currently-running item is among the choices; it is
        // switched on separately through onLiveFilterActivated.
        if (!isChosen(LKey.SCHEDULE_LBL_CURRENTLY_RUNNING)) mLive = false;
        showSessions();
    }

    private void showSessions() {
        // The sync callback and booking updates can arrive when there is no view; then there is
        // nothing to fill.
        if (getView() == null) return;
        List<EventData> sessions = new ArrayList<>();
        for (EventData session : BlockQueries.getInstance().getSessions()) {
            if (matches(session)) sessions.add(session);
        }
        mSessions = sessions;
        mAdapter.setSessions(sessions);
        mNoMatch.setVisibility(sessions.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /** Once the complete list is laid out with the block of the deep link, scrolls that block to the top. */
    private void scrollToTopBlock() {
        // The condition ends the loop at once when no block is pending, the sync is unfinished or
        // the view is gone. After a match mTopBlockId is -1, so the loop stops there. For example,
        // if block 42 sits in row 7, the scroller targets position 7.
        for (int i = 0; i < mSessions.size() && mTopBlockId != -1 && mSynced && getView() != null; i++) {
            // Custom rows are tested first, so their block is never read.
            if (!mSessions.get(i).mIsCustomEvent && mSessions.get(i).mBlock.getId() == mTopBlockId) {
                TopScroller scroller = new TopScroller(requireContext());
                scroller.setTargetPosition(i);
                mList.getLayoutManager().startSmoothScroll(scroller);
                mTopBlockId = -1;
            }
        }
    }

    private boolean isChosen(LKey general) {
        for (AgendaFilterHelper.FilterData item : mFilter) {
            // General items are told apart by their localized label, so the name is compared with
            // L.get of the same key.
            if (item.getType() == AgendaFilterHelper.eType.GENERAL && item.getName().equals(L.get(general))) return true;
        }
        return false;
    }

    /**
     * Each chosen general item must hold; of the chosen categories and of the chosen rooms, one
     * each. The user's own events are in the planner and have no category.
     */
    private boolean matches(EventData session) {
        boolean custom = session.mIsCustomEvent;
        // Each chosen general item rejects on its own. Live needs the session running now. Planner
        // lets custom events through but needs a stored block in the planner. Booking rejects
        // every custom event. Reminder looks up the custom event's reminder or the block's.
        if (mLive && !isRunning(session)) return false;
        if (isChosen(LKey.SCHEDULE_LBL_MY_PLANNER) && !custom && !UserDataHelper.isInPlaner(session.mBlock)) return false;
        if (isChosen(LKey.SCHEDULE_LBL_BOOKING) && (custom || !UserDataHelper.isBooked(session.mBlock.getId()))) return false;
        if (isChosen(LKey.SCHEDULE_LBL_REMINDER) && (custom ? ReminderQueries.getInstance().getReminderForCustomEvent(session.mCustomEvent.getId())
                : ReminderQueries.getInstance().getReminderForBlock(session.mBlock.getId())) == null) return false;
        // Custom events keep an empty category list, so among the categories they match only the
        // item without an id.
        List<Long> categories = new ArrayList<>();
        if (!custom) {
            for (BlockHaveCategory category : session.mBlock.getHaveBlockCategory()) categories.add(category.getBlockCategory_id());
        }
        boolean categoryChosen = false, categoryMatches = false, roomChosen = false, roomMatches = false;
        for (AgendaFilterHelper.FilterData item : mFilter) {
            if (item.getType() == AgendaFilterHelper.eType.CATEGORY) {
                categoryChosen = true;
                // A null id stands for no category and matches sessions without one. With the
                // categories {3, null} chosen, a block in [5] fails both, and a custom event
                // passes through null.
                categoryMatches |= item.getId() == null ? categories.isEmpty() : categories.contains(item.getId());
            } else if (item.getType() == AgendaFilterHelper.eType.ROOM) {
                roomChosen = true;
                roomMatches |= item.getName().equals(session.getRoom());
            }
        }
        // Chosen categories are OR-ed, chosen rooms likewise, and the two groups are AND-ed. With
        // category 3 and room Hall A chosen, a category-3 session in Hall B is left out.
        return (!categoryChosen || categoryMatches) && (!roomChosen || roomMatches);
    }

    private static boolean isRunning(EventData session) {
        try {
            // The day's date and the start and end times are joined into full timestamps. A value
            // that does not parse counts as not running, and the comparison is strict, so a
            // session is not running at its exact start.
            java.text.SimpleDateFormat format = Format.createSimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date start = format.parse(session.getDayDate() + " " + session.getStart());
            Date end = format.parse(session.getDayDate() + " " + session.getEnd());
            Date now = new Date();
            return start.before(now) && end.after(now);
        } catch (ParseException e) {
            return false;
        }
    }

    /** "[agenda/]<block id>": the block to scroll to the top. */
    @Override
    public boolean initDeepLinkParams(String query) {
        // Only the last segment counts, so "agenda/42" and "42" both give 42. "agenda/" splits to
        // just "agenda" and fails to parse.
        String[] parts = query.split("/");
        try {
            mTopBlockId = Long.parseLong(parts[parts.length - 1]);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public void setName(String name) {
        mName = name;
    }
}
