/*
 * Shows the comment thread of one post on a wall, lets the user pick a post to answer, and submits
 * new comments through WoiController. onCreate reads the post id and wall id from the arguments
 * and derives comment, like and like-list permissions from the wall record. onCreateView wires an
 * input capped at 300 characters, a chars-left counter and a WoiCommentsAdapter subclass whose
 * writePost, likePost and onChangeFragment callbacks route back into this fragment. The selected
 * target post, root post id, wall id and draft text live in static fields, so every instance
 * shares them and they outlive view recreation until onDestroy resets them. A successful post is
 * inserted locally as a WoiPost and the adapter is refreshed for the root post.
 */
package net.caldetra.mea.view.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import net.caldetra.mea.R;
import net.caldetra.mea.controll.Controller;
import net.caldetra.mea.controll.refac.WoiController;
import net.caldetra.mea.database.customQueries.WoiQueries;
import net.caldetra.mea.interfaces.BackButtonListener;
import net.caldetra.mea.model.greenDao.WallOfIdea;
import net.caldetra.mea.model.greenDao.WoiPost;
import net.caldetra.mea.model.refac.woi.PostData;
import net.caldetra.mea.user.UserManager;
import net.caldetra.mea.user.UserPreferences;
import net.caldetra.mea.util.AccessibilityHelper;
import net.caldetra.mea.util.Utils;
import net.caldetra.mea.util.localization.L;
import net.caldetra.mea.util.localization.LKey;
import net.caldetra.mea.view.adapter.WoiCommentsAdapter;
import net.caldetra.mea.view.customViews.MeaRelativeLayout;
import net.caldetra.mea.view.customViews.editText.MeaRegularEditText;
import net.caldetra.mea.view.customViews.text.MeaRegularTextView;

/**
 * Implements BackButtonListener so the hosting activity routes back presses here; the listener is
 * registered in onStart and removed in onDestroyView.
 */
public class WoiCommentsFragment extends MeaFragment implements BackButtonListener {

    /**
     * Bundle keys read in onCreate; WOI_START_COMMENT_ORIGIN carries a boolean, the other two
     * carry longs.
     */
    public static final String WOI_WALL_ID_ARG = "wallId";
    public static final String WOI_START_COMMENT_ORIGIN = "startCommentOrigin";
    public static final String WOI_POST_ID_ARG = "selectedPostId";

    /**
     * Id of the post a new comment will answer; -1 means none is selected, and the post button
     * then shows a toast instead of sending.
     */
    static long selectedPostId = -1;
    /**
     * Trimmed draft text, saved on every edit by updateView and put back into the input by
     * onResume.
     */
    private static String cachedContent = "";
    private static final String TAG = WoiCommentsFragment.class.getSimpleName();
    /**
     * Root post of the shown thread, set from WOI_POST_ID_ARG and reset to -1 in onDestroy.
     */
    private static long originId;
    static long wallId;
    private boolean canLike;
    private boolean commentsAllowed;
    private boolean likeListEnabled;

    RecyclerView commentsView;
    WoiCommentsAdapter commentsAdapter;
    MeaRegularEditText input;
    private MeaRegularTextView charsLeftTv;
    private MeaRelativeLayout layout;
    private MeaRegularTextView postBtn;
    String answerPre;
    /**
     * Taken from the arguments; when true the root post is preselected and onResume opens the
     * keyboard and scrolls to the last comment.
     */
    boolean scrollToEnd = false;
    /**
     * Input method service taken from the controller's current activity when this object is
     * constructed; shows and hides the keyboard.
     */
    InputMethodManager imm = (InputMethodManager) Controller.getInstance().getCurrentActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
    /**
     * Handed to the adapter in onCreateView; each request is posted to a Handler and runs 100 ms
     * later instead of immediately.
     */
    private ScrollToNotifier scrollToNotifier = new ScrollToNotifier() {
        @Override
        public void scrollToNewItem(final int pos, final int offset) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    LinearLayoutManager layoutManager = (LinearLayoutManager) commentsView.getLayoutManager();
                    layoutManager.scrollToPositionWithOffset(pos, offset);
                }
            }, 100);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        // Rejects a missing bundle or one with fewer than two entries; a bundle holding only
        // wallId has size 1 and throws. The entries need not be these keys: an absent long key
        // reads as 0.
        if(arguments == null || arguments.isEmpty() || arguments.size() < 2){
            throw new IllegalArgumentException("no arguments where found");
        }

        originId = arguments.getLong(WOI_POST_ID_ARG);
        wallId = arguments.getLong(WOI_WALL_ID_ARG);
        scrollToEnd = arguments.getBoolean(WOI_START_COMMENT_ORIGIN);

        WallOfIdea wall = WoiQueries.getInstance().getWallOfIdea(wallId);
        commentsAllowed = WoiController.INSTANCE.canComment(wall);
        canLike = WoiController.INSTANCE.canLike(wall);
        // A wall with no stored like-list setting is treated as enabled.
        if(wall.getLikeListEnabled() == null){
            likeListEnabled = true;
        }
        else {
            likeListEnabled = wall.getLikeListEnabled();
        }
        // Opening at the root post preselects it as the comment target, so the post button works
        // before the user taps any post.
        if(scrollToEnd){
            selectedPostId = originId;
        }

        // Keeps the menu disabled while this fragment lives; onDestroy and a dialog dismissal in
        // backButtonPressed set it back to true.
        allowEnableMenu = false;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        layout = (MeaRelativeLayout) inflater.inflate(R.layout.woi_comments_fragment, container, false);

        layout.findViewById(R.id.inputControlLayout).setBackgroundColor(mColors.getLighterBackgroundColor());
        layout.findViewById(R.id.commentInput).setBackgroundColor(mColors.getBackgroundColor());

        input = layout.findViewById(R.id.commentInput);
        input.setHint(L.get(LKey.WOI_LBL_INSERT_A_COMMENT));
        input.setHintTextColor(mColors.getLighterFontColor());
        input.setTextColor(mColors.getFontColor());
        // Hard cap of 300 characters, the same 300 the counter in updateView subtracts from.
        InputFilter[] FilterArray = new InputFilter[1];
        FilterArray[0] = new InputFilter.LengthFilter(300);
        input.setFilters(FilterArray);

        // Tapping or focusing the input runs selectDefault, which selects the root post when
        // nothing is selected.
        input.setOnClickListener(v -> selectDefault());
        input.setOnFocusChangeListener((v, hasFocus) -> {
            if(hasFocus){
                selectDefault();
            }
        });

        // Only afterTextChanged reacts, so counter, draft cache and post button follow every edit,
        // including the setText calls in sendComment and onResume.
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateView();

            }
        });

        // Without comment permission the whole input row is hidden.
        if (!commentsAllowed) {
            layout.findViewById(R.id.inputControlLayout).setVisibility(View.GONE);
        }

        charsLeftTv = layout.findViewById(R.id.charsLeftTv);
        charsLeftTv.setTextColor(mColors.getLighterFontColor());

        postBtn = layout.findViewById(R.id.postBtn);
        postBtn.disableColorChange();
        postBtn.setText(L.get(LKey.GENERAL_BTN_POST));
        postBtn.setContentDescription(L.get(LKey.GENERAL_BTN_POST));
        AccessibilityHelper.Companion.setViewButtonRole(postBtn);

        // The writePost parameter originId shadows the static field and is the post being
        // answered, which need not be the root.
        commentsAdapter = new WoiCommentsAdapter(originId, scrollToEnd, commentsAllowed,
                likeListEnabled, canLike){

            @Override
            public void writePost(final long originId, final int pos, final int offset, @Nullable final String userName) {

                // For logged-in users the input is focused and the keyboard shown 10 ms later.
                if (UserManager.INSTANCE.isLoggedIn()) {
                    new Handler().postDelayed(() -> {
                        input.requestFocus();
                        imm.showSoftInput(input, 0);

                    }, 10);
                }
                selectedPostId = originId;

                // A named reply only changes the hint to "@name " and keeps the typed text;
                // without a name the input is cleared.
                if(userName != null){

                    answerPre = "@" + userName + " ";
                    input.setHint(answerPre);
                }
                else {
                    input.setText("");
                }

                // After 300 ms, position 0 smooth-scrolls to the last item; any other position is
                // scrolled to with the adapter's pixel offset.
                new Handler().postDelayed(() ->{
                    if(pos == 0){
                        commentsView.smoothScrollToPosition(commentsAdapter.getItemCount() - 1);
                    }
                    else {
                        LinearLayoutManager layoutManager = (LinearLayoutManager) commentsView.getLayoutManager();
                        layoutManager.scrollToPositionWithOffset(pos, offset);
                    }
                }, 300);

            }

            @Override
            public void likePost(long postId) {
                sendLike(postId, wallId);
            }

            @Override
            public void onChangeFragment() {
                backButtonPressed();
            }


        };
        commentsAdapter.setScrollToNotifier(scrollToNotifier);
        commentsView = layout.findViewById(R.id.woiRecyclerView);
        LinearLayoutManager llm = new LinearLayoutManager(getContext());

        commentsView.setLayoutManager(llm);
        // Disabling change animations stops items from cross-fading when redrawn, such as by
        // notifyItemChanged(0) in selectDefault.
        RecyclerView.ItemAnimator animator = commentsView.getItemAnimator();
        if (animator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
        }
        commentsView.setAdapter(commentsAdapter);
        // The adapter's own overload taking the root post id; if it then reports zero items the
        // list is hidden.
        commentsAdapter.notifyDataSetChanged(originId);
        if (commentsAdapter.getItemCount() == 0) {
            commentsView.setVisibility(View.GONE);
        }

        return layout;
    }

    @Override
    public void onStart() {
        super.onStart();
        // ADJUST_RESIZE shrinks the window when the keyboard opens, keeping the input row visible.
        mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setTitle(L.get(LKey.WOI_NAV_ITEM_TITLE_COMMENTS));
        this.disableMenuButton();
        // Tablets get a close icon that calls backButtonPressed; other devices get the back
        // button, tinted with the corporate contrast color.
        if (Utils.isTablet(mActivity)) {
            enableLeftMultiPurposeButton(R.drawable.close_icon, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    backButtonPressed();
                }
            });
        } else {
            ImageView backIcon = enableBackButton().findViewById(R.id.backButtonIcon);
            backIcon.setColorFilter(mColors.getCorporateContrastColor());
        }

        mActivity.setBackButtonListener(this);
    }

    private void updateView() {
        // The counter uses the trimmed length: "  hi " trims to "hi", so 300 - 2 = 298 is shown.
        String currentInput = input.getText().toString().trim();
        charsLeftTv.setText(String.valueOf(300 - currentInput.length()));
        cachedContent = currentInput;
        postBtn.setTextColor(mColors.getCorporateLinkColor());

        // The listener is installed first and removed below on empty input; this order keeps the
        // button inert when there is no content.
        postBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(selectedPostId != -1){
                    // Anonymity flag is "no" only when logged in with profile visibility "yes";
                    // logged out or an invisible profile gives "yes". The sent text is the
                    // untrimmed input.
                    PostData post = new PostData(WoiCommentsFragment.this.input.getText().toString(),
                                                 UserManager.INSTANCE.isLoggedIn()
                                                         && UserPreferences.INSTANCE.getProfile().getVisible().equals("yes") ? "no" : "yes",
                                                 null, Long.valueOf(selectedPostId));

                    sendComment(post);
                }
                else {
                    Toast.makeText(getContext(), "Please select a post to comment or answer", Toast.LENGTH_SHORT).show();
                }

                // The hint returns to the default prompt after each tap, replacing any "@name "
                // reply hint.
                input.setHint(L.get(LKey.WOI_LBL_INSERT_A_COMMENT));
            }
        });

        if (!Utils.hasContent(currentInput)) {
            postBtn.setTextColor(mColors.getLighterFontColor());
            postBtn.setOnClickListener(null);
        }
    }

    // set the right selected item
    private void selectDefault() {
        // With no selection the root is selected and adapter item 0 redrawn; if the root is
        // already selected only the delayed scroll runs. A selected reply target is left
        // untouched.
        if (selectedPostId == originId || selectedPostId == -1) {
            if(selectedPostId == -1) {
                selectedPostId = originId;
                commentsAdapter.setSelectedPostId(originId);
                commentsAdapter.notifyItemChanged(0);
            }
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    commentsView.smoothScrollToPosition(commentsAdapter.getItemCount() - 1);
                }
            }, 400);
        }
    }

    private void sendComment(PostData post) {

        // Text and parent are captured before postContent because selectedPostId and the input are
        // reset right after the call; the callback uses these copies.
        final String commentText = input.getText().toString();
        final Long parentId = selectedPostId;

        // The callback receives the new post id and whether it was published, and mirrors the
        // comment into the local database.
        WoiController.INSTANCE.postContent(wallId, post, (id, isPublished) -> {

            String personId = null;
            if(post.getAnonym().equals("no")) {
                personId = UserPreferences.INSTANCE.getProfile().getPersonId();
            }

            WoiPost woiPost = new WoiPost();
            woiPost.setId(id);
            woiPost.setText(commentText);
            woiPost.setConvention_id(currentConvention);
            woiPost.setLikes( 0);
            woiPost.setCommentsCount(0);
            woiPost.setLikeable(false);
            woiPost.setImagePreview("");
            woiPost.setImage("");
            woiPost.setPerson_id(personId);
            // Seconds, not milliseconds: 1700000000123 ms becomes 1700000000.
            woiPost.setUnixTs(System.currentTimeMillis() / 1000);
            // parentId is the answered post and rootId the thread root, so a reply to a reply
            // still belongs to this thread.
            woiPost.setParentId(parentId);
            woiPost.setRootId(originId);
            woiPost.setWallOfIdea_id(wallId);
            woiPost.setIsPublished(isPublished);

            WoiQueries.getInstance().insertPost(woiPost);

            // Clears the adapter's selection and refreshes the thread; only a comment on the root
            // scrolls to the end 400 ms later, comparing the Long parentId by value against
            // originId.
            commentsAdapter.setSelectedPostId(-1L);
            commentsAdapter.notifyDataSetChanged(originId);
            if(parentId == originId){
                new Handler().postDelayed(() -> commentsView.smoothScrollToPosition(commentsAdapter.getItemCount() - 1), 400);
            }
            // Unpublished posts get a pending notice.
            if(!isPublished){
                Toast.makeText(mActivity, L.get(LKey.WOI_ALERT_MSG_POST_PENDING), Toast.LENGTH_SHORT).show();

            }

            return null;
        });

        // These resets and the confirmation popup run right after the request is issued, without
        // waiting for the callback.
        selectedPostId = -1;
        imm.hideSoftInputFromWindow(layout.getWindowToken(), 0);
        // Clearing the text triggers updateView through the watcher, which also empties
        // cachedContent.
        input.setText("");
        answerPre = "";
        input.requestFocus();
        Utils.showPopupWithIcon(mActivity, L.get(LKey.WOI_LBL_POST_DONE), R.drawable.checked_popup, 1500, false);
        updateView();
    }

    final void sendLike(final long postId, final long wallId) {
        // Like is sent with a null callback; nothing local changes here beyond a one-second popup.
        WoiController.INSTANCE.likePost(wallId, postId, null);
        Utils.showPopupWithIcon(mActivity, L.get(LKey.WOI_LBL_LIKE), R.drawable.liked_popup, 1000, true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restores the static draft with the caret at its end; setText also runs updateView.
        input.setText(cachedContent);
        input.setSelection(cachedContent.length());

        // The keyboard is requested 10 ms later and the scroll to the last comment 420 ms later.
        if(scrollToEnd){
            new Handler().postDelayed(() ->{
                input.requestFocus();
                imm.showSoftInput(input, 0);
            }, 10);
            new Handler().postDelayed(() -> commentsView.smoothScrollToPosition(commentsAdapter.getItemCount() - 1), 420);
        }
    }

    @Override
    public void onDestroyView() {
        // Hides the keyboard and unregisters as back listener before the view is torn down.
        imm.hideSoftInputFromWindow(layout.getWindowToken(), 0);
        mActivity.removeBackButtonListener(this);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Resets the static draft, selection and root id so a later instance starts clean, then
        // re-enables the menu.
        cachedContent = "";
        selectedPostId = -1;
        originId = -1;
        allowEnableMenu = true;
        enableMenuButton();

    }

    @Override
    public void backButtonPressed() {
        // In a dialog the dismiss listener is told first, then the dialog closes and the menu is
        // re-enabled; otherwise the back stack is popped.
        if(getDialog() != null){
            if(getOnDismissListener() != null){
                getOnDismissListener().onDismiss(getDialog());
            }
            getDialog().dismiss();
            allowEnableMenu = true;
            enableMenuButton();
        }else {
            mActivity.getSupportFragmentManager().popBackStack();
        }
    }

    @Override
    public String getName() {
        return null;
    }

    @Override
    public void setName(String name) {

    }

    /**
     * Lets the adapter ask this fragment to scroll the list to a position with an offset.
     */
    public interface ScrollToNotifier{
        public void scrollToNewItem(int pos, int offset);
    }
}
