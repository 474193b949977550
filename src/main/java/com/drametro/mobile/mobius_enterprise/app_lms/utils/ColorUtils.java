/*
 * Static colour helpers that convert an ARGB int to HSV, change one component and convert it back.
 * They also read a colour resource and map a message type to a text colour.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.utils;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.RequiresApi;

public class ColorUtils {

    public static final int HALF_TURN = 180;
    public static final int FULL_TURN = 360;

    private ColorUtils() {
        //this constructor should be private no need to construct this util class
    }

    /**
     * Turns the hue by 180 degrees modulo 360, so a hue of 300 becomes 480 % 360 = 120. HSVToColor
     * returns an opaque colour, so any alpha in the input is lost.
     */
    public static int getComplementaryColor(int color) {
        float[] hsv = new float[3];
        Color.RGBToHSV(Color.red(color), Color.green(color), Color.blue(color), hsv);
        // rotate the hue by half a circle
        hsv[0] = (hsv[0] + HALF_TURN) % FULL_TURN;
        return Color.HSVToColor(hsv);
    }

    public static int getLighterColor(int color) {
        float[] hsv = new float[3];
        Color.RGBToHSV(Color.red(color), Color.green(color), Color.blue(color), hsv);
        // Saturation above 0.5 is halved, for example 0.8 becomes 0.4, and anything else is
        // doubled, for example 0.3 becomes 0.6. Doubling a value no higher than 0.5 keeps it
        // within 1.0, and zero saturation stays 0.
        if (hsv[1] > 0.5f) {
            hsv[1] /= 2f;
        } else {
            hsv[1] *= 2;
        }
        return Color.HSVToColor(hsv);
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    public static int getColor(Context context, int colorResourceId) {
        // On newer API levels it uses the two-argument getColor with a null theme; older levels
        // use the one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return context.getResources().getColor(colorResourceId, null);
        }
        return context.getResources().getColor(colorResourceId);
    }

    /**
     * Type 1 gives red; 0 and every other value give black.
     */
    public static int getMessageColor(int msgType){
        switch (msgType){
            case 0: return Color.BLACK;
            case 1: return Color.RED;
            default: return Color.BLACK;
        }
    }
}
