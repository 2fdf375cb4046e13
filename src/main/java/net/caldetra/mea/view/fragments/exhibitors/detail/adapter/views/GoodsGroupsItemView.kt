/*
 * Shows a list of goods groups inside one item of the exhibitor detail screen. Assigning
 * goodsGroups starts a background coroutine that inflates one GoodsGroupView per group, then a
 * second coroutine on the main thread appends those views to the goodsGroupsContainer layout. Each
 * view sends its group id to whatever listener is set at the moment it is clicked, so the listener
 * can be set before or after the data.
 */
package net.caldetra.mea.view.fragments.exhibitors.detail.adapter.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout

import androidx.constraintlayout.widget.ConstraintLayout

import kotlinx.coroutines.experimental.Dispatchers
import kotlinx.coroutines.experimental.GlobalScope
import kotlinx.coroutines.experimental.android.Main
import kotlinx.coroutines.experimental.launch

import net.caldetra.mea.R
import net.caldetra.mea.model.greenDao.GoodsGroups
import net.caldetra.mea.util.MeaColor
import net.caldetra.mea.util.localization.L
import net.caldetra.mea.util.localization.LKey
import net.caldetra.mea.view.customViews.GoodsGroupView
import net.caldetra.mea.view.customViews.MeaDivider
import net.caldetra.mea.view.listeners.IdLngListener

import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.sdk25.coroutines.onClick

class GoodsGroupsItemView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    private val colors = MeaColor.getInstance()

    internal val inflater = LayoutInflater.from(context)

    var listener: IdLngListener? = null
    var goodsGroups: List<GoodsGroups> = ArrayList()
        set(value) {
            field = value
            // Each assignment adds views through addGoods and never removes the container's
            // existing children.
            addGoods(value)
        }

    var dividerVisible = true
        set(value) {
            field = value
            // The divider is looked up among the inflated children, so this setter only works
            // after the layout has been inflated.
            findViewById<MeaDivider>(R.id.goodsGroupsDivider).visibility = if(value) View.VISIBLE else View.GONE
        }

    override fun onFinishInflate() {
        super.onFinishInflate()

        backgroundColor = colors.lighterBackgroundColor

        findViewById<ItemHeadlineView>(R.id.itemHeadline).text = L.get(LKey.EXHIBITOR_LBL_GOODS_GROUPS)
    }

    fun onGoodsGroupClicked(handler: (Long) -> Unit) {
        // This wraps the Kotlin lambda in the listener type and replaces any earlier listener.
        listener = IdLngListener { handler(it) }
    }

    private fun addGoods(goodsGroups: List<GoodsGroups>) {

        // Views are inflated in the background and attached on the main thread
        @Suppress("EXPERIMENTAL_API_USAGE")
        GlobalScope.launch {
            var goodsViews = ArrayList<GoodsGroupView>()
            goodsGroups.forEachIndexed { index, goods ->
                val goodView = inflater.inflate(R.layout.item_exhibitor_goods_group, this@GoodsGroupsItemView, false) as GoodsGroupView

                goodView.name = goods.name

                // The last row has no divider below it. With three groups, index 2 equals size 3
                // minus 1, so only that row hides its divider.
                if(goodsGroups.size - 1 == index) {
                    goodView.dividerVisible = false
                }

                goodView.onClick {
                    // The listener is read when the click happens, not when the view is built.
                    listener?.onClick(goods.id)
                }
                goodsViews.add(goodView)
            }

            @Suppress("EXPERIMENTAL_API_USAGE")
            GlobalScope.launch(Dispatchers.Main) {
                goodsViews.forEach {
                    findViewById<LinearLayout>(R.id.goodsGroupsContainer).addView(it)
                }
            }
        }
    }
}
