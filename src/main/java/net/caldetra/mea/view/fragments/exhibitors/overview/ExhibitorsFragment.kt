/*
 * Shows a list of exhibitors and keeps it in step with a filter selection held in the shared
 * ExhibitorsFilterDataHolder. newInstance packs category ids, a goods group id and two flags into
 * arguments. onCreateView reads them and registers the filter listener, onViewCreated builds,
 * fills and wires the adapter, and onStart sets the title, buttons and search. Each change to the
 * selection or the search text rebuilds the rows from ExhibitorQueries and notifies the adapter.
 * Those callbacks use adapter!!, so they need onViewCreated to have run first; onDestroy clears
 * the shared selection.
 */
package net.caldetra.mea.view.fragments.exhibitors.overview

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SearchView

import net.caldetra.mea.R
import net.caldetra.mea.database.customQueries.ExhibitorQueries
import net.caldetra.mea.interfaces.SearchNotifier
import net.caldetra.mea.model.greenDao.Exhibitor
import net.caldetra.mea.util.Utils
import net.caldetra.mea.util.localization.L
import net.caldetra.mea.util.localization.LKey
import net.caldetra.mea.view.fragments.MainMenuFragment
import net.caldetra.mea.view.fragments.MeaFragment
import net.caldetra.mea.view.fragments.exhibitors.detail.ExhibitorDetailFragment
import net.caldetra.mea.view.fragments.exhibitors.filter.ExhibitorsFilterFragment
import net.caldetra.mea.view.fragments.exhibitors.filter.data.ExhibitorsFilterData
import net.caldetra.mea.view.fragments.exhibitors.filter.data.ExhibitorsFilterDataHolder
import net.caldetra.mea.view.fragments.exhibitors.overview.adapter.ExhibitorsRecyclerViewAdapter
import net.caldetra.mea.view.fragments.exhibitors.overview.adapter.ExhibitorsViewModel

class ExhibitorsFragment : MeaFragment(), SearchView.OnQueryTextListener {

    /**
     * Set in onCreateView from the inflated layout, whose root must be an ExhibitorsViewImpl;
     * calls on it here are null-safe.
     */
    private var view: IExhibitorsView? = null

    private var nameValue: String? = null
    private var adapter: ExhibitorsRecyclerViewAdapter? = null
    /**
     * Stays empty unless the arguments carry an array; used by the plain list query, the text
     * search, the tablet category list and the filter screen.
     */
    private var categoryIds: Array<String> = arrayOf()
    /**
     * Limits the plain list query, the text search and the tablet goods group list, and is handed
     * on to the filter screen.
     */
    private var goodGroupId: Long? = null
    private var showFilter: Boolean = false
    private var onlyFavorites: Boolean = false

    /**
     * Receives the view's filter events. Removing an item from the slider reloads the rows
     * directly and, unlike a filter click, skips filterListener, so the slider and menu button are
     * not refreshed here.
     */
    private var viewListener: IExhibitorsView.IExhibitorsViewListener = object : IExhibitorsView.IExhibitorsViewListener {
        override fun onItemRemovedFromSlider(filterData: ExhibitorsFilterData) {
            ExhibitorsFilterDataHolder.activeItems.remove(filterData)
            adapter!!.setItems(viewModelFromQuery)
            adapter!!.notifyDataSetChanged()
        }

        override fun onFilterButtonClicked() {
            mViewController.changeFragment(ExhibitorsFilterFragment.newInstance(categoryIds, goodGroupId), true, true, true)
        }

        override fun onFilterClicked(filterItem: ExhibitorsFilterData) {
            // Toggles membership: a selected item is removed and any other is added, then
            // filterListener refreshes the slider and list as for any holder change.
            if (ExhibitorsFilterDataHolder.activeItems.contains(filterItem)) {
                ExhibitorsFilterDataHolder.activeItems.remove(filterItem)
            } else {
                ExhibitorsFilterDataHolder.activeItems.add(filterItem)
            }
            filterListener.onFilterChanged()
        }

    }

    override fun getName(): String {
        // Throws if setName was never given a non-null name; onStart reads the field with a
        // fallback instead.
        return nameValue!!
    }

    override fun setName(mName: String?) {
        this.nameValue = mName
    }

    /**
     * Registered with the holder in onCreateView. Only phones get the slider redrawn and the menu
     * button shown; tablets only get the list rebuilt.
     */
    private var filterListener: ExhibitorsFilterDataHolder.IFilter = object : ExhibitorsFilterDataHolder.IFilter {
        override fun onFilterChanged() {
            if (!Utils.isTablet(context)) {
                view?.updateFilter(ExhibitorsFilterDataHolder.activeItems)
                enableMenuButton()
            }
            adapter!!.setItems(viewModelFromQuery)
            adapter!!.notifyDataSetChanged()
        }
    }

    /**
     * Rebuilt on every read, so each use queries anew: one list query plus one category query per
     * exhibitor, e.g. 3 exhibitors cost 4 queries. With no active items the list is limited by
     * categoryIds and goodGroupId with empty search text; otherwise only the active items decide,
     * and those two fields are not applied.
     */
    private val viewModelFromQuery: List<ExhibitorsViewModel>
        get() {
            val exhibitors: List<Exhibitor>
            if (ExhibitorsFilterDataHolder.activeItems.isEmpty()) {
                exhibitors = ExhibitorQueries.getsInstance().getExhibitors("", categoryIds, goodGroupId)
            } else {
                exhibitors = ExhibitorQueries.getsInstance().getFilteredExhibitors(ExhibitorsFilterDataHolder.activeItems)
            }
            val viewModel = ArrayList<ExhibitorsViewModel>()
            for (currentExhibitor in exhibitors) {
                viewModel.add(ExhibitorsViewModel(
                        currentExhibitor.id,
                        currentExhibitor.name,
                        currentExhibitor.deeplink_label,
                        currentExhibitor.picturelink,
                        currentExhibitor.favorite,
                        ExhibitorQueries.getsInstance().getExhibitorCategoriesForExhibitor(currentExhibitor.id)))
            }
            return viewModel
        }

    companion object {

        private val TAG = ExhibitorsFragment::class.java.simpleName
        /**
         * Argument keys shared by newInstance and onCreateView; other code can read them but not
         * reassign them.
         */
        var ARG_CATEGORY = "categories"
            private set
        var ARG_GOODGROUPS = "goodgroups"
            private set
        var ARG_SHOW_FILTER = "showFilter"
            private set
        var ARG_ONLY_FAV = "showFav"
            private set

        @JvmStatic
        fun newInstance(categoryIds: Array<String>?, goodsGroupsId: Long?, showFilter: Boolean, onlyFavorites: Boolean): ExhibitorsFragment {
            val fragment = ExhibitorsFragment()
            val args = Bundle()
            // A null array is stored as is; onCreateView then keeps the empty default.
            args.putStringArray(ARG_CATEGORY, categoryIds)
            // Left out when null; onCreateView then reads null, which onStart treats as having no
            // parent group.
            if (goodsGroupsId != null) {
                args.putLong(ARG_GOODGROUPS, goodsGroupsId)
            }
            args.putBoolean(ARG_SHOW_FILTER, showFilter)
            args.putBoolean(ARG_ONLY_FAV, onlyFavorites)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        view = inflater.inflate(R.layout.fragment_exhibitors_overview, container, false) as ExhibitorsViewImpl
        view?.viewListener = viewListener

        if (arguments != null) {
            if (arguments?.getStringArray(ARG_CATEGORY) != null) {
                categoryIds = arguments!!.getStringArray(ARG_CATEGORY)
            }
            // newInstance leaves the key out for a null id, which stays null here.
            goodGroupId = if (arguments!!.containsKey(ARG_GOODGROUPS)) arguments!!.getLong(ARG_GOODGROUPS) else null
            // getBoolean gives false when the key is missing, so both flags default to off.
            showFilter = arguments?.getBoolean(ARG_SHOW_FILTER)!!
            onlyFavorites = arguments!!.getBoolean(ARG_ONLY_FAV)

        }

        // The favourites filter is put into the shared holder, so the list, the filter slider and
        // the filter screen all start with it selected. Only once: when the view is made again
        // (back from a detail) the adapter is already there.
        if (onlyFavorites && adapter == null) {
            ExhibitorsFilterDataHolder.activeItems.add(
                    ExhibitorsFilterData(
                            "\ueb3c",
                            "",
                            L.get(LKey.PERSONS_LBL_FAVORITES),
                            ExhibitorsFilterFragment.EType.FAVORITE,
                            null))
        }

        // Replaces whatever listener the holder had; onDestroy removes it only while it is still
        // this one.
        ExhibitorsFilterDataHolder.filterListener = filterListener

        return this.view as ExhibitorsViewImpl
    }

    override fun onViewCreated(createdView: View, savedInstanceState: Bundle?) {
        super.onViewCreated(createdView, savedInstanceState)

        // A new adapter every time the view is made, filled at once from the current selection.
        adapter = ExhibitorsRecyclerViewAdapter(mActivity)

        // Gives the same rows as viewModelFromQuery does for an empty selection; no notify is
        // needed since the adapter is not attached to the view yet.
        if (ExhibitorsFilterDataHolder.activeItems.isEmpty()) {
            val exhibitors = ExhibitorQueries.getsInstance().getExhibitors("", categoryIds, goodGroupId)
            val viewModel = ArrayList<ExhibitorsViewModel>()
            for (currentExhibitor in exhibitors) {
                viewModel.add(ExhibitorsViewModel(currentExhibitor.id, currentExhibitor.name, currentExhibitor.deeplink_label, currentExhibitor.picturelink, currentExhibitor.favorite, ExhibitorQueries.getsInstance().getExhibitorCategoriesForExhibitor(currentExhibitor.id)))
            }
            adapter!!.setItems(viewModel)
        } else {
            adapter!!.setItems(viewModelFromQuery)
        }

        adapter!!.setViewListener(object : ExhibitorsRecyclerViewAdapter.OnExhibitorClickedListener {
            override fun onExhibitorClicked(exhibitor: ExhibitorsViewModel) {
                mViewController.changeFragment(ExhibitorDetailFragment.newInstance(exhibitor.id), true, true)
            }
        })

        view?.adapter = adapter
        // fragmentManager!! throws if the fragment is not attached at this point.
        view?.initializeView(fragmentManager!!)

        // Phones show only the active selection in the slider; tablets get the full lists of
        // categories and goods groups within this list's scope.
        if (!Utils.isTablet(context)) {
            view?.updateFilter(ExhibitorsFilterDataHolder.activeItems)
        } else {
            view?.fillFilter(
                    ExhibitorQueries.getsInstance().getExhibitorCategories(categoryIds),
                    ExhibitorQueries.getsInstance().getGoodsGroups(goodGroupId))
        }

        if (!showFilter) {
            view?.hideFilter()
        }

    }

    override fun onStart() {
        super.onStart()
        // A name from setName wins; otherwise the main menu's title for exhibitors is used.
        setTitle(nameValue ?: MainMenuFragment.titleOf("exhibitors"))

        // a good group id of 0 means the list was opened without a parent group
        if (goodGroupId != null && goodGroupId != 0L) {
            enableBackButton()
        } else {
            enableMenuButton()
        }

        // While search is open the filter is hidden, and it is shown again when search closes.
        enableSearchButtonTitlebar(this, null, object : SearchNotifier {
            override fun searchIsEnabled() {
                view?.hideFilter()
            }

            override fun searchIsDisabled() {
                view?.showFilter()
            }
        })
    }

    override fun onDestroy() {
        // The selection lives in a shared holder, so it is cleared here to keep the next exhibitor
        // list from starting with this one's filters. The listener is dropped only if no newer
        // fragment has replaced it.
        ExhibitorsFilterDataHolder.activeItems.clear()
        if (ExhibitorsFilterDataHolder.filterListener == filterListener) ExhibitorsFilterDataHolder.filterListener = null
        super.onDestroy()
    }

    override fun onQueryTextChange(newText: String?): Boolean {
        // Blank or null text returns to the selection or scope list; other text searches within
        // categoryIds and goodGroupId, ignoring the active filter items.
        if (newText == null || newText.isBlank()) {
            adapter!!.setItems(viewModelFromQuery)
        } else {
            val exhibitors = ExhibitorQueries.getsInstance().getExhibitors(newText, categoryIds, goodGroupId)
            val viewModel = ArrayList<ExhibitorsViewModel>()
            for (currentExhibitor in exhibitors) {
                viewModel.add(ExhibitorsViewModel(currentExhibitor.id, currentExhibitor.name, currentExhibitor.deeplink_label, currentExhibitor.picturelink, currentExhibitor.favorite, ExhibitorQueries.getsInstance().getExhibitorCategoriesForExhibitor(currentExhibitor.id)))
            }

            adapter!!.setItems(viewModel)
        }
        adapter!!.notifyDataSetChanged()
        return true
    }

    override fun onQueryTextSubmit(query: String?): Boolean {
        // false leaves submit to the SearchView's default handling; the list already follows each
        // keystroke.
        return false
    }

}
