/*
 * Renders the profile setup and edit screen as a RelativeLayout that builds dynamic profile fields
 * from DynamicProfileData, restores cached input, validates the fields as the user types, and
 * handles the profile photo. fillDynamicProfile creates the field views in a background coroutine
 * after a short delay and attaches each one on the UI thread. allInputs turns the current values
 * into the positional list format that inputCache feeds back in. imageDialog sets outputFileUri
 * and launches the camera or gallery, and generateUserImage then decodes, rotates, rewrites and
 * base64-encodes that file before starting UCrop or finishing. somethingChanged,
 * imageOperationsRunning and requiredFields are shared by all of these paths, and isNextPossible
 * reads them to enable or disable the next/save button.
 */
package net.caldetra.mea.view.fragments.profile.setup

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.PorterDuff
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout

import androidx.core.content.FileProvider
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.FragmentManager

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.yalantis.ucrop.UCrop

import java.io.File
import java.io.FileOutputStream
import java.util.regex.Pattern

import kotlinx.coroutines.experimental.GlobalScope
import kotlinx.coroutines.experimental.delay
import kotlinx.coroutines.experimental.launch

import net.caldetra.mea.R
import net.caldetra.mea.controll.Controller
import net.caldetra.mea.controll.ViewController
import net.caldetra.mea.image.ImageUtils
import net.caldetra.mea.model.dataStructures.DynamicProfileData
import net.caldetra.mea.model.greenDao.PersonMetaFields
import net.caldetra.mea.model.refac.profile.ProfileMeta
import net.caldetra.mea.settings.GlobalPreferences
import net.caldetra.mea.util.AccessibilityHelper
import net.caldetra.mea.util.Log
import net.caldetra.mea.util.MeaColor
import net.caldetra.mea.util.MeaDialogHelper
import net.caldetra.mea.util.MeaGlide
import net.caldetra.mea.util.TypeFaces
import net.caldetra.mea.util.Utils
import net.caldetra.mea.util.localization.L
import net.caldetra.mea.util.localization.LKey
import net.caldetra.mea.view.builders.dynamicProfile.DynamicProfileViewFactory
import net.caldetra.mea.view.customViews.MeaButton
import net.caldetra.mea.view.customViews.RoundedImageViewGlide
import net.caldetra.mea.view.customViews.editText.MeaProfileDropdownView
import net.caldetra.mea.view.customViews.editText.MeaProfileEditTextView
import net.caldetra.mea.view.customViews.editText.MeaProfileSocialEditTextView
import net.caldetra.mea.view.customViews.editText.MeaRegularEditText
import net.caldetra.mea.view.customViews.text.MeaRegularTextView
import net.caldetra.mea.view.fragments.profile.ProfileConst
import net.caldetra.mea.view.fragments.profile.setup.ProfileFragment.ProfileType

import org.jetbrains.anko.find
import org.jetbrains.anko.runOnUiThread

class ProfileViewImpl @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : RelativeLayout(context, attrs, defStyleAttr), IProfileView {

    /**
     * Set to the inner input of a "login_username" field when fillDynamicProfile generates one; it
     * stays null if no such field exists.
     */
    override var usernameEditTextView: MeaRegularEditText? = null
    /**
     * When this is non-null, every "login" field is locked and prefilled with this value during
     * generation.
     */
    override var emailFromTokenBasedRegistration: String? = null
    /**
     * Text for a "textblock" field, used together with textBlockId. When it has content and the
     * ids match, fillDynamicProfile puts it into the field, the profile meta list and
     * personMetaFields.
     */
    override var textBlock: String = ""
    override var textBlockId:Long = 0
    /**
     * This only matters for ConventionSetup with matchmaking enabled: true gives a save label,
     * false gives a next label.
     */
    override var isSAMLUser: Boolean = false

    /**
     * Set to true by edits, photo actions and textblock injection, and reset to false when base64
     * conversion fails. For the profile types, the button is enabled only while this is true.
     */
    override var somethingChanged = false

    /**
     * URI of the temporary photo file, set by imageDialog and cleared by the delete option. While
     * this or bitmapImage is set, fillDynamicProfile does not fetch the remote photo.
     */
    override var outputFileUri: Uri? = null

    /**
     * Values in allInputs format, restored by child position when fields are regenerated.
     */
    override var inputCache: ArrayList<String>? = null

    override var bitmapImage: Bitmap? = null

    /**
     * Each read discards the stored list and rebuilds it from the current children of
     * dynamicProfile, in child order. A value set from outside is therefore replaced on the next
     * read. For example, three attached fields give a list of three views.
     */
    override var profileFields: ArrayList<View> = ArrayList()
        get() {
            field = ArrayList()
            val dynamicProfile = findViewById<LinearLayout>(R.id.dynamicProfile)
            val childCount = dynamicProfile.childCount
            (0..childCount-1).forEach {
                field.add(findViewById<LinearLayout>(R.id.dynamicProfile).getChildAt(it))
            }
            return field
        }
        set(value) { field = value }

    override var viewListener: IProfileView.IProfileViewListener? = null

    /**
     * Passed to DynamicProfileViewFactory for each generation run.
     */
    override var layoutTag: String = "setup"

    /**
     * Set to true at the start of generateUserImage. It goes back to false in a call with
     * cropImage true, or when UCrop cannot be started. While it is true, the button is disabled
     * and the spinner is shown.
     */
    override var imageOperationsRunning: Boolean = false

    override var selectedType: ProfileType = ProfileType.GlobalSetup

    internal val colors = MeaColor.getInstance()
    /**
     * Cleared at the start of each fill and filled on the UI thread as required views are
     * attached; isNextPossible reads it.
     */
    internal var requiredFields = ArrayList<View>()

    /**
     * Label choice: ConventionSetup without matchmaking gives Save; ConventionSetup with
     * matchmaking gives Next for non-SAML users and Save for SAML users; every other type gives
     * Save.
     */
    override fun initializeView(manager: FragmentManager) {
        val nextButton = findViewById<MeaButton>(R.id.nextButton)
        setBackgroundColor(colors.getLighterBackgroundColor())
        findViewById<LinearLayout>(R.id.nextButtonBackground).setBackgroundColor(colors.getLighterBackgroundColor())

        if (selectedType == ProfileType.ConventionSetup)
        {
            if (selectedType == ProfileType.ConventionSetup && !GlobalPreferences.getInstance().matchmakingEnabled) {
                nextButton.text = L.get(LKey.GENERAL_BTN_SAVE)
            } else if (!isSAMLUser) {
                nextButton.text = L.get(LKey.GENERAL_BTN_NEXT)
            } else {
                nextButton.text = L.get(LKey.GENERAL_BTN_SAVE)
            }
        } else {
            nextButton.text = L.get(LKey.GENERAL_BTN_SAVE)
        }


        // The error is cleared before delegating, so an old message does not stay visible while
        // the listener validates again.
        nextButton.setOnClickListener {
            hideError()
            viewListener?.onNextClicked()
        }
    }

    /**
     * Clearing the old views and requiredFields first means repeated calls replace the fields
     * instead of adding duplicates.
     */
    override fun fillDynamicProfile(isSetup: Boolean, profileData: DynamicProfileData) {
        findViewById<LinearLayout>(R.id.dynamicProfile).removeAllViews()
        requiredFields.clear()

        // The photo handling below this block runs right away on the calling thread and does not
        // wait for the fields to be generated.
        GlobalScope.launch {
            // Delays the generation of the fields a bit
            delay(300)

            // Throws inside the coroutine if the profile has no metaFields.
            val metaFields = profileData.metaFields!!

            val dynamicFactory = DynamicProfileViewFactory()
            dynamicFactory.layoutTag = layoutTag
            // Position of the generated view among the children; the cached inputs hold one entry
            // per child, so a field without a view takes no entry.
            var viewIndex = -1

            (0 until metaFields.size).forEach {
                val field = metaFields[it]

                // The factory can return null; such a field gets no view and does not advance
                // viewIndex.
                val newGenField = dynamicFactory.generateView(field, profileData)

                if(newGenField != null) {
                    viewIndex++

                    if (field.type == "login_username") {
                        usernameEditTextView = newGenField.find<MeaRegularEditText>(R.id.input)
                    }
                    // The prefilled email wins over the field's own content; the cache step below
                    // can still overwrite it if a cached entry exists at this index.
                    if (emailFromTokenBasedRegistration != null) {
                        if (field.type == "login") {
                            (newGenField as MeaProfileEditTextView).isLocked = true
                            newGenField.input.setText(emailFromTokenBasedRegistration)
                        }
                    }

                    // Only MeaProfileEditTextView fields that are not textblocks are restored, and
                    // only when the cache has an entry at viewIndex. For example, with a cache of
                    // 2 entries the third generated view keeps its default.
                    inputCache?.let { inputCache ->
                        if (inputCache.size > viewIndex && newGenField is MeaProfileEditTextView && field.type != "textblock") {
                            // A dropdown entry looks like DROPDOWN<>json-id-list<>display-text.
                            // Split on "<>", index 1 holds the JSON ids and index 2 the shown
                            // text. For example, "#dropdownIndicator#<>[\"4\",\"7\"]<>A, B"
                            // restores the ids 4 and 7 and the text "A, B".
                            if(inputCache[viewIndex].contains(DROPDOWN)){
                                //dropdown specific
                                val splitedStrings = inputCache[viewIndex].split("<>")

                                newGenField.input.setText(splitedStrings[2])

                                // Generic type arguments are erased at runtime, so the anonymous
                                // TypeToken subclass is what tells Gson the target type is
                                // List<String>.
                                val listType = object: TypeToken<List<String>>(){}.type

                                (newGenField as MeaProfileDropdownView).selectedIdsStringList = Gson().fromJson<List<String>>(splitedStrings[1], listType).toMutableList()
                            } else {
                                //regular text
                                newGenField.input.setText(inputCache[viewIndex])
                            }
                        }
                    }

                    // A textblock is injected only when its id matches textBlockId and textBlock
                    // has content. Its click handler is attached in every case.
                    if (field.type == "textblock") {
                        if (Utils.hasContent(textBlock) && textBlockId == field.id) {

                            (newGenField as MeaProfileEditTextView).inputText = textBlock

                            // Set dynamic profile data
                            var metaFieldFound = false
                            // An existing meta entry whose fieldId_2 matches is updated in place.
                            // If none matches, a new ProfileMeta is appended, so the text always
                            // ends up in the user profile.
                            for (meta in profileData.userProfile!!.meta) {
                                if (meta.fieldId_2 != null && meta.fieldId_2 == textBlockId) {
                                    meta.dataVal = textBlock
                                    metaFieldFound = true
                                    break
                                }
                            }

                            if (!metaFieldFound) {
                                val meta = ProfileMeta()
                                meta.fieldId = textBlockId
                                meta.dataValue = textBlock

                                (profileData.userProfile!!.meta as ArrayList<ProfileMeta>).add(meta)
                            }

                            // personMetaFields is keyed by field id, so this replaces any earlier
                            // entry for the same textblock.
                            val personMetaFields = PersonMetaFields()
                            personMetaFields.fieldId = textBlockId
                            personMetaFields.dataValue = textBlock

                            profileData.personMetaFields!![textBlockId] = personMetaFields
                            somethingChanged = true
                        }
                        (newGenField as MeaProfileEditTextView).input.setOnClickListener {
                            // Clicking a textblock input hands its field id and label to the
                            // listener instead of editing it inline.
                            viewListener?.onDescriptionFieldClicked(field.id , newGenField.labelText)
                        }
                    }

                    // Views may only be attached on the UI thread; generation above runs in the
                    // background coroutine. requiredFields is filled here too, as isNextPossible
                    // reads it on the UI thread.
                    context.runOnUiThread {
                        findViewById<LinearLayout>(R.id.dynamicProfile).addView(newGenField)
                        if (field.required) {
                            requiredFields.add(newGenField)
                        }

                        if (newGenField is MeaProfileEditTextView || newGenField is MeaProfileSocialEditTextView) {
                            val inputTextView = newGenField.find<MeaRegularEditText>(net.caldetra.mea.iicagm.R.id.input)
                            val label = newGenField.find<MeaRegularTextView>(net.caldetra.mea.iicagm.R.id.label)

                            // The regex is compiled once per field. Without one, regEx is null and
                            // any text counts as matching.
                            val regEx = if (Utils.hasContent(field.fieldRegex)) Pattern.compile(field.fieldRegex) else null

                            inputTextView.addTextChangedListener(object : TextWatcher {


                                override fun beforeTextChanged(text: CharSequence, start: Int, count: Int, after: Int) {

                                }

                                override fun onTextChanged(text: CharSequence, start: Int, before: Int, count: Int) {
                                    somethingChanged = true
                                }

                                override fun afterTextChanged(text: Editable) {
                                    val regExMatch = regEx?.matcher(text.toString())?.matches() ?: true

                                    // Non-empty text that fails the regex turns the label red and
                                    // disables the button. Empty or matching text restores the
                                    // label and lets isNextPossible decide, so emptiness of
                                    // required fields is handled there and not here.
                                    if (text.toString().isNotEmpty() && !regExMatch) {
                                        label.setTextColor(Controller.getInstance().currentActivity.getColor(R.color.failColor))
                                        val nextButton = findViewById<MeaButton>(R.id.nextButton)
                                        nextButton.isEnabled = false
                                        nextButton.alpha = 0.25f
                                    } else {
                                        label.setTextColor(colors.lighterFontColor)
                                        isNextPossible()
                                    }
                                }
                            })
                        }
                    }
                }
            }

            // Posted after the field additions queued above, so this final check sees the complete
            // requiredFields list.
            context.runOnUiThread {
                isNextPossible()
            }
        }

        // The remote photo is fetched only for GlobalProfile, ConventionProfile and
        // ConventionSetup, and only when no local image or file exists and no image operation is
        // running. GlobalSetup, or an existing local image, goes straight to updateImage.
        if (( selectedType == ProfileType.GlobalProfile || selectedType == ProfileType.ConventionProfile || selectedType == ProfileType.ConventionSetup) && bitmapImage == null && outputFileUri == null) {
            if (Utils.hasContent(profileData.userProfile!!.photo) && !imageOperationsRunning) {
                Glide.with(context)
                        .asBitmap()
                        .load(profileData.userProfile!!.photo)
                        .apply(RequestOptions().placeholder(R.drawable.profile_placeholder)
                                .dontAnimate()
                                .dontTransform())
                        .into(object : SimpleTarget<Bitmap>() {
                            // Glide delivers this on the main thread; the loaded bitmap becomes
                            // the shown image.
                            override fun onResourceReady(resource: Bitmap, glideAnimation: Transition<in Bitmap>?) {
                                bitmapImage = resource
                                updateImage()
                            }
                        })
            } else {
                updateImage()
            }
        } else {
            updateImage()
        }

        val userImageLayout = findViewById<RelativeLayout>(R.id.userImageLayout)
        userImageLayout.contentDescription = "Profilbild bearbeiten"
        // The listener decides which photo options to offer, typically by calling imageDialog.
        userImageLayout.setOnClickListener { viewListener?.userImageLayoutClicked() }
    }

    /**
     * On first display the message is set in bold, made visible and focused, and the scroll view
     * moves to the top. If the error is already visible, the text is replaced only when the new
     * message is non-empty, so an empty message keeps the old one. Focus is requested in both
     * cases.
     */
    override fun showError(errorMsg: String) {
        ViewController.hideLoadingScreen()
        val errorText = findViewById<MeaRegularTextView>(R.id.errorText)
        if (errorText.visibility == View.GONE) {
            errorText.text = errorMsg
            errorText.typeface = TypeFaces.bold
            errorText.visibility = View.VISIBLE
            AccessibilityHelper.requestFocus(errorText)
            findViewById<NestedScrollView>(R.id.scroll).smoothScrollTo(0, 0)
        } else if (errorMsg.isNotEmpty()) {
            errorText.text = errorMsg
        }

        AccessibilityHelper.requestFocus(errorText)
    }

    /**
     * Does nothing while the error is already hidden.
     */
    override fun hideError() {
        val errorText = findViewById<MeaRegularTextView>(R.id.errorText)
        if (errorText.visibility == View.VISIBLE) {
            errorText.text = ""
            errorText.visibility = View.GONE
        }
    }

    /**
     * Value formats: a filled dropdown gives DROPDOWN<>ids-json<>text, an empty dropdown gives "",
     * a text field gives its text, and a social field gives its profileUrl.
     */
    override val allInputs: ArrayList<String> get() {
        // Exactly one entry is added per child view, with "" for views without input, so positions
        // match the child order that fillDynamicProfile later reads back by view position.
        return ArrayList<String>().apply {
            profileFields.forEach {
                if (it is MeaProfileDropdownView) {
                    if (Utils.hasContent(it.input.text.toString())) {
                        add(DROPDOWN + "<>" + Gson().toJson(it.selectedIdsStringList) + "<>" + it.input.text)
                    } else {
                        add("")
                    }
                } else if (it is MeaProfileEditTextView) {
                    add(it.input.text.toString())
                } else if (it is MeaProfileSocialEditTextView) {
                    add(it.profileUrl)
                } else {
                    add("")
                }
            }
        }
    }

    /**
     * While busy, the image is made INVISIBLE rather than GONE, so it keeps its space while the
     * tinted spinner and text show. When idle, the spinner is hidden and the current bitmap, or
     * the default placeholder, is set. The button state is rechecked at the end because it depends
     * on imageOperationsRunning.
     */
    override fun updateImage() {
        val loadingProgressCircle = findViewById<ProgressBar>(R.id.loadingProgressCircle)
        val loadingText = findViewById<MeaRegularTextView>(R.id.loadingText)
        val userImage = findViewById<RoundedImageViewGlide>(R.id.userImage)
        if (imageOperationsRunning) {
            loadingProgressCircle.apply {
                indeterminateDrawable.setColorFilter(colors.getCorporateLinkColor(), PorterDuff.Mode.SRC_ATOP)
            }
            loadingText.setTextColor(colors.getCorporateLinkColor())

            userImage.visibility = View.INVISIBLE
            loadingProgressCircle.visibility = View.VISIBLE
            loadingText.visibility = View.VISIBLE
        } else {
            loadingProgressCircle.visibility = View.GONE
            loadingText.visibility = View.GONE
            if (bitmapImage == null) {
                MeaGlide.with(context)
                        .load("")
                        .apply(RequestOptions()
                                .placeholder(R.drawable.profile_placeholder)
                                .dontAnimate())
                        .into(userImage)
            } else {
                MeaGlide.with(context)
                        .load("")
                        .apply(RequestOptions()
                                .placeholder(BitmapDrawable(context.resources, bitmapImage))
                                .dontAnimate())
                        .into(userImage)
            }

            userImage.visibility = View.VISIBLE
        }

        isNextPossible()
    }

    /**
     * The temporary file is deleted so the camera writes a fresh one. outputFileUri is set before
     * any choice is made, so it stays set even if the dialog is cancelled. One option row is added
     * for each flag that is true.
     */
    override fun imageDialog(camera: Boolean, gallery: Boolean, delete: Boolean) {

        val f = File(context.getExternalFilesDir(null), "/mea_temporay_camera_person_photo.png")
        if (f.exists()) {
            f.delete()
        }
        outputFileUri = Uri.fromFile(f)

        var dialog: Dialog? = null
        val dialogLayout = LinearLayout(context).apply {
            layoutParams = LinearLayout.LayoutParams(Utils.convertDpToPixel(200f).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        val fromCam = MeaRegularTextView(context)
        val fromGal = MeaRegularTextView(context)
        val deleteImg = MeaRegularTextView(context)

        val layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.convertDpToPixel(45f).toInt())

        if (camera) {
            fromCam.setTextColor(colors.getFontColor())
            fromCam.text = resources.getString(R.string.from_camera)
            fromCam.layoutParams = layoutParams
            fromCam.disableColorChange()
            fromCam.setOnClickListener {
                val takePicture = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                takePicture.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(context, context.packageName + ".fileprovider", f)).addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)

                // The camera and gallery options both use request code 1.
                Controller.getInstance().currentActivity.startActivityForResult(Intent.createChooser(takePicture, ""), 1)

                dialog?.dismiss()
                somethingChanged = true
            }
            dialogLayout.addView(fromCam)
        }

        if (gallery) {
            fromGal.setTextColor(colors.getFontColor())
            fromGal.text = resources.getString(R.string.from_gallery)
            fromGal.layoutParams = layoutParams
            fromGal.disableColorChange()
            fromGal.setOnClickListener {
                val pickPhoto = Intent(Intent.ACTION_OPEN_DOCUMENT)
                pickPhoto.type = "image/*"
                pickPhoto.addCategory(Intent.CATEGORY_OPENABLE)
                pickPhoto.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri)

                Controller.getInstance().currentActivity.startActivityForResult(pickPhoto, 1)

                dialog?.dismiss()
                somethingChanged = true
            }
            dialogLayout.addView(fromGal)
        }

        if (delete) {
            deleteImg.setTextColor(colors.getFontColor())
            deleteImg.text = resources.getString(R.string.delete_image)
            deleteImg.layoutParams = layoutParams
            deleteImg.disableColorChange()
            deleteImg.setOnClickListener {
                // Clearing both the bitmap and the URI means updateImage shows the placeholder and
                // a later fillDynamicProfile may load the remote photo again.
                bitmapImage = null
                outputFileUri = null

                dialog?.dismiss()
                somethingChanged = true

                viewListener?.userImageDeleted()

                updateImage()
            }
            dialogLayout.addView(deleteImg)
        }

        dialogLayout.orientation = LinearLayout.VERTICAL

        // The click listeners capture the dialog variable before it is assigned here. Clicks only
        // happen after show, so it is set by then.
        MeaDialogHelper.get().
                setTitle(resources.getString(R.string.choose_image))
                .setContentView(dialogLayout)
        dialog = MeaDialogHelper.createDialog(null)

        dialog!!.show()
    }

    /**
     * The busy flag is set before the coroutine starts. A call with cropImage false starts UCrop
     * on the same file; a call with cropImage true ends the busy state and redraws.
     */
    override fun generateUserImage(cropImage: Boolean) {
        imageOperationsRunning = true

        GlobalScope.launch {
            if (cropImage && outputFileUri != null) {
                try {
                    bitmapImage = BitmapFactory.decodeFile(outputFileUri!!.encodedPath)
                } catch (err: Exception) {
                    // Ignored, the image is decoded again below
                }
            }

            outputFileUri?.let {
                try {
                    bitmapImage = BitmapFactory.decodeFile(it.encodedPath)
                    // If rotation returns a bitmap, that bitmap replaces the decoded one and is
                    // written back over the file as PNG, where the quality value has no effect.
                    // Cropping and base64 conversion then read the rotated file.
                    val rotatedBitmap = Utils.rotateImage(outputFileUri!!.encodedPath, bitmapImage)
                    rotatedBitmap?.let { bitmapImage = it
                        val out = FileOutputStream(outputFileUri!!.encodedPath)
                        bitmapImage!!.compress(Bitmap.CompressFormat.PNG, 100, out)
                        out.flush()
                        out.close()
                    }

                    // The base64 result reaches the listener; on failure somethingChanged is reset
                    // to false.
                    ImageUtils.convertImageFileToBase64(outputFileUri!!.path, object: ImageUtils.ImageUtilsCb{
                        override fun onFinishConvertBase64(base64Img: String) {
                            viewListener?.onFinishConvertBase64(base64Img)
                        }

                        override fun onFailConvertBase64() {
                            somethingChanged = false
                        }
                    })
                } catch (e: Exception) {
                    // Any failure while decoding, rotating, writing or converting is only logged,
                    // and the UI step below still runs.
                    Log.e("TAG", "error while prepare image from cam")
                }
            }


            context.runOnUiThread {
                if (cropImage) {
                    imageOperationsRunning = false
                    updateImage()
                } else {
                    try {
                        // Source and destination are the same URI, so the square crop, at most
                        // 512x512 px, overwrites the photo file.
                        UCrop.of(outputFileUri!!, outputFileUri!!)
                                .withOptions(ProfileConst.uCropSetting)
                                .withAspectRatio(1f, 1f)
                                .withMaxResultSize(512, 512)
                                .start(Controller.getInstance().currentActivity)
                    } catch (e: Exception) {
                        Log.e("TAG", "error while trying to prepare crop intent")
                        // No crop result will come, so the busy state ends here.
                        imageOperationsRunning = false
                        updateImage()
                    }
                }
            }
        }
    }

    /**
     * The button is enabled only when every required field has content, no image operation is
     * running, and either something changed or the type is a setup type. For example, an unchanged
     * ConventionProfile stays disabled while an unchanged GlobalSetup is enabled. Fields whose
     * isRequired is false are skipped, and the loop stops at the first empty field.
     */
    internal fun isNextPossible() {
        var allRequiredFieldsFilled = true

        for (field in requiredFields) {
            field as MeaProfileEditTextView

            if (field.isRequired) {
                if (!Utils.hasContent(field.input.text.toString())) {
                    allRequiredFieldsFilled = false
                    break
                }
            }
        }

        val nextButton = findViewById<MeaButton>(R.id.nextButton)
        if ((allRequiredFieldsFilled) && !imageOperationsRunning && (somethingChanged || (selectedType == ProfileType.ConventionSetup || selectedType == ProfileType.GlobalSetup))) {
            nextButton.isEnabled = true
            nextButton.alpha = 1.0f
        } else {
            nextButton.isEnabled = false
            nextButton.alpha = 0.25f
        }
    }

    /**
     * This prefix marks dropdown entries in the input cache; any cached entry that contains it is
     * parsed as a dropdown entry.
     */
    private val DROPDOWN = "#dropdownIndicator#"

    companion object
}
