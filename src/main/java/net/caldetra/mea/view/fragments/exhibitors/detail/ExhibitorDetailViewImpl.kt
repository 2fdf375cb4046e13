package net.caldetra.mea.view.fragments.exhibitors.detail

import android.content.Context
import android.util.AttributeSet
import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import net.caldetra.mea.R
import net.caldetra.mea.util.MeaColor
import net.caldetra.mea.util.Utils
import net.caldetra.mea.view.fragments.exhibitors.detail.adapter.ExhibitorDetailAdapter
import net.caldetra.mea.view.fragments.exhibitors.detail.adapter.ExhibitorSpacesItemDecoration
import net.caldetra.mea.view.fragments.exhibitors.detail.adapter.items.BaseExhibitorDetailItem

import org.jetbrains.anko.backgroundColor

/**
 * Hosts the exhibitor detail list and implements the view contract the fragment drives.
 * initializeView builds the adapter, the layout manager and, on tablets, spacing decoration.
 * exhibitorData reaches the adapter only if it is assigned after initializeView, because the
 * setter writes through nullable references. Item clicks travel from the adapter through
 * adapterListener to viewListener, which the fragment supplies.
 */
class ExhibitorDetailViewImpl @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr), IExhibitorDetailView {

    // always returns this layout itself; the stored value is ignored
    override var viewImpl: View? = null
        get() = this

    /**
     * Set true at the end of initializeView; the fragment reads it to skip a second
     * initialization.
     */
    override var viewInitialized = false
    override var viewListener: IExhibitorDetailView.IExhibitorDetailViewListener? = null
    /**
     * Assignments made before initializeView only store the field, since adapter and
     * itemDecoration are still null. On phones the decoration stays null, so only the adapter
     * receives the items.
     */
    override var exhibitorData: List<BaseExhibitorDetailItem<*>> = mutableListOf()
        set(value) {
            field = value
            itemDecoration?.items = value
            adapter?.items = value
        }

    private var adapter: ExhibitorDetailAdapter? = null
    /**
     * Created only on tablets.
     */
    private var itemDecoration: ExhibitorSpacesItemDecoration? = null

    private val colors = MeaColor.getInstance()

    /**
     * Clicks are dropped while viewListener is null.
     */
    private val adapterListener = object : BaseExhibitorDetailItem.ItemsListener {
        override fun onItemClicked(type: String, data: Any?) {
            viewListener?.onItemClicked(type, data)
        }
    }


    override fun initializeView(fragmentManager: FragmentManager, childFragmentManager: FragmentManager) {
        backgroundColor = colors.backgroundColor
        val isTablet = Utils.isTablet(context)
        // Tablets show two staggered columns and phones show one.
        val spanCount = if (isTablet) 2 else 1

        adapter = ExhibitorDetailAdapter(context).apply {
            listener = adapterListener
            this.fragmentManager = fragmentManager
            this.childFragmentManager = childFragmentManager
        }

        if(isTablet) {
            val marginSides = Utils.convertDpToPixel(18f).toInt()

            itemDecoration = ExhibitorSpacesItemDecoration(marginSides)

            findViewById<RecyclerView>(R.id.exhibitorDetailList).addItemDecoration(itemDecoration!!)
        }

        findViewById<RecyclerView>(R.id.exhibitorDetailList).apply {
            // The qualified reference is required because inside apply the bare name adapter means
            // the RecyclerView's own property.
            adapter = this@ExhibitorDetailViewImpl.adapter
            layoutManager = StaggeredGridLayoutManager(spanCount, StaggeredGridLayoutManager.VERTICAL)
        }

        viewInitialized = true
    }

    /**
     * Called by the fragment after a favorite change to redraw all items.
     */
    override fun notifyDatasetChanged() {
        adapter?.notifyDataSetChanged()
    }

    companion object {
        const val STATE_RECYCLER_LAYOUT = "ExhibitorDetailView.recyclerViewState"
    }
}
