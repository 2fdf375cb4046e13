// Stand-in for the Kotlin Android Extensions synthetic properties of layout setup_2fa_fragment
// (the compiler plugin was removed in Kotlin 1.8): one extension property per id the app uses,
// each looking the view up with findViewById.
package kotlinx.android.synthetic.main.setup_2fa_fragment.view

import android.view.View
import android.widget.RelativeLayout
import net.caldetra.mea.R
import net.caldetra.mea.view.customViews.MeaButton
import net.caldetra.mea.view.customViews.editText.MeaLabeledEditTextView
import net.caldetra.mea.view.customViews.text.MeaRegularTextView

val View.phoneNumber: MeaLabeledEditTextView get() = findViewById(R.id.phoneNumber)
val View.phoneHint: MeaRegularTextView get() = findViewById(R.id.phoneHint)
val View.nextButton: MeaButton get() = findViewById(R.id.nextButton)
val View.errorText: MeaRegularTextView get() = findViewById(R.id.errorText)
val View.clickToHideMoreButton: RelativeLayout get() = findViewById(R.id.clickToHideMoreButton)
