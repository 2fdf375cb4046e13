/*
 * Shows an exhibitor's contact section: a headline, the address text with clickable links, an
 * optional divider and a small non-interactive map. Setting fragmentManager decides how links in
 * the address are opened. setLocation starts the MapView and loads the map asynchronously. Both
 * setLocation and the map-ready callback call setPosition, so the marker is placed by whichever of
 * the two runs last, once both the map and the coordinates exist.
 */
package net.caldetra.mea.view.fragments.exhibitors.detail.adapter.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentManager
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.MapsInitializer
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import net.caldetra.mea.R
import net.caldetra.mea.util.LinkToWebView
import net.caldetra.mea.util.MeaColor
import net.caldetra.mea.util.Utils
import net.caldetra.mea.util.localization.L
import net.caldetra.mea.util.localization.LKey
import net.caldetra.mea.view.customViews.MeaDivider
import net.caldetra.mea.view.customViews.text.MeaRegularTextView
import net.caldetra.mea.view.fragments.exhibitors.detail.adapter.items.IFragmentManageable
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.textColor

class AddressItemView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr : Int = 0) : ConstraintLayout(context, attrs, defStyleAttr), IFragmentManageable  {

    companion object {}

    /**
     * Each assignment installs a new LinkToWebView built from this manager as the address text's
     * movement method, so taps on links go through it.
     */
    override var fragmentManager: FragmentManager? = null
        set(fragMan) {
            field = fragMan
            addressText.movementMethod = LinkToWebView(fragMan)
        }
    private var googleMap: GoogleMap? = null
    /**
     * The value 0.0 here means "no location". setPosition does nothing while either coordinate is
     * exactly zero.
     */
    private var latitude: Double = 0.0
    private var longitude: Double = 0.0

    var dividerVisible: Boolean = true
        set(visible) {
            field = visible
            addressDivider.visibility = if (visible) View.VISIBLE else View.GONE
        }

    private val colors = MeaColor.getInstance()

    private val itemHeadline: ItemHeadlineView
        get() = findViewById(R.id.itemHeadline)
    private val addressText: MeaRegularTextView
        get() = findViewById(R.id.addressText)
    private val addressDivider: MeaDivider
        get() = findViewById(R.id.addressDivider)
    private val addressMap: MapView
        get() = findViewById(R.id.addressMap)

    override fun onFinishInflate() {
        super.onFinishInflate()

        backgroundColor = colors.lighterBackgroundColor
        itemHeadline.text = L.get(LKey.EXHIBITOR_LBL_CONTACT)
        addressText.textColor = colors.fontColor
    }

    fun setAddress(address: String, exhibitorId: Long) {
        // The displayed text is the result of Utils.prepareContent applied to the raw address and
        // the exhibitor id, not the raw string.
        addressText.text = Utils.prepareContent(address, exhibitorId)
    }

    fun setLocation(lat: Double, lng: Double) {
        // On the first call googleMap is still null, so setPosition below does nothing. The
        // coordinates are stored before the async ready callback can read them, and that callback
        // places the marker.
        initMap()
        latitude = lat
        longitude = lng
        setPosition()
    }

    private fun initMap() {
        addressMap.visibility = View.VISIBLE
        // The MapView is driven by hand, with no saved state, instead of by a fragment lifecycle.
        // This runs again on every setLocation call.
        addressMap.onCreate(null)
        addressMap.onResume()
        addressMap.getMapAsync { googleMap ->
            MapsInitializer.initialize(context)
            this.googleMap = googleMap
            // A minimum zoom of 16, no zoom controls and no gestures keep the map as a fixed
            // close-up preview.
            googleMap.setMinZoomPreference(16f)
            googleMap.uiSettings.isZoomControlsEnabled = false
            googleMap.uiSettings.setAllGesturesEnabled(false)
            setPosition()
        }
    }

    // Only places the marker once the map is ready and a location has been set
    private fun setPosition() {
        googleMap?.let {
            // Example: setLocation(52.5, 0.0) stores the values but places no marker, because
            // longitude equals 0.0.
            if (latitude != 0.0 && longitude != 0.0) {
                val addressLatLng = LatLng(latitude, longitude)
                it.addMarker(MarkerOptions().position(addressLatLng))
                it.moveCamera(CameraUpdateFactory.newLatLng(addressLatLng))
            }
        }
    }
}
