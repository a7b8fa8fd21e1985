// Stand-in for PickImage's PickImageDialog (com.vansuita.pickimage, which no registry serves),
// under the obfuscated name the app uses: a() builds it, b_5() sets the result listener and
// a(activity or fragment manager) shows it. It offers the gallery and the camera through Android's
// chooser, saves the picture as a PNG in the cache and hands it to the listener.
package d.j.a.h;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import d.j.a.g.a_2;

/**
 * Shows no dialog of its own: an invisible fragment that opens the system chooser on first create
 * and removes itself after the result, unlike PickImageDialog's camera and gallery dialog.
 */
public class b_2 extends Fragment {

    private static final int PICK_REQUEST = 7406;

    private d.j.a.l.b_2 listener;

    public static b_2 a(a_2 setup) {
        // The setup argument is ignored.
        return new b_2();
    }

    public b_2 b_5(d.j.a.l.b_2 listener) {
        this.listener = listener;
        return this;
    }

    public b_2 a(FragmentActivity activity) {
        return a(activity.getSupportFragmentManager());
    }

    /** A null manager shows nothing. */
    public b_2 a(FragmentManager manager) {
        if (manager != null) {
            manager.beginTransaction().add(this, "PickImageDialog").commitAllowingStateLoss();
        }
        return this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            Intent gallery = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
            Intent chooser = Intent.createChooser(gallery, null);
            chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{new Intent(MediaStore.ACTION_IMAGE_CAPTURE)});
            startActivityForResult(chooser, PICK_REQUEST);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != PICK_REQUEST) return;
        // A cancelled pick or a missing listener gives no callback at all; the fragment is still
        // removed.
        if (resultCode == Activity.RESULT_OK && data != null && listener != null) {
            d.j.a.f.a_2 result;
            try {
                // The camera hands back a thumbnail in "data"; the gallery a content Uri.
                Bitmap bitmap = (Bitmap) data.getParcelableExtra("data");
                if (bitmap == null) {
                    try (InputStream in = requireContext().getContentResolver().openInputStream(data.getData())) {
                        bitmap = BitmapFactory.decodeStream(in);
                    }
                }
                if (bitmap == null) throw new IllegalStateException("no image in " + data);
                File file = new File(requireContext().getCacheDir(), "pick_" + System.currentTimeMillis() + ".png");
                try (FileOutputStream out = new FileOutputStream(file)) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                result = new d.j.a.f.a_2(bitmap, null, file.getAbsolutePath());
            } catch (Exception e) {
                result = new d.j.a.f.a_2(null, e, null);
            }
            listener.onPickResult(result);
        }
        getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
    }
}
