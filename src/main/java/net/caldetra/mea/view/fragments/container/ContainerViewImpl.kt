/*
 * Builds the event list screen as a RelativeLayout: a search field, a header with event-code and
 * scanner buttons, a pull-to-refresh grid of events and a sliding "more" menu. initializeView must
 * run once before anything else, because it wires every listener, creates eventAdapter and builds
 * the two menu animations; until then setFilterConstraint and notifyDataSetChanged do nothing,
 * since eventAdapter is still null. User actions are passed on to viewListener. Focus on the
 * search field swaps the header for a cancel button. The more menu slides in with animTopIn and is
 * set GONE only when animTopOut finishes.
 */
package net.caldetra.mea.view.fragments.container

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.util.AttributeSet
import android.util.TypedValue
import android.view.ActionMode
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.SearchView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import net.caldetra.mea.R
import net.caldetra.mea.util.AccessibilityHelper
import net.caldetra.mea.util.BaseColors
import net.caldetra.mea.util.TypeFaces
import net.caldetra.mea.util.Utils
import net.caldetra.mea.view.adapter.EventListRecyclerViewAdapter
import net.caldetra.mea.view.customViews.text.MeaIcoMoonTextView
import net.caldetra.mea.view.customViews.text.MeaRegularTextView

import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.sdk25.coroutines.onClick

class ContainerViewImpl @JvmOverloads
constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : RelativeLayout(context, attrs, defStyleAttr), IContainerView {

    override var viewListener: IContainerView.IContainerViewListener? = null
    // The setter copies the value to the SwipeRefreshLayout. The swipe listener writes the widget
    // directly, so this field holds only values set through this property.
    override var isRefreshing: Boolean = false
        set(value) {
            field = value
            eventSwipeRefresh.isRefreshing = value
        }
    // Stays null until initAdapter runs inside initializeView.
    private var eventAdapter: EventListRecyclerViewAdapter? = null

    //Child views, looked up by id on every access
    private val eventSwipeRefresh: SwipeRefreshLayout get() = findViewById(R.id.eventSwipeRefresh)
    private val searchEvent: SearchView get() = findViewById(R.id.searchEvent)
    private val headerLayout: RelativeLayout get() = findViewById(R.id.headerLayout)
    private val cancelSearch: MeaRegularTextView get() = findViewById(R.id.cancelSearch)
    private val moreButton: ImageView get() = findViewById(R.id.moreButton)
    private val animationLayout: RelativeLayout get() = findViewById(R.id.animationLayout)
    private val catalogLabel: MeaRegularTextView get() = findViewById(R.id.catalogLabel)
    private val keyIcon: ImageView get() = findViewById(R.id.keyIcon)
    private val eventCodeButton: LinearLayout get() = findViewById(R.id.eventCodeButton)
    private val scannerButton: LinearLayout get() = findViewById(R.id.scannerButton)
    private val scannerIcon: MeaIcoMoonTextView get() = findViewById(R.id.scannerIcon)
    private val eventRecyclerView: RecyclerView get() = findViewById(R.id.eventRecyclerView)
    private val moreLayout: LinearLayout get() = findViewById(R.id.moreLayout)
    private val clickToHideMoreButton: RelativeLayout get() = findViewById(R.id.clickToHideMoreButton)
    private val imprintItem: MeaRegularTextView get() = findViewById(R.id.imprintItem)
    private val termsItem: MeaRegularTextView get() = findViewById(R.id.termsItem)
    private val privacyItem: MeaRegularTextView get() = findViewById(R.id.privacyItem)
    private val licenseItem: MeaRegularTextView get() = findViewById(R.id.licenseItem)

    override fun initializeView() {
        if (searchEvent.hasFocus()) searchEvent.clearFocus()

        // The focus listener below reacts to the query text field's focus, not to this flag.
        searchEvent.isFocusable = false
        searchEvent.setOnQueryTextListener(queryTextListener)
        // Gaining focus hides the header and more button and shows cancel. Losing focus restores
        // them only when the query is empty, so an active filter keeps the cancel button visible.
        searchEvent.setOnQueryTextFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                headerLayout.visibility = View.GONE
                cancelSearch.visibility = View.VISIBLE
                moreButton.visibility = View.GONE
            } else {
                //Open header field if search string is empty
                if (searchEvent.query.length == 0) {
                    headerLayout.visibility = View.VISIBLE
                    cancelSearch.visibility = View.GONE
                    moreButton.visibility = View.VISIBLE
                }
            }
        }

        //Cancel the search and clear its content if cancel textview is clicked
        cancelSearch.setTextColor(BaseColors.meaBlue)
        cancelSearch.disableColorChange()
        // setQuery with submit false clears the filter without firing onQueryTextSubmit.
        // Visibility is restored here as well, because the focus listener only acts if the field
        // actually had focus.
        cancelSearch.setOnClickListener {
            searchEvent.setQuery("", false)
            searchEvent.clearFocus()

            headerLayout.visibility = View.VISIBLE
            cancelSearch.visibility = View.GONE
            moreButton.visibility = View.VISIBLE
        }

        //Additional customization to search view
        val text = searchEvent.findViewById<EditText>(Utils.getAndroidResId(searchEvent, "search_src_text"))
        val searchMagIcon = searchEvent.findViewById<ImageView>(Utils.getAndroidResId(searchEvent, "search_mag_icon"))
        val searchCloseBtn = searchEvent.findViewById<ImageView>(Utils.getAndroidResId(searchEvent, "search_close_btn"))
        val searchPlate = searchEvent.findViewById<View>(Utils.getAndroidResId(searchEvent, "search_plate"))

        //Disable long click
        text.isLongClickable = false
        // This callback returns false from onCreateActionMode, so no selection action mode starts
        // and no copy/paste menu appears.
        text.customSelectionActionModeCallback = actionModeCallback
        text.setHintTextColor(BaseColors.grey155)
        text.setTextColor(Color.BLACK)
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        // SRC_ATOP keeps each icon's shape and alpha and replaces its colour with the grey.
        searchMagIcon.drawable.setColorFilter(BaseColors.grey155, PorterDuff.Mode.SRC_ATOP)
        searchCloseBtn.drawable.setColorFilter(BaseColors.grey155, PorterDuff.Mode.SRC_ATOP)
        searchPlate.backgroundColor = BaseColors.transparent

        // Runs on the whole SearchView tree, including the parts styled above.
        trimChildMargins(searchEvent)

        //Layout Transition
        animationLayout.layoutTransition.setDuration(200)

        eventSwipeRefresh.setOnRefreshListener {
            // The spinner state comes from the listener's return value: true keeps it spinning,
            // false stops it.
            eventSwipeRefresh.isRefreshing = viewListener?.onSwipeRefresh()!!
        }

        catalogLabel.setTypeface(TypeFaces.bold)

        keyIcon.setColorFilter(BaseColors.meaBlue, PorterDuff.Mode.SRC_ATOP)

        eventCodeButton.onClick {
            viewListener?.onEventCodeClicked()
        }

        scannerButton.onClick {
            viewListener?.onScannerClicked()
        }

        AccessibilityHelper.blockFocus(scannerIcon)

        // Builds animTopIn and animTopOut, which the more-menu handlers pass to startAnimation.
        initializeAnimation()
        insertMoreFunctionality()


        initAdapter()
    }

    // Filtering goes through the adapter's Filter, which works asynchronously; before
    // initializeView this call does nothing.
    override fun setFilterConstraint(constraint : String){
        eventAdapter?.filter?.filter(constraint)
    }

    override fun notifyDataSetChanged() {
        eventAdapter?.customNotifyDataSetChanged()
    }

    //Remove margins from search field
    private fun trimChildMargins(vg: ViewGroup) {
        // Walks the tree depth first: each descendant gets left margin 0 and all padding 0, while
        // top, right and bottom margins stay as they are.
        val childCount = vg.childCount
        for (i in 0..childCount-1) {
            val nextChild = vg.getChildAt (i);
            if (nextChild is ViewGroup) trimChildMargins (nextChild);
            if (nextChild.layoutParams is MarginLayoutParams) {
                (nextChild.layoutParams as MarginLayoutParams).leftMargin = 0;
            }
            nextChild.setPadding (0,0,0,0);
        }
    }

    //Disable copy/paste options in search field
    private val actionModeCallback = object : ActionMode.Callback {

        // Returning false from the create and prepare callbacks stops the mode; the click callback
        // never runs.
        override fun onPrepareActionMode(actionMode: ActionMode, menu: Menu): Boolean {
            return false
        }

        override fun onDestroyActionMode(actionMode: ActionMode) {
        }

        override fun onCreateActionMode(actionMode: ActionMode, menu: Menu): Boolean {
            return false
        }

        override fun onActionItemClicked(actionMode: ActionMode, menuItem: MenuItem): Boolean {
            return false
        }
    }

    private fun initAdapter() {
        //Configure RecyclerView with 2 columns on phones and 4 on tablets
        var spanCount = 2
        if (Utils.isTablet(context)) spanCount = 4

        eventAdapter = EventListRecyclerViewAdapter()

        // Example on a phone with 5 events and a footer: the rows hold 2, 2 and 1 events. The
        // footer needs 2 spans and cannot fit beside the last event, so it starts its own row.
        val manager = GridLayoutManager(eventRecyclerView.getContext(), spanCount)
        // The footer and unknown types fill a whole row, and an event takes one cell. So a row
        // holds 2 events on phones and 4 on tablets.
        manager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                return when    (eventAdapter!!.getItemViewType(position)) {
                    EventListRecyclerViewAdapter.FOOTER_LAYOUT -> spanCount
                    EventListRecyclerViewAdapter.EVENT_LAYOUT -> 1
                    else -> spanCount
                }
            }
        }

        // Tells the RecyclerView its size may change with the adapter's contents, such as after
        // filtering.
        eventRecyclerView.setHasFixedSize(false)
        eventRecyclerView.layoutManager = manager
        eventRecyclerView.adapter = eventAdapter
    }

    // Each change to the text, including clearing it from the cancel button, is passed on.
    // Returning true marks it handled. Submit returns false, so the SearchView's default submit
    // handling runs.
    private val queryTextListener = object : SearchView.OnQueryTextListener {
        override fun onQueryTextChange(s: String): Boolean {
            viewListener?.onSearchQueryChanged(s)
            return true
        }

        override fun onQueryTextSubmit(s: String): Boolean {
            return false
        }
    }

    // Null until initializeAnimation runs.
    private var animTopIn: TranslateAnimation? = null
    private var animTopOut: TranslateAnimation? = null

    private fun insertMoreFunctionality() {
        moreButton.setColorFilter(BaseColors.meaBlue)
        moreButton.contentDescription = resources.getString(R.string.more)

        // Opening sets the menu and its tap-off area VISIBLE before sliding in. Closing leaves
        // them visible while animTopOut runs. A second tap during the slide-out still sees VISIBLE
        // and restarts animTopOut.
        moreButton.setOnClickListener {
            if (moreLayout.visibility == View.GONE) {
                moreLayout.visibility = View.VISIBLE
                clickToHideMoreButton.visibility = View.VISIBLE
                moreLayout.clearAnimation()
                moreLayout.startAnimation(animTopIn)
            } else {
                moreLayout.clearAnimation()
                moreLayout.startAnimation(animTopOut)
            }
        }

        // This area is shown together with the menu, so tapping outside the menu closes it.
        clickToHideMoreButton.onClick {
            checkMoreLayout()
        }

        imprintItem.disableColorChange()
        imprintItem.setOnClickListener {
            // Each item sends a fixed page id to onMoreItemClicked unchanged; the ids do not
            // follow the order of the items.
            handleMoreItemClick(0)
        }

        termsItem.disableColorChange()
        termsItem.setOnClickListener {
            handleMoreItemClick(2)
        }

        privacyItem.disableColorChange()
        privacyItem.setOnClickListener {
            handleMoreItemClick(1)
        }

        licenseItem.disableColorChange()
        licenseItem.setOnClickListener {
            handleMoreItemClick(5)
        }
    }

    // The listener hears the click first, then the menu starts to slide away.
    private fun handleMoreItemClick(pageId: Int) {
        viewListener?.onMoreItemClicked(pageId)

        checkMoreLayout()
    }

    // Acts only while the menu is shown, so taps when it is hidden do nothing.
    private fun checkMoreLayout() {
        if (moreLayout.visibility == View.VISIBLE) {
            moreLayout.clearAnimation()
            moreLayout.startAnimation(animTopOut)
        }
    }

    private fun initializeAnimation() {
        // Arguments are fromX, toX, fromY, toY as fractions of the parent. Y runs from -0.4 to 0,
        // so with a 1000 px tall parent the menu starts 400 px higher and slides down over 300 ms.
        animTopIn = TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, -0.4f, Animation.RELATIVE_TO_PARENT, 0.0f)
        animTopIn?.duration = 300

        animTopOut = TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, -0.4f)
        animTopOut?.duration = 300
        // Visibility changes only here, at the end of the slide, so the menu stays drawn while it
        // moves up.
        animTopOut?.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationEnd(animation: Animation) {
                moreLayout.visibility = View.GONE
                clickToHideMoreButton.visibility = View.GONE
            }

            override fun onAnimationRepeat(animation: Animation) {
            }

            override fun onAnimationStart(animation: Animation) {
            }
        })
    }

    companion object
}
