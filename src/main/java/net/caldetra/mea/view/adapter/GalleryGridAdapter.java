/*
 * Shows photo thumbnails of an album in a grid, leaving out the first 5 photos on tablets or the
 * first 3 on phones. Each cell is an ImageView sized from the screen width and filled by Glide. A
 * tap opens PictureFragment on the full photo list at the photo's real index. If the menu is open,
 * the tap closes the menu instead. The open/closed state arrives through the
 * MenuVisibilityNotifier callbacks and is read in the click handler.
 */
package net.caldetra.mea.view.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.request.RequestOptions;

import java.util.List;

import net.caldetra.mea.R;
import net.caldetra.mea.controll.ViewController;
import net.caldetra.mea.interfaces.menu.MenuVisibilityNotifier;
import net.caldetra.mea.model.greenDao.Photo;
import net.caldetra.mea.settings.AppSettings;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.util.MeaGlide;
import net.caldetra.mea.util.Utils;
import net.caldetra.mea.util.localization.L;
import net.caldetra.mea.util.localization.LKey;
import net.caldetra.mea.view.fragments.PictureFragment;

public class GalleryGridAdapter extends BaseAdapter implements MenuVisibilityNotifier {

    private static final String TAG = GalleryGridAdapter.class.getSimpleName();

    private Context mContext;
    private List<Photo> mPhotoList;
    private List<Photo> mPhotoSubList;
    private ViewController mViewController;
    /**
     * The cell height is the screen width divided by the column count, minus 3dp, plus 1. For
     * example, on a phone with screenWidth 1080 and 3dp = 9px, the result is 1080/3 − 9 + 1 = 352.
     */
    private int mPictureHeight = 0;
    private Long mAlbumId;
    private String mDefaultAltText;
    private boolean isMenuOpen = false;

    public GalleryGridAdapter(Context context, List<Photo> photoList, long albumId){
        mContext = context;
        mViewController = ViewController.getInstance();
        mPhotoList = photoList;
        mAlbumId = albumId;
        mDefaultAltText = L.get(LKey.GALLERY_LBL_PICTURE);

        if(Utils.isTablet(mContext)) {
            mPictureHeight = (int)(AppSettings.screenWidth/4 - Utils.convertDpToPixel(3)) + 1;
            // subList needs at least 5 photos (or 3 on phones) and otherwise throws
            // IndexOutOfBoundsException. It is a view backed by mPhotoList, so structural changes
            // to mPhotoList invalidate it.
            mPhotoSubList = mPhotoList.subList( 5, mPhotoList.size());
        } else {
            mPictureHeight = (int)(AppSettings.screenWidth/3 - Utils.convertDpToPixel(3)) + 1;
            mPhotoSubList = mPhotoList.subList( 3, mPhotoList.size());
        }
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getCount() {
        return mPhotoSubList != null ? mPhotoSubList.size() : 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final Photo photo = mPhotoSubList.get(position);
        ImageView picture = null;

        // Size, scale type and background are set only on fresh views; a recycled convertView
        // keeps them.
        if (convertView == null) {
            picture = new ImageView(parent.getContext());
            picture.setAdjustViewBounds(true);
            picture.setLayoutParams(new AbsListView.LayoutParams( AbsListView.LayoutParams.MATCH_PARENT, mPictureHeight));
            picture.setScaleType(ImageView.ScaleType.CENTER_CROP);
            picture.setBackgroundColor(Color.BLACK);

        } else {
            picture = (ImageView) convertView;
        }

        // Loading into a recycled ImageView replaces any Glide request still pending for it, so a
        // stale thumbnail cannot land in a reused cell.
        MeaGlide.with(parent.getContext())
                .load(photo.getThumbnail())
                .apply(new RequestOptions().placeholder(R.drawable.placeholder))
                .into(picture);

        picture.setContentDescription(mDefaultAltText);
        picture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!isMenuOpen) {
                    // Adding the skipped count back maps a grid position to its index in
                    // mPhotoList. For example, phone position 0 becomes index 3.
                    PictureFragment pictureFragment = new PictureFragment(mPhotoList, Utils.isTablet(mContext) ? (position + 5) : (position + 3), mAlbumId);
                    mViewController.changeFragment(pictureFragment, true, false);
                } else {
                    mViewController.closeMenu();
                }
            }
        });

        return picture;
    }

    /**
     * Both callbacks only flip isMenuOpen, which decides what a thumbnail tap does.
     */
    @Override
    public void menuIsHidden() {
        Log.e(TAG, "menuIsHidden");
        isMenuOpen = false;
    }

    @Override
    public void menuIsOpen() {
        Log.e(TAG, "menuisOpen");
        isMenuOpen = true;
    }
}
