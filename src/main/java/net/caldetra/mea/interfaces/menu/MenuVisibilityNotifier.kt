package net.caldetra.mea.interfaces.menu

/** Told when the slide-out main menu opens and when it hides. */
interface MenuVisibilityNotifier {
    fun menuIsHidden()
    fun menuIsOpen()
}
