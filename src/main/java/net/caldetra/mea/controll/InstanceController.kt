package net.caldetra.mea.controll

/** Tells its listeners when the user enters or leaves an event instance. */
class InstanceController private constructor() {

    interface InstanceListener {
        fun onEnterInstance(instanceId: Long)
        fun onLeaveInstance(instanceId: Long)
    }

    private val listeners = LinkedHashSet<InstanceListener>()

    fun addInstanceLister(listener: InstanceListener) {
        listeners.add(listener)
    }

    fun enterInstance(instanceId: Long) {
        listeners.toList().forEach { it.onEnterInstance(instanceId) }
    }

    fun leaveInstance(instanceId: Long) {
        listeners.toList().forEach { it.onLeaveInstance(instanceId) }
    }

    companion object {
        private val instance = InstanceController()

        @JvmStatic
        fun get(): InstanceController = instance
    }
}
