package net.caldetra.mea.controll

import android.view.View
import androidx.fragment.app.FragmentManager
import net.caldetra.mea.Main
import net.caldetra.mea.R
import net.caldetra.mea.settings.GlobalPreferences
import net.caldetra.mea.view.fragments.container.ContainerFragment
import net.caldetra.mea.view.fragments.splashscreen.SplashScreenFragment

/**
 * The container's event instances: the one the user is in, entering and leaving it, and the
 * listeners that hear of it.
 */
class InstanceController private constructor() {

    interface InstanceListener {
        fun onEnterInstance(instanceId: Long)
        fun onLeaveInstance(instanceId: Long)
    }

    private val listeners = LinkedHashSet<InstanceListener>()

    fun addInstanceListener(listener: InstanceListener) {
        listeners.add(listener)
    }

    /** The instance the user is in, or null. */
    val currentInstance: Long?
        get() = GlobalPreferences.getInstance().getString(CURRENT_INSTANCE).toLongOrNull()

    /** Makes the instance the current one, tells the listeners and opens its start screen. */
    fun enterInstance(instanceId: Long) {
        GlobalPreferences.getInstance().putString(CURRENT_INSTANCE, instanceId.toString())
        listeners.toList().forEach { it.onEnterInstance(instanceId) }
        Controller.getInstance().currentActivity?.supportFragmentManager?.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        ViewController.getInstance().changeFragment(SplashScreenFragment.newInstance(), false, true)
    }

    /** Leaves the current instance, tells the listeners and goes back to the container. */
    fun leaveInstance() {
        val instanceId = currentInstance ?: return
        GlobalPreferences.getInstance().putString(CURRENT_INSTANCE, "")
        listeners.toList().forEach { it.onLeaveInstance(instanceId) }
        Controller.getInstance().currentActivity?.findViewById<View>(R.id.titlebar)?.visibility = View.GONE
        ViewController.getInstance().setSlideOutMenuEnabled(false)
        ViewController.getInstance().changeFragment(ContainerFragment.newInstance(), false, true, true)
    }

    companion object {
        private const val CURRENT_INSTANCE = "currentInstance"
        /** Setting: a system property of this name overrides the resource flag `container_mode`. */
        const val CONTAINER_MODE_PROPERTY = "mea.containerMode"

        private val instance = InstanceController()

        @JvmStatic
        fun get(): InstanceController = instance

        /** Whether the app starts with the container: the list of event instances. */
        @JvmStatic
        fun isContainerMode(): Boolean =
                System.getProperty(CONTAINER_MODE_PROPERTY)?.toBoolean() ?: Main.getContext().resources.getBoolean(R.bool.container_mode)
    }
}
