/*
 * Shows an exhibitor's goods groups and opens a clicked group's URL in the app. The click supplies
 * a group id, which is loaded from the goods-groups DAO to read its url. The divider is hidden on
 * tablets.
 */
package net.caldetra.mea.view.fragments.exhibitors.detail.adapter.items

import net.caldetra.mea.Main
import net.caldetra.mea.R
import net.caldetra.mea.controll.DatabaseController
import net.caldetra.mea.model.greenDao.GoodsGroups
import net.caldetra.mea.util.Utils
import net.caldetra.mea.view.fragments.exhibitors.detail.adapter.views.GoodsGroupsItemView

class GoodsGroupsItem(
    val goodsGroups: List<GoodsGroups>
) : BaseExhibitorDetailItem<GoodsGroupsItemView>(R.layout.item_exhibitor_goods_groups) {

    var address: String = ""

    override fun onCreateView(view: GoodsGroupsItemView) {
        view.dividerVisible = !Utils.isTablet(Main.getContext())
        view.goodsGroups = goodsGroups
        view.onGoodsGroupClicked { Utils.openUrlInApp(DatabaseController.getDaoSession().goodsGroupsDao.load(it).url) }
    }

    /**
     * Empty: the list and the click handler are set only in onCreateView.
     */
    override fun onBindView(view: GoodsGroupsItemView) {}

    override val itemId: Long
        get() = 6

    override val viewType: Int
        get() = TYPE_GOODS_GROUPS

    companion object

}
