/*
 * Covers the image viewer's two outcomes: a loaded image, and a load failure that closes the
 * viewer. The first test logs in and uploads an 8×8 PNG through the app's own HTTP interface. It
 * then opens the viewer on the file URL the backend returns. The second test opens the viewer on a
 * path expected not to exist. Both poll through `after200ms`, so the main looper's clock moves
 * forward between checks.
 */
package media.talkative.mobify.activities;

import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import media.talkative.mobify.R;
import media.talkative.mobify.views.More;
import media.talkative.mobify.views.Screens;
import media.talkative.mobify.base.MobifyApplication;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The image viewer on a picture the stand-in serves, as the chat opens it for an attachment. */
@RunWith(RobolectricTestRunner.class)
public class ImageViewerTest {
    @Rule
    public final ExternalResource backend = media.talkative.mobify.views.Screens.backend();

    /**
     * The two extras the viewer is opened with: the image URL and the organization's name.
     */
    private static ImageViewerActivity open(String url) {
        Intent intent = new Intent().putExtra("url", url).putExtra("organization", "Green Street");
        return Robolectric.buildActivity(ImageViewerActivity.class, intent).setup().get();
    }

    /** Picasso hands its results to the main thread in batches 200 ms apart, on the host's clock. */
    private static boolean after200ms(java.util.function.BooleanSupplier condition) {
        // Each poll advances the paused main looper by 200 ms and runs whatever has fallen due, so
        // the next batch can be delivered before the condition is read.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(200, java.util.concurrent.TimeUnit.MILLISECONDS);
        return condition.getAsBoolean();
    }

    @Test
    public void anAttachmentIsShown() throws Exception {
        More.logIn();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // Builds a small valid PNG in memory to upload.
        android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, png);
        // A multipart form with a description part and a file part typed image/png.
        MultipartBody body = new MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("description", "photo")
                .addFormDataPart("file", "photo.png", RequestBody.create(MediaType.parse("image/png"), png.toByteArray())).build();
        // execute() sends the request on the calling thread. body() is null on a non-2xx answer,
        // which would make this line throw.
        String url = MobifyApplication.getInstance().getCenturionInterface()
                .sendContact(MobifyApplication.getInstance().getLogin().getToken(), "1", body).execute().body().getmFile();

        ImageViewerActivity viewer = open(url);
        Screens.waitFor(() -> after200ms(() -> ((ImageView) viewer.findViewById(R.id.image_view)).getDrawable() != null));
        // The viewer is still open after the image has been drawn.
        assertFalse(viewer.isFinishing());
    }

    @Test
    public void aPictureThatCannotBeLoadedClosesTheViewer() throws Exception {
        // No login is needed here: the request for the missing image fails, and the viewer
        // finishes itself.
        ImageViewerActivity viewer = open("http://127.0.0.1:8089/media/missing.png");
        Screens.waitFor(() -> after200ms(viewer::isFinishing));
    }
}
