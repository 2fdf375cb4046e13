/*
 * Screen for editing one profile text block, reached from and returning to the profile setup
 * screen. onCreateView inflates the editor and copies every argument into fields. onViewCreated
 * initializes the editor, and onStart opens the soft keyboard. On a back press the fragment hides
 * the keyboard and stops listening for back presses. It then writes the same argument keys into a
 * new bundle, with the editor's HTML as the text, and replaces itself with a ProfileFragment. In
 * this way the setup state passes through this screen unchanged.
 */
package net.caldetra.mea.view.fragments.profile.description

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager

import net.caldetra.mea.R
import net.caldetra.mea.interfaces.BackButtonListener
import net.caldetra.mea.view.fragments.MeaFragment
import net.caldetra.mea.view.fragments.profile.setup.ProfileFragment

class ProfileDescriptionFragment : MeaFragment(), BackButtonListener {
    private var name: String? = null
    private var view: IProfileDesciptionView? = null
    private var samlUser: Boolean = false
    private var currentId: Long? = null
    private var profileType : Int? = null
    private var emailFlag: Boolean = false
    private var chatFlag: Boolean = false
    private var visibleFlag: Boolean = false
    private var inputCache: ArrayList<String>? = null
    private var userImage : String? = null
    private var password : String? = null
    private var token : Array<String>? =null

    private val viewListener: IProfileDesciptionView.IProfileDescriptionViewListener? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The layout root must be a ProfileDescriptionViewImpl, or this cast throws; the same
        // object is returned as the View and used as the editor interface.
        view = inflater.inflate(R.layout.fragment_profile_description, container, false) as ProfileDescriptionViewImpl
        view?.viewListener = viewListener
        arguments?.let {
            view?.currentText = it.getString("profileTextBlock")
            // Bundle.getLong and getInt return 0 for a missing key, so with the empty bundle from
            // newInstance both fields become 0 rather than null, which the later !! reads rely on.
            currentId = it.getLong("profileTextBlockId")
            profileType = it.getInt("profileType")
            // The three flags are read only for ConventionSetup; for other profile types they stay
            // false and backButtonPressed does not write them back.
            if(profileType == ProfileFragment.ProfileType.ConventionSetup.ordinal){
                emailFlag = it.getBoolean("emailFlag",false)
                chatFlag = it.getBoolean("chatFlag",false)
                visibleFlag = it.getBoolean("visibleFlag",false)
            }
            inputCache = it.getStringArrayList("setupInputs")
            userImage = it.getString("setupPicture")
            password = it.getString("setupPassword")
            token = it.getStringArray("tokenSetup")
            samlUser = it.getBoolean("fromSAML", false)

        }
        // Registers for back presses so that backButtonPressed handles leaving the screen;
        // backButtonPressed removes the registration again.
        mActivity.setBackButtonListener(this)
        return view as ProfileDescriptionViewImpl
    }

    override fun onViewCreated(createdView: View, savedInstanceState: Bundle?) {
        super.onViewCreated(createdView, savedInstanceState)
        // fragmentManager!! throws if the fragment is not attached.
        this.view?.initializeView(fragmentManager!!)
    }

    override fun onStart() {
        super.onStart()
        disableMenuButton()
        enableBackButton()
        setTitle(name)
        val inputMethodManager = mActivity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // SHOW_FORCED opens the keyboard on every start; backButtonPressed hides it before
        // navigating away.
        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED,0)
    }

    override fun getName(): String {
        // Throws if setName was never called with a non-null value.
        return name!!
    }

    override fun setName(mName: String?) {
        name = mName
    }

    override fun backButtonPressed() {
        val inputMethodManager = mActivity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // getView() is the fragment's root view, not the field named view; its window token is
        // needed to close the keyboard.
        inputMethodManager.hideSoftInputFromWindow(getView()!!.windowToken,0)
        mActivity.removeBackButtonListener(this)
        val bundle = Bundle()
        // Both !! reads hold once onCreateView has read the arguments, because the getters there
        // default to 0.
        bundle.putInt("profileType",profileType!!)
        // The edited HTML replaces the text that arrived under the same key.
        bundle.putString("profileTextBlock",view?.HTML)
        bundle.putLong("profileTextBlockId",currentId!!)
        if(profileType == ProfileFragment.ProfileType.ConventionSetup.ordinal){
            bundle.putBoolean("emailFlag",emailFlag)
            bundle.putBoolean("chatFlag",chatFlag)
            bundle.putBoolean("visibleFlag",visibleFlag)
        }
        bundle.putStringArrayList("setupInputs",inputCache)
        bundle.putString("setupPicture",userImage)
        bundle.putBoolean("fromSAML",samlUser)
        // An empty or null password is left out of the bundle, and a null token is left out too.
        if(password != null && password!!.isNotEmpty()) {
            bundle.putString("setupPassword", password)
        }
        if(token != null){
            bundle.putStringArray("tokenSetup",token!!)
        }
        // The new ProfileFragment receives the rebuilt bundle, so it gets back the inputs, picture
        // and flags it passed in, together with the edited text.
        mViewController.changeFragment(ProfileFragment.newInstance(bundle), false, true, true)

    }


    companion object {
        @JvmStatic
        private val TAG = ProfileDescriptionFragment::class.java.simpleName

        @JvmStatic
        fun newInstance(): ProfileDescriptionFragment {
            // An empty bundle makes arguments non-null, so the argument block in onCreateView
            // always runs.
            return ProfileDescriptionFragment().apply {
                arguments = Bundle()
            }
        }
    }

}
