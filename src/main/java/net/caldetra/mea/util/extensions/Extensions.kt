/*
 * Small helpers that run a callback only on a present or non-empty value, and a descending
 * comparator over several keys.
 */
package net.caldetra.mea.util.extensions

import kotlin.comparisons.compareValuesBy

fun <T, R> whenNotNull(input: T?, callback: (T) -> R): R? {
    return input?.let(callback)
}

inline fun <E, T: Collection<E>> T?.withNotNullNorEmpty(func: (T) -> Unit) {
    if (this != null && this.isNotEmpty()) {
        func(this)
    }
}

/**
 * Same check as withNotNullNorEmpty; an empty collection skips func just as null does.
 */
inline fun <E, T: Collection<E>> T?.whenNotNullNorEmpty(func: (T) -> Unit) {
    if (this != null && this.isNotEmpty()) {
        func(this)
    }
}

/**
 * Sorts from higher to lower by the given [selectors], applied in order.
 */
fun <T> compareByDescending(vararg selectors: (T) -> Comparable<*>?): Comparator<T> =
        Comparator { a, b -> compareValuesBy(b, a, *selectors) }
