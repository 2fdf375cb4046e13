/*
 * Hosts the role-selection step. It inflates the role view, connects the view's next click to a
 * handler, and sets up the title bar and back navigation each time it starts. When next is
 * clicked, it registers a circular geofence with Play services, which sends transitions as
 * broadcasts to GeofenceBroadcastReceiver. It then opens a fixed map location in an external app.
 * The geofence list and the broadcast PendingIntent are fields read by the request builders; the
 * PendingIntent is created once and reused.
 */
package net.caldetra.mea.view.fragments.geofencing.role

import android.annotation.SuppressLint
import android.app.PendingIntent
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.google.android.gms.location.Geofence
import com.google.android.gms.location.GeofencingClient
import com.google.android.gms.location.GeofencingRequest
import com.google.android.gms.location.LocationServices

import net.caldetra.mea.R
import net.caldetra.mea.interfaces.BackButtonListener
import net.caldetra.mea.util.Log
import net.caldetra.mea.util.TitlebarMoreButtonHelper
import net.caldetra.mea.view.fragments.MeaFragment
import net.caldetra.mea.view.fragments.geofencing.GeofenceBroadcastReceiver
import net.caldetra.mea.view.fragments.geofencing.scanner.camera.ScannerCameraFragment

class RoleFragment : MeaFragment(), BackButtonListener {
    private var roleView: IRoleView? = null
    private lateinit var geofencingClient : GeofencingClient
    private val geofenceList = ArrayList<Geofence>()
    private var geofencePendingIntent: PendingIntent? = null

    override fun getName(): String = ""

    override fun setName(mName: String?) {}

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The layout root must be a RoleViewImpl or this cast throws. Returning it as a View works
        // because RoleViewImpl is a CoordinatorLayout.
        roleView = inflater.inflate(R.layout.fragment_geofencing_role, container, false) as RoleViewImpl
        // viewListener is a property initialised at construction, so it is already non-null here
        // even though it is declared further down.
        roleView?.viewListener = viewListener
        return roleView as View
    }

    override fun onViewCreated(createdView: View, savedInstanceState: Bundle?) {
        super.onViewCreated(createdView, savedInstanceState)
        // Set the label text before calling initializeView, which copies it into the label only
        // once.
        roleView?.roleLabelText = "Auf dieser Etappe bin ich:"
        roleView?.initializeView()
    }

    override fun onStart() {
        super.onStart()
        disableMenuButton()
        setTitle("Sicherheitshinweise")
        setBigTitlebarIconAndDesc(R.drawable.rolepicking, "Wählen Sie Ihre entsprechende\nRolle aus")
        addProgressToBigTitlebar(3, 4)
        // onStart runs after onCreateView, so roleView and its dropdown already exist here.
        TitlebarMoreButtonHelper.generateDropdownOnboarding(roleView?.dropdown, this)
        mActivity.setBackButtonListener(this)
        enableLeftMultiPurposeButton(R.drawable.back_icon, View.OnClickListener { mActivity.handleBackButton() })
    }

    override fun onDestroy() {
        // Undoes the back-button registration made in onStart.
        mActivity.removeBackButtonListener(this)
        super.onDestroy()
    }

    val viewListener: IRoleView.IRoleViewListener = object: IRoleView.IRoleViewListener {
        override fun onNextClicked() {
            // Geofence registration is requested before the map intent is started, which sends the
            // user away to another app.
            startGeoFencingAPI()
            val intent = Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://www.google.de/maps/place/Example+Street+1,+00000+Example+City"))
            startActivity(intent)
        }
    }


    /**
     * The missing-permission lint warning is suppressed, so location permission must already be
     * granted when this runs.
     */
    @SuppressLint("MissingPermission")
    private fun startGeoFencingAPI() {
        geofencingClient = LocationServices.getGeofencingClient(mActivity)
        // The radius is in meters. The expiry is 12 * 60 * 60 * 1000 = 43,200,000 ms, i.e. 12
        // hours after registration. Both entering and leaving the circle fire a transition.
        geofenceList.add(Geofence.Builder()
                .setRequestId("Example Office")
                .setCircularRegion(
                        50.9761275,
                        11.0171242,
                        1337f)
                .setExpirationDuration(12 * 60 * 60 * 1000)
                .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER or Geofence.GEOFENCE_TRANSITION_EXIT)
                .build())

        // Both listeners attach to the same Task: addOnSuccessListener returns that task, so the
        // second let adds the failure handler to it.
        geofencingClient.addGeofences(getGeofencingRequest()
                , getGeofencePendingIntent())?.let {
            it.addOnSuccessListener {
                Log.d("geofencingClient", "addGeofences successfully")
            }
        }?.let {
            it.addOnFailureListener {
                Log.e("geofencingClient", "addGeofences failed")
                it.printStackTrace()
            }
        }
    }

    private fun getGeofencingRequest(): GeofencingRequest {
        return GeofencingRequest.Builder().apply {
            // With INITIAL_TRIGGER_ENTER, an enter transition fires at once if the device is
            // already inside a fence when it is added. Every geofence currently in geofenceList
            // goes into the request.
            setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER)
            addGeofences(geofenceList)
        }.build()
    }

    private fun getGeofencePendingIntent(): PendingIntent {
        // Reuse the PendingIntent if we already have it.
        geofencePendingIntent?.let { return it }
        val intent = Intent(mActivity, GeofenceBroadcastReceiver::class.java)
        // With request code 0 and FLAG_UPDATE_CURRENT, the system hands back the same
        // PendingIntent for an equal intent and replaces its extras instead of creating a second
        // one.
        geofencePendingIntent = PendingIntent.getBroadcast(mActivity,
                0,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT)

        // The field was assigned on the line above, so the non-null assertion holds.
        return geofencePendingIntent!!
    }

    companion object {
        private val TAG = RoleFragment::class.java.simpleName

        @JvmStatic
        fun newInstance(): RoleFragment {
            val fragment = RoleFragment()
            val args = Bundle()
            // Attaches an empty arguments bundle.
            fragment.arguments = args
            return fragment
        }
    }

    override fun backButtonPressed() {
        // Goes back by replacing this fragment with a new ScannerCameraFragment.
        mViewController.changeFragment(ScannerCameraFragment.newInstance(), false, true, true)
    }
}
