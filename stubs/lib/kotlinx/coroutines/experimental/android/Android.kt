// Stand-in for kotlinx.coroutines 0.26's android package: the main-thread dispatcher under its
// two old names, handing on to kotlinx.coroutines 1.x's Dispatchers.Main.
package kotlinx.coroutines.experimental.android

import kotlin.coroutines.CoroutineContext

val UI: CoroutineContext
    get() = kotlinx.coroutines.Dispatchers.Main

val kotlinx.coroutines.experimental.Dispatchers.Main: CoroutineContext
    get() = kotlinx.coroutines.Dispatchers.Main
