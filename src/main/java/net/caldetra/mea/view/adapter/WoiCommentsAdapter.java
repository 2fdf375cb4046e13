/*
 * Shows a post and its comments from WoiQueries.getThread, always treating position 0 as the post.
 * The reply target (selectedPostId) is shared by binding, which highlights it, and by the
 * Comment/Reply buttons, which move it and then call writePost. A like updates and stores the
 * local post first and then goes to likePost. notifyDataSetChanged(rootId) compares old and new
 * ids to find a newly arrived comment to scroll to.
 */
package net.caldetra.mea.view.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import net.caldetra.mea.R;
import net.caldetra.mea.database.customQueries.WoiQueries;
import net.caldetra.mea.model.greenDao.WoiPost;
import net.caldetra.mea.util.MeaColor;
import net.caldetra.mea.util.Utils;
import net.caldetra.mea.view.customViews.text.MeaRegularTextView;
import net.caldetra.mea.view.fragments.WoiCommentsFragment;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The thread of a post: the post first, then its comments, each after the one it answers
 * (answers indented). "Comment" on the post and "Reply" on a comment pick the reply target,
 * which is marked; "Like" likes a post the user may still like. The like list is not kept
 * locally, so likeListEnabled changes nothing here.
 */
public abstract class WoiCommentsAdapter extends RecyclerView.Adapter<WoiCommentsAdapter.CommentHolder> {

    /**
     * Id of the post whose thread is shown; a comment whose parent is this id is a direct comment
     * and is not indented.
     */
    private final long originId;
    private final boolean commentsAllowed;
    private final boolean canLike;
    /**
     * Id of the highlighted reply target; the constructor sets -1 when the screen was not opened
     * to comment.
     */
    private long selectedPostId;
    /**
     * Starts empty, so the first reload counts as a first load and scrolls nowhere.
     */
    private List<WoiPost> thread = new ArrayList<>();
    private WoiCommentsFragment.ScrollToNotifier scrollToNotifier;

    public WoiCommentsAdapter(long originId, boolean scrollToEnd, boolean commentsAllowed, boolean likeListEnabled, boolean canLike) {
        this.originId = originId;
        this.commentsAllowed = commentsAllowed;
        this.canLike = canLike;
        // opened to comment, the post itself is the reply target
        selectedPostId = scrollToEnd ? originId : -1;
    }

    /** Picks the reply target: the post (originId) or a comment. */
    public abstract void writePost(long originId, int pos, int offset, @Nullable String userName);

    public abstract void likePost(long postId);

    public abstract void onChangeFragment();

    /**
     * Only stores the id; rows show the change when they are next bound, so callers must notify
     * the adapter themselves.
     */
    public void setSelectedPostId(long selectedPostId) {
        this.selectedPostId = selectedPostId;
    }

    /**
     * Without a notifier (null), reloads never scroll.
     */
    public void setScrollToNotifier(WoiCommentsFragment.ScrollToNotifier scrollToNotifier) {
        this.scrollToNotifier = scrollToNotifier;
    }

    /** Reads the thread of the post again; a comment that came in is scrolled to. */
    public void notifyDataSetChanged(long rootId) {
        Set<Long> known = new HashSet<>();
        for (WoiPost post : thread) known.add(post.getId());
        thread = WoiQueries.getInstance().getThread(rootId);
        notifyDataSetChanged();
        // Nothing is scrolled to on the first load, when no ids were known before it.
        if (known.isEmpty() || scrollToNotifier == null) return;
        // Scrolls to the first post not seen before: old ids {1, 2, 3} and a new thread [1, 2, 4,
        // 3] scroll to index 2 and stop there.
        for (int i = 0; i < thread.size(); i++) {
            if (!known.contains(thread.get(i).getId())) {
                scrollToNotifier.scrollToNewItem(i, 0);
                return;
            }
        }
    }

    @Override
    public int getItemCount() {
        return thread.size();
    }

    @NonNull
    @Override
    public CommentHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new CommentHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_woi_comment, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull CommentHolder row, int position) {
        WoiPost post = thread.get(position);
        MeaColor colors = MeaColor.getInstance();
        boolean origin = position == 0;
        // Indented only when the comment answers another comment: a parent of originId or no
        // parent keeps 16dp, and any other parent gives 40dp.
        boolean answer = !origin && post.getParentId() != null && post.getParentId() != originId;
        View view = row.itemView;
        view.setPadding((int) Utils.convertDpToPixel(answer ? 40 : 16), view.getPaddingTop(), view.getPaddingRight(), view.getPaddingBottom());
        // The reply-target colour takes precedence over the post's lighter background, so a
        // selected post shows the corporate light colour.
        view.setBackgroundColor(post.getId() == selectedPostId ? colors.getCorporateColorLight()
                : origin ? colors.getLighterBackgroundColor() : colors.getBackgroundColor());
        String author = WOIAdapter.authorName(view.getContext(), post);
        row.author.setText(author);
        row.date.setText(WOIAdapter.date(view.getContext(), post));
        row.date.setTextColor(colors.getLighterFontColor());
        row.text.setText(post.getText());
        row.likes.setText(view.getResources().getQuantityString(R.plurals.woi_likes, post.getLikes(), post.getLikes()));

        // Shown only while the user may like and the post is still likeable; the click below
        // clears likeable, so the rebound row hides the button.
        row.like.setVisibility(canLike && post.getLikeable() ? View.VISIBLE : View.GONE);
        row.like.setTextColor(colors.getCorporateLinkColor());
        row.like.setOnClickListener(v -> {
            // Counts the like locally and stores the post before calling likePost, so the row
            // shows the new count without waiting for a reload; getAdapterPosition reads the row's
            // position at click time.
            post.setLikes(post.getLikes() + 1);
            post.setLikeable(false);
            WoiQueries.getInstance().insertPost(post);
            notifyItemChanged(row.getAdapterPosition());
            likePost(post.getId());
        });

        row.answer.setVisibility(commentsAllowed ? View.VISIBLE : View.GONE);
        row.answer.setText(origin ? R.string.woi_comment : R.string.woi_reply);
        row.answer.setTextColor(colors.getCorporateLinkColor());
        row.answer.setOnClickListener(v -> {
            // Redraws the old target and then the new one, so only one row stays highlighted;
            // indexOf gives -1 when the old target is not in the list, and then nothing is redrawn
            // for it.
            int previous = indexOf(selectedPostId);
            selectedPostId = post.getId();
            if (previous >= 0) notifyItemChanged(previous);
            notifyItemChanged(row.getAdapterPosition());
            // The post passes position 0 and no name; a comment passes its current position and
            // its author's display name.
            if (origin) {
                writePost(post.getId(), 0, 0, null);
            } else {
                writePost(post.getId(), row.getAdapterPosition(), 0, author);
            }
        });
    }

    /**
     * Linear search over the thread; returns -1 when no post has the id.
     */
    private int indexOf(long postId) {
        for (int i = 0; i < thread.size(); i++) {
            if (thread.get(i).getId() == postId) return i;
        }
        return -1;
    }

    public static class CommentHolder extends RecyclerView.ViewHolder {
        final TextView author;
        final TextView date;
        final TextView text;
        final TextView likes;
        final TextView like;
        final TextView answer;

        CommentHolder(View view) {
            super(view);
            author = view.findViewById(R.id.commentAuthor);
            date = view.findViewById(R.id.commentDate);
            text = view.findViewById(R.id.commentText);
            likes = view.findViewById(R.id.commentLikes);
            // The layout must give these two ids a MeaRegularTextView, which button() expects.
            like = button(view, R.id.commentLikeButton);
            answer = button(view, R.id.commentAnswerButton);
        }

        /** A button keeps the link colour that the adapter gives it. */
        private static TextView button(View view, int id) {
            MeaRegularTextView button = view.findViewById(id);
            button.disableColorChange();
            return button;
        }
    }
}
