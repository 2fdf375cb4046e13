/*
 * A custom layout that renders a full-screen ad: a black background, the ad image loaded from
 * adImageURL, the alt text as placeholder and content description, and a close area. The owner
 * must set adImageURL, adImageAltText and viewListener before calling initializeView, because the
 * values are read only there. Taps on the image and on the close area are forwarded to
 * viewListener as onAdClicked and onCloseClicked; a null listener makes both taps do nothing.
 */
package net.caldetra.mea.view.fragments.fullscreenAds

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.os.Handler
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout

import androidx.constraintlayout.widget.ConstraintLayout

import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target

import net.caldetra.mea.R
import net.caldetra.mea.util.MeaGlide
import net.caldetra.mea.view.customViews.text.MeaRegularTextView

class FullScreenAdsViewImpl @JvmOverloads constructor(context: Context,
                                                      attrs: AttributeSet? = null,
                                                      defStyleAttr: Int = 0)
    : ConstraintLayout(context, attrs, defStyleAttr),
    IFullScreenAdsView {

    override var adImageURL: String? = null
    override var adImageAltText: String? = null
    override var view: View? = null
    override var viewListener: IFullScreenAdsView.IFullScreenAdsViewListener? = null

    override fun initializeView() {
        setBackgroundColor(Color.BLACK)

        val adImageView = findViewById<ImageView>(R.id.adImage)
        adImageView.setOnClickListener {
            viewListener?.onAdClicked()
        }
        adImageView.contentDescription = adImageAltText
        // This text stays on screen while the image loads and after a failed load, since only the
        // success callback hides it.
        findViewById<MeaRegularTextView>(R.id.adAltText).text = adImageAltText
        MeaGlide.with(context).load(adImageURL)
            .apply(RequestOptions()
                .dontAnimate()
                .dontTransform())
            .listener(object : RequestListener<Drawable> {
                override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                    // Hide alt text view and progress bar
                    findViewById<MeaRegularTextView>(R.id.adAltText).visibility = View.GONE
                    findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                    // Returning false lets Glide still place the drawable into adImageView.
                    return false
                }

                override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                    // Returning false leaves the failure to Glide's default handling, so the
                    // progress bar and alt text remain visible.
                    return false
                }
            })
            .into(adImageView)

        // Set close button color
        val backgroundImageCloseButton = (findViewById<RelativeLayout>(R.id.closeLayout).background as GradientDrawable)
        // The grey is set on the drawable the close layout already uses as its background.
        backgroundImageCloseButton.setColor(resources.getColor(R.color.pebbleGrey))

        // Make the close button usable
        val handler = Handler()
        // Posting defers showing and wiring the close area to a later pass of the current thread's
        // message queue instead of doing it inside initializeView.
        handler.post(object : Runnable {
            override fun run() {
                val closeLayout = findViewById<RelativeLayout>(R.id.closeLayout)
                closeLayout.visibility = View.VISIBLE
                closeLayout.setOnClickListener {
                    viewListener?.onCloseClicked()
                }
            }
        })
    }
}
