/*
 * A RelativeLayout row that shows a person's name, picture, two optional text lines, a chat icon
 * and a divider. Each property setter looks up a child by id and pushes its value straight into
 * it, so setters must run after the XML holding these children has been inflated into this view.
 * onFinishInflate applies the bold typeface and theme colours once the children exist. The picture
 * loads through Glide either at once via imageUrl, or later: manualImageUrl only stores a URL and
 * startImageLoading feeds it to imageUrl.
 */
package net.caldetra.mea.view.customViews

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.accessibility.AccessibilityNodeInfo
import android.widget.RelativeLayout

import com.bumptech.glide.request.RequestOptions

import net.caldetra.mea.R
import net.caldetra.mea.util.MeaColor
import net.caldetra.mea.util.MeaGlide
import net.caldetra.mea.util.TypeFaces
import net.caldetra.mea.util.localization.L
import net.caldetra.mea.view.customViews.text.MeaIcoMoonTextView
import net.caldetra.mea.view.customViews.text.MeaRegularTextView

class PersonView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) :
    RelativeLayout(context, attrs, defStyleAttr) {

    companion object

    var name: String = ""
        set(value) {
            field = value
            findViewById<MeaRegularTextView>(R.id.personName).text = value
        }
    var imageUrl: String = ""
        set(value) {
            field = value
            // The placeholder drawable shows while the request is pending, and dontAnimate turns
            // off Glide's fade-in.
            MeaGlide.with(context).load(value).apply(
                RequestOptions().placeholder(R.drawable.profile_placeholder).dontAnimate()
            )
                .into(findViewById<RoundedImageViewGlide>(R.id.image))
        }
    var primary: String = ""
        set(value) {
            field = value
            // The field was just assigned, so primary already reads the new value.
            findViewById<MeaRegularTextView>(R.id.primaryField).text = primary
        }
    var primaryVisible: Boolean = false
        set(value) {
            field = value
            // GONE also removes the line's space from the layout, not only its drawing.
            findViewById<MeaRegularTextView>(R.id.primaryField).visibility = if (value) View.VISIBLE else View.GONE
        }
    var secondary: String = ""
        set(value) {
            field = value
            findViewById<MeaRegularTextView>(R.id.secondaryField).text = secondary
        }
    var secondaryVisible: Boolean = false
        set(value) {
            field = value
            findViewById<MeaRegularTextView>(R.id.secondaryField).visibility = if (value) View.VISIBLE else View.GONE
        }
    var chatEnabled: Boolean = false
        set(value) {
            field = value
            findViewById<MeaIcoMoonTextView>(R.id.chatIcon).visibility = if (value) View.VISIBLE else View.GONE
        }
    var dividerVisible: Boolean = false
        set(value) {
            field = value
            findViewById<MeaDivider>(R.id.personDivider).visibility = if (value) View.VISIBLE else View.GONE
        }

    /**
     * Plain stored value with no setter, so assigning it starts no image load.
     */
    var manualImageUrl: String = ""

    private val colors = MeaColor.getInstance()

    override fun onFinishInflate() {
        super.onFinishInflate()
        findViewById<MeaRegularTextView>(R.id.personName).typeface = TypeFaces.bold
        findViewById<MeaRegularTextView>(R.id.personName).setTextColor(colors.fontColor)
        findViewById<MeaRegularTextView>(R.id.primaryField).setTextColor(colors.fontColor)
        findViewById<MeaRegularTextView>(R.id.secondaryField).setTextColor(colors.lighterFontColor)
    }

    override fun onInitializeAccessibilityNodeInfo(info: AccessibilityNodeInfo?) {
        super.onInitializeAccessibilityNodeInfo(info)
        info?.isClickable = true
        // Empty fields still keep their separators, e.g. name "Ann", primary "Sales", secondary ""
        // reads "Ann, Sales, , " followed by the role string.
        info?.contentDescription =
            name + ", " + primary + ", " + secondary + ", " + L.str(R.string.tb_role_button)
    }

    /**
     * Routes through the imageUrl setter, which records the URL and starts the Glide load.
     */
    fun startImageLoading() {
        this.imageUrl = manualImageUrl
    }
}
