package net.caldetra.mea.model.refac.agenda

import net.caldetra.mea.model.greenDao.Booking
import net.caldetra.mea.model.greenDao.CustomEvent
import net.caldetra.mea.model.greenDao.Planner
import net.caldetra.mea.model.greenDao.Reminder

/**
 * The user's own data of a convention's agenda. Sent: the rows changed on the device; answered:
 * all rows that the backend holds.
 */
class UserData(
        var planner: List<Planner>? = null,
        var customEvents: List<CustomEvent>? = null,
        var reminders: List<Reminder>? = null,
        var bookings: List<Booking>? = null
)
