/*
 * Builds a tab strip of exhibitor details. The caller fills description, products, documents and
 * exhibitorId, then calls initTabs. initTabs inflates one child view for each value that is not
 * null and appends that view and its localized name to two parallel lists. The adapter reads those
 * lists by position, so they must stay the same length and order.
 */
package net.caldetra.mea.view.fragments.exhibitors.detail.adapter.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentManager
import net.caldetra.mea.R
import net.caldetra.mea.model.greenDao.Document
import net.caldetra.mea.util.MeaColor
import net.caldetra.mea.util.Utils
import net.caldetra.mea.util.localization.L
import net.caldetra.mea.util.localization.LKey
import net.caldetra.mea.view.MeaTabLayout
import net.caldetra.mea.view.fragments.exhibitors.detail.adapter.items.IFragmentManageable
import net.caldetra.mea.view.listeners.IdLngListener

/**
 * Displays all the exhibitor info in a tabbed view.
 */
class InfoTabsItemView @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr), IFragmentManageable {
  private val colors = MeaColor.getInstance()

  override var fragmentManager: FragmentManager? = null

  private var tabNames = mutableListOf<String>()
  private var tabViews = mutableListOf<View>()

  var description: String? = null
  var products: String? = null
  var documents: List<Document>? = null
  var exhibitorId: Long = 0L

  var documentClickListener: IdLngListener? = null
  /**
   * Wraps a plain Kotlin block in the IdLngListener interface.
   */
  fun onDocumentClicked(handler: (Long) -> Unit) {
    documentClickListener = object : IdLngListener {
      override fun onClick(id: Long) {
        handler(id)
      }
    }
  }

  override fun onFinishInflate() {
    super.onFinishInflate()

    setBackgroundColor(colors.backgroundColor)
  }

  /**
   * Backed by the live lists, so its count and positions reflect whatever initTabs has appended.
   */
  val adapter = object : MeaTabLayout.TabAdapter() {
    override fun getTabCount(): Int = tabNames.size
    override fun getTabName(position: Int): String = tabNames[position]
    override fun getTab(position: Int): View = tabViews[position]
  }

  fun initTabs() {
    val layoutInflater = LayoutInflater.from(context)

    // Tabs come in a fixed order: description, then products, then documents, and any null value
    // is skipped. Each view is inflated without attaching to this layout so the tab layout can
    // host it.
    description?.also {
      val descriptionItemView = layoutInflater.inflate(R.layout.item_exhibitor_text, this, false) as TextItemView
      descriptionItemView.fragmentManager = fragmentManager
      descriptionItemView.htmlText = Utils.prepareContent(it, exhibitorId)
      descriptionItemView.showHeadline = false
      tabNames.add(L.get(LKey.EXHIBITOR_LBL_DESCRIPTION))
      tabViews.add(descriptionItemView)
    }

    products?.also {
      val productsItemView = layoutInflater.inflate(R.layout.item_exhibitor_text, this, false) as TextItemView
      productsItemView.text = it
      productsItemView.showHeadline = false
      tabNames.add(L.get(LKey.EXHIBITOR_LBL_GOODS))
      tabViews.add(productsItemView)
    }

    documents?.also {
      val documentsItemView = layoutInflater.inflate(R.layout.item_exhibitor_documents, this, false) as DocumentsItemView
      documentsItemView.documents = it
      documentsItemView.showHeadline = false
      // The listener is read at click time, so a listener set after initTabs still receives
      // document ids.
      documentsItemView.onDocumentClicked { id -> documentClickListener?.onClick(id) }
      // The "%@" in the localized label becomes the document count, so three documents put "3" in
      // its place.
      tabNames.add(L.get(LKey.ED_LBL_FILES).replace("%@", it.size.toString()))
      tabViews.add(documentsItemView)
    }

    // Assigned only after every list has been filled.
    findViewById<MeaTabLayout>(R.id.tabLayout).adapter = adapter
  }

  companion object
}
