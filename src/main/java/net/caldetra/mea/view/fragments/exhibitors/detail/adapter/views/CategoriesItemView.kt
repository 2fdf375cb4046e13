/*
 * A list row for an exhibitor detail screen that shows an icon, a title, an optional divider and a
 * flow of clickable category chips. Each property setter writes straight into a child view looked
 * up by id, so the layout's children must already be inflated before any property is set. Setting
 * `categories` inflates one chip per entry on a background coroutine, then adds them to the flow
 * container on the main dispatcher. A chip click passes that category's id to `listener`, which
 * `onCategoryClicked` can fill from a lambda.
 */
package net.caldetra.mea.view.fragments.exhibitors.detail.adapter.views

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView

import androidx.annotation.DrawableRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.ImageViewCompat
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import kotlinx.coroutines.experimental.Dispatchers
import kotlinx.coroutines.experimental.GlobalScope
import kotlinx.coroutines.experimental.android.Main
import kotlinx.coroutines.experimental.launch

import net.caldetra.mea.R
import net.caldetra.mea.model.greenDao.ExhibitorCategory
import net.caldetra.mea.util.MeaColor
import net.caldetra.mea.view.CategoryView
import net.caldetra.mea.view.customViews.FlowLayout
import net.caldetra.mea.view.customViews.MeaDivider
import net.caldetra.mea.view.customViews.text.MeaRegularTextView
import net.caldetra.mea.view.iconFont.EIcon
import net.caldetra.mea.view.iconFont.IconFontDrawable
import net.caldetra.mea.view.listeners.IdLngListener

import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.sdk25.coroutines.onClick

class CategoriesItemView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    @DrawableRes
    var iconResource: Int = 0
        set(value) {
            field = value
            // The resource is resolved into a Drawable and assigned to `iconDrawable`, whose
            // setter puts it into the image view.
            iconDrawable = context.getDrawable(value)
        }

    var useFullSpan: Boolean = false
        set(value) {
            field = value
            // Full span only applies when the row sits in a staggered grid; with any other params
            // type the flag is stored but has no effect.
            val params = layoutParams
            if (params is StaggeredGridLayoutManager.LayoutParams) {
                params.isFullSpan = value
                // Assigning the params back makes the view request a new layout, so the span
                // change is applied.
                layoutParams = params
            }
        }

    var iconFont: EIcon = EIcon.DOCUMENTS
        set(value) {
            field = value
            // The glyph is rendered as a drawable in `iconColor` and then shown through the
            // `iconDrawable` setter.
            iconDrawable = IconFontDrawable.IconFontDrawableBuilder(context, value).apply {
                setColor(iconColor)
            }.build()
        }

    var title: String = ""
        set(value) {
            field = value
            findViewById<MeaRegularTextView>(R.id.iconLabel).text = value
        }

    private val colors = MeaColor.getInstance()

    /**
     * ARGB opaque black; the literal is a Long because it exceeds Int's range, so it is narrowed
     * with `toInt`.
     */
    private val iconColor: Int = 0xff000000.toInt()

    var dividerVisible: Boolean = true
        set(value) {
            field = value
            findViewById<MeaDivider>(R.id.itemDivider).visibility = if (value) View.VISIBLE else View.GONE
        }

    var categories: List<ExhibitorCategory> = mutableListOf()
        set(value) {
            field = value
            // This appends chips to the container; the setter itself removes none from earlier
            // assignments.
            addCategories(value)
        }

    var listener: IdLngListener? = null

    var iconDrawable: Drawable? = null
        set(value) {
            field = value
            findViewById<ImageView>(R.id.icon).setImageDrawable(value)
        }

    private val inflater = LayoutInflater.from(context)

    override fun onFinishInflate() {
        super.onFinishInflate()
        backgroundColor = colors.lighterBackgroundColor
        // The tint recolours whichever drawable the icon shows, so resource icons also appear in
        // `iconColor`.
        ImageViewCompat.setImageTintList(findViewById(R.id.icon), ColorStateList.valueOf(iconColor))
    }

    fun onCategoryClicked(handler: (Long) -> Unit) {
        // Each call replaces any earlier listener with one that forwards the clicked id to
        // `handler`.
        this.listener = object : IdLngListener {
            override fun onClick(id: Long) {
                handler.invoke(id)
            }
        }
    }

    private fun addCategories(categories: List<ExhibitorCategory>) {
        GlobalScope.launch {
            val viewList = mutableListOf<CategoryView>()
            var index = 0
            categories.forEach { data ->
                viewList += (inflater.inflate(R.layout.widget_category, this@CategoriesItemView, false) as CategoryView).apply {
                    name = data.name
                    // `Color.parseColor` expects a string such as "#RRGGBB" and throws
                    // IllegalArgumentException if it cannot parse the value.
                    circleColor = Color.parseColor(data.color)
                    onClick {
                        // The listener is read when the click happens, so one assigned after the
                        // chips were built still receives their ids.
                        listener?.onClick(data.id)
                    }
                    index++
                }
            }
            // views are built off the main thread, then attached on the main thread
            GlobalScope.launch(Dispatchers.Main) {
                viewList.forEach {
                    findViewById<FlowLayout>(R.id.categoriesContainer).addView(it)
                }
            }
        }
    }

    companion object
}
