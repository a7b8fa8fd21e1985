/*
 * Shows a bitmap handed over in the launching intent and closes when the hint close handler runs.
 */
package media.talkative.mobify.views.custom

import android.os.Bundle
import android.view.View

import kotlinx.android.synthetic.main.activity_custom_welcome.*

import media.talkative.mobify.R
import media.talkative.mobify.base.BaseActivity

class CustomWelcomeActivity : BaseActivity() {
    companion object {
        const val BITMAP_KEY = "BITMAP_KEY"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_custom_welcome)

        // The caller must put a Parcelable bitmap under BITMAP_KEY, and if it is absent the image
        // view receives null.
        image.setImageBitmap(intent.getParcelableExtra(BITMAP_KEY))
    }

    fun onHintCloseClick(view: View) {
        finish()
    }
}
