package net.caldetra.mea.view.fragments.geofencing

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/** Receives the geofence transitions and hands them to the job that posts the notification. */
class GeofenceBroadcastReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        GeofenceTransitionsJobIntentService.enqueueWork(context, intent)
    }
}
