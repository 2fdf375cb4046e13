package net.caldetra.mea.model.dataStructures;

import net.caldetra.mea.model.greenDao.Block;
import net.caldetra.mea.model.greenDao.CustomEvent;
import net.caldetra.mea.model.greenDao.Day;
import net.caldetra.mea.model.greenDao.Event;

/**
 * One event in one of its time slots (block) on its day, or one of the user's own events
 * (mCustomEvent); subclasses give the text it is searched by.
 */
public abstract class EventData {

    public Day mDay;
    public Block mBlock;
    public Event mEvent;
    public boolean mIsCustomEvent;
    public CustomEvent mCustomEvent;
    public String mSearchTerm;

    public EventData(Day day, Block block, Event event, boolean isCustomEvent) {
        mDay = day;
        mBlock = block;
        mEvent = event;
        mIsCustomEvent = isCustomEvent;
        mSearchTerm = initSearchTerm();
    }

    public abstract String initSearchTerm();

    /** The day ("yyyy-MM-dd") of the block or the custom event. */
    public String getDayDate() {
        return mIsCustomEvent ? mCustomEvent.getDay() : mDay != null ? mDay.getDay_date() : null;
    }

    /** The start ("HH:mm:ss") of the block or the custom event. */
    public String getStart() {
        return mIsCustomEvent ? mCustomEvent.getStart() : mBlock != null ? mBlock.getStart() : null;
    }

    public String getEnd() {
        return mIsCustomEvent ? mCustomEvent.getEnd() : mBlock != null ? mBlock.getEnd() : null;
    }

    public String getName() {
        return mIsCustomEvent ? mCustomEvent.getName() : mEvent.getName();
    }

    public String getRoom() {
        return mIsCustomEvent ? mCustomEvent.getRoom() : mBlock.getRoom();
    }
}
