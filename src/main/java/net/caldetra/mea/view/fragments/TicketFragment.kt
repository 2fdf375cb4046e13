/*
 * Inflates the ticket layout, then fills its text view and its QR image with the stored profile's
 * personTicket. Both get the same value, which is null when no profile is stored. The title and
 * the back button are set again on each start.
 */
package net.caldetra.mea.view.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import net.caldetra.mea.R
import net.caldetra.mea.user.UserPreferences
import net.caldetra.mea.util.localization.L
import net.caldetra.mea.util.localization.LKey
import net.caldetra.mea.util.profile.QRCodeGenerator

/** The user's ticket: its code as a QR code to show at the entrance. */
class TicketFragment : MeaFragment() {

    /**
     * Defaults to "ticket"; setName turns null into an empty string, so getName never returns
     * null.
     */
    private var name = "ticket"

    override fun getName() = name

    override fun setName(name: String?) {
        this.name = name ?: ""
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            inflater.inflate(R.layout.fragment_ticket, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val ticket = UserPreferences.profile?.personTicket
        view.findViewById<TextView>(R.id.ticketCode).text = ticket
        QRCodeGenerator().generate(view.findViewById<ImageView>(R.id.ticketQrCode), ticket)
    }

    override fun onStart() {
        super.onStart()
        setTitle(L[LKey.USER_BTN_SHOW_TICKET])
        enableBackButton()
    }
}
