/*
 * A linear layout that shows the user's picture and name above a column of navigation rows. The
 * host sets userImagePath, userName, userTicketAvailable and viewListener, then calls
 * initializeView, which reads them once; later changes are not reapplied unless it runs again.
 * Each row is made visible only when its condition, taken from these properties or from
 * GlobalPreferences, holds. generateButton styles a row and attaches a click handler that picks
 * the listener callback from the row's view id.
 */
package net.caldetra.mea.view.fragments.profile.overview

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.fragment.app.FragmentManager

import com.bumptech.glide.request.RequestOptions

import net.caldetra.mea.R
import net.caldetra.mea.settings.GlobalPreferences
import net.caldetra.mea.util.MeaColor
import net.caldetra.mea.util.MeaGlide
import net.caldetra.mea.util.TypeFaces
import net.caldetra.mea.util.localization.L
import net.caldetra.mea.util.localization.LKey
import net.caldetra.mea.view.customViews.RoundedImageViewGlide
import net.caldetra.mea.view.customViews.text.MeaRegularTextView

class ProfileOverviewViewImpl @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr), IProfileOverviewView {

    override var userImagePath: String? = null
    /**
     * Read only in initializeView, where it decides whether the ticket row is shown.
     */
    override var userTicketAvailable: Boolean = false
    /**
     * Nullable, so every click is ignored until a listener is set.
     */
    override var viewListener: IProfileOverviewView.IProfileOverviewViewListener? = null
    private val colors = MeaColor.getInstance()
    override var userName: String = ""
    private val globalPreferences = GlobalPreferences.getInstance()

    companion object {
    }

    /**
     * The inflated children must already include userImage, nameLabel and each row layout used
     * below, otherwise the non-null lookups throw.
     */
    override fun initializeView(manager: FragmentManager) {
        setBackgroundColor(colors.lighterBackgroundColor)

        /*
         * setup outer profile
         */
        MeaGlide.with(context)
            .load(userImagePath)
            .apply(
                RequestOptions().dontAnimate().dontTransform()
                    .placeholder(R.drawable.profile_placeholder)
            )
            .into(findViewById<RoundedImageViewGlide>(R.id.userImage))
        // The picture and the profile row both lead to onProfileClicked.
        findViewById<RoundedImageViewGlide>(R.id.userImage).setOnClickListener {
            viewListener?.onProfileClicked()
        }

        findViewById<MeaRegularTextView>(R.id.nameLabel).text = userName
        findViewById<MeaRegularTextView>(R.id.nameLabel).setTextColor(colors.fontColor)
        findViewById<MeaRegularTextView>(R.id.nameLabel).typeface = TypeFaces.bold


        // Rows skipped here keep the visibility the layout gives them, since this code never hides
        // a row.
        if (userTicketAvailable) {
            generateButton(findViewById<LinearLayout>(R.id.myTicketLayout), L.get(LKey.USER_BTN_SHOW_TICKET))
        }
        if (globalPreferences.qrCodeMemberEnabled) {
            generateButton(findViewById<LinearLayout>(R.id.myBadgeLayout), L.get(LKey.USER_BTN_SHOW_QR))
        }
        generateButton(findViewById<LinearLayout>(R.id.profileLayout), L.get(LKey.SETUP_NAV_ITEM_TITLE_PROFILE))
        // Show matchmaking only in conventions
        val currentConvention = GlobalPreferences.getInstance().currentConventionString
        // Matchmaking needs both a non-empty current convention string and the matchmaking flag,
        // while the privacy row below needs only the convention string.
        if (currentConvention.isNotEmpty() && GlobalPreferences.getInstance().matchmakingEnabled) {
            generateButton(findViewById<LinearLayout>(R.id.matchmakingLayout), L.get(LKey.SETUP_NAV_ITEM_TITLE_MATCHMAKING))
        }
        generateButton(findViewById<LinearLayout>(R.id.credentialLayout), L.get(LKey.SETUP_NAV_ITEM_TITLE_ACCOUNT))
        // Show privacy only in conventions
        if (GlobalPreferences.getInstance().currentConventionString.isNotEmpty()) {
            generateButton(findViewById<LinearLayout>(R.id.privacyLayout), L.get(LKey.SETUP_NAV_ITEM_TITLE_PRIVACY))
        }
    }

    /**
     * Each row must hold an ImageView with id icon and a label with id label, and have a
     * LayerDrawable background whose border and background layers are GradientDrawables; otherwise
     * the casts throw.
     */
    private fun generateButton (button: LinearLayout, text: String) {
        val iconView = button.findViewById<ImageView>(R.id.icon)
        val textView = button.findViewById<MeaRegularTextView>(R.id.label)

        button.visibility = View.VISIBLE
        // SRC_ATOP tints the icon's visible pixels with the separator colour and keeps its
        // transparency.
        iconView.setColorFilter(colors.separatorColor, PorterDuff.Mode.SRC_ATOP)
        textView.setTextColor(colors.corporateLinkColor)
        textView.typeface = TypeFaces.bold
        textView.text = text
        val drawable = button.background as LayerDrawable
        val shapeBorder =
            drawable.findDrawableByLayerId(R.id.border) as GradientDrawable
        val shapeBackground =
            drawable.findDrawableByLayerId(R.id.background) as GradientDrawable
        shapeBorder.setColor(colors.separatorColor)
        shapeBackground.setColor(colors.lighterBackgroundColor)

        button.setOnClickListener {
            // `it` is the clicked row itself, so its id picks the callback; a row id missing from
            // this list does nothing.
            when (it.id) {
                R.id.profileLayout -> viewListener?.onProfileClicked()
                R.id.myTicketLayout -> viewListener?.onTicketClicked()
                R.id.myBadgeLayout -> viewListener?.onBadgeClicked()
                R.id.matchmakingLayout -> viewListener?.onTagsClicked()
                R.id.credentialLayout -> viewListener?.onCredentialsClicked()
                R.id.privacyLayout -> viewListener?.onPrivacyClicked()
            }
        }
    }
}
