/*
 * Shows a screen that only inflates activity_crisp; the sign-in screen's help text opens it when
 * Intercom is not in use.
 */
package media.talkative.mobify.activities

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import media.talkative.mobify.R

class CrispActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_crisp)
    }
}
