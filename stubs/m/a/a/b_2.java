// Stand-in for DrawableToolbox's DrawableBuilder (top.defaults:drawabletoolbox, which no registry
// serves), under the obfuscated name the app uses; it builds a GradientDrawable. Setters:
// c() oval, d() rectangle, g() solid color, b(int) corner radius, j() stroke width, i() stroke
// color, k()/e() width/height, a(boolean) gradient, a(float) angle, b() linear gradient,
// a(start, end, center) gradient colors; a() builds.
package m.a.a;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

public class b_2 {
    private int shape = GradientDrawable.RECTANGLE;
    private int solidColor;
    private int cornerRadius;
    private int strokeWidth;
    private int strokeColor;
    private int width = -1;
    private int height = -1;
    private boolean gradient;
    private float angle;
    private int gradientType = GradientDrawable.LINEAR_GRADIENT;
    private int[] gradientColors;

    public b_2 c() {
        shape = GradientDrawable.OVAL;
        return this;
    }

    public b_2 d() {
        shape = GradientDrawable.RECTANGLE;
        return this;
    }

    public b_2 g(int color) {
        solidColor = color;
        return this;
    }

    public b_2 b(int radius) {
        cornerRadius = radius;
        return this;
    }

    public b_2 j(int width) {
        strokeWidth = width;
        return this;
    }

    public b_2 i(int color) {
        strokeColor = color;
        return this;
    }

    public b_2 k(int width) {
        this.width = width;
        return this;
    }

    public b_2 e(int height) {
        this.height = height;
        return this;
    }

    public b_2 a(boolean gradient) {
        this.gradient = gradient;
        return this;
    }

    public b_2 a(float angle) {
        this.angle = angle;
        return this;
    }

    public b_2 b() {
        gradientType = GradientDrawable.LINEAR_GRADIENT;
        return this;
    }

    /** A null center gives a two-color gradient. */
    public b_2 a(int startColor, int endColor, Integer centerColor) {
        gradientColors = centerColor == null ? new int[]{startColor, endColor}
                : new int[]{startColor, centerColor, endColor};
        return this;
    }

    public Drawable a() {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(shape);
        if (gradient && gradientColors != null) {
            drawable.setGradientType(gradientType);
            drawable.setOrientation(orientation());
            drawable.setColors(gradientColors);
        } else {
            drawable.setColor(solidColor);
        }
        if (shape == GradientDrawable.RECTANGLE) drawable.setCornerRadius(cornerRadius);
        if (strokeWidth > 0) drawable.setStroke(strokeWidth, strokeColor);
        drawable.setSize(width, height);
        return drawable;
    }

    /** The angle in degrees, counter-clockwise from left-to-right, to the nearest eighth turn. */
    private GradientDrawable.Orientation orientation() {
        GradientDrawable.Orientation[] byEighth = {
                GradientDrawable.Orientation.LEFT_RIGHT, GradientDrawable.Orientation.BL_TR,
                GradientDrawable.Orientation.BOTTOM_TOP, GradientDrawable.Orientation.BR_TL,
                GradientDrawable.Orientation.RIGHT_LEFT, GradientDrawable.Orientation.TR_BL,
                GradientDrawable.Orientation.TOP_BOTTOM, GradientDrawable.Orientation.TL_BR};
        int eighth = Math.round(((angle % 360) + 360) % 360 / 45f) % 8;
        return byEighth[eighth];
    }
}
