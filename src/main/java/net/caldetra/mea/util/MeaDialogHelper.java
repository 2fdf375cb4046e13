package net.caldetra.mea.util;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import net.caldetra.mea.controll.Controller;

/**
 * The app's plain dialogs: {@code get()} starts a new one, its setters fill it, and
 * {@code createDialog} builds the dialog last started on the current activity.
 */
public final class MeaDialogHelper {

    private static MeaDialogHelper sCurrent = new MeaDialogHelper();

    private String title;
    private View contentView;

    private MeaDialogHelper() {
    }

    public static MeaDialogHelper get() {
        sCurrent = new MeaDialogHelper();
        return sCurrent;
    }

    public MeaDialogHelper setTitle(String title) {
        this.title = title;
        return this;
    }

    public MeaDialogHelper setContentView(View contentView) {
        this.contentView = contentView;
        return this;
    }

    /** The dialog; {@code onDismiss} (may be null) runs when it closes. */
    public static Dialog createDialog(DialogInterface.OnDismissListener onDismiss) {
        AlertDialog.Builder builder = new AlertDialog.Builder(Controller.getInstance().getCurrentActivity());
        if (sCurrent.title != null) builder.setTitle(sCurrent.title);
        if (sCurrent.contentView != null) builder.setView(sCurrent.contentView);
        if (onDismiss != null) builder.setOnDismissListener(onDismiss);
        return builder.create();
    }
}
