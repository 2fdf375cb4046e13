/*
 * Declares the contract between a profile setup screen and its driver. The implementation exposes
 * field views, inputs, image and text-block state as mutable properties. It reports user actions
 * back through the nested listener held in viewListener, and shows or clears errors on request.
 */
package net.caldetra.mea.view.fragments.profile.setup

import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import androidx.fragment.app.FragmentManager
import net.caldetra.mea.model.dataStructures.DynamicProfileData
import net.caldetra.mea.view.customViews.editText.MeaRegularEditText

interface IProfileView {

    var layoutTag: String
    var profileFields: ArrayList<View>

    var isSAMLUser: Boolean

    var emailFromTokenBasedRegistration: String?

    var bitmapImage : Bitmap?

    var textBlock : String

    var textBlockId : Long

    var usernameEditTextView: MeaRegularEditText?

    var selectedType: ProfileFragment.ProfileType

    var inputCache: ArrayList<String>?
    var viewListener : IProfileViewListener?

    val allInputs: ArrayList<String>

    var imageOperationsRunning : Boolean
    var somethingChanged : Boolean

    fun initializeView(manager : FragmentManager)

    fun generateUserImage(cropImage: Boolean)

    fun imageDialog(camera: Boolean, gallery: Boolean, delete: Boolean)

    fun updateImage()

    var outputFileUri: Uri?

    interface IProfileViewListener {
        // Callbacks run from the view to its driver; onFinishConvertBase64 hands over the user
        // image as a Base64 string, and onDescriptionFieldClicked passes a field id together with
        // its label text.
        fun onNextClicked()
        fun onFinishConvertBase64(base64Img: String)
        fun userImageLayoutClicked()
        fun userImageDeleted()
        fun onDescriptionFieldClicked(fieldId : Long, labelText: String)
    }

    fun showError(errorMsg : String)
    fun hideError()

    fun fillDynamicProfile(isSetup: Boolean, profileData: DynamicProfileData)

}
