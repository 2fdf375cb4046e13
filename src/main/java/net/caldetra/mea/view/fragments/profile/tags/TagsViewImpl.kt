/*
 * Shows two tag groups, offered tags and searched tags, in a RelativeLayout. A shared TagHelper
 * fills both groups and later reads them back. Callers must set fromProfile, offerTagList and
 * searchTagList before calling initializeView, because that method reads them only once to fill
 * the layouts and pick the button mode. The selected tags are read back from the same FlowLayouts
 * on each access. showError and hideError switch a single error text on and off.
 */
package net.caldetra.mea.view.fragments.profile.tags

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.fragment.app.FragmentManager

import net.caldetra.mea.R
import net.caldetra.mea.controll.Controller
import net.caldetra.mea.controll.ViewController
import net.caldetra.mea.model.greenDao.Tag
import net.caldetra.mea.util.AccessibilityHelper
import net.caldetra.mea.util.MeaColor
import net.caldetra.mea.util.TagHelper
import net.caldetra.mea.util.TypeFaces
import net.caldetra.mea.util.localization.L
import net.caldetra.mea.util.localization.LKey
import net.caldetra.mea.view.customViews.FlowLayout
import net.caldetra.mea.view.customViews.MeaButton
import net.caldetra.mea.view.customViews.text.MeaRegularTextView

class TagsViewImpl @JvmOverloads constructor(context: Context,

                                             attrs: AttributeSet? = null,
                                             defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr), ITagsView {

    private val colors = MeaColor.getInstance()

    override var viewListener: ITagsView.ITagsViewListener? = null
    override var fromProfile: Boolean = false
    override var offerTagList: List<Tag> = listOf()
    override var searchTagList: List<Tag> = listOf()
    /**
     * Starts true and only the profile-mode change listener sets it to false. Nothing in this
     * class sets it back to true.
     */
    override var isSaved = true

    /**
     * Built at construction from the controller's current activity, so creating this view throws
     * when that is null.
     */
    private val tagHelper: TagHelper = TagHelper(Controller.getInstance().currentActivity)

    /**
     * Every findViewById here expects the layout's child views to be inflated already. Each tag
     * group is filled from a list that was set before this call. Changing those lists later does
     * not refill the groups.
     */
    override fun initializeView(manager: FragmentManager) {

        setBackgroundColor(colors.lighterBackgroundColor)

        findViewById<MeaRegularTextView>(R.id.offerTagsLabel).text = L.get(LKey.USER_LBL_OWN_TAGS)
        findViewById<MeaRegularTextView>(R.id.offerTagsLabel).setTextColor(colors.fontColor)
        findViewById<MeaRegularTextView>(R.id.offerTagsInfo).text = L.get(LKey.USER_LBL_OWN_TAGS_INFO)
        findViewById<MeaRegularTextView>(R.id.offerTagsInfo).setTextColor(colors.lighterFontColor)
        findViewById<MeaRegularTextView>(R.id.searchTagsLabel).text = L.get(LKey.USER_LBL_SEARCH_TAGS)
        findViewById<MeaRegularTextView>(R.id.searchTagsLabel).setTextColor(colors.fontColor)
        findViewById<MeaRegularTextView>(R.id.searchTagsInfo).text = L.get(LKey.USER_LBL_SEARCH_TAGS_INFO)
        findViewById<MeaRegularTextView>(R.id.searchTagsInfo).setTextColor(colors.lighterFontColor)

        tagHelper.fillTags(findViewById<FlowLayout>(R.id.offerTagsLayout), offerTagList)
        tagHelper.fillTags(findViewById<FlowLayout>(R.id.searchTagsLayout), searchTagList)

        findViewById<LinearLayout>(R.id.nextButtonBackground).setBackgroundColor(colors.lighterBackgroundColor)

        // In profile mode the button starts dimmed and disabled and reads as Save. Otherwise it
        // reads as Finalize and is enabled from the start.
        if(fromProfile) {
            findViewById<MeaButton>(R.id.nextButton).alpha = 0.25f
            findViewById<MeaButton>(R.id.nextButton).isEnabled = false
            findViewById<MeaButton>(R.id.nextButton).text = L.get(LKey.GENERAL_BTN_SAVE)

            // enable saving once the tag selection changes
            tagHelper.setOnChangedListener(object : TagHelper.OnChangedListener {
                // Runs on every selection change. It re-enables the button and marks the view as
                // having unsaved edits.
                override fun onChanged() {
                    findViewById<MeaButton>(R.id.nextButton).alpha = 1f
                    findViewById<MeaButton>(R.id.nextButton).isEnabled = true
                    isSaved = false
                }
            })
        } else {
            findViewById<MeaButton>(R.id.nextButton).text = L.get(LKey.USER_BTN_FINALIZE)
        }

        // If no viewListener is set, clicking does nothing.
        findViewById<MeaButton>(R.id.nextButton).setOnClickListener {
            viewListener?.onNextClicked()
        }
    }

    /**
     * Computed on every access, so it reflects the offer layout's current selection rather than
     * offerTagList.
     */
    override val selectedOfferTags: List<String> get() {
        return tagHelper.saveTags(findViewById<FlowLayout>(R.id.offerTagsLayout), "ownTag")
    }

    override val selectedSearchTags: List<String> get() {
        return tagHelper.saveTags(findViewById<FlowLayout>(R.id.searchTagsLayout), "searchTag")
    }

    /**
     * The loading screen is hidden first in every case. If the error text is hidden, the message
     * is set even when empty, made bold and shown. If the error text is already visible, an empty
     * message keeps the earlier text and a non-empty one replaces it.
     */
    override fun showError(errorMsg: String) {
        ViewController.hideLoadingScreen()
        if (findViewById<MeaRegularTextView>(R.id.errorText).visibility == View.GONE){
            findViewById<MeaRegularTextView>(R.id.errorText).text = errorMsg
            findViewById<MeaRegularTextView>(R.id.errorText).typeface = TypeFaces.bold
            findViewById<MeaRegularTextView>(R.id.errorText).visibility = View.VISIBLE

            AccessibilityHelper.requestFocus(findViewById<MeaRegularTextView>(R.id.errorText))
        } else {
            if (errorMsg.isNotEmpty()) {
                findViewById<MeaRegularTextView>(R.id.errorText).text = errorMsg
            }
        }
        // Focus is requested on every call. On the first-show path this means it is requested
        // twice.
        AccessibilityHelper.requestFocus(findViewById<MeaRegularTextView>(R.id.errorText))
    }

    /**
     * Acts only when the error text is VISIBLE, so an INVISIBLE one keeps its text and state.
     */
    override fun hideError() {
        if (findViewById<MeaRegularTextView>(R.id.errorText).visibility == View.VISIBLE) {
            findViewById<MeaRegularTextView>(R.id.errorText).text = ""
            findViewById<MeaRegularTextView>(R.id.errorText).visibility = View.GONE
        }
    }

    companion object
}
