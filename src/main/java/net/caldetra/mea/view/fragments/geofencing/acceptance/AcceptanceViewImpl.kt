/*
 * Serves as a custom CoordinatorLayout that is the root of the acceptance screen layout and
 * implements IAcceptanceView. After inflation, initializeView applies the background and font
 * colors from the shared MeaColor instance. It also fills the notice text and the button label
 * with fixed German strings. Accept-button clicks go to viewListener, which the fragment sets.
 * dropdown looks up the title-bar anchor by ID each time it is read.
 */
package net.caldetra.mea.view.fragments.geofencing.acceptance

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.coordinatorlayout.widget.CoordinatorLayout

import net.caldetra.mea.R
import net.caldetra.mea.util.MeaColor
import net.caldetra.mea.view.customViews.MeaButton
import net.caldetra.mea.view.customViews.text.MeaRegularTextView
import net.caldetra.mea.view.fragments.geofencing.acceptance.IAcceptanceView.IAcceptanceViewListener

class AcceptanceViewImpl @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : CoordinatorLayout(context, attrs, defStyleAttr), IAcceptanceView {
    override var view: View? = null
    /**
     * AcceptanceFragment assigns this right after inflation. The safe call in the click handler
     * means a click while it is null does nothing.
     */
    override var viewListener: IAcceptanceViewListener? = null
    /**
     * The MeaColor instance is fetched once at construction; its colors are read each time
     * initializeView runs.
     */
    private val colors: MeaColor = MeaColor.getInstance()
    /**
     * Each lookup below expects a child with that ID in the inflated layout. A missing ID returns
     * null from findViewById, and the direct member access then throws NullPointerException.
     */
    override fun initializeView() {
        setBackgroundColor(colors.backgroundColor)
        // Fixed German safety-notice text, built from concatenated literals with a blank line
        // between paragraphs and shown in the acceptance text view.
        findViewById<MeaRegularTextView>(R.id.acceptance).text = "Ein Sicherheitshinweis (nicht Warnhinweis) ist nach EN 82079 eine \"sicherheitsbezogene Information, die nach einem sinnvoll organisierten System in einem Dokument oder Abschnitt eines Dokuments gesammelt oder gruppiert sind, um Sicherheitsma\u00dfnahmen zu erkl\u00e4ren, Sicherheitsbewusstsein zu wecken und eine Grundlage zur sicherheitsbezogenen Schulung der Nutzer zu schaffen\". Ein Sicherheitshinweis dient dazu Personen und auch andere Lebewesen oder die Umwelt vor Gef\u00e4hrdungen zu bewahren.\n" +
                "\n" +
                "Sicherheitshinweise sind nicht mit Warnhinweisen zu verwechseln, obwohl beide den gleichen Aufbau und die gleiche Gestaltung haben. Sicherheitshinweise sind auf der Verpackung oder dem Produkt aufgebracht \u2013 dann hei\u00dfen sie Produktsicherheitslabel \u2013 oder in Gebrauchsanleitungen und Beipackzetteln enthalten. Sicherheits- und Gefahrenhinweisen m\u00fcssen genormte Sicherheitskennzeichen enthalten.\n" +
                "\n" +
                "Sicherheitshinweise in Gebrauchsanleitungen und Produktsicherheitslabeln habe die gleiche Gestaltung und Definition. Sicherheitshinweise im Global harmonisiertes System zur Einstufung und Kennzeichnung von Chemikalien haben eine \u00e4hnliche Gestaltung, mit Signalwort und Warnzeichen, aber unterschiedlicher Definition.\n" +
                "\n" +
                "Sicherheitshinweise sind gesetzlich vorgeschrieben. Sie dienen aber auch dazu, die Produkthaftung des Herstellers zu minimieren und werden im Regelfall auf Basis einer vorhergehenden Risikoanalyse erstellt. Sind Sicherheitshinweise nicht richtig erstellt, kann bei Eintritt der Gef\u00e4hrdung ein Bu\u00dfgeld verh\u00e4ngt werden [1].\n" +
                "\n" +
                "Werden durch das Produkt selbst Gef\u00e4hrdungen ausgel\u00f6st, wurde von der EU das Rapid Exchange of Information System (RAPEX) geschaffen. RAPEX erm\u00f6glicht einen schnellen EU-weiten Informationsaustausch \u00fcber Ma\u00dfnahmen wie R\u00fcckhol- oder R\u00fcckrufaktionen, ganz gleich ob es sich um Ma\u00dfnahmen der einzelstaatlichen Beh\u00f6rden oder um freiwillige Ma\u00dfnahmen der Hersteller und H\u00e4ndler handelt.\n" +
                "\n" +
                "Beispiele f\u00fcr Sicherheitshinweise:\n" +
                "\n" +
                "bei Medikamenten auf m\u00f6gliche Nebenwirkungen, die in Packungsbeilagen und Fachinformationen dargelegt werden m\u00fcssen (siehe auch Arzneimittelrecht),\n" +
                "bei Chemikalien auf Gefahren hinsichtlich Giftigkeit, Brennbarkeit, Radioaktivit\u00e4t (siehe auch Global harmonisiertes System zur Einstufung und Kennzeichnung von Chemikalien),\n" +
                "bei Maschinen und Ger\u00e4ten auf m\u00f6gliche Gefahren bez\u00fcglich Bedienung oder Aufenthalt in unmittelbarer N\u00e4he (beispielsweise Gefahr eines Stromschlages oder geh\u00f6rsch\u00e4digenden L\u00e4rms),\n" +
                "bei Spielzeugen auf Verletzungsgefahr und bei Kleinkindern auf Verschluckungsgefahr,\n" +
                "bei Computern im Zusammenhang mit intensiver Besch\u00e4ftigung mit Computerspielen auf Gefahren (siehe Epilepsie, Gaming Sickness),\n" +
                "bei Wattest\u00e4bchen auf Gefahren bei Einf\u00fchrung in den Geh\u00f6rgang."
        // The font color comes from the same shared color scheme as the background set above.
        findViewById<MeaRegularTextView>(R.id.acceptance).setTextColor(colors.fontColor)
        findViewById<LinearLayout>(R.id.acceptButtonBackground).setBackgroundColor(colors.backgroundColor)
        findViewById<MeaButton>(R.id.acceptButton).text = "Akzeptieren"
        // Each call to initializeView installs a new click listener, replacing the previous one.
        findViewById<MeaButton>(R.id.acceptButton).setOnClickListener(object : OnClickListener {
            override fun onClick(view: View?) {
                viewListener?.onAcceptClicked()
            }
        })
    }

    /**
     * The anchor is looked up again on every read, not cached, so it reflects the current view
     * tree.
     */
    override val dropdown: View
        get() = findViewById<RelativeLayout>(R.id.clickToHideMoreButton)

    companion object
}
