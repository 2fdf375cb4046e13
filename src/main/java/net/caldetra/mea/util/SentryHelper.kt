package net.caldetra.mea.util

class SentryHelper {

    /** Collects the steps of one attempt into one breadcrumb text. */
    class BreadCrumbBuilder {
        private val lines = ArrayList<String>()

        fun add(line: String) {
            lines.add(line)
        }

        fun build(): String? = if (lines.isEmpty()) null else lines.joinToString("\n")
    }
}
