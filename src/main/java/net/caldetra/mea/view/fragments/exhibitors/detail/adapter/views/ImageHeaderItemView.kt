/*
 * Renders a header item with an optional remote image and one bold title line in the shared
 * MeaColor palette. Each setter writes straight into the child views found by id, so headerImage
 * and headerTitle must exist before any property is assigned. imageUrl drives imageVisible.
 */
package net.caldetra.mea.view.fragments.exhibitors.detail.adapter.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.bumptech.glide.request.RequestOptions
import net.caldetra.mea.R
import net.caldetra.mea.util.MeaColor
import net.caldetra.mea.util.MeaGlide
import net.caldetra.mea.util.TypeFaces
import net.caldetra.mea.view.customViews.text.MeaRegularTextView

/**
 * Used to display a header with an image and one line of text.
 */
class ImageHeaderItemView @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

  private val colors = MeaColor.getInstance()

  /**
   * Runs once the XML children exist, which makes the title lookup possible here; it sets the
   * default, non-favorite background.
   */
  override fun onFinishInflate() {
    super.onFinishInflate()
    setBackgroundColor(colors.lighterBackgroundColor)
    findViewById<MeaRegularTextView>(R.id.headerTitle).typeface = TypeFaces.bold
  }

  var imageUrl: String? = null
    set(url) {
      field = url

      // Null, empty or whitespace-only URLs hide the image rather than load it; otherwise the
      // placeholder shows until Glide finishes, with no fade.
      if (url.isNullOrBlank()) {
        imageVisible = false
      } else {
        imageVisible = true
        MeaGlide.with(context)
            .load(url)
            .apply(RequestOptions().placeholder(R.drawable.imageplaceholder).dontAnimate())
            .into(findViewById<ImageView>(R.id.headerImage))
      }
    }

  var imageVisible = true
    set(newValue) {
      field = newValue
      // GONE rather than INVISIBLE, so a hidden image takes no space in the layout.
      findViewById<ImageView>(R.id.headerImage).visibility =
          if (newValue) View.VISIBLE else View.GONE
    }

  var text: String = ""
    set(newValue) {
      field = newValue
      findViewById<MeaRegularTextView>(R.id.headerTitle).text = newValue
    }

  var useFullSpan: Boolean = false
    set(newValue) {
      field = newValue
      // Only params from a StaggeredGridLayoutManager carry a span flag; other or missing params
      // are left alone, and reassigning them requests a new layout.
      layoutParams.let {
        if (it is StaggeredGridLayoutManager.LayoutParams) {
          it.isFullSpan = newValue
          layoutParams = it
        }
      }
    }

  var favoriteEnabled: Boolean = false
    set(newValue) {
      field = newValue

      // Favorites get the corporate color at 15% alpha; otherwise the background returns to the
      // default lighter color.
      val backgroundColor = if (newValue)
        colors.changeAlpha(colors.corporateBackgroundColor, 0.15f)
      else
        colors.lighterBackgroundColor

      setBackgroundColor(backgroundColor)
    }

  companion object
}
