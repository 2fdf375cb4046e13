/*
 * Fills the galleryImages row with up to three thumbnails loaded through MeaGlide, each taking an
 * equal share of the width. It also reads the tile's "ids" to choose what a tap opens through
 * openFeature.
 */
package net.caldetra.mea.view.customViews.dashboardTiles;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.request.RequestOptions;

import net.caldetra.mea.R;
import net.caldetra.mea.model.greenDao.DashboardItems;
import net.caldetra.mea.util.MeaGlide;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A dashboard tile with the first photos of the gallery side by side; a tap opens the gallery (the
 * album when the tile names exactly one).
 */
public abstract class GalleryTile extends DashboardTile {

    private static final int SHOWN = 3;

    public GalleryTile(Context context) {
        super(context);
    }

    public void generateGalleryTile(DashboardItems item, ArrayList<String> thumbnails) {
        LinearLayout images = findViewById(R.id.galleryImages);
        // For example, five thumbnails show three, and two show two at half width each; without
        // the row nothing is added.
        for (int i = 0; images != null && i < Math.min(SHOWN, thumbnails.size()); i++) {
            ImageView image = new ImageView(getContext());
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            images.addView(image, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
            MeaGlide.with(getContext()).load(thumbnails.get(i))
                    .apply(new RequestOptions().placeholder(R.drawable.imageplaceholder)).into(image);
        }
        String album = null;
        try {
            JSONArray albums = new JSONObject(item.getData()).optJSONArray("ids");
            // Only a single id becomes the album parameter; no ids, several ids or broken JSON
            // leave it null.
            if (albums != null && albums.length() == 1) album = albums.optString(0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A separate final copy, since the lambda cannot capture album, which is reassigned.
        String params = album;
        setOnClickListener(v -> openFeature("gallery", params));
    }
}
