/*
 * Lays out a horizontal row of person thumbnails sized to the view's width, ending in a tinted
 * overflow dot when not every person fits. The persons setter and onSizeChanged both go through
 * the overridden invalidate, which rebuilds all children with insertPersons before the normal
 * redraw. Any call to invalidate therefore discards the row and reloads it.
 */
package net.caldetra.mea.view.customViews.layouts

import android.content.Context
import android.graphics.PorterDuff
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.annotation.LayoutRes

import com.bumptech.glide.request.RequestOptions

import kotlin.math.floor

import net.caldetra.mea.R
import net.caldetra.mea.model.greenDao.Person
import net.caldetra.mea.util.MeaColor
import net.caldetra.mea.util.MeaGlide
import net.caldetra.mea.util.Utils

class PersonTeaserLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr : Int = 0) : LinearLayout(context, attrs, defStyleAttr) {

    var persons : List<Person>? = null
        set(value) {
            field = value
            invalidate()
        }

    private val colors = MeaColor.getInstance()

    override fun onFinishInflate() {
        super.onFinishInflate()
        orientation = HORIZONTAL
        insertPersons()
    }

    override fun invalidate() {
        insertPersons()
        super.invalidate()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        invalidate()
    }

    private fun insertPersons() {

        // Before the first layout pass the size is zero, so nothing is built; onSizeChanged
        // rebuilds the row once a size exists.
        if (height <= 0 || width <= 0) {
            return
        }

        val safePersons = persons ?: return

        val availableImageSlots = calculateAvailableImageSlots()

        removeAllViews()

        var imageIndex = 0

        for (person in safePersons) {

            // With 9 slots, at most 8 photos are shown and a ninth person becomes the dot; with 0
            // or 1 slots, the first person already becomes the dot.
            if (imageIndex < availableImageSlots - 1) { // The last slot is kept for the overflow dot

                createImageView(R.layout.item_persons_teaser_image).apply {

                    addView(this)

                    MeaGlide.with(context).load(person.thumbnailPath).apply(RequestOptions().placeholder(R.drawable.profile_placeholder).dontAnimate().dontTransform()).into(this)

                    imageIndex++
                }

            } else {

                addView(createImageView(R.layout.item_persons_teaser_dot).apply {

                    setBackgroundColor(colors.changeAlpha(colors.corporateBackgroundColor, 0.15f))

                    with (drawable) {
                        setColorFilter(colors.corporateLinkColor, PorterDuff.Mode.SRC_ATOP)
                    }

                })

                break
            }
        }
    }

    /**
     * Inflating against this parent without attaching gives the view this layout's LayoutParams;
     * the caller adds it.
     */
    private fun createImageView(@LayoutRes layout : Int) =
            LayoutInflater.from(context).inflate(layout, this, false) as ImageView

    /**
     * If the two slot values come to 40 and 4 pixels, a 400-pixel width gives floor(400 / 44) = 9
     * slots, with the margin counted once per slot.
     */
    private fun calculateAvailableImageSlots() =
            floor((width.toFloat() / (IMAGE_WIDTH + IMAGE_MARGIN)).toDouble()).toInt()

    companion object {

        val IMAGE_WIDTH = Utils.convertDpToPixel(40f)
        val IMAGE_MARGIN = Utils.convertDpToPixel(4f)
    }
}
