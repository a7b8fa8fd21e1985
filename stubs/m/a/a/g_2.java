// Stand-in for DrawableToolbox's LayerDrawableBuilder (top.defaults:drawabletoolbox, which no
// registry serves), under the obfuscated name the app uses; it builds a LayerDrawable.
// a(Drawable) adds a layer; g()/a(int) set its width/height, b() its inset on every side; a() builds.
package m.a.a;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

import java.util.ArrayList;
import java.util.List;

public class g_2 {
    private final List<Drawable> layers = new ArrayList<>();
    private final List<int[]> sizes = new ArrayList<>();

    public g_2 a(Drawable layer) {
        layers.add(layer);
        sizes.add(new int[]{-1, -1, 0});
        return this;
    }

    public g_2 g(int width) {
        last()[0] = width;
        return this;
    }

    public g_2 a(int height) {
        last()[1] = height;
        return this;
    }

    public g_2 b(int inset) {
        last()[2] = inset;
        return this;
    }

    private int[] last() {
        return sizes.get(sizes.size() - 1);
    }

    public Drawable a() {
        LayerDrawable drawable = new LayerDrawable(layers.toArray(new Drawable[0]));
        for (int i = 0; i < layers.size(); i++) {
            int[] size = sizes.get(i);
            drawable.setLayerSize(i, size[0], size[1]);
            drawable.setLayerInset(i, size[2], size[2], size[2], size[2]);
        }
        return drawable;
    }
}
