package net.caldetra.mea.controll;

import android.view.View;
import android.widget.TextView;

import net.caldetra.mea.util.BaseColors;

/**
 * Shows a message in a screen's bar (a text view), coloured by its type; with autohide it hides
 * itself after a while. The setters fill the next message, {@code show()} shows it.
 */
public class ErrorbarController {

    public enum eType { error, success }

    private static final long AUTOHIDE_MS = 3000;
    private static ErrorbarController sInstance;

    private eType type = eType.error;
    private String text;
    private TextView view;
    private boolean autohide;

    public static synchronized ErrorbarController getInstance() {
        if (sInstance == null) {
            sInstance = new ErrorbarController();
        }
        return sInstance;
    }

    /** Whether the last bar is still shown on its screen. */
    public boolean isShowing() {
        return view != null && view.getVisibility() == View.VISIBLE && view.isAttachedToWindow();
    }

    public ErrorbarController setType(eType type) {
        this.type = type;
        return this;
    }

    public ErrorbarController setText(String text) {
        this.text = text;
        return this;
    }

    public ErrorbarController setView(TextView view) {
        this.view = view;
        return this;
    }

    public ErrorbarController setAutohide(boolean autohide) {
        this.autohide = autohide;
        return this;
    }

    public void show() {
        final TextView bar = view;
        bar.setText(text);
        bar.setBackgroundColor(type == eType.error ? BaseColors.failColor : BaseColors.successColor);
        bar.setTextColor(BaseColors.white);
        bar.setVisibility(View.VISIBLE);
        if (autohide) bar.postDelayed(() -> bar.setVisibility(View.GONE), AUTOHIDE_MS);
    }
}
