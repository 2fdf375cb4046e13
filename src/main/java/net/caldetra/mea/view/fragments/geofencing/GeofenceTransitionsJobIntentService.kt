/*
 * Receives geofence transition intents as background work, turns each enter or exit event into a
 * one-line summary, and shows that summary as a notification that opens MainActivity. Callers pass
 * intents to enqueueWork, which queues them under a fixed job ID. onHandleWork then parses the
 * GeofencingEvent, builds the text through getGeofenceTransitionDetails and getTransitionString,
 * and hands it to sendNotification. Events that carry an error, or a transition other than enter
 * or exit, are only logged. Every notification is posted with ID 0, so a newer one replaces the
 * previous one.
 */
package net.caldetra.mea.view.fragments.geofencing

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Build
import android.text.TextUtils
import android.util.Log

import androidx.core.app.JobIntentService
import androidx.core.app.NotificationCompat
import androidx.core.app.TaskStackBuilder

import com.google.android.gms.location.Geofence
import com.google.android.gms.location.GeofencingEvent

import net.caldetra.mea.R
import net.caldetra.mea.view.activities.MainActivity

class GeofenceTransitionsJobIntentService : JobIntentService() {

    companion object {
        /**
         * JobIntentService expects the same job ID on every enqueue for this service class, and
         * enqueueWork always passes this value.
         */
        private var JOB_ID = 573
        private var TAG = "GeofenceTransitionsIS"
        /**
         * sendNotification uses this ID both to create the channel and to attach the notification
         * to it, so the two uses must stay equal.
         */
        private var CHANNEL_ID = "channel_01"
        fun enqueueWork(context: Context, intent: Intent) {
            JobIntentService.enqueueWork(context, GeofenceTransitionsJobIntentService::class.java, JOB_ID, intent)
        }
    }

    /**
     * JobIntentService runs this on a background thread, one queued intent at a time.
     */
    override fun onHandleWork(intent: Intent) {
        val geofencingEvent = GeofencingEvent.fromIntent(intent)
        // An event with an error carries no transition data, so processing stops after the error
        // code is logged.
        if (geofencingEvent.hasError()) {
            Log.e(TAG, "Geofencing Error: ${geofencingEvent.errorCode}")
            return
        }

        val geofenceTransition = geofencingEvent.geofenceTransition
        // Only enter and exit are reported. Dwell or any other value goes to the else branch and
        // produces no notification.
        if (geofenceTransition == Geofence.GEOFENCE_TRANSITION_ENTER
                || geofenceTransition == Geofence.GEOFENCE_TRANSITION_EXIT) {
            val triggeringGeofences = geofencingEvent.triggeringGeofences
            val geofenceTransitionDetails = getGeofenceTransitionDetails(
                    geofenceTransition,
                    triggeringGeofences
            )

            // Send notification and log the transition details.
            sendNotification(geofenceTransitionDetails)
            Log.i(TAG, geofenceTransitionDetails)
        } else {
            // Log the error.
            Log.e(TAG, "Invalid Geofence Transition: $geofenceTransition")
        }
    }

    /**
     * Builds text such as "Geofence enter: home, office" from the transition label and the request
     * IDs of every triggering geofence, in list order.
     */
    private fun getGeofenceTransitionDetails(geofenceTransition: Int,
                                             triggeringGeofences: List<Geofence>): String {
        val geofenceTransitionString =
                getTransitionString(geofenceTransition)

        val triggeringGeofencesIdsList: ArrayList<String> = ArrayList()
        for (geofence in triggeringGeofences) {
            triggeringGeofencesIdsList.add(geofence.requestId)
        }
        // An empty list gives an empty ID part, so the result would be "Geofence exit: ".
        val triggeringGeofencesIdsString = TextUtils.join(", ", triggeringGeofencesIdsList)

        return "$geofenceTransitionString: $triggeringGeofencesIdsString"
    }

    private fun sendNotification(notificationDetails: String?) {
        val notificationManager = this.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Notification channels exist only from API 26. This runs for every notification, and
        // creating a channel with an existing ID does not add a second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(NotificationChannel(CHANNEL_ID,"Mobile Event App",
                    NotificationManager.IMPORTANCE_DEFAULT))
        }

        // Get an explicit intent for an Activity in your app.
        val notificationIntent = Intent(applicationContext, MainActivity::class.java)

        // Construct a task stack.
        val stackBuilder = TaskStackBuilder.create(this)

        // Add the main Activity to the task stack as the parent.
        stackBuilder.addParentStack(MainActivity::class.java)

        // Push the content Intent onto the stack.
        stackBuilder.addNextIntent(notificationIntent)

        // Get a PendingIntent containing the entire back stack.
        val notificationPendingIntent =
                stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT)

        // The constructor that takes only a context is used here, so the channel is attached
        // separately below on O and later.
        val builder = NotificationCompat.Builder(this)
                // Set the title, text, and icon.
                .setSmallIcon(R.drawable.app_icon)
                .setLargeIcon(BitmapFactory.decodeResource(this.resources,
                        R.drawable.app_icon))
                .setColor(Color.RED)
                .setContentTitle(notificationDetails)
                .setContentText("Geofencing")
                .setContentIntent(notificationPendingIntent)
        // On O and later, a notification without a channel is not shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId(CHANNEL_ID) // Channel ID
        }
        // Tapping the notification dismisses it as well as opening MainActivity.
        builder.setAutoCancel(true)

        // Issue the notification
        notificationManager.notify(0, builder.build())
    }

    /**
     * Maps a transition constant to its label. Any value other than enter or exit gets the
     * fallback label, although onHandleWork only passes enter or exit.
     */
    private fun getTransitionString(transitionType: Int): String {
        return when (transitionType) {
            Geofence.GEOFENCE_TRANSITION_ENTER -> "Geofence enter"
            Geofence.GEOFENCE_TRANSITION_EXIT -> "Geofence exit"
            else -> "Uknown geofence transition"
        }
    }
}
