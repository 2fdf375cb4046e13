/*
 * Pages through an album's photos in a ViewPager whose pages are plain ImageViews, loaded by Glide
 * with a placeholder. The photo list comes from the constructor or, after recreation, from
 * GalleryQueries by the album id in the arguments. The starting index is also kept in the
 * arguments. The title reports the photo's position and is updated on each page change.
 */
package net.caldetra.mea.view.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.request.RequestOptions;

import net.caldetra.mea.R;
import net.caldetra.mea.database.customQueries.GalleryQueries;
import net.caldetra.mea.model.greenDao.Photo;
import net.caldetra.mea.util.MeaGlide;
import net.caldetra.mea.util.localization.L;
import net.caldetra.mea.util.localization.LKey;

import java.util.List;

/** The photos of an album one at a time, from the tapped one on; swiping pages through the album. */
public class PictureFragment extends MeaFragment {

    /**
     * Argument keys that outlive recreation, unlike the photo list.
     */
    private static final String ALBUM_ID = "albumId";
    private static final String INDEX = "index";

    /**
     * Held only in memory; null after recreation until onCreateView reads the album again.
     */
    private List<Photo> mPhotos;
    private ViewPager mPager;

    public PictureFragment() {
    }

    /**
     * albumId is unboxed by putLong, so it must not be null.
     */
    public PictureFragment(List<Photo> photos, int index, Long albumId) {
        mPhotos = photos;
        Bundle args = new Bundle();
        args.putInt(INDEX, index);
        args.putLong(ALBUM_ID, albumId);
        setArguments(args);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.picture_fragment, container, false);
        // after the app was recreated the album's photos are read again
        if (mPhotos == null) mPhotos = GalleryQueries.getInstance().getPhotosFromAlbum(requireArguments().getLong(ALBUM_ID));
        mPager = layout.findViewById(R.id.picturePager);
        mPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                // One page per photo.
                return mPhotos.size();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                // Each page object is its own ImageView, so identity decides.
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup pager, int position) {
                // A new ImageView for each page; Glide fills it later, showing the placeholder
                // until then.
                ImageView picture = new ImageView(pager.getContext());
                picture.setContentDescription(L.get(LKey.GALLERY_LBL_PICTURE));
                MeaGlide.with(pager.getContext()).load(mPhotos.get(position).getImage())
                        .apply(new RequestOptions().placeholder(R.drawable.placeholder))
                        .into(picture);
                // The view must be added to the pager and returned as the page object for
                // isViewFromObject to match it.
                pager.addView(picture);
                return picture;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup pager, int position, @NonNull Object object) {
                // Pages that leave the pager's kept range are removed.
                pager.removeView((View) object);
            }
        });
        // The jump happens before the listener is added, so onPageSelected does not fire for it;
        // onStart sets the first title instead.
        mPager.setCurrentItem(requireArguments().getInt(INDEX), false);
        mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showPosition(position);
            }
        });
        return layout;
    }

    @Override
    public void onStart() {
        super.onStart();
        enableBackButton();
        // onCreateView runs before onStart, so mPager is set. Page 0 of 12 shows position 1 of 12.
        showPosition(mPager.getCurrentItem());
    }

    /** The title tells which photo of the album shows. */
    private void showPosition(int position) {
        // The 0-based position is shown counting from 1.
        setTitle(getString(R.string.gallery_picture_position, position + 1, mPhotos.size()));
    }

    @Override
    public String getName() {
        // This screen has no name, and setName ignores any name given.
        return null;
    }

    @Override
    public void setName(String name) {
    }
}
