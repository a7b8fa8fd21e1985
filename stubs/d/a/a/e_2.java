// Stand-in for VectorChildFinder's VectorDrawableCompat (com.devs:vectorchildfinder, which no
// registry serves), under the obfuscated name the app uses: a vector drawable whose named paths
// can be recolored. It inflates androidx's VectorDrawableCompat without the platform delegate, so
// its own path tree is what draws. a(res, id, theme) creates it, a(false) turns caching off,
// a(name) finds a path, and the path's a(color) sets its fill.
package d.a.a;

import android.content.res.Resources;
import android.graphics.drawable.DrawableWrapper;
import android.util.AttributeSet;
import android.util.Xml;

import androidx.vectordrawable.graphics.drawable.VectorChildAccess;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import org.xmlpull.v1.XmlPullParser;

import java.lang.reflect.Method;

/**
 * Delegates drawing to the wrapped VectorDrawableCompat and reaches its paths through
 * VectorChildAccess; the factory returns null when parsing or inflation throws, and a(name)
 * returns null when no fill setter is found for that name.
 */
public class e_2 extends DrawableWrapper {

    private final VectorDrawableCompat vector;

    private e_2(VectorDrawableCompat vector) {
        super(vector);
        this.vector = vector;
    }

    /** Null when the resource is not a vector that inflates. */
    public static e_2 a(Resources res, int resId, Resources.Theme theme) {
        try {
            XmlPullParser parser = res.getXml(resId);
            int type = parser.next();
            while (type != XmlPullParser.START_TAG && type != XmlPullParser.END_DOCUMENT) type = parser.next();
            if (type != XmlPullParser.START_TAG) return null;
            AttributeSet attrs = Xml.asAttributeSet(parser);
            return new e_2(VectorDrawableCompat.createFromXmlInner(res, parser, attrs, theme));
        } catch (Exception e) {
            return null;
        }
    }

    public void a(boolean allowCaching) {
        VectorChildAccess.setAllowCaching(vector, allowCaching);
    }

    public Object a(String name) {
        Object path = VectorChildAccess.getTargetByName(vector, name);
        Method setter = VectorChildAccess.fillColorSetter(path);
        return setter == null ? null : new b_2(path, setter);
    }

    /** A filled path of the vector. */
    public class b_2 {
        private final Object path;
        private final Method fillSetter;

        b_2(Object path, Method fillSetter) {
            this.path = path;
            this.fillSetter = fillSetter;
        }

        public void a(int color) {
            try {
                fillSetter.invoke(path, color);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            invalidateSelf();
        }
    }
}
