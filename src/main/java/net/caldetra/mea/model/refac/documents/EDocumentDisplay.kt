/*
 * Maps a lowercase string setting to one of three document display modes.
 */
package net.caldetra.mea.model.refac.documents

enum class EDocumentDisplay {
    ALL,
    GENERAL,
    LINKED;

    companion object {

        /**
         * Matching is exact, so unknown or differently cased strings fall back to ALL.
         */
        fun convert(value: String): EDocumentDisplay = when (value) {
            "linked" -> {
                LINKED
            }

            "general" -> {
                GENERAL
            }

            "all" -> {
                ALL
            }

            else -> ALL
        }
    }
}
