package net.caldetra.mea.model.dataStructures;

import net.caldetra.mea.model.greenDao.Block;
import net.caldetra.mea.model.greenDao.Day;
import net.caldetra.mea.model.greenDao.Event;

/**
 * One event in one of its time slots (block) on its day; subclasses give the text it is searched by.
 */
public abstract class EventData {

    public Day mDay;
    public Block mBlock;
    public Event mEvent;
    public boolean mIsCustomEvent;
    public String mSearchTerm;

    public EventData(Day day, Block block, Event event, boolean isCustomEvent) {
        mDay = day;
        mBlock = block;
        mEvent = event;
        mIsCustomEvent = isCustomEvent;
        mSearchTerm = initSearchTerm();
    }

    public abstract String initSearchTerm();
}
