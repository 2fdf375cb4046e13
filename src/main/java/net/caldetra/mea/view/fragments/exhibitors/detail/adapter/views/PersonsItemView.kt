/*
 * A list-item view that shows a localized headline above a column of person rows, colored from the
 * shared MeaColor instance. Assigning persons hands the list to addPersons, which fills one row
 * per entry and then replaces the container's rows on the main thread. Row clicks pass the
 * person's id to listener, which onPersonClicked sets by wrapping a lambda. All setters look up
 * child views by id, so they only work once the layout has been inflated.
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
import net.caldetra.mea.util.localization.L
import net.caldetra.mea.util.localization.LKey
import net.caldetra.mea.view.customViews.MeaDivider
import net.caldetra.mea.view.customViews.PersonView
import net.caldetra.mea.view.fragments.exhibitors.detail.adapter.items.PersonData
import net.caldetra.mea.view.listeners.IdStrListener

import org.jetbrains.anko.sdk25.coroutines.onClick

class PersonsItemView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    private val inflater = LayoutInflater.from(context)
    var listener: IdStrListener? = null

    var persons: List<PersonData> = arrayListOf()
        set(value) {
            field = value
            addPersons(value)
        }

    var dividerVisible = true
        set(value) {
            field = value
            // GONE rather than INVISIBLE, so a hidden divider takes no space in the layout.
            findViewById<MeaDivider>(R.id.personDivider).visibility = if (value) View.VISIBLE else View.GONE
        }

    private val colors = MeaColor.getInstance()

    override fun onFinishInflate() {
        super.onFinishInflate()
        setBackgroundColor(colors.lighterBackgroundColor)
        // The headline text comes from the localization table and is set once, after the children
        // exist.
        findViewById<ItemHeadlineView>(R.id.itemHeadline).text = L.get(LKey.EXHIBITOR_LBL_PERSONS)
    }

    /**
     * Replaces any earlier listener, so only the most recent handler receives clicks.
     */
    fun onPersonClicked(handler: (String) -> Unit) {
        listener = object : IdStrListener {
            override fun onClick(id: String) {
                handler(id)
            }
        }
    }

    // Builds the person views in the background, then attaches them on the main thread.
    private fun addPersons(persons: List<PersonData>) {
        GlobalScope.launch {
            val viewList = mutableListOf<PersonView>()
            persons.forEachIndexed { index, personData ->
                val personView = inflater.inflate(R.layout.item_person, this@PersonsItemView, false) as PersonView
                personView.name = personData.name
                personView.manualImageUrl = personData.imageUrl
                personView.chatEnabled = personData.chatEnabled
                // A null primary hides that line instead of showing an empty one, and the same
                // holds for secondary below.
                personData.primary?.let {
                    personView.primaryVisible = true
                    personView.primary = it
                } ?: personView.let {
                    it.primaryVisible = false
                }
                personData.secondary?.let {
                    personView.secondaryVisible = true
                    personView.secondary = it
                } ?: personView.let {
                    it.secondaryVisible = false
                }
                // Only the last row hides its divider; with three persons, index 2 equals 3 - 1.
                if (persons.size - 1 == index) {
                    personView.dividerVisible = false
                }

                // listener is read when the row is tapped, not when it is built, so a handler set
                // after persons still takes effect.
                personView.onClick {
                    listener?.onClick(personData.id)
                }
                viewList.add(personView)
            }
            // Views are attached on the main thread in list order, in place of those of an earlier
            // list, and image loading starts just before each one is added.
            GlobalScope.launch(Dispatchers.Main) {
                // Clearing first means an empty list leaves the container empty.
                findViewById<LinearLayout>(R.id.personContainer).removeAllViews()
                viewList.forEach {
                    it.startImageLoading()
                    findViewById<LinearLayout>(R.id.personContainer).addView(it)
                }
            }
        }
    }

    companion object

}
