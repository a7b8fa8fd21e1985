/*
 * Displays a themed splash image loaded by Picasso and closes either after three seconds or when
 * the start button handler runs. Back presses are swallowed, so the back key cannot close it
 * early.
 */
package media.talkative.mobify.views.custom

import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.WindowManager

import com.squareup.picasso.Picasso

import kotlinx.android.synthetic.main.activity_custom_splash.*

import media.talkative.mobify.R
import media.talkative.mobify.base.BaseActivity
import media.talkative.mobify.utilities.ThemeDrawables

class CustomSplashActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
        setContentView(R.layout.activity_custom_splash)

        Picasso.with(this).load(ThemeDrawables.getSplashImagePath(this)).into(image_background)

        // Posted on the main thread's looper with a 3000 ms delay, which runs whether or not the
        // image has finished loading.
        Handler().postDelayed({
            finish()
        }, 3000)
    }

    fun onLetsStartClick(view: View) {
        finish()
    }

    override fun onBackPressed() {
        // disable back
    }
}
