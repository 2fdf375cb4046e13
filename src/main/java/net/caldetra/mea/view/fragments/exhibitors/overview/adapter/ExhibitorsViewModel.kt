/*
 * Holds the data the exhibitor list adapter binds to one row.
 */
package net.caldetra.mea.view.fragments.exhibitors.overview.adapter

import net.caldetra.mea.model.greenDao.ExhibitorCategory

data class ExhibitorsViewModel(val id: Long, val name :String, val location: String, val image: String?, val favorite: Boolean, val categories: List<ExhibitorCategory>?)
