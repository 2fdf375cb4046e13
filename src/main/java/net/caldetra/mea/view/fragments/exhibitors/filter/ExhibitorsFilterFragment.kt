/*
 * Lets the user pick exhibitor filters on a dismissable screen, keeping the pending choice in the
 * shared ExhibitorsFilterDataHolder. onCreateView reads the category ids and the optional goods
 * group id from the arguments that newInstance writes, then seeds the holder's tempItems with a
 * copy of activeItems. onViewCreated then loads categories and goods groups through
 * ExhibitorQueries and fills the view. Filter clicks from the view toggle entries in tempItems.
 * Accepting copies them into activeItems, which notifies the holder's listener, and then dismisses
 * the screen.
 */
package net.caldetra.mea.view.fragments.exhibitors.filter

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import kotlin.jvm.JvmStatic

import net.caldetra.mea.R
import net.caldetra.mea.database.customQueries.ExhibitorQueries
import net.caldetra.mea.util.localization.L
import net.caldetra.mea.util.localization.LKey
import net.caldetra.mea.view.fragments.MeaFragment
import net.caldetra.mea.view.fragments.exhibitors.filter.data.ExhibitorsFilterData
import net.caldetra.mea.view.fragments.exhibitors.filter.data.ExhibitorsFilterDataHolder
import net.caldetra.mea.view.fragments.exhibitors.overview.ExhibitorsFragment

class ExhibitorsFilterFragment: MeaFragment() {

    private var view: IExhibitorsFilterView? = null
    private var categoryIds : Array<String>? = emptyArray()
    private var goodGroupId: Long? = null

    private var name: String? = null

    /**
     * Reacts to the view's events by editing the holder's lists; only onAcceptFilterClicked writes
     * activeItems.
     */
    private var viewListener: IExhibitorsFilterView.IExhibitorsFilterViewListener? = object : IExhibitorsFilterView.IExhibitorsFilterViewListener {
        override fun onResetFilterClicked() {
            dismiss()
        }

        override fun onAcceptFilterClicked() {
            // A fresh copy is assigned so that the setter fires onFilterChanged, and clearing
            // tempItems on the next line leaves the new active list intact.
            ExhibitorsFilterDataHolder.activeItems = ExhibitorsFilterDataHolder.tempItems.toMutableList()
            ExhibitorsFilterDataHolder.tempItems.clear()
            dismiss()
        }

        override fun onFilterClicked(filterItem: ExhibitorsFilterData) {
            // Toggles membership. Data class equality compares icon, color, name, type and id, so
            // a separately built item with the same values is also found and removed.
            if(ExhibitorsFilterDataHolder.tempItems.contains(filterItem)){
                ExhibitorsFilterDataHolder.tempItems.remove(filterItem)
            }else{
                ExhibitorsFilterDataHolder.tempItems.add(filterItem)
            }
        }

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        // The layout's root must be an ExhibitorsFilterViewImpl, or this cast throws
        // ClassCastException.
        view = inflater.inflate(R.layout.fragment_exhibitors_filter, container, false) as ExhibitorsFilterViewImpl
        view?.viewListener = viewListener

        if(arguments != null){
            categoryIds = arguments!!.getStringArray(ExhibitorsFragment.ARG_CATEGORY)
            // newInstance leaves the key out for a null id, which stays null here.
            goodGroupId = if (arguments!!.containsKey(ExhibitorsFragment.ARG_GOODGROUPS)) arguments!!.getLong(ExhibitorsFragment.ARG_GOODGROUPS) else null
        }

        // Edits start from a copy of the applied filters, so toggles stay pending until they are
        // accepted.
        ExhibitorsFilterDataHolder.tempItems = ExhibitorsFilterDataHolder.activeItems.toMutableList()

        return view as ExhibitorsFilterViewImpl
    }

    override fun onViewCreated(createdView: View, savedInstanceState: Bundle?) {
        super.onViewCreated(createdView, savedInstanceState)

        // Requires the fragment to be attached, since a null fragmentManager throws here.
        this.view?.initializeView(fragmentManager!!)
        this.view?.fillFilter(
                ExhibitorQueries.getsInstance().getExhibitorCategories(categoryIds),
                ExhibitorQueries.getsInstance().getGoodsGroups(goodGroupId))
    }

    override fun onStart() {
        super.onStart()

        setTitle(name)
        setTitleAndIcon(L.get(LKey.SCHEDULE_LBL_FILTER), R.drawable.ic_filter)

        // Disabled while the filter is shown and re-enabled in onDismiss.
        disableMenuButton()
        enableRightMultiPurposeButton(L.get(LKey.SCHEDULE_LBL_APPLY), View.OnClickListener {
            viewListener?.onAcceptFilterClicked()
            dismiss()
        } )

        enableLeftMultiPurposeButton(L.get(LKey.SCHEDULE_LBL_CLOSE), View.OnClickListener {
            dismiss()
        } )
    }

    override fun onDismiss(dialog: DialogInterface) {
        enableMenuButton()
        super.onDismiss(dialog)
    }

    /**
     * Throws NullPointerException unless setName was called earlier with a non-null value.
     */
    override fun getName(): String {
        return name!!
    }

    override fun setName(mName: String?) {
        name = mName
    }

    companion object{
        private val TAG = ExhibitorsFilterFragment::class.java.simpleName


        @JvmStatic
        fun newInstance(categoryIds: Array<String>, goodsGroupsId: Long?): ExhibitorsFilterFragment {
            val fragment = ExhibitorsFilterFragment()
            val args = Bundle()
            args.putStringArray(ExhibitorsFragment.ARG_CATEGORY, categoryIds)
            // The key is written only for a non-null id, so that onCreateView can tell a missing
            // id apart from a stored one.
            if (goodsGroupsId != null) {
                args.putLong(ExhibitorsFragment.ARG_GOODGROUPS,goodsGroupsId )
            }
            fragment.arguments = args
            return fragment
        }
    }

    enum class EType{
        FAVORITE,
        CATEGORY,
        GOODSGROUPS
    }
}
