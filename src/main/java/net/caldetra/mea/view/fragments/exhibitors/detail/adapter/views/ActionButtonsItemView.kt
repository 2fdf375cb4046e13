/*
 * Builds a row of three action buttons (location, favorite and website) for an exhibitor detail
 * list. After inflation it sets the row's background, titles and icons, using longer titles on
 * tablets. The boolean properties then change the buttons later: they hide the location or website
 * button, switch the favorite icon and wording, or stretch the row across every column of a
 * staggered grid. Callers attach their own click actions through the three onXClicked methods.
 */
package net.caldetra.mea.view.fragments.exhibitors.detail.adapter.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import net.caldetra.mea.R
import net.caldetra.mea.util.MeaColor
import net.caldetra.mea.util.Utils
import net.caldetra.mea.util.localization.L
import net.caldetra.mea.util.localization.LKey
import net.caldetra.mea.view.customViews.ActionButton
import net.caldetra.mea.view.iconFont.EIcon
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.sdk25.coroutines.onClick

class ActionButtonsItemView @JvmOverloads constructor(context : Context, attrs: AttributeSet? = null, defStyleAttr : Int = 0) : ConstraintLayout(context, attrs, defStyleAttr) {

    companion object

    /**
     * On tablets the title itself says add or remove. On phones the title stays short, and the
     * add/remove wording goes into contentDescription, so screen readers still announce what a tap
     * will do.
     */
    var isFavorite: Boolean = false
        set(favorite) {
            field = favorite
            favoriteButton.iconFont = if (favorite) EIcon.FAV_FILLED else EIcon.FAV_EMPTY
            if (Utils.isTablet(context)) {
                favoriteButton.title = if (favorite) L.get(LKey.PERSON_DETAIL_BTN_RMV_FAV) else L.get(LKey.PERSON_DETAIL_BTN_ADD_FAV)
            } else {
                favoriteButton.title = L.get(LKey.PERSON_DETAIL_BTN_FAV_SHORT)
                favoriteButton.contentDescription = L.get(if (favorite) LKey.PERSON_DETAIL_BTN_RMV_FAV else LKey.PERSON_DETAIL_BTN_ADD_FAV)
            }
        }

    /**
     * This only works when the row is a child of a StaggeredGridLayoutManager. With any other
     * layout params the flag is stored but has no effect. Passing the params back through
     * setLayoutParams requests a new layout, so the span change is applied.
     */
    var useFullSpan: Boolean = false
        set(fullSpan) {
            field = fullSpan
            val layoutParams = layoutParams
            if (layoutParams is StaggeredGridLayoutManager.LayoutParams) {
                layoutParams.isFullSpan = fullSpan
                setLayoutParams(layoutParams)
            }
        }

    var locationEnabled: Boolean = true
        set(enabled) {
            field = enabled
            // GONE rather than INVISIBLE, so the hidden button frees its space in the layout.
            locationButton.visibility = if (enabled) View.VISIBLE else View.GONE
        }

    var websiteEnabled: Boolean = true
        set(enabled) {
            field = enabled
            websiteButton.visibility = if (enabled) View.VISIBLE else View.GONE
        }

    private val colors = MeaColor.getInstance()

    /**
     * These getters run findViewById on every access, so they only return the buttons once the
     * layout has been inflated.
     */
    private val locationButton: ActionButton
        get() = findViewById(R.id.locationButton)
    private val favoriteButton: ActionButton
        get() = findViewById(R.id.favoriteButton)
    private val websiteButton: ActionButton
        get() = findViewById(R.id.websiteButton)

    /**
     * The defaults set here (empty heart and the add title) match isFavorite's initial value of
     * false.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()

        val isTablet = Utils.isTablet(context)

        backgroundColor = colors.lighterBackgroundColor
        locationButton.title = if(isTablet) L.get(LKey.EXHIBITOR_BTN_SHOW_STAND) else L.get(LKey.EXHIBITOR_LBL_DEEPLINK)
        favoriteButton.title = L.get(LKey.PERSON_DETAIL_BTN_ADD_FAV)
        websiteButton.title = if(isTablet) L.get(LKey.EXHIBITOR_BTN_OPEN_WEBSITE) else L.get(LKey.EXHIBITOR_BTN_WEBSITE)

        locationButton.iconFont = EIcon.LOCATION
        favoriteButton.iconFont = EIcon.FAV_EMPTY
        websiteButton.iconFont = EIcon.GLOBE
    }

    /**
     * Each method passes the caller's handler to the button through Anko's coroutine onClick. The
     * view itself adds no logic to a click.
     */
    fun onLocationClicked(handler: () -> Unit) = locationButton.onClick { handler() }
    fun onFavoriteClicked(handler: () -> Unit) = favoriteButton.onClick { handler() }
    fun onWebsiteClicked(handler: () -> Unit) = websiteButton.onClick {
        handler()
    }

}
