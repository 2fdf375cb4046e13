/*
 * Shows the placeholder for an empty document list. Once its children are inflated, it tints the
 * icon and label with the lighter font colour and fills the label with the localized no-documents
 * text. It holds no state and exposes nothing beyond construction.
 */
package net.caldetra.mea.view.fragments.documents.adapter.views

import android.content.Context
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout
import net.caldetra.mea.R
import net.caldetra.mea.util.MeaColor
import net.caldetra.mea.util.localization.L
import net.caldetra.mea.util.localization.LKey
import net.caldetra.mea.view.customViews.text.MeaIcoMoonTextView
import net.caldetra.mea.view.customViews.text.MeaRegularTextView

class EmptyDocumentsItemView constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int ) : ConstraintLayout(context, attrs, defStyleAttr){

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0){}
    constructor(context: Context) : this(context, null)

    private val colors: MeaColor = MeaColor.getInstance()

    override fun onFinishInflate() {
        super.onFinishInflate()

        findViewById<MeaIcoMoonTextView>(R.id.emptyDocumentsIcon).setTextColor(colors.getLighterFontColor())
        findViewById<MeaRegularTextView>(R.id.emptyDocumentsLabel).setTextColor(colors.getLighterFontColor())


        // The text is looked up through L each time the view inflates, so it follows whatever
        // language L resolves at that moment.
        findViewById<MeaRegularTextView>(R.id.emptyDocumentsLabel).text = L.get(LKey.DOCS_LBL_NO_DOCUMENTS)
    }
}
