/*
 * Shows and hides loading feedback for network work, either as an overlay over the current
 * activity or as a status bar notification, chosen by the LoadingOptions type. Overlay requests
 * only take effect after an activity has passed itself to onActivityChanged, which creates and
 * attaches the overlay. Overlay changes are posted to the UI thread, while the notification path
 * runs on the caller's thread.
 */
package net.caldetra.mea.network

import android.annotation.SuppressLint
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.NotificationCompat

import kotlinx.coroutines.experimental.android.UI
import kotlinx.coroutines.experimental.launch

import net.caldetra.mea.Main
import net.caldetra.mea.R
import net.caldetra.mea.network.core.LoadingOptions
import net.caldetra.mea.network.core.NetworkListener
import net.caldetra.mea.network.core.eLoadingType
import net.caldetra.mea.util.Utils
import net.caldetra.mea.util.ViewUtil
import net.caldetra.mea.util.setVisible
import net.caldetra.mea.view.customViews.LoadingOverlay

/**
 * The object keeps one overlay view, inflated from the activity whose content view was set last,
 * in that activity's root view.
 */
@SuppressLint("StaticFieldLeak")
object NetworkListenerImpl : NetworkListener {

    private var viewVisible: Boolean = false
    private var indicatorVisible: Boolean = false
    /**
     * Null until the first onActivityChanged call.
     */
    private var loadingOverlay: LoadingOverlay? = null

    override fun onLoading(options: LoadingOptions, enable: Boolean) {
        when (options.type) {
            eLoadingType.VIEW -> handleViewInUi(options, enable)
            eLoadingType.NOTIFICATION -> handleIndicatorLoading(options, enable)
        }
    }

    fun onActivityChanged(activity: AppCompatActivity) {
        val rootView = ViewUtil.getRootView(activity)
        // Reused only when the same activity registers again; a missing overlay or one from
        // another activity leads to a fresh inflate.
        if (loadingOverlay == null || loadingOverlay?.context !== activity) {
            // Inflated from each new activity, so no finished activity is kept by the overlay.
            loadingOverlay = activity.layoutInflater.inflate(R.layout.widget_loading_overlay, null, false) as LoadingOverlay
            loadingOverlay?.setVisible(false)
        } else {
            loadingOverlay?.setVisible(false)
            // detach the overlay from the previous activity before reattaching it
            if (loadingOverlay?.parent != null) {
                (loadingOverlay?.parent as ViewGroup).removeViewInLayout(loadingOverlay)
            }
        }
        // Added as the last child, so it draws above the content; with no root view the overlay
        // stays unattached.
        rootView?.addView(loadingOverlay)
    }


    private fun handleViewInUi(loadingOptions: LoadingOptions, enable: Boolean) {
        // View properties may only be changed on the UI thread, and onLoading can be called from
        // other threads.
        launch(UI) {
            handleViewLoading(loadingOptions, enable)
        }
    }

    private fun handleViewLoading(loadingOptions: LoadingOptions, enable: Boolean) {
        // With no overlay yet, the request is dropped.
        val overlay = loadingOverlay ?: return

        // Styling is applied only when showing; hiding keeps the last text, color and alpha.
        if (enable) {
            overlay.setBackgroundAlpha(loadingOptions.bgAlpha)
            overlay.setText(loadingOptions.loadingText)
            overlay.setIndicatorColor(loadingOptions.indicatorColor)
        }

        overlay.visibility = if (enable) {
            View.VISIBLE
        } else {
            View.GONE
        }

        viewVisible = enable
    }


    private fun handleIndicatorLoading(loadingOptions: LoadingOptions, enable: Boolean) {
        val context = Main.getContext()
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        if (enable) {
            val pendingIntent = PendingIntent.getActivity(context, 0, Intent("Loading indicator intent"), PendingIntent.FLAG_UPDATE_CURRENT)

            // In the background nothing is posted and indicatorVisible keeps its value.
            if (Utils.isInForeground(context)) {
                // This channel id must match the id of the channel created below.
                val builder = NotificationCompat.Builder(context, "${Main.getContext().getString(R.string.custom_schema)}.1")
                        .setSmallIcon(R.drawable.bar_spinner)
                        .setContentText(loadingOptions.loadingText)
                        .setContentIntent(pendingIntent)

                // Channels exist only from API 26; this one is silent, without vibration or
                // lights.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    val notificationChannel = NotificationChannel("${Main.getContext().getString(R.string.custom_schema)}.1", "Update", NotificationManager.IMPORTANCE_DEFAULT)
                    notificationChannel.enableVibration(false)
                    notificationChannel.vibrationPattern = longArrayOf(0)
                    notificationChannel.setSound(null, null)
                    notificationChannel.enableLights(false)
                    notificationManager.createNotificationChannel(notificationChannel)
                }
                // The same id is used by cancel, and posting again replaces the earlier spinner.
                notificationManager.notify(R.id.statusBarSpinner, builder.build())
                indicatorVisible = true
            }
        } else {
            // Cancelling is not limited to the foreground.
            notificationManager.cancel(R.id.statusBarSpinner)
            indicatorVisible = false
        }
    }

}
