/*
 * Splits one album's photos between a hand-built header and a GridView. onCreateView gets the
 * album from GalleryQueries with the id from the arguments, or null when there is none. addHeader
 * then lays the first photos into the header, and the grid gets an adapter only when there are
 * enough photos to fill the header. Header pictures open PictureFragment with the whole list and
 * the tapped index. initDeepLinkParams stores the id in the arguments, and onCreateView reads it
 * later.
 */
package net.caldetra.mea.view.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.bumptech.glide.request.RequestOptions;

import net.caldetra.mea.R;
import net.caldetra.mea.database.customQueries.GalleryQueries;
import net.caldetra.mea.model.greenDao.Album;
import net.caldetra.mea.model.greenDao.Photo;
import net.caldetra.mea.settings.AppSettings;
import net.caldetra.mea.util.MeaGlide;
import net.caldetra.mea.util.Utils;
import net.caldetra.mea.util.localization.L;
import net.caldetra.mea.util.localization.LKey;
import net.caldetra.mea.view.adapter.GalleryGridAdapter;

import java.util.List;

/**
 * An album of the current convention (the first one when no album is named). Its first photos
 * (3 on phones, 5 on tablets) stand large at the top, one of them two cells wide and high; the
 * grid below shows the others. A tap opens the picture.
 */
public class GalleryFragment extends MeaFragment {

    private static final String ALBUM_ID = "albumId";

    private String mName = "gallery";
    private Album mAlbum;
    private GalleryGridAdapter mAdapter;

    /** "<album id>" from the menu or a tile, "gallery/<album id>" from a link. */
    @Override
    public boolean initDeepLinkParams(String query) {
        // Only the last segment is parsed. A non-number leaves the arguments as they were and
        // reports failure.
        String[] parts = query.split("/");
        try {
            Bundle args = new Bundle();
            args.putLong(ALBUM_ID, Long.parseLong(parts[parts.length - 1]));
            setArguments(args);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.gallery_fragment, container, false);
        layout.setBackgroundColor(mColors.getBackgroundColor());
        Bundle args = getArguments();
        mAlbum = GalleryQueries.getInstance().getAlbum(args != null && args.containsKey(ALBUM_ID) ? args.getLong(ALBUM_ID) : null);
        // Without an album the layout stays empty and mAdapter stays null, so onStart shows mName
        // and sets no notifier.
        if (mAlbum == null) return layout;
        List<Photo> photos = GalleryQueries.getInstance().getPhotosFromAlbum(mAlbum.getId());
        boolean tablet = Utils.isTablet(mActivity);
        int columns = tablet ? 4 : 3;
        // The number of photos the header takes.
        int skipped = tablet ? 5 : 3;
        // With fewer photos than that, all of them go to the header.
        addHeader(layout.findViewById(R.id.galleryHeader), photos, Math.min(skipped, photos.size()), columns);
        GridView grid = layout.findViewById(R.id.galleryGrid);
        grid.setNumColumns(columns);
        // the grid leaves out the photos of the header: it needs at least that many
        if (photos.size() >= skipped) {
            // With 2 photos on a phone, both sit in the header and no adapter is set, so the grid
            // stays empty.
            mAdapter = new GalleryGridAdapter(mActivity, photos, mAlbum.getId());
            grid.setAdapter(mAdapter);
        }
        return layout;
    }

    /** The first photo two cells wide and high, the next ones in columns of two beside it. */
    private void addHeader(LinearLayout header, List<Photo> photos, int count, int columns) {
        int spacing = (int) Utils.convertDpToPixel(3);
        // A cell is one column's width less 3 dp, plus one pixel, and the header is two cells and
        // two gaps high. At density 3 on a 1080-pixel screen with 3 columns: cell = 360 − 9 + 1 =
        // 352, and height = 2*352 + 18 = 722.
        int cell = (int) (AppSettings.screenWidth / columns - Utils.convertDpToPixel(3)) + 1;
        header.getLayoutParams().height = count == 0 ? 0 : 2 * cell + 2 * spacing;
        LinearLayout column = null;
        for (int i = 0; i < count; i++) {
            ImageView picture = new ImageView(mActivity);
            picture.setScaleType(ImageView.ScaleType.CENTER_CROP);
            picture.setBackgroundColor(Color.BLACK);
            picture.setContentDescription(L.get(LKey.GALLERY_LBL_PICTURE));
            MeaGlide.with(mActivity).load(photos.get(i).getThumbnail())
                    .apply(new RequestOptions().placeholder(R.drawable.placeholder))
                    .into(picture);
            int index = i;
            // index is a final copy of i for the lambda.
            picture.setOnClickListener(v -> mViewController.changeFragment(new PictureFragment(photos, index, mAlbum.getId()), true, false));
            // The first picture takes weight 2 of the horizontal header at full height. The others
            // take weight 1 of their column's height, so two of them share a column.
            LinearLayout.LayoutParams params = i == 0
                    ? new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 2)
                    : new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1);
            params.setMargins(0, 0, 0, spacing);
            if (i == 0) {
                header.addView(picture, params);
                continue;
            }
            // Odd indices open a new column and even ones join it. On a tablet, photos 1–2 and 3–4
            // form two columns beside photo 0, giving widths of 2:1:1.
            if (i % 2 == 1) {
                column = new LinearLayout(mActivity);
                column.setOrientation(LinearLayout.VERTICAL);
                LinearLayout.LayoutParams columnParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
                columnParams.setMargins(spacing, 0, 0, 0);
                header.addView(column, columnParams);
            }
            // column is already set here, because the first index to reach this line is 1, which
            // is odd.
            column.addView(picture, params);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        setTitle(mAlbum != null ? mAlbum.getName() : mName);
        enableMenuButton();
        // The adapter becomes the menu visibility notifier only when the grid has one.
        if (mAdapter != null) mViewController.setMenuVisibilityNotifier(mAdapter);
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public void setName(String name) {
        mName = name;
    }
}
