package net.caldetra.mea.interfaces;

import net.caldetra.mea.util.AgendaFilterHelper;

import java.util.List;

/** What the schedule's filter dialog hands back when the user applies it. */
public interface AgendaFilterCallbacks {

    /** "Currently running" is chosen; called before {@link #updateFilter}. */
    void onLiveFilterActivated();

    void updateFilter(List<AgendaFilterHelper.FilterData> filter);
}
