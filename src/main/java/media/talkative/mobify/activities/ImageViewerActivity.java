/*
 * Displays one image whose address comes in the url extra, with the organization extra as the
 * toolbar title. A spinner shows while Picasso downloads the image. On success the image is loaded
 * into the view; on failure an error is shown and the activity closes.
 */
package media.talkative.mobify.activities;

import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBar;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import media.talkative.mobify.R;
import media.talkative.mobify.base.BaseToolbarActivity;

public class ImageViewerActivity extends BaseToolbarActivity {

    private ImageView imageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_viewer);

        final String url = getIntent().getStringExtra("url");
        String organization = getIntent().getStringExtra("organization");

        imageView = (ImageView) findViewById(R.id.image_view);

        // Without a url no request starts and the view stays empty, but the title and up button
        // are still set.
        if (url != null) {
            final Uri uri = Uri.parse(url);
            showLoadingSpinner();
            // Create a picasso request and prepare it
            Picasso.with(this).load(uri.toString()).fetch(new Callback() {
                @Override
                public void onSuccess() {
                    // The fetch only warms Picasso's cache, so this second load of the same
                    // address puts the cached image into the view.
                    Picasso.with(ImageViewerActivity.this).load(uri.toString()).into(imageView);
                    hideLoadingSpinner();
                }

                @Override
                public void onError() {
                    showError(getString(R.string.generic_error));
                    hideLoadingSpinner();
                    finish();
                }
            });
        }

        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
        }
        setToolbarTitle(organization);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up finishes this activity instead of starting a parent.
        finish();
        return true;
    }
}
