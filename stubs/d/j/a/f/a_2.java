// Stand-in for PickImage's PickResult (com.vansuita.pickimage, which no registry serves), under the
// obfuscated name the app uses: a() the bitmap, b() the error (null on success), c() the path of
// the picture saved as a file.
package d.j.a.f;

import android.graphics.Bitmap;

/**
 * Set once: the picker passes bitmap and path on success, or only the error.
 */
public class a_2 {
    private final Bitmap bitmap;
    private final Exception error;
    private final String path;

    public a_2(Bitmap bitmap, Exception error, String path) {
        this.bitmap = bitmap;
        this.error = error;
        this.path = path;
    }

    public Bitmap a() {
        return bitmap;
    }

    public Exception b() {
        return error;
    }

    public String c() {
        return path;
    }
}
