package net.caldetra.mea.controll

/** Keeps the listeners that hear when the user enters or leaves an event instance. */
class InstanceController private constructor() {

    interface InstanceListener {
        fun onEnterInstance(instanceId: Long)
        fun onLeaveInstance(instanceId: Long)
    }

    private val listeners = LinkedHashSet<InstanceListener>()

    fun addInstanceLister(listener: InstanceListener) {
        listeners.add(listener)
    }

    companion object {
        private val instance = InstanceController()

        @JvmStatic
        fun get(): InstanceController = instance
    }
}
