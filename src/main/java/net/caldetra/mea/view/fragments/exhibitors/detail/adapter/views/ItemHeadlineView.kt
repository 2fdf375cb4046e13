/*
 * A headline text view that, once it is inflated from XML, takes its background and lighter font
 * color from the shared palette.
 */
package net.caldetra.mea.view.fragments.exhibitors.detail.adapter.views

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import net.caldetra.mea.util.MeaColor

class ItemHeadlineView @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {

  private val colors = MeaColor.getInstance()

  /**
   * Called only on XML inflation, so an instance built in code keeps its default colors.
   */
  override fun onFinishInflate() {
    super.onFinishInflate()

    setBackgroundColor(colors.backgroundColor)
    setTextColor(colors.lighterFontColor)
  }

  companion object
}
