/*
 * Shows the first sign-in/sign-up screen, then after a delay animates its layout into the
 * constraints of view_sign_in_up. The sign-up button goes to registration and closes this screen,
 * while sign-in opens the email login on top of it. The help text has a bold part, and tapping it
 * opens Intercom's help center or CrispActivity. The delay lives in the companion object, and the
 * transition runnable resets it to zero.
 */
package media.talkative.mobify.activities

import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.StyleSpan
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import app.resources.ViewIds
import io.intercom.android.sdk.Intercom
import media.talkative.mobify.R
import media.talkative.mobify.base.MobifyApplication

class SignInUpIntermediateActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.view_sign_in_up_initial)

        // The target constraints are read from a separate layout file and are applied later by
        // LayoutTransitionRunnable.
        val signInUp = ConstraintSet()
        signInUp.clone(this@SignInUpIntermediateActivity, R.layout.view_sign_in_up)

        val layout = findViewById<ConstraintLayout>(R.id.container)
        // On the first run in a process the wait is 2000 ms. The runnable then sets the delay to
        // 0, so later openings animate at once. If no container is found, no transition is
        // scheduled.
        layout?.postDelayed(LayoutTransitionRunnable(layout, signInUp), SPLASH_DELAY)

        findViewById<LinearLayout>(ViewIds.btnSignUp).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val intent = Intent(this@SignInUpIntermediateActivity, LoginRegisterActivity::class.java)
                // finish() removes this screen, so pressing back from registration does not come
                // back here.
                intent.putExtra("show_intermediate_activity", false)
                startActivity(intent)
                finish()
            }
        })
        findViewById<LinearLayout>(ViewIds.btnSignIn).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // This screen is not finished, so pressing back from email login returns here.
                startActivity(Intent(this@SignInUpIntermediateActivity, LoginEmailActivity::class.java))
            }
        })

        val getHelpString = getString(R.string.sign_in_up_get_help)
        val getHelp = getString(R.string.sign_in_up_help_text, getHelpString)
        val spannableGetHelp = SpannableString(getHelp)
        val boldSpan = StyleSpan(Typeface.BOLD)
        // The formatted text must contain the help phrase. If it does not, indexOf returns -1 and
        // setSpan throws.
        val startIndex = getHelp.indexOf(getHelpString)
        // The bold span runs from the start of the phrase to just before the text's final
        // character.
        spannableGetHelp.setSpan(boldSpan, startIndex, getHelp.length - 1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)

        val helpText = findViewById<AppCompatTextView>(ViewIds.helpText)
        helpText.setText(spannableGetHelp)

        findViewById<AppCompatTextView>(ViewIds.helpText).setOnClickListener {
            // The application instance decides which help channel is used.
            if (MobifyApplication.getInstance().useIntercom()) {
                Intercom.client().setLauncherVisibility(Intercom.VISIBLE)
                Intercom.client().displayHelpCenter()
            } else {
                startActivity(Intent(this@SignInUpIntermediateActivity, CrispActivity::class.java))
            }
        }
    }

    companion object {

        /**
         * The value is static, so it applies to every later instance of this activity in the same
         * process.
         */
        fun setSplashDelay(l: Long) {
            SPLASH_DELAY = l
        }

        private var SPLASH_DELAY: Long = 2000L
    }
}
