// Stand-in for the old kotlinx.coroutines "experimental" package (0.26), which no registry
// serves any more: the few names the app calls, each handing on to kotlinx.coroutines 1.x.
package kotlinx.coroutines.experimental

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch as launchJob
import kotlin.coroutines.CoroutineContext

/** Holder of the dispatchers; `Dispatchers.Main` comes from the android package. */
object Dispatchers

/** A scope bound to no lifecycle. */
object GlobalScope : CoroutineScope by kotlinx.coroutines.GlobalScope

fun CoroutineScope.launch(context: CoroutineContext = kotlinx.coroutines.Dispatchers.Default, block: suspend CoroutineScope.() -> Unit): Job =
        kotlinx.coroutines.GlobalScope.launchJob(context, block = block)

fun launch(context: CoroutineContext, block: suspend CoroutineScope.() -> Unit): Job =
        kotlinx.coroutines.GlobalScope.launchJob(context, block = block)

suspend fun delay(timeMillis: Long) = kotlinx.coroutines.delay(timeMillis)
