/*
 * Shows an intro screen only on build flavors whose name contains "talckmin". Every other flavor
 * goes straight to LoginRegisterActivity and closes. The intro loads a background image and colors
 * the first occurrence of a highlight string inside the message green. onLetsStartClick closes the
 * screen, and the back key is ignored so it cannot close the intro.
 */
package media.talkative.mobify.views.login

import android.content.Intent
import android.os.Bundle
import android.text.Spannable
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import app.resources.ViewIds
import com.squareup.picasso.Picasso
import media.talkative.mobify.BuildConfig
import media.talkative.mobify.R
import media.talkative.mobify.activities.LoginRegisterActivity
import media.talkative.mobify.base.BaseActivity

/**
 * Shows an intro message with a highlighted part over a background image;
 * the "Let's start" action closes it.
 */
class SplashActivity : BaseActivity() {

    // ===========================================================
    // Overridden methods
    // ===========================================================

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)

        // Substring match on the flavor name, so any flavor whose name contains this text gets the
        // intro.
        if (BuildConfig.FLAVOR.contains("talckmin")) {
            setContentView(R.layout.activity_splash)

            // get image loader instance
            val picasso = Picasso.with(this@SplashActivity)

            // load background
            val backgroundImageView = findViewById(ViewIds.image_background) as ImageView
            val backgroundUrl = R.drawable.bg_intro
            picasso
                    .load(backgroundUrl)
                    .error(R.drawable.shape_talkative)
                    .placeholder(R.drawable.shape_talkative)
                    .noFade()
                    .centerCrop()
                    .fit()
                    .into(backgroundImageView)

            val HIGHLIGHTED_MESSAGE = getString(R.string.splash_message_highlight)
            // splash text
            (findViewById(ViewIds.txt_message) as TextView).setText(getString(R.string.splash_message), TextView.BufferType.SPANNABLE)
            val text = (findViewById(ViewIds.txt_message) as TextView).text
            // The cast holds because the text was set with BufferType.SPANNABLE, which makes the
            // TextView store a Spannable.
            val spannable = (text) as Spannable
            // Case-sensitive search for the first match only. For example, the message "Start
            // talking now" with highlight "talking" gives a start of 6 and an end of 13, so only
            // "talking" turns green.
            val resultStartIndex = (findViewById(ViewIds.txt_message) as TextView).getText()
                    .toString().indexOf(HIGHLIGHTED_MESSAGE, 0, false)
            spannable.setSpan(ForegroundColorSpan(resources.getColor(R.color.greenTalkative)),
                    resultStartIndex, resultStartIndex + HIGHLIGHTED_MESSAGE.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        } else {
            startActivity(Intent(this, LoginRegisterActivity::class.java))
            finish()
        }
    }

    /**
     * Public with a single View parameter, which is the signature Android needs for an XML onClick
     * handler; the view argument is not used.
     */
    fun onLetsStartClick(view: View){
        finish()
    }

    /**
     * Overrides without calling super, so the back key does not finish the intro.
     */
    override fun onBackPressed(){
        // do nothing
    }
}
