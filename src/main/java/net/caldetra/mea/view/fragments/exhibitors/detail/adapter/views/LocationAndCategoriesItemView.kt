/*
 * Combines a location row and a category row, both found by id among its inflated children, into
 * one ConstraintLayout item. Each property setter stores its value and pushes it straight to the
 * matching child view. onFinishInflate gives both rows their icon, localized title and hidden
 * divider. Category clicks reach the caller through listener, which is forwarded to the category
 * row.
 */
package net.caldetra.mea.view.fragments.exhibitors.detail.adapter.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import net.caldetra.mea.R
import net.caldetra.mea.model.greenDao.ExhibitorCategory
import net.caldetra.mea.util.MeaColor
import net.caldetra.mea.util.localization.L
import net.caldetra.mea.util.localization.LKey
import net.caldetra.mea.view.fragments.exhibitors.detail.adapter.items.IFragmentManageable
import net.caldetra.mea.view.iconFont.EIcon
import net.caldetra.mea.view.listeners.IdLngListener

class LocationAndCategoriesItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr), IFragmentManageable {

    private val colors = MeaColor.getInstance()
    private val inflater = LayoutInflater.from(context)

    override var fragmentManager: FragmentManager? = null

    /**
     * The getter ignores the backing field and runs findViewById on every read, so the inflated
     * layout must contain a CategoriesItemView with this id or the non-null cast throws.
     */
    var categoriesItemView: CategoriesItemView? = null
        get() = findViewById<View>(R.id.categoriesItem) as CategoriesItemView

    var locationItemView: IconInfoItemView? = null
        get() = findViewById<View>(R.id.locationItem) as IconInfoItemView

    /**
     * GONE rather than INVISIBLE, so a hidden row takes no space in the layout.
     */
    var categoriesVisible = false
        set(value) {
            field = value
            findViewById<View>(R.id.categoriesItem).visibility = if(value) View.VISIBLE else View.GONE
        }

    var locationVisible = false
        set(value) {
            field = value
            findViewById<View>(R.id.locationItem).visibility = if(value) View.VISIBLE else View.GONE
        }

    var location: String = ""
        set(value) {
            field = value
            locationItemView?.text = field
        }

    /**
     * The list is handed to the child as is, so an empty list reaches it unchanged.
     */
    var categories: List<ExhibitorCategory> = ArrayList<ExhibitorCategory>()
        set(value) {
            field = value
            categoriesItemView?.categories = field
        }

    /**
     * Has an effect only when this view sits in a StaggeredGridLayoutManager; otherwise only the
     * field changes. Assigning layoutParams again makes the view request a new layout.
     */
    var useFullSpan: Boolean = false
        set(value) {
            field = value
            this.layoutParams.let {
                if(it is StaggeredGridLayoutManager.LayoutParams) {
                    it.setFullSpan(value)
                    layoutParams = it
                }
            }
        }

    var listener: IdLngListener? = null
        set(value) {
            field = value
            categoriesItemView?.listener = value
        }

    /**
     * Wraps the lambda in an IdLngListener and replaces any earlier listener through the setter,
     * which passes it on to the category row.
     */
    fun onCategoryClicked(handler: (id: Long) -> Unit) {
        listener = object : IdLngListener {
            override fun onClick(value: Long) {
                handler(value)
            }
        }
    }

    /**
     * Runs after the children are inflated, so the id lookups above find them here.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        this.setBackgroundColor(colors.getLighterBackgroundColor())
        categoriesItemView?.iconFont = EIcon.PRICE_TAG
        categoriesItemView?.title = L.get(LKey.ED_LBL_CATEGORY)
        categoriesItemView?.dividerVisible = false

        locationItemView?.iconFont = EIcon.LOCATION
        locationItemView?.title = L.get(LKey.EXHIBITOR_LBL_DEEPLINK)
        locationItemView?.dividerVisible = false
    }

    companion object {

    }
}
