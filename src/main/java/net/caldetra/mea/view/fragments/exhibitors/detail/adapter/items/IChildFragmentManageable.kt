/*
 * Exposes a settable, nullable child FragmentManager for an item.
 */
package net.caldetra.mea.view.fragments.exhibitors.detail.adapter.items

import androidx.fragment.app.FragmentManager

interface IChildFragmentManageable {
    var childFragmentManager: FragmentManager?
}
