/*
 * When the timer fires, hands ConventionController.leaveToGlobal to the main dispatcher, since a
 * TimerTask runs on the timer's own background thread.
 */
package net.caldetra.mea.network

import kotlinx.coroutines.experimental.Dispatchers
import kotlinx.coroutines.experimental.GlobalScope
import kotlinx.coroutines.experimental.android.Main
import kotlinx.coroutines.experimental.launch

import net.caldetra.mea.controll.ConventionController

import java.util.TimerTask

class HandleForbiddenTimerTask : TimerTask() {
    override fun run() {
        GlobalScope.launch(Dispatchers.Main) { ConventionController.leaveToGlobal() }
    }
}
