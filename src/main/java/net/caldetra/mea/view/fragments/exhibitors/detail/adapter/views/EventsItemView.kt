/*
 * Shows an exhibitor's events as a list under a localized headline. Assigning eventData inflates
 * one EventView per entry on a background coroutine, then binds each view and appends it to the
 * events container on the main thread. Clicks reach whatever listener holds, and onEventClicked
 * sets that from a lambda.
 */
package net.caldetra.mea.view.fragments.exhibitors.detail.adapter.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout

import androidx.constraintlayout.widget.ConstraintLayout

import kotlinx.coroutines.experimental.Dispatchers
import kotlinx.coroutines.experimental.GlobalScope
import kotlinx.coroutines.experimental.android.Main
import kotlinx.coroutines.experimental.launch

import net.caldetra.mea.R
import net.caldetra.mea.util.MeaColor
import net.caldetra.mea.util.Utils
import net.caldetra.mea.util.localization.L
import net.caldetra.mea.util.localization.LKey
import net.caldetra.mea.view.EventView
import net.caldetra.mea.view.customViews.MeaDivider
import net.caldetra.mea.view.fragments.exhibitors.detail.adapter.items.EventData

import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.sdk25.coroutines.onClick

class EventsItemView @JvmOverloads
constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ConstraintLayout(context, attrs, defStyleAttr) {
    private val colors = MeaColor.getInstance()
    // While null, taps on events do nothing because of the safe call in the click handler.
    var listener : IEventClickListener? = null

    interface IEventClickListener{
        fun onEventClicked(eventId: Long,blockId: Long)
    }

    internal val inflater: LayoutInflater = LayoutInflater.from(context)

    // Children from the XML layout exist only from here on, so the headline lookup cannot run
    // earlier.
    override fun onFinishInflate() {
        super.onFinishInflate()
        backgroundColor = colors.getLighterBackgroundColor()
        findViewById<ItemHeadlineView>(R.id.itemHeadline).setText(L.get(LKey.EXHIBITOR_LBL_EVENTS))
    }

    // Every assignment, even of the same list, starts another addEvents pass.
    var eventData: List<EventData> = ArrayList()
        set(value) {
            field = value
            addEvents(value)
        }

    // GONE rather than INVISIBLE, so a hidden divider takes no space.
    var dividerVisible: Boolean = true
        set(value) {
            field = value
            if (value)
                findViewById<MeaDivider>(R.id.eventsDivider).visibility = View.VISIBLE
            else
                findViewById<MeaDivider>(R.id.eventsDivider).visibility = View.GONE
        }

    // Replaces any earlier listener.
    fun onEventClicked(handler: (Long,Long) -> Unit){
        listener = object: IEventClickListener{
            override fun onEventClicked(eventId: Long,blockId: Long) {
                    handler.invoke(eventId,blockId)
            }
        }
    }


    // Inflates the event views in the background, then binds and attaches them on the main thread.
    private fun addEvents(eventData: List<EventData>) {
        GlobalScope.launch {
            val viewList = ArrayList<EventView>()
            eventData.forEach {
                // With attachToRoot false the view gets this parent's layout params but is not
                // added yet. The cast requires widget_event's root to be an EventView.
                val eventView = inflater.inflate(R.layout.widget_event, this@EventsItemView, false) as EventView
                viewList.add(eventView)
            }
            GlobalScope.launch(Dispatchers.Main) {
                // viewList was filled in eventData's order, so index picks the matching entry.
                viewList.forEachIndexed {
                    index, view ->
                    injectDataInEvent(eventData[index], view, index)
                    findViewById<LinearLayout>(R.id.eventsContainer).addView(view)
                }
            }
        }
    }

    internal fun injectDataInEvent(data: EventData, view: EventView, index: Int) {
        view.setStartAndEndTime(data.startTime,data.endTime)
        view.name = data.name
        view.date = data.day
        view.room = data.room
        view.categories = data.categories
        view.speakerImages = data.speakerImages
        view.bottomDividerVisible = false
        // Bottom dividers are always hidden, and the first row also drops its top divider, so only
        // separators between rows remain.
        if (index == 0)
            view.topDividerVisible = false
        // Events without an end time get no progress bar.
        if(Utils.hasContent(data.endTime))
            view.addProgressbar(data.day,data.startTime,data.endTime)

        // Each handler captures its own data, so a tap reports that row's event and block ids.
        view.onClick {
            listener?.onEventClicked(data.eventId,data.blockId)
        }
    }
}
