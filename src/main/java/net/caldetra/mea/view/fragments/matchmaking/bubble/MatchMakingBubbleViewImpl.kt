/*
 * Shows tags as bubbles in a bubble picker, sized by how often each tag is used, and passes a
 * picked bubble's tag id on to viewListener. initializeView registers the view with ViewController
 * as its menu visibility notifier, so the menu callbacks can hide the picker while the menu is
 * open. onResume and onPause pass the host's lifecycle on to the picker. Call setTags before the
 * picker has anything to show, and call it again to rebuild the bubbles.
 */
package net.caldetra.mea.view.fragments.matchmaking.bubble

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout

import com.kienht.bubblepicker.BubblePickerListener
import com.kienht.bubblepicker.adapter.BubblePickerAdapter
import com.kienht.bubblepicker.model.PickerItem
import com.kienht.bubblepicker.rendering.BubblePicker

import net.caldetra.mea.R
import net.caldetra.mea.controll.ViewController
import net.caldetra.mea.interfaces.menu.MenuVisibilityNotifier
import net.caldetra.mea.model.greenDao.Tag
import net.caldetra.mea.util.MeaColor

class MatchMakingBubbleViewImpl @JvmOverloads constructor(
    private val mContext: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(mContext, attrs, defStyleAttr), IMatchMakingBubbleView, MenuVisibilityNotifier {

    override var viewListener: IMatchMakingBubbleView.MatchMakingBubbleViewListener? = null

    override var viewImpl: View = this

    private lateinit var adapter: BubblePickerAdapter

    override fun menuIsHidden() {
        // INVISIBLE rather than GONE keeps the picker's layout space, so the bubbles come back in
        // place when the menu closes.
        findViewById<BubblePicker>(R.id.picker).visibility = View.VISIBLE
    }

    override fun menuIsOpen() {
        findViewById<BubblePicker>(R.id.picker).visibility = View.INVISIBLE
    }

    override fun initializeView() {
        // Without this registration, menuIsOpen and menuIsHidden are never called on this view.
        ViewController.getInstance().setMenuVisibilityNotifier(this)

        this.setBackgroundColor(MeaColor.getInstance().lighterBackgroundColor)
    }

    override fun onResume() {
        // The picker pauses and resumes its own rendering, so these calls must follow the host's
        // lifecycle in pairs.
        findViewById<BubblePicker>(R.id.picker).onResume()
    }

    override fun onPause() {
        findViewById<BubblePicker>(R.id.picker).onPause()
    }

    override fun setTags(tags: HashMap<Tag, Long>, maxCounter: Long) {
        // avoid a division by zero
        val maxCounterAssignableTagBubble: Int = 25
        val maxCounterNoZero: Long = if (maxCounter == 0L) 1L else maxCounter
        // The size of one count, so that the most used tag gets 25: a maxCounter of 10 gives 2.5,
        // and one of 50 gives 0.5.
        val sizePerCount = maxCounterAssignableTagBubble.toDouble() / maxCounterNoZero

        // The same empty list instance is handed to the adapter and then to setBubbleSizes.
        val bubbleList = ArrayList<PickerItem>()
        // Each call replaces the adapter and the listener, so only the latest tag map is shown.
        adapter = TagBubbleAdapter(tags, bubbleList, sizePerCount)
        findViewById<BubblePicker>(R.id.picker).setBackgroundColor(MeaColor.getInstance().lighterBackgroundColor)
        findViewById<BubblePicker>(R.id.picker).adapter = adapter
        findViewById<BubblePicker>(R.id.picker).setBubbleSizes(bubbleList)
        findViewById<BubblePicker>(R.id.picker).setCenterImmediately(true)
        findViewById<BubblePicker>(R.id.picker).setListener(object : BubblePickerListener {
            override fun onBubbleDeselected(item: PickerItem) {

            }

            override fun onBubbleSelected(item: PickerItem) {
                // Only selection is reported; deselecting a bubble does nothing.
                viewListener?.onTagSelected(item.tagId)
            }
        })
    }

    companion object {

    }
}
