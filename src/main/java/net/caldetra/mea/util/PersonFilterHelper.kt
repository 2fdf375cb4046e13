package net.caldetra.mea.util

import android.view.View
import net.caldetra.mea.R
import net.caldetra.mea.util.localization.L

class PersonFilterHelper {

    companion object {

        /** What a screen reader says of a filter row: its name, and whether it is chosen. */
        fun getFilterDescription(name: String, checkMark: View): String =
                if (checkMark.visibility == View.VISIBLE) L.str(R.string.tb_filter_active, name) else name
    }
}
