/*
 * Binds a list of exhibitor rows to item views and feeds a fast scroller its section letters.
 * setItems replaces the whole list and redraws it. Each bind sets the row's optional image and
 * divider, its bold name, one coloured bar per category, its optional location and its background.
 * Favourite rows get an extra tint. Row clicks go to whichever listener is set at the moment of
 * the click.
 */
package net.caldetra.mea.view.fragments.exhibitors.overview.adapter

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.l4digital.fastscroll.FastScroller

import net.caldetra.mea.R
import net.caldetra.mea.controll.Controller
import net.caldetra.mea.model.greenDao.ExhibitorCategory
import net.caldetra.mea.util.MeaColor
import net.caldetra.mea.util.TypeFaces
import net.caldetra.mea.util.Utils
import net.caldetra.mea.util.localization.L
import net.caldetra.mea.util.localization.LKey
import net.caldetra.mea.view.customViews.text.MeaRegularTextView

class ExhibitorsRecyclerViewAdapter(context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), FastScroller.SectionIndexer {
    private var items: List<ExhibitorsViewModel>? = null
    private var viewListener: OnExhibitorClickedListener? = null
    private var context: Context = context
    private val colors = MeaColor.getInstance()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view: View = LayoutInflater.from(parent.context).inflate(R.layout.item_exhibitors, parent, false)
        return ExhibitorViewHolder(view)
    }

    override fun getItemCount(): Int {
        // A null list counts as zero rows, so no bind or section lookup runs before setItems
        // supplies data.
        return items?.size ?: 0
    }

    override fun getSectionText(position: Int): CharSequence {
        // Uses the upper-cased first character of the name, e.g. "acme" gives "A". The name must
        // be non-empty, because subSequence(0, 1) throws on an empty string.
        return items!![position].name.subSequence(0, 1).toString().uppercase()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val exhibitor = items!![position]
        holder as ExhibitorViewHolder

        // Rows are recycled, so both branches set the visibility of the image and the divider.
        // Otherwise a row without an image could keep a previous row's picture.
        if (Utils.hasContent(exhibitor.image)) {
            holder.view.findViewById<ImageView>(R.id.image).visibility = View.VISIBLE
            holder.view.findViewById<View>(R.id.dividerView).visibility = View.VISIBLE
            Glide.with(context)
                    .load(exhibitor.image)
                    .apply(RequestOptions().dontTransform().dontAnimate())
                    .into(holder.view.findViewById(R.id.image) as ImageView)
        } else {
            holder.view.findViewById<ImageView>(R.id.image).visibility = View.GONE
            holder.view.findViewById<View>(R.id.dividerView).visibility = View.GONE
        }

        holder.view.findViewById<MeaRegularTextView>(R.id.name).text = exhibitor.name
        // Typeface and colour are set again on every bind instead of once when the holder is
        // created.
        holder.view.findViewById<MeaRegularTextView>(R.id.name).typeface = TypeFaces.bold
        holder.view.findViewById<MeaRegularTextView>(R.id.name).setTextColor(colors.fontColor)

        var categoryNames = StringBuilder()
        // Clearing first stops bars from a recycled row from adding up with this row's bars.
        holder.view.findViewById<LinearLayout>(R.id.categoryLayout).removeAllViews()
        // The model allows null categories, but this bind requires a non-null list.
        val categories: List<ExhibitorCategory> = exhibitor.categories!!
        for (category in categories) {
            val divider = View(Controller.getInstance().currentActivity)
            val params = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            )
            // Every bar gets equal weight, so three categories split the space into thirds.
            params.weight = 1F
            divider.layoutParams = params
            // The colour string must be one that Color.parseColor accepts, such as "#FF0000";
            // otherwise it throws IllegalArgumentException.
            divider.setBackgroundColor(Color.parseColor(category.color))
            categoryNames.append(category.name)
            // Names are joined with commas and no trailing comma, e.g. "Food,Tech". The check
            // compares each category by equality with the final element.
            if(category != exhibitor.categories.last()){
                categoryNames.append(",")
            }
            holder.view.findViewById<LinearLayout>(R.id.categoryLayout).addView(divider)
        }
        // Screen readers announce the localized category label, then ": ", then the joined names.
        holder.view.findViewById<LinearLayout>(R.id.categoryLayout).contentDescription = L.get(LKey.ED_LBL_CATEGORY) + ": " + categoryNames


        // a missing location is delivered as the literal text "null"
        if (exhibitor.location != "null") {
            holder.view.findViewById<MeaRegularTextView>(R.id.position).text = exhibitor.location
            holder.view.findViewById<MeaRegularTextView>(R.id.position).setTextColor(colors.fontColor)
            holder.view.findViewById<MeaRegularTextView>(R.id.position).visibility = View.VISIBLE
        } else {
            holder.view.findViewById<MeaRegularTextView>(R.id.position).visibility = View.GONE
        }


        // The base background is reset on each bind so a recycled favourite's tint does not carry
        // over. Favourites override it below.
        holder.view.setBackgroundColor(colors.getLighterBackgroundColor())

        // The listener is read when the click happens, so a listener set after binding still
        // receives the click.
        holder.view.setOnClickListener { getViewListener()?.onExhibitorClicked(exhibitor) }

        if (exhibitor.favorite) {
            // Passes the corporate background colour and 0.15 to changeAlpha, which replaces the
            // base background set above.
            holder.view.setBackgroundColor(colors.changeAlpha(colors.corporateBackgroundColor, 0.15f))
        }
    }

    fun setItems(items: List<ExhibitorsViewModel>?) {
        this.items = items
        // Every row is rebound because no per-item change is reported.
        notifyDataSetChanged()

    }

    fun getContext(): Context {
        return context
    }

    /**
     * Only images loaded after this call use the new context.
     */
    fun setContext(context: Context) {
        this.context = context
    }

    fun getItems(): List<ExhibitorsViewModel>? {
        return items
    }

    fun getViewListener(): OnExhibitorClickedListener? {
        return viewListener
    }

    fun setViewListener(viewListener: OnExhibitorClickedListener?) {
        this.viewListener = viewListener
    }


    /**
     * The holder keeps only the root view, so each bind looks up the child views again with
     * findViewById.
     */
    inner class ExhibitorViewHolder (var view: View) : RecyclerView.ViewHolder(view)

    interface OnExhibitorClickedListener{
        fun onExhibitorClicked(exhibitor: ExhibitorsViewModel)
    }
}
