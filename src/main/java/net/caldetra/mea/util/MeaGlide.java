/*
 * Each overload passes straight to the matching Glide.with. Glide ties the returned RequestManager
 * to the lifecycle of the given activity, fragment or view, so loads stop with that component.
 */
package net.caldetra.mea.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

/** The app's entry to Glide. */
public final class MeaGlide {

    private MeaGlide() {
    }

    public static RequestManager with(Context context) {
        return Glide.with(context);
    }

    public static RequestManager with(Activity activity) {
        return Glide.with(activity);
    }

    public static RequestManager with(Fragment fragment) {
        return Glide.with(fragment);
    }

    public static RequestManager with(View view) {
        return Glide.with(view);
    }
}
