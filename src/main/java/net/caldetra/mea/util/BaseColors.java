/*
 * Holds the app's RGB colour ints as static fields. The fields are not final, so an assignment
 * anywhere changes what every reader and getter sees from then on. MeaColor falls back on meaBlue
 * and fontColor when a config gives no colour.
 */
package net.caldetra.mea.util;

import android.graphics.Color;

/** The app's fixed colours, read as fields or through getters. */
public final class BaseColors {

    public static int meaBlue = Color.rgb(0, 91, 150);
    public static int grey155 = Color.rgb(155, 155, 155);
    public static int pebbleGrey = Color.rgb(224, 224, 224);
    public static int transparent = Color.TRANSPARENT;
    public static int successColor = Color.rgb(46, 125, 50);
    public static int failColor = Color.rgb(198, 40, 40);
    public static int white = Color.WHITE;
    public static int fontColor = Color.rgb(33, 33, 33);

    private BaseColors() {
    }

    public static int getMeaBlue() {
        return meaBlue;
    }

    public static int getWhite() {
        return white;
    }

    public static int getFontColor() {
        return fontColor;
    }
}
