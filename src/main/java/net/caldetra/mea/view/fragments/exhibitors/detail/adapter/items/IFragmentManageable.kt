/*
 * Exposes a settable, nullable FragmentManager for an item.
 */
package net.caldetra.mea.view.fragments.exhibitors.detail.adapter.items

import androidx.fragment.app.FragmentManager

interface IFragmentManageable {
    var fragmentManager: FragmentManager?
}
