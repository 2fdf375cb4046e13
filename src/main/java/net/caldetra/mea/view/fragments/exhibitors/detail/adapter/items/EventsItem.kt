/*
 * Shows an exhibitor's events and opens an event's detail screen on click. onCreateView hands the
 * list to the view, hides the divider on tablets and registers a click handler, while onBindView
 * does nothing.
 */
package net.caldetra.mea.view.fragments.exhibitors.detail.adapter.items

import net.caldetra.mea.Main
import net.caldetra.mea.R
import net.caldetra.mea.controll.ViewController
import net.caldetra.mea.util.Utils
import net.caldetra.mea.view.fragments.EventDetailsFragment
import net.caldetra.mea.view.fragments.exhibitors.detail.adapter.views.EventsItemView

class EventsItem(
    private val eventData: List<EventData>
) : BaseExhibitorDetailItem<EventsItemView>(R.layout.item_exhibitor_events) {

    override val itemId: Long
        get() = 7

    override val viewType: Int
        get() = TYPE_EVENTS

    override fun onBindView(view: EventsItemView) {
    }

    override fun onCreateView(view: EventsItemView) {
        view.dividerVisible = !Utils.isTablet(Main.getContext())
        view.eventData = eventData
        view.onEventClicked { eventId, blockId ->
            if (eventHasDetail(eventId, blockId)) {
                ViewController.getInstance().changeFragment(EventDetailsFragment(eventId, blockId), true, true)
            }
        }
    }

    /**
     * Searches the list in order for the first entry that matches both ids, and returns false for
     * an unknown pair. Example: with a single entry (5, 1, hasDetail = false), clicking either (5,
     * 1) or (5, 2) opens no screen.
     */
    private fun eventHasDetail(eventId: Long, blockId: Long): Boolean {
        for (element in eventData) {
            if (element.eventId == eventId && element.blockId == blockId) return element.hasDetail
        }
        return false
    }

    companion object

}
