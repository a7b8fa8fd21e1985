// Helper for the VectorChildFinder stand-in (stubs/d/a/a/e_2.java): it sits in
// androidx.vectordrawable's package to reach VectorDrawableCompat's package-private lookup of a
// named path; the path class itself is private, so its fill color is set by reflection.
package androidx.vectordrawable.graphics.drawable;

import java.lang.reflect.Method;

public final class VectorChildAccess {
    private VectorChildAccess() {
    }

    public static void setAllowCaching(VectorDrawableCompat drawable, boolean allow) {
        drawable.setAllowCaching(allow);
    }

    public static Object getTargetByName(VectorDrawableCompat drawable, String name) {
        return drawable.getTargetByName(name);
    }

    /** The fill color setter of a target, or null when it is not a filled path. */
    public static Method fillColorSetter(Object target) {
        if (target == null || !target.getClass().getSimpleName().equals("VFullPath")) return null;
        try {
            Method setter = target.getClass().getDeclaredMethod("setFillColor", int.class);
            setter.setAccessible(true);
            return setter;
        } catch (NoSuchMethodException e) {
            return null;
        }
    }
}
