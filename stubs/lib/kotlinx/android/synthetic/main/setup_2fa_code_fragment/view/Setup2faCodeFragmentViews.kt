// Stand-in for the Kotlin Android Extensions synthetic properties of layout
// setup_2fa_code_fragment (the compiler plugin was removed in Kotlin 1.8): one extension property
// per id the app uses, each looking the view up with findViewById.
package kotlinx.android.synthetic.main.setup_2fa_code_fragment.view

import android.view.View
import net.caldetra.mea.R
import net.caldetra.mea.view.customViews.MeaButton
import net.caldetra.mea.view.customViews.editText.MeaLabeledEditTextView
import net.caldetra.mea.view.customViews.text.MeaRegularTextView

val View.codeInput: MeaLabeledEditTextView get() = findViewById(R.id.codeInput)
val View.smsNotReceivedLabel: MeaRegularTextView get() = findViewById(R.id.smsNotReceivedLabel)
val View.codeHint: MeaRegularTextView get() = findViewById(R.id.codeHint)
val View.nextButton: MeaButton get() = findViewById(R.id.nextButton)
val View.errorText: MeaRegularTextView get() = findViewById(R.id.errorText)
