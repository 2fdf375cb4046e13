/*
 * Reads the wall id from the arguments when the view is built, along with whether to show the
 * anonymous box. On each start it titles the screen from the locally stored wall and wires the
 * right header button to send. send trims the input, works out the anonymous flag and posts
 * through WoiController. Its callback shows either a success popup or a pending toast, hides the
 * keyboard and pops the back stack.
 */
package net.caldetra.mea.view.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Toast;

import net.caldetra.mea.R;
import net.caldetra.mea.controll.refac.WoiController;
import net.caldetra.mea.database.customQueries.WoiQueries;
import net.caldetra.mea.model.greenDao.WallOfIdea;
import net.caldetra.mea.model.refac.profile.Profile;
import net.caldetra.mea.model.refac.woi.PostData;
import net.caldetra.mea.user.UserPreferences;
import net.caldetra.mea.util.Utils;
import net.caldetra.mea.util.localization.L;
import net.caldetra.mea.util.localization.LKey;
import net.caldetra.mea.view.customViews.editText.MeaRegularEditText;

/**
 * Writes a post to a wall of ideas (args woi_id, woi_anon). The post is anonymous when the user
 * asks for it where the wall allows it (woi_anon), or when the user's profile is not visible.
 * Once sent, the screen goes back to the wall; a moderated wall holds the post back, which a
 * note tells.
 */
public class WOIPostFragment extends MeaFragment {

    /**
     * Stays null until setName is called, so getName can return null.
     */
    private String name;
    private long wallId;
    private MeaRegularEditText input;
    private CheckBox anonymous;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = requireArguments();
        // getLong yields 0 when woi_id is absent from the arguments.
        wallId = args.getLong("woi_id");
        View view = inflater.inflate(R.layout.woi_post_fragment, container, false);
        view.setBackgroundColor(mColors.getBackgroundColor());
        input = view.findViewById(R.id.postInput);
        input.setHint(R.string.woi_post_hint);
        anonymous = view.findViewById(R.id.postAnonymous);
        anonymous.setTextColor(mColors.getFontColor());
        // Hiding the box does not remove it, and send still reads isChecked.
        anonymous.setVisibility(args.getBoolean("woi_anon") ? View.VISIBLE : View.GONE);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        WallOfIdea wall = WoiQueries.getInstance().getWallOfIdea(wallId);
        // A wall missing from the local store leaves the title empty instead of failing.
        setTitle(wall == null ? "" : wall.getName());
        enableBackButton();
        enableRightMultiPurposeButton(L.get(LKey.GENERAL_BTN_POST), R.drawable.write_post, v -> send());
    }

    private void send() {
        String text = input.getText().toString().trim();
        // Whitespace-only input trims to empty, and then nothing is sent.
        if (!Utils.hasContent(text)) return;
        Profile profile = UserPreferences.INSTANCE.getProfile();
        // Example: box unchecked and profile visible "yes" gives not anonymous; any other visible
        // value, including null, or no profile at all, gives anonymous.
        boolean anonym = anonymous.isChecked() || profile == null || !"yes".equals(profile.getVisible());
        WoiController.INSTANCE.postContent(wallId, new PostData(text, anonym ? "yes" : "no", null, null), (id, isPublished) -> {
            // The reply can arrive after the user has left, and this check keeps mActivity and the
            // fragment manager from being used then. The lambda returns null because it implements
            // a Kotlin function type with a Unit result.
            if (!isAdded()) return null;
            if (isPublished) {
                Utils.showPopupWithIcon(mActivity, L.get(LKey.WOI_LBL_POST_DONE), R.drawable.checked_popup, 1500, false);
            } else {
                Toast.makeText(mActivity, L.get(LKey.WOI_ALERT_MSG_POST_PENDING), Toast.LENGTH_LONG).show();
            }
            Utils.hideKeyboard(mActivity);
            // Both outcomes leave the post screen and go back to whatever is below it on the back
            // stack.
            getParentFragmentManager().popBackStack();
            return null;
        });
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }
}
