/*
 * Shows the posts of one wall of ideas from the local database, followed by spaces blank rows of 8
 * dp. The list is read at construction and again in customNotifyDataSetChanged, and at no other
 * time. A tap on a post opens its comments, and the Comment button opens them ready for writing.
 * Before either, the WOIFragment update control is paused; on tablets it is resumed once the
 * comments close.
 */
package net.caldetra.mea.view.adapter;

import android.content.Context;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import net.caldetra.mea.R;
import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.controll.ViewController;
import net.caldetra.mea.controll.refac.WoiController;
import net.caldetra.mea.database.customQueries.WoiQueries;
import net.caldetra.mea.model.greenDao.Person;
import net.caldetra.mea.model.greenDao.WallOfIdea;
import net.caldetra.mea.model.greenDao.WoiPost;
import net.caldetra.mea.util.MeaColor;
import net.caldetra.mea.util.MeaGlide;
import net.caldetra.mea.util.Utils;
import net.caldetra.mea.view.activities.MainActivity;
import net.caldetra.mea.view.customViews.text.MeaRegularTextView;
import net.caldetra.mea.view.fragments.WOIFragment;
import net.caldetra.mea.view.fragments.WoiCommentsFragment;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The feed of a wall of ideas: its stored posts, newest first, each with its likes and comments;
 * a tap opens the post's comments to read them, "Comment" to write one. Below the posts one
 * empty space per column (phones show one, tablets two).
 */
public class WOIAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View types: positions below posts.size() are posts, and the rest are spaces.
     */
    private static final int POST = 0;
    private static final int SPACE = 1;

    private final MainActivity activity;
    private final WallOfIdea wall;
    /**
     * Number of trailing blank rows: 2 on tablets, 1 on phones.
     */
    private final int spaces;
    private List<WoiPost> posts;
    /**
     * Optional; without it, opening comments pauses and resumes nothing.
     */
    private WOIFragment.WOIUpdateControl updateControl;

    public WOIAdapter(MainActivity activity, WallOfIdea wall) {
        this.activity = activity;
        this.wall = wall;
        spaces = Utils.isTablet(activity) ? 2 : 1;
        posts = load();
    }

    public void setUpdateControl(WOIFragment.WOIUpdateControl updateControl) {
        this.updateControl = updateControl;
    }

    /** Reads the posts from the database again. */
    public void customNotifyDataSetChanged() {
        posts = load();
        notifyDataSetChanged();
    }

    private List<WoiPost> load() {
        // Without a wall the list is empty, which leaves only the blank rows.
        return wall == null ? new ArrayList<>() : WoiQueries.getInstance().getPosts(wall.getId());
    }

    @Override
    public int getItemCount() {
        // For 3 posts on a tablet: 3 + 2 = 5 rows, with positions 3 and 4 being spaces.
        return posts.size() + spaces;
    }

    @Override
    public int getItemViewType(int position) {
        return position < posts.size() ? POST : SPACE;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == SPACE) {
            View space = new View(activity);
            space.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) Utils.convertDpToPixel(8)));
            // RecyclerView.ViewHolder is abstract, so the blank rows use an empty anonymous
            // subclass.
            return new RecyclerView.ViewHolder(space) {
            };
        }
        return new PostHolder(LayoutInflater.from(activity).inflate(R.layout.item_woi_post, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Blank rows have nothing to bind.
        if (!(holder instanceof PostHolder)) return;
        PostHolder row = (PostHolder) holder;
        WoiPost post = posts.get(position);
        row.author.setText(authorName(activity, post));
        row.date.setText(date(activity, post));
        row.date.setTextColor(MeaColor.getInstance().getLighterFontColor());
        row.text.setText(post.getText());
        if (Utils.hasContent(post.getImagePreview())) {
            row.image.setVisibility(View.VISIBLE);
            MeaGlide.with(activity).load(post.getImagePreview()).into(row.image);
        } else {
            row.image.setVisibility(View.GONE);
        }
        // The plural form follows the count, which is also the format argument.
        row.likes.setText(activity.getResources().getQuantityString(R.plurals.woi_likes, post.getLikes(), post.getLikes()));
        row.comments.setText(activity.getResources().getQuantityString(R.plurals.woi_comments, post.getCommentsCount(), post.getCommentsCount()));
        row.itemView.setOnClickListener(v -> openComments(post.getId(), false));
        // The Comment button is shown only when WoiController allows commenting on this wall.
        row.comment.setVisibility(WoiController.INSTANCE.canComment(wall) ? View.VISIBLE : View.GONE);
        row.comment.setTextColor(MeaColor.getInstance().getCorporateLinkColor());
        row.comment.setOnClickListener(v -> openComments(post.getId(), true));
    }

    /**
     * Opens the post's comments; the feed's updates pause meanwhile. Phones show them in place of
     * the wall, which starts its feed again when it comes back; tablets on top of it, which
     * resumes the updates when they close.
     */
    private void openComments(long postId, boolean toComment) {
        // Paused before the comments open.
        if (updateControl != null) updateControl.pause();
        Bundle args = new Bundle();
        args.putLong(WoiCommentsFragment.WOI_WALL_ID_ARG, wall.getId());
        args.putLong(WoiCommentsFragment.WOI_POST_ID_ARG, postId);
        args.putBoolean(WoiCommentsFragment.WOI_START_COMMENT_ORIGIN, toComment);
        WoiCommentsFragment comments = new WoiCommentsFragment();
        comments.setArguments(args);
        FragmentManager manager = activity.getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        if (Utils.isTablet(activity)) {
            // Added on top, so the wall stays in place underneath.
            transaction.add(R.id.mainView, comments);
            manager.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
                @Override
                public void onBackStackChanged() {
                    // Back stack changes while the comments are still added are ignored; the first
                    // one after they are gone removes this listener and resumes the updates with
                    // 0.
                    if (comments.isAdded()) return;
                    manager.removeOnBackStackChangedListener(this);
                    if (updateControl != null) updateControl.resume(0);
                }
            });
        } else {
            transaction.replace(R.id.mainView, comments);
        }
        // In both cases, the back key removes the comments again.
        transaction.addToBackStack("WOI_COMMENTS");
        ViewController.getInstance().performFragmentTransaction(transaction);
    }

    /** The author: the person, the editor who posted for the event, or anonymous. */
    static String authorName(Context context, WoiPost post) {
        // A post with no person id, or whose person isn't in the database, falls back to the
        // editor name and then to the anonymous string.
        Person person = post.getPerson_id() == null ? null : DatabaseController.getDaoSession().getPersonDao().load(post.getPerson_id());
        if (person != null) {
            // Missing name parts become "", and trim drops the leftover space: a null first name
            // with last name "L" gives "L".
            return ((person.getFirstname() == null ? "" : person.getFirstname()) + " "
                    + (person.getLastname() == null ? "" : person.getLastname())).trim();
        }
        return Utils.hasContent(post.getCmsAuthor()) ? post.getCmsAuthor() : context.getString(R.string.woi_anonymous);
    }

    /**
     * Formats the post's time with the device's date format and then its time format, joined by a
     * space.
     */
    static String date(Context context, WoiPost post) {
        // The stamp is in seconds and Date takes milliseconds: 90 becomes 90000.
        Date date = new Date(post.getUnixTs() * 1000);
        return DateFormat.getDateFormat(context).format(date) + " " + DateFormat.getTimeFormat(context).format(date);
    }

    /**
     * Holds the views of one post row, looked up once when the row is inflated.
     */
    private static class PostHolder extends RecyclerView.ViewHolder {
        final TextView author;
        final TextView date;
        final ImageView image;
        final TextView text;
        final TextView likes;
        final TextView comments;
        final TextView comment;

        PostHolder(View view) {
            super(view);
            author = view.findViewById(R.id.postAuthor);
            date = view.findViewById(R.id.postDate);
            image = view.findViewById(R.id.postImage);
            text = view.findViewById(R.id.postText);
            likes = view.findViewById(R.id.postLikes);
            comments = view.findViewById(R.id.postComments);
            // The comment button is a MeaRegularTextView; disableColorChange is called on it
            // before it is kept as the comment view, whose text color bind sets each time.
            MeaRegularTextView button = view.findViewById(R.id.postCommentButton);
            button.disableColorChange();
            comment = button;
        }
    }
}
