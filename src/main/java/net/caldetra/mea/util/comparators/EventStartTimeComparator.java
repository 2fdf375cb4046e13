/*
 * Sorts EventData by a text key of day and start time, compared as strings. This works because
 * both parts are fixed-width and zero-padded.
 */
package net.caldetra.mea.util.comparators;

import net.caldetra.mea.model.dataStructures.EventData;

import java.util.Comparator;

/** Orders events by day ("yyyy-MM-dd"), then start time ("HH:mm:ss"). */
public class EventStartTimeComparator implements Comparator<EventData> {

    @Override
    public int compare(EventData a, EventData b) {
        return key(a).compareTo(key(b));
    }

    private static String key(EventData data) {
        // A missing day or start becomes empty, so such events sort before dated ones.
        String day = data.getDayDate() != null ? data.getDayDate() : "";
        String start = data.getStart() != null ? data.getStart() : "";
        return day + " " + start;
    }
}
