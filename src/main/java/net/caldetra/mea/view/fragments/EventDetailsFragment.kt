/*
 * Builds its view in code, without a layout file: a padded vertical LinearLayout of
 * MeaRegularTextView lines. The lines are read straight from the event and block rows whose ids
 * were given to the constructor. The event's name also becomes the title in onStart.
 */
package net.caldetra.mea.view.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import net.caldetra.mea.controll.DatabaseController
import net.caldetra.mea.view.customViews.text.MeaRegularTextView

/**
 * A session of the agenda: its name as the title, then the day, the time and the room of the
 * chosen block (an event may run in several blocks).
 */
class EventDetailsFragment() : MeaFragment() {

    private var eventId = 0L
    private var blockId = 0L
    private var name: String? = null

    /**
     * The ids live only in fields, not in arguments; the no-argument constructor leaves both at 0.
     */
    constructor(eventId: Long, blockId: Long) : this() {
        this.eventId = eventId
        this.blockId = blockId
    }

    override fun getName() = name

    override fun setName(name: String?) {
        this.name = name
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val layout = LinearLayout(requireContext())
        layout.orientation = LinearLayout.VERTICAL
        // 16 dp in pixels, so a density of 2.0 gives 32 pixels of padding.
        val padding = resources.displayMetrics.density.times(16).toInt()
        layout.setPadding(padding, padding, padding, padding)
        val event = DatabaseController.getDaoSession().eventDao.load(eventId)
        val block = DatabaseController.getDaoSession().blockDao.load(blockId)
        // Set here so that onStart, which runs after the view exists, shows the event's name as
        // the title.
        name = event?.name
        val lines = mutableListOf(event?.name)
        if (block != null) {
            lines.add(block.day?.day_date)
            // Times are cut to their first five characters, so 09:30:00 becomes 09:30. A missing
            // start or end shows as the word null.
            lines.add("${block.start?.take(5)} - ${block.end?.take(5)}")
            lines.add(block.room)
        }
        // Null lines, such as a missing name, day or room, are dropped rather than shown empty.
        for (line in lines.filterNotNull()) {
            val text = MeaRegularTextView(requireContext())
            text.text = line
            layout.addView(text)
        }
        return layout
    }

    override fun onStart() {
        super.onStart()
        setTitle(name)
        enableBackButton()
    }
}
