// Stand-in for the Kotlin Android Extensions synthetic properties of layout fragment_geofencing_scanner
// (the compiler plugin was removed in Kotlin 1.8): one extension property per id the app uses,
// each looking the view up with findViewById.
package kotlinx.android.synthetic.main.fragment_geofencing_scanner.view

import android.view.View
import android.widget.TextView
import me.dm7.barcodescanner.zxing.ZXingScannerView
import net.caldetra.mea.R

val View.scannerView: ZXingScannerView get() = findViewById(R.id.scannerView)
val View.searchingLabel: TextView get() = findViewById(R.id.searchingLabel)
