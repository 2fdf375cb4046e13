/*
 * A lazily created singleton that holds four colours, which setColors overwrites together. All
 * other shades are computed from them at each call, so they follow the latest setColors. The link
 * colour is the corporate colour. The dark and light variants come from HSV brightness and alpha,
 * and the lighter background, lighter font and separator from blending background with font.
 */
package net.caldetra.mea.util;

import android.graphics.Color;

/**
 * The colours of the current convention (or the app's defaults): the corporate colours that the
 * config sets, and the shades derived from them.
 */
public class MeaColor {

    private static MeaColor sInstance;

    private int corporateBackgroundColor = BaseColors.meaBlue;
    private int corporateContrastColor = Color.WHITE;
    private int backgroundColor = Color.WHITE;
    private int fontColor = BaseColors.fontColor;

    /**
     * Synchronized, so two threads can't create two instances.
     */
    public static synchronized MeaColor getInstance() {
        if (sInstance == null) {
            sInstance = new MeaColor();
        }
        return sInstance;
    }

    /** Takes the corporate colours of a config ("#RRGGBB"); a missing value keeps the default. */
    public void setColors(String corporate, String contrast, String background, String font) {
        // Each value is parsed on its own; a blank or unparsable one falls back to that colour's
        // app default, not to the previous config's value.
        corporateBackgroundColor = parse(corporate, BaseColors.meaBlue);
        corporateContrastColor = parse(contrast, Color.WHITE);
        backgroundColor = parse(background, Color.WHITE);
        fontColor = parse(font, BaseColors.fontColor);
    }

    private static int parse(String color, int fallback) {
        try {
            // Color.parseColor throws IllegalArgumentException on text it can't read, and the
            // catch turns that into the fallback.
            return Utils.hasContent(color) ? Color.parseColor(color) : fallback;
        } catch (IllegalArgumentException e) {
            return fallback;
        }
    }

    public int getCorporateBackgroundColor() {
        return corporateBackgroundColor;
    }

    public int getCorporateContrastColor() {
        return corporateContrastColor;
    }

    public int getCorporateLinkColor() {
        return corporateBackgroundColor;
    }

    /** The corporate colour darkened, as for the status bar. */
    public int getCorporateColorDark() {
        float[] hsv = new float[3];
        Color.colorToHSV(corporateBackgroundColor, hsv);
        // Brightness only is scaled by 0.8, for example V 0.6 becomes 0.48; hue, saturation and
        // alpha stay.
        hsv[2] *= 0.8f;
        return Color.HSVToColor(Color.alpha(corporateBackgroundColor), hsv);
    }

    public int getCorporateColorLight() {
        // An alpha of 0.3 gives round(76.5) = 77 out of 255.
        return changeAlpha(corporateBackgroundColor, 0.3f);
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public int getLighterBackgroundColor() {
        // For example, with a white background and font channel 33: 255 + (33 − 255) × 0.06 =
        // 241.68, rounded to 242.
        return blend(backgroundColor, fontColor, 0.06f);
    }

    public int getFontColor() {
        return fontColor;
    }

    public int getLighterFontColor() {
        return blend(fontColor, backgroundColor, 0.45f);
    }

    public int getSeparatorColor() {
        return blend(backgroundColor, fontColor, 0.15f);
    }

    /** The dashboard sliders' texts stand on the background, beside buttons in the corporate colour. */
    public int getDashboardSliderTextColor() {
        return fontColor;
    }

    public int getMeaBlueColor() {
        return BaseColors.meaBlue;
    }

    public int changeAlpha(int color, float alpha) {
        // alpha from 0 to 1 maps to 0–255; the colour's own alpha is dropped.
        return Color.argb(Math.round(255 * alpha), Color.red(color), Color.green(color), Color.blue(color));
    }

    public int changeColorSaturation(int color, float factor) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        // Saturation is clamped to 0..1, so a factor above 1 can't overflow it.
        hsv[1] = Math.max(0f, Math.min(1f, hsv[1] * factor));
        return Color.HSVToColor(Color.alpha(color), hsv);
    }

    private static int blend(int from, int to, float ratio) {
        // Moves each channel linearly from from towards to. Ratio 0 gives from, ratio 1 gives to,
        // and the result is always opaque.
        return Color.rgb(
                Math.round(Color.red(from) + (Color.red(to) - Color.red(from)) * ratio),
                Math.round(Color.green(from) + (Color.green(to) - Color.green(from)) * ratio),
                Math.round(Color.blue(from) + (Color.blue(to) - Color.blue(from)) * ratio));
    }
}
