package net.caldetra.mea.view.fragments;

import java.util.List;

/** What the schedule shows, which limits the filter's choices: one room and some categories, or all (null). */
public class ScheduleContext {

    public String room;
    public boolean isPlannerOnly;
    public List<Long> cats;
}
