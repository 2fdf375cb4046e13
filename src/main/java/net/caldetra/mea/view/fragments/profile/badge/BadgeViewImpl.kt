/*
 * Renders the badge from values set on its properties before initializeView runs. That call colors
 * the backgrounds and text from MeaColor, loads the photo with Glide, shows or hides the two
 * optional field lines, and draws a QR code plus the matching member id from personId. Nothing is
 * filled in until initializeView runs, and each property is read only at that moment.
 */
package net.caldetra.mea.view.fragments.profile.badge

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.fragment.app.FragmentManager

import com.bumptech.glide.request.RequestOptions

import net.caldetra.mea.R
import net.caldetra.mea.util.MeaColor
import net.caldetra.mea.util.MeaGlide
import net.caldetra.mea.util.TypeFaces
import net.caldetra.mea.util.Utils
import net.caldetra.mea.util.profile.QRCodeGenerator
import net.caldetra.mea.view.customViews.RoundedImageViewGlide
import net.caldetra.mea.view.customViews.text.MeaRegularTextView

class BadgeViewImpl @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr), IBadgeView {

    // Colors
    private val colors: MeaColor = MeaColor.getInstance()

    override var viewListener: IBadgeView.IBadgeViewListener? = null
    override var userImage: String? = null
    override var userName: String? = null
    override var personId: String? = null
    override var primaryFieldValue: String? = null
    override var secondaryFieldValue: String? = null

    /**
     * Must run after inflation, because every child is looked up by id inside this layout.
     */
    override fun initializeView(manager: FragmentManager) {
        setBackgroundColor(colors.backgroundColor)

        findViewById<RelativeLayout>(R.id.personItem).setBackgroundColor(colors.lighterBackgroundColor)

        // The placeholder shows until the photo loads; dontTransform and dontAnimate leave the
        // image without Glide transformations or a fade-in.
        MeaGlide.with(context)
                .load(this.userImage)
                .apply(
                        RequestOptions()
                                .dontTransform()
                                .dontAnimate()
                                .placeholder(R.drawable.profile_placeholder)

                )
                .into(findViewById<RoundedImageViewGlide>(R.id.image))

        val nameTextView = findViewById<MeaRegularTextView>(R.id.name)
        nameTextView.typeface = TypeFaces.bold
        nameTextView.text = this.userName
        nameTextView.setTextColor(colors.fontColor)

        findViewById<MeaRegularTextView>(R.id.primaryField).setTextColor(colors.fontColor)

        // A null or empty value hides the line with GONE, so it takes no space, and this view
        // never sets it back to VISIBLE.
        if(primaryFieldValue != null) {
            if(primaryFieldValue!!.isNotEmpty()) {
                findViewById<MeaRegularTextView>(R.id.primaryField).text = primaryFieldValue
            } else {
                findViewById<MeaRegularTextView>(R.id.primaryField).visibility = View.GONE
            }
        } else {
            findViewById<MeaRegularTextView>(R.id.primaryField).visibility = View.GONE
        }

        findViewById<MeaRegularTextView>(R.id.primaryField).setTextColor(colors.fontColor)

        if(primaryFieldValue != null) {
            if(primaryFieldValue!!.isNotEmpty()) {
                findViewById<MeaRegularTextView>(R.id.primaryField).text = primaryFieldValue
            } else {
                findViewById<MeaRegularTextView>(R.id.primaryField).visibility = View.GONE
            }
        } else {
            findViewById<MeaRegularTextView>(R.id.primaryField).visibility = View.GONE
        }

        findViewById<MeaRegularTextView>(R.id.secondaryField).setTextColor(colors.fontColor)

        // The second field follows the same rule: it gets text only when non-empty and is
        // otherwise removed from the layout.
        if(secondaryFieldValue != null) {
            if(secondaryFieldValue!!.isNotEmpty()) {
                findViewById<MeaRegularTextView>(R.id.secondaryField).text = secondaryFieldValue
            } else {
                findViewById<MeaRegularTextView>(R.id.secondaryField).visibility = View.GONE
            }
        } else {
            findViewById<MeaRegularTextView>(R.id.secondaryField).visibility = View.GONE
        }

        findViewById<LinearLayout>(R.id.qrCodeLayout).setBackgroundColor(colors.lighterBackgroundColor)

        val qrCodeGenerator = QRCodeGenerator()
        // The QR image is generated from personId, the same string that the member id line below
        // shows.
        qrCodeGenerator.generate(findViewById<ImageView>(R.id.qrImage), this.personId)

        val memberIdTextView = findViewById<MeaRegularTextView>(R.id.memberId)
        memberIdTextView.text = personId
        memberIdTextView.setTextColor(colors.fontColor)

        // On tablets the QR image width is fixed at 345 dp converted to pixels; on other devices
        // the layout's own width stays.
        if(Utils.isTablet(context)) {
            val width = Utils.convertDpToPixel(345f).toInt()
            findViewById<ImageView>(R.id.qrImage).layoutParams.width = width
        }
    }

    companion object
}
